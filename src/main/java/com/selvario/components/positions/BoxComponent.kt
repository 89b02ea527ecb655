/*
 * Declares a serializable box container in the ServerUiComponent tree that nests child components,
 * themselves any ServerUiComponent subtype, with an optional alignment string.
 */
package com.selvario.components.positions

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tagged "Box" as its type name for polymorphic serialization; a missing children key decodes to
 * an empty list rather than null.
 */
@Serializable
@SerialName("Box")
data class BoxComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val contentAlignment: String? = null,
    val children: List<ServerUiComponent> = emptyList()
) : ServerUiComponent()
