package com.selvario.models

import kotlinx.serialization.Serializable

/** One device signed in to the account, as the profile lists it; also sent when signing in. */
@Serializable
data class DeviceEntry(
    val id: String? = null,
    val name: String? = null,
    val platform: String? = null,
    val details: DeviceDetails? = null,
    val lastActiveAt: Long? = null,
)

@Serializable
data class DeviceDetails(
    val deviceName: String? = null,
    val model: String? = null,
)
