package com.selvario.models

import kotlinx.serialization.Serializable

/** The signed-in user's profile basics. */
@Serializable
data class UserProfile(
    val id: String? = null,
    val fullName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val countryCode: String? = null,
    val role: String? = null,
    val profilePicture: String? = null,
    val devices: List<DeviceEntry> = emptyList(),
)
