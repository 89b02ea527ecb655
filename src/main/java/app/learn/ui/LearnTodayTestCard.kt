/*
 * Renders a Compose card for the daily test from the home state of a Koin-injected LearnViewModel,
 * and keeps two local flags, loading and failed, for the tap flow. On first composition it asks
 * the view model to refresh. From the collected state it works out whether the card is visible and
 * what its title, description and button text are. A tap starts a coroutine that uses the test
 * already in home state or loads one, then passes its runner path and attempt id to the caller. A
 * null result sets failed instead, which hides the card.
 */
package app.learn.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.learn.LearnViewModel
import com.selvario.models.LearnCardWrapper
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import kotlin.math.roundToInt

/**
 * Today's test card. Props are the admin-set [wrapper] (title/description) plus
 * an [onOpenTest] tap callback.
 *
 * It reads today's test off the shared [LearnViewModel.homeState], hides itself
 * once the feature is disabled, the test can't be opened or loading it failed,
 * and on tap loads the test if there isn't one yet, then hands the runner params
 * to [onOpenTest].
 *
 * Visibility is gated by the course `settings.dailyTest.enabled` switch.
 */
@Composable
fun LearnTodayTestSection(
    wrapper: LearnCardWrapper?,
    onOpenTest: (runnerPath: String, attemptId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewModel = koinInject<LearnViewModel>()
    // Collection is lifecycle-aware, and each new home state recomposes the card.
    val state by viewModel.homeState.collectAsStateWithLifecycle()
    // Both flags live only in this composition through remember, not in the view model, so they
    // start as false whenever the card re-enters composition.
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Make sure the home state is loaded.
    LaunchedEffect(Unit) { viewModel.refresh() }

    val home = state.home
    // Only an explicit false disables the card. A null home, settings or dailyTest gives null !=
    // false, which is true, so the card can show before home has loaded.
    val enabled = home?.settings?.dailyTest?.enabled != false

    // Show only while home isn't loading, the test didn't fail to load and the
    // gate allows it.
    AnimatedVisibility(
        visible = !state.loading && !failed.value && enabled && (home == null || state.canOpen),
        modifier = modifier,
        exit = fadeOut() + shrinkVertically(),
    ) {
        // Plain cards are never highlighted.
        val isPlain = wrapper?.style == "plain"
        // The glow moves while home is still null or a tapped load is running, unless the card has
        // the plain style.
        LearnGlow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .heightIn(min = 130.dp),
            moving = !isPlain && (home == null || loading.value),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                learnBadge("TODAY")
                // A null or blank admin title falls back to the default text.
                val titleText = wrapper?.title?.takeIf { it.isNotBlank() } ?: "Today's test"
                Text(
                    text = titleText,
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                )

                val test = home?.test
                // The count comes from the test itself first, then from the settings, then
                // defaults to 25. For example, with no test yet and questionsPerTest of 20, the
                // text reads "20 questions…".
                val questionsPerTest = test?.questionCount
                    ?: home?.settings?.dailyTest?.questionsPerTest
                    ?: 25

                // Pre-attempt description vs. the post-attempt score summary.
                val attempted = (test?.attemptCount ?: 0) > 0
                // roundToInt rounds half up, so 87.5 shows 88%. A missing score shows 0%.
                val descriptionText = if (attempted) {
                    "Done today: ${(test?.scorePercent ?: 0.0).roundToInt()}%. " +
                        "Take it again or come back tomorrow for a new one."
                } else {
                    wrapper?.description?.takeIf { it.isNotBlank() }
                        ?: "${questionsPerTest} questions chosen from what you need to practise most"
                }
                Text(
                    text = descriptionText,
                    color = Color.White.copy(alpha = 0.88f),
                    style = MaterialTheme.typography.bodyMedium,
                )

                // This only adds 2dp of top padding on top of the column's 6dp spacing.
                Spacer(modifier = Modifier.padding(top = 2.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spinner replaces the button while loading, so no second tap can start
                    // another load until this one ends.
                    if (loading.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "Getting today's test ready…",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    } else {
                        val ctaText = if (attempted) "See it" else "Start"
                        // The button is disabled until home exists, so a tap either reuses
                        // home.test or, if there is none, falls through to loadTodayTest.
                        learnPillButton(
                            text = ctaText,
                            onClick = {
                                scope.launch {
                                    loading.value = true
                                    // The test already in home state is used without a request.
                                    // Otherwise this suspends until loadTodayTest returns a test
                                    // or null.
                                    val startable = test ?: viewModel.loadTodayTest()
                                    // Loading is cleared before branching, so the spinner stops
                                    // whether or not a test came back.
                                    loading.value = false
                                    // A null result sets failed, which turns the visibility
                                    // condition false and triggers the fade-and-shrink exit.
                                    if (startable != null) {
                                        onOpenTest(startable.runnerPath, startable.attemptId)
                                    } else {
                                        // Couldn't get a test: hide the card.
                                        failed.value = true
                                    }
                                }
                            },
                            enabled = home != null,
                        )
                    }
                }
            }
        }
    }
}
