/*
 * Declares a serializable spacer node in the ServerUiComponent tree, with optional height and
 * width plus the shared id, modifier and click fields.
 */
package com.selvario.components.modifiers

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tagged "Spacer" as its type name for polymorphic serialization; every field defaults to null, so
 * input may omit any key.
 */
@Serializable
@SerialName("Spacer")
data class SpacerComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val height: Int? = null,
    val width: Int? = null
) : ServerUiComponent()
