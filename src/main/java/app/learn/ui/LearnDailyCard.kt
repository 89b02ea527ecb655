/*
 * Shows the home page's daily-questions card, driven by a LearnViewModel taken from Koin.
 * LearnDailySection refreshes the store, loads the daily set once home state reports loaded, and
 * crossfades from a fixed-height placeholder to DailyCard as soon as session.daily is non-null.
 * DailyCard keeps one page index over the questions plus a trailing summary page, slides between
 * pages by direction, and hands each QuestionPage its result, sending flag and failure count. A
 * pick goes to submitAnswer in a coroutine and moves the page forward on success. SummaryPage and
 * StreakMark draw the end page and the streak readouts, and the two color constants mark right and
 * wrong answers everywhere.
 */
package app.learn.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.image.ImageView
import com.selvario.components.text.RichText
import com.selvario.learn.LearnAnswerResult
import com.selvario.learn.LearnQuestion
import com.selvario.learn.LearnViewModel
import com.selvario.models.LearnCardWrapper
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import app.progress.LinearProgressIndicator

/**
 * The daily questions card for the home page: a loading card until today's set is
 * there, then the questions one page at a time and a summary page at the end.
 */
@Composable
fun LearnDailySection(wrapper: LearnCardWrapper?, modifier: Modifier = Modifier) {
    // Both flows are collected with collectAsStateWithLifecycle, so collection pauses while the
    // lifecycle is below started and any change to either state recomposes this section.
    val store = koinInject<LearnViewModel>()
    val home by store.state.collectAsStateWithLifecycle()
    val session by store.sessionState.collectAsStateWithLifecycle()

    // Keyed on Unit, so refresh runs once each time this section enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.refresh() }
    // Keyed on home.loaded, so loadDaily runs when loaded becomes true, and again only if it drops
    // to false and comes back; nothing is loaded while it is false.
    LaunchedEffect(home.loaded) { if (home.loaded) store.loadDaily() }

    // Visible only when home isn't loading and the session isn't dismissed; an error hides the
    // card unless data is already loaded, so an error with loaded true still shows it. Leaving
    // fades out and collapses the height.
    AnimatedVisibility(
        visible = !home.loading && !session.dismissed && (home.error == null || home.loaded),
        modifier = modifier,
        exit = fadeOut() + shrinkVertically(),
    ) {
        // The target is only whether daily is null, so the placeholder and the real card swap as a
        // whole and content changes inside DailyCard don't trigger this crossfade.
        Crossfade(targetState = session.daily == null, label = "daily_loading") { loading ->
            if (loading) {
                // The flag passed is true when wrapper is null or its style is anything other than
                // "plain"; the fixed 210.dp height keeps the placeholder from resizing while it
                // waits.
                LearnCardBox(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(210.dp),
                    wrapper?.style != "plain",
                ) {
                    Column(
                        modifier = Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        LearnCardHeader()
                        // ifBlank turns an empty or whitespace title into null, so the elvis falls
                        // back to the default text for blank as well as missing titles.
                        Text(
                            text = wrapper?.title?.ifBlank { null } ?: "Today's questions",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Text(
                            text = "Picking the questions you need today\u2026",
                            color = Color.White.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            } else {
                // DailyCard gets the store rather than the session value and collects sessionState
                // itself, so it always reads the latest session.
                DailyCard(store, wrapper)
            }
        }
    }
}

@Composable
private fun DailyCard(store: LearnViewModel, wrapper: LearnCardWrapper?) {
    val session by store.sessionState.collectAsStateWithLifecycle()
    // If daily becomes null between collections, the function returns before emitting anything, so
    // the Crossfade branch shows empty content for that frame.
    val daily = session.daily ?: return
    val questions = daily.questions
    val scope = rememberCoroutineScope()
    // Counts failed sends; each increment changes a remember key in QuestionPage, which clears
    // that page's pick and lets the user tap again.
    var failures by remember { mutableIntStateOf(0) }
    // The page whose last send failed; only that page is given the failure count.
    var failedPage by remember(daily.day) { mutableIntStateOf(-1) }
    val haptics = LocalHapticFeedback.current
    // Pages 0 until questions.size are the questions, the last one is the summary.
    // Start on the first question that isn't answered yet.
    var current by remember(daily.day) {
        // Worked example: with questions q1, q2, q3 and only q1 in answers, this starts on page 1;
        // with all three answered, indexOfFirst gives -1 and the page becomes 3, the summary.
        // Being keyed on daily.day, it is recomputed for a new day but not when answers change.
        mutableIntStateOf(
            questions.indexOfFirst { it.id !in session.answers }.let { if (it < 0) questions.size else it },
        )
    }
    // When the current page was shown, to time the answer.
    var shownAt by remember { mutableLongStateOf(LearnViewModel.now()) }
    // Resets the timer whenever the page changes, so the time sent with an answer runs from when
    // that page became current, including pages revisited through the dots.
    LaunchedEffect(current) { shownAt = LearnViewModel.now() }

    val colors = MaterialTheme.colorScheme
    // Clipping before the background rounds the card's corners, and animateContentSize smooths the
    // height jump between pages of different heights over 260 ms.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(colors.surfaceContainerHigh)
            .animateContentSize(animationSpec = tween(260))
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 30.dp round badge filled with learnCardBrush, holding the white quiz icon.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(learnCardBrush()),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Quiz,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White,
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Same blank-to-default fallback as the placeholder title; the subtitle below does
                // the same with its own default.
                Text(
                    text = wrapper?.title?.ifBlank { null } ?: "Today's questions",
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = wrapper?.subtitle?.ifBlank { null } ?: "Picked for you from your courses",
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The streak badge is left out entirely when the streak is zero or negative.
            if (session.streak > 0) {
                StreakMark(
                    text = session.streak.toString(),
                    style = MaterialTheme.typography.labelLarge,
                    color = colors.onSurface,
                    iconSize = 18.dp,
                )
            }
        }
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One dot per question, widened to 22.dp when it is the current page. Only answered
            // dots are clickable, so the user can go back to review an answered question but can't
            // skip ahead to an unanswered one.
            questions.forEachIndexed { i, q ->
                val result = session.answers[q.id]
                val dotWidth by animateDpAsState(if (current == i) 22.dp else 8.dp, label = "dot")
                Box(
                    modifier = Modifier
                        .height(8.dp)
                        .width(dotWidth)
                        .clip(CircleShape)
                        .background(
                            when {
                                // Color order matters: no result gives the neutral outline, then
                                // correct gives green, and any other result gives red.
                                result == null -> colors.outlineVariant
                                result.correct -> correctColor
                                else -> wrongColor
                            },
                        )
                        .clickable(enabled = result != null) { current = i },
                )
            }
            Spacer(Modifier.weight(1f))
            // The counter uses session.answered from the store, not a count derived from the
            // answers map here.
            Text(
                text = "${session.answered}/${questions.size}",
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // Direction comes from comparing page indexes: going from page 1 to 3 is forward, so the
        // new page slides in from the right by its full width while the old one slides out to the
        // left, and backwards mirrors this. SizeTransform with clip keeps the sliding pages inside
        // the card's bounds.
        AnimatedContent(
            targetState = current,
            modifier = Modifier.padding(horizontal = 16.dp),
            transitionSpec = {
                val forward = targetState > initialState
                (slideInHorizontally(tween(360)) { if (forward) it else -it } + fadeIn(tween(240))) togetherWith
                    (slideOutHorizontally(tween(360)) { if (forward) -it else it } + fadeOut(tween(200))) using
                    SizeTransform(clip = true)
            },
            label = "daily_question",
        ) { page ->
            if (page < questions.size) {
                // chosen is the first option of any answer already stored in the daily set for
                // this question, used as QuestionPage's initial pick.
                val q = questions[page]
                // Only the page recorded in failedPage sees the failure count; every other page
                // gets 0, so a failure notice doesn't spill onto other questions.
                QuestionPage(
                    q = q,
                    index = page,
                    total = questions.size,
                    result = session.answers[q.id],
                    chosen = daily.answers.firstOrNull { it.questionId == q.id }?.options?.firstOrNull(),
                    sending = session.sendingId == q.id,
                    failures = if (failedPage == page) failures else 0,
                    onPick = { option ->
                        scope.launch {
                            // The elapsed time is now() minus shownAt in whatever units now()
                            // returns; a null answer is treated as a failed send.
                            val answer = store.submitAnswer(q, option, LearnViewModel.now() - shownAt)
                            if (answer == null) {
                                // Recording the page and bumping the count clears the pick on that
                                // page, shows the failure notice and re-enables its options.
                                failedPage = page
                                failures++
                            } else {
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                // Advances only if the user is still on the answered page, so a
                                // reply that arrives after they moved elsewhere doesn't pull them
                                // away; minOf caps the move at the summary page, e.g. answering
                                // the last of 5 questions moves from 4 to 5.
                                if (current == page) current = minOf(page + 1, questions.size)
                            }
                        }
                    },
                )
            } else {
                // Continue jumps to the first unanswered question; when every question is
                // answered, next is -1 and the page stays on the summary.
                SummaryPage(
                    answered = session.answered,
                    right = session.correct,
                    total = questions.size,
                    streak = session.streak,
                    onContinue = {
                        val next = questions.indexOfFirst { it.id !in session.answers }
                        if (next >= 0) current = next
                    },
                )
            }
        }
    }
}

/**
 * Draws one question with its options and keeps the tapped option in picked. Picked is keyed on
 * the question id and the failure count, so a failed send resets it to chosen. A tap sets picked
 * and calls onPick, and later a result recolors the options and may show an explanation.
 */
@Composable
private fun QuestionPage(
    q: LearnQuestion,
    index: Int,
    total: Int,
    result: LearnAnswerResult?,
    chosen: String?,
    sending: Boolean,
    failures: Int,
    onPick: (String) -> Unit,
) {
    // Reset on a new question or after a failed send, so an option can be tapped again.
    var picked by remember(q.id, failures) { mutableStateOf(chosen) }
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 200.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = "Question ${index + 1} of $total",
            color = colors.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
        RichText(q.text, colors.onSurface, modifier = Modifier.fillMaxWidth())
        // The question image is shown only for a non-null, non-blank URL, capped at 320 by 200 dp.
        q.imageUrl?.takeIf { it.isNotBlank() }?.let { url ->
            ImageView(
                url,
                Modifier
                    .widthIn(max = 320.dp)
                    .heightIn(max = 200.dp)
                    .clip(RoundedCornerShape(12.dp)),
                null,
            )
        }
        // Once a result exists, every option in correctOptions is marked right, not only the
        // picked one, and the picked option is marked wrong only if it isn't among them. Example:
        // correctOptions {B} with A picked shows A red with a cross and B green with a check.
        q.options.forEach { option ->
            val isRight = result != null && option.id in result.correctOptions
            val isWrong = result != null && !isRight && option.id == picked
            val isPicked = option.id == picked
            // The when order means right beats wrong beats picked; the colors animate over 220 ms
            // when the state moves, e.g. from picked to right.
            val borderColor by animateColorAsState(
                when {
                    isRight -> correctColor
                    isWrong -> wrongColor
                    isPicked -> colors.primary
                    else -> colors.outline.copy(alpha = 0.3f)
                },
                tween(220),
                label = "opt_border",
            )
            val backgroundColor by animateColorAsState(
                when {
                    isRight -> correctColor.copy(alpha = 0.12f)
                    isWrong -> wrongColor.copy(alpha = 0.12f)
                    isPicked -> colors.primary.copy(alpha = 0.08f)
                    else -> colors.surface
                },
                tween(220),
                label = "opt_bg",
            )
            // The border is 1.dp for a neutral option and 2.dp for any marked one, and it is drawn
            // with the same 14.dp rounding as the clip.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .border(
                        if (!isRight && !isWrong && !isPicked) 1.dp else 2.dp,
                        borderColor,
                        RoundedCornerShape(14.dp),
                    )
                    .background(backgroundColor)
                    .clickable(enabled = result == null && !sending && picked == null) {
                        // picked is set before onPick so the option highlights and further taps
                        // are blocked at once, before the send finishes.
                        picked = option.id
                        onPick(option.id)
                    }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(
                            when {
                                isRight -> correctColor
                                isWrong -> wrongColor
                                isPicked -> colors.primary
                                else -> colors.surfaceVariant
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The badge shows a check or a cross once a result marks the option; otherwise
                    // it shows the option id, white on the primary color when picked.
                    when {
                        isRight -> Icon(
                            imageVector = Icons.Rounded.Check,
                            contentDescription = "Right",
                            modifier = Modifier.size(18.dp),
                            tint = Color.White,
                        )
                        isWrong -> Icon(
                            imageVector = Icons.Rounded.Close,
                            contentDescription = "Wrong",
                            modifier = Modifier.size(18.dp),
                            tint = Color.White,
                        )
                        else -> Text(
                            text = option.id,
                            color = if (isPicked) Color.White else colors.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // An option may have text, an image or both; blank text and blank or missing
                    // image URLs are skipped.
                    if (option.text.isNotBlank()) {
                        RichText(option.text, colors.onSurface, modifier = Modifier.fillMaxWidth())
                    }
                    option.imageUrl?.takeIf { it.isNotBlank() }?.let { url ->
                        ImageView(
                            url,
                            Modifier
                                .widthIn(max = 220.dp)
                                .heightIn(max = 120.dp),
                            null,
                        )
                    }
                }
            }
        }
        // The notice needs picked to be null as well, which holds after a failure reset it and
        // stops holding as soon as the user taps again.
        if (failures > 0 && result == null && picked == null) {
            Text(
                text = "Your answer could not be sent. Check the internet and tap an option again.",
                color = wrongColor,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The thin progress bar shows while the store's sendingId is this question's id.
        if (sending) {
            LinearProgressIndicator(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp),
            )
        }
        // The explanation box appears only with a non-blank explanation; a wrong answer lists all
        // correct ids, e.g. "The answer: B, D".
        result?.let { r ->
            r.explanation?.takeIf { it.isNotBlank() }?.let { explanation ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surfaceVariant.copy(alpha = 0.6f))
                        .padding(10.dp),
                ) {
                    Text(
                        text = if (r.correct) "Right!" else "The answer: ${r.correctOptions.joinToString(", ")}",
                        color = if (r.correct) correctColor else wrongColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    RichText(explanation, colors.onSurfaceVariant, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/** The page after the last question: how it went, or how many are left. */
@Composable
private fun SummaryPage(
    answered: Int,
    right: Int,
    total: Int,
    streak: Int,
    onContinue: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Counts as done once answered reaches or passes total; otherwise the page shows how many are
    // left.
    val done = answered >= total
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 200.dp)
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (done) {
            Text(
                text = "$right / $total",
                color = colors.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.displaySmall,
            )
            // right * 5 >= total * 4 is an integer check for at least 80 percent: with 5
            // questions, 4 right gives 20 >= 20 and the praise, while 3 right gives 15 < 20 and
            // the other text.
            Text(
                text = if (right * 5 >= total * 4) "Great work! See you tomorrow for the next ones."
                else "Good effort. Tomorrow's questions will help with what you missed.",
                color = colors.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            if (streak > 0) {
                StreakMark(
                    text = "$streak-day streak",
                    style = MaterialTheme.typography.titleMedium,
                    color = colors.onSurface,
                    iconSize = 22.dp,
                )
            }
        } else {
            // The remaining count is total minus answered, e.g. 5 total with 3 answered shows 2
            // left.
            Text(
                text = "${total - answered} left for today",
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = "Finish them to keep your streak.",
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // onContinue leaves the summary for the first unanswered question.
            OutlinedButton(onClick = onContinue) {
                Text("Continue")
            }
        }
    }
}

/** The flame marker + text used for the streak readouts here. */
@Composable
private fun StreakMark(
    text: String,
    style: TextStyle,
    color: Color,
    iconSize: Dp,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The flame uses a fixed orange tint whatever the theme, while the text color and icon
        // size come from the caller.
        Icon(
            imageVector = Icons.Rounded.LocalFireDepartment,
            contentDescription = "Streak",
            modifier = Modifier.size(iconSize),
            tint = Color(0xFFF57C00),
        )
        Text(
            text = text,
            color = color,
            fontWeight = FontWeight.Bold,
            style = style,
        )
    }
}

/**
 * Green and red for right and wrong answers, shared by the progress dots, option borders,
 * backgrounds and badges, and the explanation header; the red also colors the failed-send notice.
 */
private val correctColor = Color(0xFF16A34A)
private val wrongColor = Color(0xFFDC2626)
