/*
 * Serializable screen: a required id and root component, plus optional title, background and named
 * actions.
 */
package com.selvario.components.serverui.models

import kotlinx.serialization.Serializable

@Serializable
data class ServerDrivenScreen(
    val screenId: String,
    val title: String? = null,
    val backgroundColor: String? = null,
    val root: ServerUiComponent,
    val actions: Map<String, ClickAction>? = null
)
