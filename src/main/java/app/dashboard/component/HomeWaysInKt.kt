/*
 * Builds the home-screen entries for the audio and calendar sections. Both audio functions read
 * the config flow of the injected AudioBookRepository. Only audioSectionReady triggers a refresh;
 * HomeAudioSection just draws from the latest value. Clicks on either entry go to the shared
 * actions held in DashboardCallbacks.
 */
package app.dashboard.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.audio.ui.AudioHomeEntry
import app.calendar.CalendarHomeEntry
import com.selvario.audio.AudioBookRepository
import org.koin.compose.koinInject

/**
 * Starts loading the audio config and reports whether the audio section is enabled.
 */
@Composable
fun audioSectionReady(): Boolean {
    val repository = koinInject<AudioBookRepository>()
    val configState =
        repository
            .configFlow()
            .collectAsStateWithLifecycle()
    // Keyed on Unit, so the refresh runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        repository.refresh()
    }
    // A config that hasn't loaded yet (null) counts as not ready. The comparison with true also
    // handles the nullable result of the safe call.
    return configState
        .value
        ?.enabled ==
        true
}

@Composable
fun HomeAudioSection(
    modifier: Modifier = Modifier,
) {
    val repository = koinInject<AudioBookRepository>()
    val configState =
        repository
            .configFlow()
            .collectAsStateWithLifecycle()
    val config = configState.value
    // Draws nothing until an enabled config arrives; the collected state then recomposes this.
    if (config == null || !config.enabled) return

    AudioHomeEntry(
        title =
            config
                .title
                .takeIf { it.isNotBlank() }
                ?: "Audio",
        subtitle = config.subtitle.orEmpty(),
        onClick = ::openAudioSettings,
        modifier = modifier,
    )
}

@Composable
fun HomeCalendarSection(
    modifier: Modifier = Modifier,
) {
    CalendarHomeEntry(
        onOpen = ::openCalendar,
        modifier = modifier,
    )
}

private fun openAudioSettings() = DashboardCallbacks.primaryAction.invoke()

private fun openCalendar() = DashboardCallbacks.secondaryAction.invoke()
