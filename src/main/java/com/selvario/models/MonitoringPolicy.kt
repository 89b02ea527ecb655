package com.selvario.models

import kotlinx.serialization.Serializable

/** What the institute allows while the app is watched; read by the main window. */
@Serializable
data class MonitoringPolicy(
    val secondScreenAllowed: Boolean = false,
)
