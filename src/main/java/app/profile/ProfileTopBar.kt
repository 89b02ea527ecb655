package app.profile

import androidx.compose.runtime.Composable

/** The profile's top bar: the centred "Profile" title of [ProfileComposables.titleLambda]. */
@Composable
fun ProfileTopBar() = ProfileComposables.titleLambda()
