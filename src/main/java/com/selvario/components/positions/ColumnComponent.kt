/*
 * Describes a server-driven column layout node, serialized under the type name "Column", whose
 * children may be any further components, so columns can nest into a tree.
 */
package com.selvario.components.positions

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts an object that leaves out any key: omitted
 * values become null and omitted children an empty list.
 */
@Serializable
@SerialName("Column")
data class ColumnComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val verticalArrangement: String? = null,
    val horizontalAlignment: String? = null,
    val spacing: Int? = null,
    val children: List<ServerUiComponent> = emptyList(),
) : ServerUiComponent()
