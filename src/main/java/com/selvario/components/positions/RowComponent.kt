package com.selvario.components.positions

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable model for the Row composable.
 *
 * Represents a horizontal arrangement of child components.
 *
 * @property id Unique identifier.
 * @property modifier Modifier configuration.
 * @property onClick Click action configuration.
 * @property horizontalArrangement Horizontal arrangement configuration.
 * @property verticalAlignment Vertical alignment configuration.
 * @property spacing Spacing between children.
 * @property children List of child components.
 */
@Serializable
@SerialName("Row")
data class RowComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,

    val horizontalArrangement: String? = null,
    
    val verticalAlignment: String? = null,

    val spacing: Int? = null,

    val children: List<ServerUiComponent> = emptyList()
) : ServerUiComponent()
