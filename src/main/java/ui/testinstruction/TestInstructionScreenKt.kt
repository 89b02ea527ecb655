/*
 * Renders the instruction screen for one test and routes its actions. TestInstructionScreen
 * collects the view model's state and turns the attempt info into an AttemptState. It then shows a
 * full-screen loader, or the test details with an action area: LiveTestActionArea for live tests,
 * keyed on the live phase, or NormalTestActionArea otherwise. Most buttons call view-model
 * methods, and the view model answers with one-off events that the screen's collector turns into
 * navigation callbacks. The restart and start-new buttons first open a confirmation dialog held in
 * local state. Small private helpers draw the phase cards, countdown and notes, and build the date
 * and dialog texts.
 */
package ui.testinstruction

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.HourglassEmpty
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.Report
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.SButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.STextView
import com.selvario.components.text.MarkDownText
import com.selvario.components.text.titletext.SubTitleText
import com.selvario.models.AttemptStatus
import com.selvario.models.CurrentAttemptInfo
import com.selvario.models.TestInformationData
import app.components.progress.LoadingComponent
import fI.CenterAlignedAppBar
import app.dialog.ErrorDialog
import app.utils.DateTimeUtils
import org.koin.compose.viewmodel.koinViewModel

// Maps the server-side attempt status onto the state shown by the action area.
private fun attemptStateOf(info: CurrentAttemptInfo?): AttemptState {
    // Without attempt info there is nothing to continue or review, so the action area falls back
    // to its start state.
    if (info == null) {
        return AttemptState.NONE
    }
    // This when is used as an expression with no else, so it must cover every AttemptStatus entry;
    // a new status needs a branch here before the file compiles.
    return when (AttemptStatus.fromValue(info.status)) {
        AttemptStatus.IN_PROGRESS -> AttemptState.IN_PROGRESS
        AttemptStatus.COMPLETED -> AttemptState.COMPLETED
        AttemptStatus.NONE -> AttemptState.NONE
    }
}

/**
 * Takes its view model from Koin by default and reports each navigation through the lambda
 * parameters. Their defaults do nothing, so the screen can be composed with no arguments at all.
 */
