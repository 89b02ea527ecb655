/*
 * Holds optional sizing, spacing, background, border, weight and alignment settings as a
 * serializable data class whose every property is nullable and defaults to null.
 */
package com.selvario.components.serverui.models

import kotlinx.serialization.Serializable

/**
 * Because each field has a default, decoding with kotlinx.serialization still succeeds when a key
 * is absent, leaving that setting null.
 */
@Serializable
data class ModifierConfig(
    val padding: Int? = null,
    val paddingHorizontal: Int? = null,
    val paddingVertical: Int? = null,
    val paddingStart: Int? = null,
    val paddingEnd: Int? = null,
    val paddingTop: Int? = null,
    val paddingBottom: Int? = null,
    val fillMaxWidth: Boolean? = null,
    val fillMaxHeight: Boolean? = null,
    val fillMaxSize: Boolean? = null,
    val width: Int? = null,
    val height: Int? = null,
    val maxWidth: Int? = null,
    val widthFraction: Float? = null,
    val heightFraction: Float? = null,
    val backgroundColor: String? = null,
    val cornerRadius: Int? = null,
    val border: BorderConfig? = null,
    val weight: Float? = null,
    val align: String? = null
)
