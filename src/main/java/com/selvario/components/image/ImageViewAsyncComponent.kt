/*
 * Describes, as serializable data, an image loaded asynchronously from a string, decoded as one
 * subtype of ServerUiComponent.
 */
package com.selvario.components.image

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "SImageViewAsync" name picks this subtype when decoding; image is required, while size may
 * be null and contentScale is the string "Crop" if absent.
 */
@Serializable
@SerialName("SImageViewAsync")
data class ImageViewAsyncComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val image: String,
    val size: Int? = null,
    val contentScale: String? = "Crop"
) : ServerUiComponent()