@Composable
fun TestInstructionScreen(
    viewModel: TestTakingViewModel = koinViewModel(),
    goLiveTestScreen: (
        questionId: String,
        subjectName: String,
        startWithCurrentQuestion: Boolean
    ) -> Unit = { _, _, _ -> },
    goScoreScreen: (
        subjectName: String,
        isCompleted: Boolean,
        questionIds: String?,
        testStyle: String?
    ) -> Unit = { _, _, _, _ -> },
    goTestLeaderboard: (
        testId: String,
        titleId: String
    ) -> Unit = { _, _ -> },
    goSubjectiveTestScreen: (
        attemptId: String
    ) -> Unit = {},
    goPdfViewer: (
        url: String,
        title: String
    ) -> Unit = { _, _ -> },
    goSystemBack: () -> Unit = {},
) {

    // Collection follows the lifecycle and pauses while the screen is below the started state;
    // each new state value recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Recomputed on every recomposition, so the action area and the restart dialog wording follow
    // the latest attempt info.
    val attemptState: AttemptState = attemptStateOf(state.attemptInfo)

    // Kept with remember, so this flag lives only while the screen stays in composition. Both
    // restart callbacks set it instead of calling the view model, so nothing is reset until the
    // dialog is confirmed.
    var showRestartStartNewDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so events are collected once for the whole time this screen is in
    // composition. Because `state` is a delegated local, each read inside the lambda gets the
    // state current when the event arrives, not the state at launch.
    // Coming back (from a finished attempt, say) reloads the test, so the actions show the attempt
    // as it now stands.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }

    // The collector runs in a coroutine tied to this composition. Event kinds with no branch below
    // fall into else and are dropped.
    LaunchedEffect(Unit) {
        viewModel.events().collect { event ->
            when (event) {
                is TestTakingEvent.GoLiveTestPage -> {
                    // Passes the test id, the loaded title (or an empty string when test info has
                    // not arrived), and the event's flag for resuming at the current question.
                    goLiveTestScreen(
                        viewModel.testId(),
                        state.testInfo?.title ?: "",
                        event.startWithCurrentQuestion
                    )
                }

                TestTakingEvent.GoScoreCardPage -> {
                    // The test id fills both the first and third arguments. The completion flag
                    // and test style are read from the state at the moment the event is handled.
                    goScoreScreen(
                        viewModel.testId(),
                        state.attemptInfo?.let {
                            // A null attempt makes let yield null, and null == true is false. The
                            // flag is therefore true only for an existing attempt whose status
                            // maps to COMPLETED.
                            AttemptStatus.fromValue(it.status) == AttemptStatus.COMPLETED
                        } == true,
                        viewModel.testId(),
                        state.testInfo?.testType?.name
                    )
                }

                TestTakingEvent.GoTestLeaderboard -> {
                    // The title comes from the view model rather than from state.testInfo, so no
                    // null fallback is needed here.
                    goTestLeaderboard(viewModel.testId(), viewModel.title())
                }

                TestTakingEvent.GoSubjectiveTestScreen -> {
                    goSubjectiveTestScreen(viewModel.testId())
                }

                is TestTakingEvent.GoPdfViewer -> {
                    // The PDF address and its title travel inside the event itself rather than
                    // being read from state.
                    goPdfViewer(event.pdfUrl, event.title)
                }

                else -> Unit
            }
        }
    }


    // The app bar shows the view model's title, or Test when that title is empty. Its back arrow
    // calls goSystemBack directly.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = viewModel.title().ifEmpty { "Test" },
                onNavigationClick = goSystemBack
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding())
        ) {
            // The full-screen loader appears only while nothing has loaded yet. Once test info
            // exists, a reload (such as the one on resume) keeps the details visible and swaps
            // only the action area for the inline spinner further down. With loading finished and
            // still no test info, the box shows nothing but a possible error dialog.
            if (state.isLoading && state.testInfo == null) {
                LoadingComponent(modifier = Modifier.align(Alignment.Center))
            } else if (state.testInfo != null) {
                // Scrolling is applied before the padding, so the 20 dp sides and 32 dp bottom sit
                // inside the scrolling area and move with the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 32.dp)
                ) {
                    // Uses the test's name when its title is null.
                    SubTitleText(
                        text = state.testInfo?.title ?: state.testInfo?.name,
                        subtitle = when (state.testInfo?.testType) {
                            // Subjective tests get fixed upload wording. Every other type,
                            // including a null type, gets the question-count sentence.
                            TestType.SUBJECTIVE -> "You can submit your paper converting it into PDF in this subjective test."
                            else -> "It contains ${state.testInfo?.totalQuestions} questions and you must give all answers to submit the test."
                        }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The instructions card and the 20 dp gap after it are skipped when the
                    // instructions are null, empty or only whitespace.
                    if (!state.testInfo?.instructions.isNullOrBlank()) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceContainerHighest
                            ),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Rounded.Info,
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = MaterialTheme.colorScheme.primary
                                    )
                                    STextView(
                                        text = "Instructions",
                                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W900),
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                }
                                HorizontalDivider(
                                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
                                )
                                // The text is rendered as markdown. The empty-string fallback only
                                // satisfies the type, since the check above has already excluded
                                // null.
                                MarkDownText(
                                    state.testInfo?.instructions ?: "",
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                    }

                    // state.isLoading hides the whole action area behind this spinner. The buttons
                    // below use isActionLoading instead, so a page reload and a single button
                    // action are shown differently.
                    if (state.isLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                color = MaterialTheme.colorScheme.primary,
                                strokeWidth = 3.dp,
                            )
                        }
                    } else {
                        // Both action areas emit their items straight into this column. Its 12 dp
                        // spacing therefore falls between every button, card and note they draw.
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // A null isLiveTest counts as not live and leads to the normal action
                            // area.
                            if (state.testInfo?.isLiveTest == true) {
                                LiveTestActionArea(
                                    state = state,
                                    testInfo = state.testInfo!!,
                                    attemptState = attemptState,
                                    onStartOrContinueTest = { viewModel.startOrContinueLiveTest() },
                                    onViewSolution = { viewModel.viewSolution() },
                                    onViewLeaderboard = { viewModel.viewLeaderboard() },
                                    onViewProgress = { viewModel.viewProgress() },
                                    onViewSolutionPdf = { viewModel.viewSolutionPdf() },
                                    onRestartOrStartNew = { showRestartStartNewDialog = true },
                                )
                            } else {
                                NormalTestActionArea(
                                    attemptState = attemptState,
                                    attemptInfo = state.attemptInfo,
                                    testType = state.testInfo?.testType ?: TestType.OBJECTIVE,
                                    isLoading = state.isActionLoading,
                                    numberOfQuestions = state.testInfo?.totalQuestions ?: 0,
                                    onStartOrContinueTest = { viewModel.startOrContinueTest() },
                                    onViewSolution = { viewModel.viewSolution() },
                                    onRestartOrStartNew = { showRestartStartNewDialog = true },
                                    onViewProgress = { viewModel.viewProgress() },
                                    onViewLeaderboard = { viewModel.viewLeaderboard() },
                                    onShowToast = { viewModel.showToast(it) },
                                )
                            }
                        }
                    }
                }
            }

            // The error dialog overlays whatever the box shows, and dismissing it clears the error
            // through the view model.
            state.error?.let { error ->
                ErrorDialog(error, { viewModel.clearError() })
            }
        }
    }

    // Confirming calls restartOrStartNew and then hides the dialog. Cancelling or dismissing only
    // hides it.
    if (showRestartStartNewDialog) {
        // An in-progress attempt gets restart wording; completed and no-attempt states both get
        // start-new wording. The choice is read each time the dialog is composed.
        val isRestart = attemptState == AttemptState.IN_PROGRESS

        AlertDialog(
            onDismissRequest = { showRestartStartNewDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.restartOrStartNew()
                        showRestartStartNewDialog = false
                    }
                ) {
                    STextView(text = "Confirm")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRestartStartNewDialog = false }) {
                    STextView(text = "Cancel")
                }
            },
            title = {
                STextView(text = RestartButtonLabel(isRestart))
            },
            text = {
                STextView(text = RestartDialogMessage(isRestart))
            },
        )
    }

}

