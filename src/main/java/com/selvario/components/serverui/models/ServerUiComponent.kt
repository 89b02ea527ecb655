package com.selvario.components.serverui.models

import kotlinx.serialization.Serializable

// Serialized polymorphically; concrete component types are registered elsewhere. Every component
// carries an id, its modifier settings and its click action.
@Serializable
abstract class ServerUiComponent {
    abstract val id: String?
    abstract val modifier: ModifierConfig?
    abstract val onClick: ClickAction?
}
