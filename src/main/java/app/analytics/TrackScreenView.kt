package app.analytics

import androidx.compose.runtime.Composable
import com.selvario.models.Screen

/** [TrackScreen] under the name the dashboard calls it. */
@Composable
fun TrackScreenView(screen: Screen) = TrackScreen(screen)
