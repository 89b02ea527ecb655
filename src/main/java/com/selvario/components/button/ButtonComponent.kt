/*
 * Describes a button as serializable data: the id, modifier and click action it overrides from
 * ServerUiComponent, a required label text, and two optional key strings that default to null.
 */
package com.selvario.components.button

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("SButton")
data class ButtonComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val text: String,
    val isLoadingKey: String? = null,
    val isEnabledKey: String? = null
) : ServerUiComponent()
