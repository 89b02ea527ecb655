package com.selvario.components.serverui.models

import kotlinx.serialization.Serializable

// Serialized polymorphically; concrete component types are registered elsewhere.
@Serializable
abstract class ServerUiComponent