/**
 * Picks cards and buttons for a live test from state.livePhase, and for objective tests also from
 * attemptState. Any button a subjective live test shows here calls onViewProgress.
 */
@Composable
private fun LiveTestActionArea(
    state: TestInstructionState,
    testInfo: TestInformationData,
    attemptState: AttemptState,
    onStartOrContinueTest: () -> Unit,
    onViewSolution: () -> Unit,
    onViewLeaderboard: () -> Unit,
    onViewProgress: () -> Unit,
    onViewSolutionPdf: () -> Unit,
    onRestartOrStartNew: () -> Unit,
) {
    // A phase change animates the old content out and the new content in. Updates within one
    // phase, such as the countdown ticking, recompose in place without a transition.
    AnimatedContent(
        targetState = state.livePhase,
        transitionSpec = {
            (slideInVertically { it / 4 } + fadeIn()) togetherWith
                    (slideOutVertically { -it / 4 } + fadeOut())
        },
        label = "live_phase",
    ) { phase ->
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            when (phase) {
                LiveTestPhase.SCHEDULED -> {
                    // Without a start date, the subtitle says the date is not set instead of
                    // showing a formatted time.
                    PhaseInfoCard(
                        icon = Icons.Rounded.Schedule,
                        iconTint = MaterialTheme.colorScheme.primary,
                        title = "Test hasn't started yet",
                        subtitle = testInfo.startDate?.let { "Starts on ${formatAttemptDate(it)}" }
                            ?: "Start date not set",
                        backgroundColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f),
                    )

                    // A null start time becomes 0, which makes the difference negative, so no
                    // countdown shows. The countdown changes only as often as
                    // state.currentTimeMillis does; a start 90 minutes ahead gives 5,400,000 ms
                    // and shows 01:30:00.
                    val timeLeftMs = (state.startTimeMillis ?: 0L) - state.currentTimeMillis
                    if (timeLeftMs > 0L) {
                        CountdownCard(timeLeftMs, MaterialTheme.colorScheme.primary)
                    }
                }

                LiveTestPhase.MID_TEST_LIVE -> {
                    // A missing end date gives an empty subtitle, which PhaseInfoCard leaves out.
                    PhaseInfoCard(
                        icon = Icons.Rounded.PlayCircle,
                        iconTint = Color(0xFF2E7D32),
                        title = "Test is live now!",
                        subtitle = testInfo.endDate?.let { "Ends on ${formatAttemptDate(it)}" } ?: "",
                        backgroundColor = Color(0xFF2E7D32).copy(alpha = 0.08f),
                    )

                    // Subjective labels follow the raw submissionStatus string: submitted,
                    // checked, or anything else including null. Every label leads to
                    // onViewProgress.
                    if (testInfo.testType == TestType.SUBJECTIVE) {
                        SecondaryButton(
                            text = when (testInfo.submissionStatus) {
                                "submitted" -> "View Submission"
                                "checked" -> "View Result"
                                else -> "View & Submit Answer"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewProgress
                        )
                    } else {
                        // Both objective buttons call the same callback; only the label differs
                        // between resuming and starting.
                        when (attemptState) {
                            AttemptState.IN_PROGRESS -> {
                                SButton(
                                    text = "Continue Last Test",
                                    modifier = Modifier.fillMaxWidth(),
                                    isLoading = state.isActionLoading,
                                    onClick = onStartOrContinueTest,
                                )
                            }

                            else -> {
                                SButton(
                                    text = "Start Test",
                                    modifier = Modifier.fillMaxWidth(),
                                    isLoading = state.isActionLoading,
                                    onClick = onStartOrContinueTest,
                                )
                            }
                        }
                    }
                }

                // In the submitted phase, subjective tests get only the submission button.
                // Objective tests may get a note saying when the leaderboard opens.
                LiveTestPhase.SUBMITTED -> {
                    PhaseInfoCard(
                        icon = Icons.Rounded.DoneAll,
                        iconTint = MaterialTheme.colorScheme.primary,
                        title = "Already Submitted",
                        subtitle = testInfo.resultDate?.let { "Results will be published on ${formatAttemptDate(it)}" }
                            ?: "Waiting for results",
                        backgroundColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f),
                    )

                    if (testInfo.testType == TestType.SUBJECTIVE) {
                        SecondaryButton(
                            text = when (testInfo.submissionStatus) {
                                "submitted" -> "View Submission"
                                "checked" -> "View Result"
                                else -> "View & Submit Answer"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewProgress
                        )
                        // Returning from the content lambda ends this phase's drawing, so
                        // subjective tests never reach the leaderboard note below.
                        return@AnimatedContent
                    }

                    // The == true check treats a null flag as disabled. The note also needs a
                    // result date, because it prints that date.
                    if (state.isLeaderboardEnabled == true && testInfo.resultDate != null) {
                        STextView(
                            text = "Leaderboard available after ${formatAttemptDate(testInfo.resultDate!!)}",
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }

                    if (state.isLeaderboardEnabled == true) {
                    }
                }

                LiveTestPhase.MISSED -> {
                    // Once the result time has passed the set can be practised.
                    val isResultOut = state.resultTimeMillis?.let { state.currentTimeMillis >= it } ?: false

                    // The card's subtitle is built from up to two parts, and the red tint marks
                    // this phase as missed.
                    PhaseInfoCard(
                        icon = Icons.Rounded.Report,
                        iconTint = MaterialTheme.colorScheme.error,
                        title = "You missed this test",
                        subtitle = buildString {
                            // The availability sentence is added only when both start and end
                            // dates exist, and it has no full stop of its own. Later parts prepend
                            // ". " only when text is already there. With both dates and a pending
                            // result this reads "Was available from A to B. You can practice this
                            // set after the result is published on C.". With no dates and no
                            // result date the text stays empty and the card shows no subtitle.
                            val start = testInfo.startDate?.let { formatAttemptDate(it) }
                            val end = testInfo.endDate?.let { formatAttemptDate(it) }
                            if (start != null && end != null) {
                                append("Was available from $start to $end")
                            }
                            if (!isResultOut) {
                                testInfo.resultDate?.let {
                                    if (isNotEmpty()) {
                                        append(". ")
                                    }
                                    append("You can practice this set after the result is published on ${formatAttemptDate(it)}.")
                                }
                            } else {
                                if (isNotEmpty()) {
                                    append(". ")
                                }
                                append("Results are out, you can practice this set now. But your result will not be shown on Leaderboard.")
                            }
                        },
                        backgroundColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f),
                    )

                    // A missed subjective test gets one View Test button and stops here, so
                    // neither practice attempts nor the leaderboard button appear for it.
                    if (testInfo.testType == TestType.SUBJECTIVE) {
                        SecondaryButton(
                            text = "View Test",
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewProgress
                        )
                        return@AnimatedContent
                    }

                    // Practice buttons appear only once the result time has passed. Before that,
                    // an objective missed test shows at most the leaderboard button.
                    if (isResultOut && testInfo.testType != TestType.SUBJECTIVE) {
                        when (attemptState) {
                            AttemptState.IN_PROGRESS -> {
                                // The inner Column has no spacing of its own, so each note sits
                                // directly under the button it describes instead of 12 dp away.
                                Column {
                                    SButton(
                                        text = "Continue Last Test",
                                        modifier = Modifier.fillMaxWidth(),
                                        isLoading = state.isActionLoading,
                                        onClick = onStartOrContinueTest,
                                    )
                                    ActionInfoText(
                                        "This is a practice attempt and won't appear on the leaderboard.",
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                    // Restart here opens the screen's confirmation dialog rather
                                    // than resetting at once.
                                    SecondaryButton(
                                        text = "Restart Test",
                                        modifier = Modifier.fillMaxWidth(),
                                        isLoading = state.isActionLoading,
                                        onClick = onRestartOrStartNew
                                    )
                                    ActionInfoText(
                                        "Restarting will permanently delete your current progress and start a fresh attempt.",
                                    )
                                }
                            }

                            else -> {
                                Column {
                                    SButton(
                                        text = "Start Test",
                                        modifier = Modifier.fillMaxWidth(),
                                        isLoading = state.isActionLoading,
                                        onClick = onStartOrContinueTest,
                                    )
                                    ActionInfoText(
                                        "This is a practice attempt and won't appear on the leaderboard.",
                                    )
                                }
                            }
                        }
                        // Adds 8 dp on top of the parent column's 12 dp gaps before the
                        // leaderboard button.
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    // For objective missed tests this button depends only on the flag, whether or
                    // not results are out.
                    if (state.isLeaderboardEnabled == true) {
                        SecondaryButton(
                            text = "View Leaderboard",
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewLeaderboard
                        )
                    }
                }

                LiveTestPhase.ENDED -> {
                    // After the test ends, objective tests get only this card with no action.
                    // Subjective tests also get the submission button.
                    PhaseInfoCard(
                        icon = Icons.Rounded.HourglassEmpty,
                        iconTint = Color(0xFFE65100),
                        title = "Test has ended",
                        subtitle = testInfo.resultDate?.let { "Results will be published on ${formatAttemptDate(it)}" }
                            ?: "Waiting for results",
                        backgroundColor = Color(0xFFE65100).copy(alpha = 0.08f),
                    )

                    if (testInfo.testType == TestType.SUBJECTIVE) {
                        Spacer(modifier = Modifier.height(8.dp))
                        SecondaryButton(
                            text = when (testInfo.submissionStatus) {
                                "submitted" -> "View Submission"
                                "checked" -> "View Result"
                                else -> "View & Submit Answer"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewProgress
                        )
                    }
                }

                LiveTestPhase.RESULT_PUBLISHED -> {
                    // The subtitle compares the raw attempt status with the strings checked and
                    // completed. A missing attempt reads as pending evaluation.
                    PhaseInfoCard(
                        icon = Icons.Rounded.EmojiEvents,
                        iconTint = Color(0xFF1565C0),
                        title = "Results Published!",
                        subtitle = if (state.attemptInfo?.status == "checked" ||
                            state.attemptInfo?.status == "completed"
                        ) {
                            "Your result is now available"
                        } else {
                            "Your paper is currently pending evaluation"
                        },
                        backgroundColor = Color(0xFF1565C0).copy(alpha = 0.08f),
                    )

                    if (testInfo.testType == TestType.SUBJECTIVE) {
                        SecondaryButton(
                            text = when (testInfo.submissionStatus) {
                                "submitted" -> "View Submission"
                                "checked" -> "View Result"
                                else -> "View & Submit Answer"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewProgress
                        )
                        if (testInfo.solutionPdfUrl != null) {
                        }
                    } else {
                        // Objective results offer the solution first, then the leaderboard when
                        // the flag is true, 8 dp plus the column spacing below it.
                        SecondaryButton(
                            text = "View Solution",
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onViewSolution
                        )
                        if (state.isLeaderboardEnabled == true) {
                            Spacer(modifier = Modifier.height(8.dp))
                            SecondaryButton(
                                text = "See Leaderboard",
                                modifier = Modifier.fillMaxWidth(),
                                onClick = onViewLeaderboard
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws actions for a test that is not live. Subjective tests get a progress button with an
 * optional result card; objective tests get buttons chosen by attemptState.
 */
@Composable
private fun NormalTestActionArea(
    attemptState: AttemptState,
    attemptInfo: CurrentAttemptInfo?,
    testType: TestType,
    isLoading: Boolean,
    numberOfQuestions: Int,
    onStartOrContinueTest: () -> Unit,
    onViewSolution: () -> Unit,
    onRestartOrStartNew: () -> Unit,
    onViewProgress: () -> Unit,
    onViewLeaderboard: () -> Unit,
    onShowToast: (String) -> Unit,
) {
    if (testType == TestType.SUBJECTIVE) {
        // The result card appears only when the raw status string is exactly checked.
        if (attemptInfo?.status == "checked") {

            PhaseInfoCard(
                icon = Icons.Rounded.EmojiEvents,
                iconTint = Color(0xFF1565C0),
                title = "Results Published!",
                subtitle = "Your result is now available",
                backgroundColor = Color(0xFF1565C0).copy(alpha = 0.08f),
            )
        }

        SecondaryButton(
            text = "View Progress",
            modifier = Modifier.fillMaxWidth(),
            onClick = onViewProgress
        )
        // Returning here keeps subjective tests out of the attempt-state buttons below.
        return
    }

    when (attemptState) {
        AttemptState.IN_PROGRESS -> {
            // Continue and Restart receive the same isLoading flag, so both reflect any pending
            // action together.
            SButton(
                text = "Continue Last Test",
                modifier = Modifier.fillMaxWidth(),
                isLoading = isLoading,
                onClick = onStartOrContinueTest,
            )


            // Each child lands in the caller's column with its 12 dp spacing, so this spacer makes
            // a 32 dp gap in total: 12 + 8 + 12.
            Spacer(modifier = Modifier.height(8.dp))

            Column {

                SecondaryButton(
                    text = "Restart Test",
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = isLoading,
                    onClick = onRestartOrStartNew
                )

                ActionInfoText(
                    "Restarting will permanently delete your current progress and start a fresh attempt.",
                )
            }
        }

        // A completed attempt offers the solution, the leaderboard and a fresh attempt. Start New
        // Test goes through the confirmation dialog with start-new wording.
        AttemptState.COMPLETED -> {
            SecondaryButton(
                text = "View Solution",
                modifier = Modifier.fillMaxWidth(),
                onClick = onViewSolution
            )

            SecondaryButton(
                text = "See Leaderboard",
                modifier = Modifier.fillMaxWidth(),
                onClick = onViewLeaderboard
            )

            Spacer(modifier = Modifier.height(8.dp))

            Column {

                SButton(
                    text = "Start New Test",
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = isLoading,
                    onClick = onRestartOrStartNew
                )


                ActionInfoText(
                    "Old submitted data will be completely removed after you start a new attempt.",
                )
            }
        }

        AttemptState.NONE -> {

            // Starting is gated on the question count: with zero questions the toast shows and the
            // view model is not called.
            SButton(
                text = "Start Test",
                modifier = Modifier.fillMaxWidth(),
                isLoading = isLoading,
                onClick = { checkQuestionCount(numberOfQuestions, onShowToast, onStartOrContinueTest) }
            )
        }
    }
}


/**
 * Draws a tinted card with a round icon badge on the left and a bold title over an optional
 * subtitle. The badge uses the icon tint at 12 percent alpha, so it matches the icon.
 */
@Composable
private fun PhaseInfoCard(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    subtitle: String,
    backgroundColor: Color,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = backgroundColor,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // RoundedCornerShape(50) means 50 percent corners, which turns the 44 dp square into a
            // circle.
            Surface(
                modifier = Modifier.size(44.dp),
                shape = RoundedCornerShape(50),
                color = iconTint.copy(alpha = 0.12f),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = iconTint
                    )
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                STextView(
                    text = title,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.W900),
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // Blank subtitles are skipped, so callers can pass an empty string to drop the
                // second line.
                if (subtitle.isNotBlank()) {
                    STextView(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f),
                    )
                }
            }
        }
    }
}

/**
 * Draws a centered small grey note used under action buttons. The caller's modifier comes first,
 * then full width and 8 dp side insets are added.
 */
@Composable
private fun ActionInfoText(text: String, modifier: Modifier = Modifier) {
    STextView(
        modifier = modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp),
        text = text,
        style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp, fontWeight = FontWeight.W500),
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
        textAlign = TextAlign.Center,
    )
}

/**
 * Splits the remaining milliseconds into hours, minutes and seconds with integer division, so each
 * part is truncated. For example, 5,025,000 ms gives 1 h, 23 min and 45 s, shown as 01:23:45, and
 * 999 ms shows 00:00:00.
 */
@Composable
private fun CountdownCard(remainingMs: Long, accentColor: Color) {
    // Hours are not wrapped at 24, so a start two days away shows 48 in the first box.
    val hours = remainingMs / 3_600_000
    val minutes = (remainingMs % 3_600_000) / 60_000
    // The remainder after whole minutes gives the seconds directly, without first removing the
    // hours.
    val seconds = (remainingMs % 60_000) / 1_000

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = accentColor.copy(alpha = 0.08f),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            STextView(
                text = "Starts in",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CountdownUnit(value = hours, label = "hr", accentColor)
                CountdownSeparator()
                CountdownUnit(value = minutes, label = "min", accentColor)
                CountdownSeparator()
                CountdownUnit(value = seconds, label = "sec", accentColor)
            }
        }
    }
}

/**
 * Draws one number in an accent-tinted box with its unit label underneath.
 */
@Composable
private fun CountdownUnit(value: Long, label: String, accentColor: Color) {

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = accentColor.copy(alpha = 0.1f),
        ) {
            // padStart only widens, so 5 becomes 05 while 123 stays 123. Tabular figures (tnum)
            // give every digit the same width, so the boxes do not shift as the numbers change.
            STextView(
                text = value.toString().padStart(2, '0'),
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.W900,
                    fontFeatureSettings = "tnum"
                ),
                color = accentColor,
            )
        }
        STextView(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
        )
    }
}

