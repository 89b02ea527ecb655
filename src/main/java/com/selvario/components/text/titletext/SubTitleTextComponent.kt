/*
 * Holds a server-sent subtitle block: a title and caption alongside the overridden id, modifier
 * and click action.
 */
package com.selvario.components.text.titletext

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded under the type name SSubTitleText; absent keys become null because every field defaults
 * to null.
 */
@Serializable
@SerialName("SSubTitleText")
data class SubTitleTextComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val title: String? = null,
    val caption: String? = null,
) : ServerUiComponent()
