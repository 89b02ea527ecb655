/*
 * Describes a text-input component for server-driven UI as serializable data; in polymorphic
 * serialization of ServerUiComponent it is identified by the serial name "SEditText", and valueKey
 * and label must be present.
 */
package com.selvario.components.edittext

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent optional field takes its default, so a payload without keyboard, maxLength or
 * imeAction decodes as "Text", 60 and "Next"; an explicit null for keyboard or imeAction stays
 * null.
 */
@Serializable
@SerialName("SEditText")
data class EditTextComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,

    val valueKey: String,
    val label: String,
    val placeholder: String? = null,
    val isEnabledKey: String? = null,

    // Keyboard type
    val keyboard: String? = "Text",
    // Maximum number of characters
    val maxLength: Int = 60,
    // IME action
    val imeAction: String? = "Next"
) : ServerUiComponent()