@Composable
private fun CountdownSeparator() {
    // The colon uses the theme's primary color at 60 percent, not the accent color passed to the
    // card.
    STextView(
        text = ":",
        style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.W900),
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
    )
}

/**
 * Formats through DateTimeUtils with a pattern of two-digit day, short month name, year, and a
 * 12-hour time with an AM/PM marker.
 */
private fun formatAttemptDate(date: String): String {
    return DateTimeUtils.formatDate(date, "dd MMM yyyy, hh:mm a")
}

/**
 * Gives the dialog title: restart wording when isRestart is true, start-new wording otherwise.
 */
private fun RestartButtonLabel(isRestart: Boolean) =
    if (isRestart) "Restart Test" else "Start New Test"

/**
 * Gives the dialog body. The start-new wording repeats the note shown under the Start New Test
 * button.
 */
private fun RestartDialogMessage(isRestart: Boolean) =
    if (isRestart) {
        "Your current progress will be permanently deleted and a fresh attempt will start. Continue?"
    } else {
        "Old submitted data will be completely removed after you start a new attempt. Continue?"
    }

/**
 * Calls onStartOrContinueTest only for one or more questions. Zero or a negative count shows the
 * toast instead, so 0 gives the toast and 1 starts the test.
 */
private fun checkQuestionCount(
    numberOfQuestions: Int,
    onShowToast: (String) -> Unit,
    onStartOrContinueTest: () -> Unit
) {
    if (numberOfQuestions < 1) {
        onShowToast("There are no questions.")
    } else {
        onStartOrContinueTest()
    }
}
