package com.selvario.components.button.secondary

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Secondary button component (SDUI model).
 */
@Serializable
@SerialName("SSecondaryButton")
data class SecondaryButtonComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val text: String,
    /** The UI key to observe for loading state. */
    val isLoadingKey: String? = null,
    /** The UI key to observe for enabled state. */
    val isEnabledKey: String? = null
) : ServerUiComponent()
