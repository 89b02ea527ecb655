/*
 * Renders quiz messages and the quiz leaderboard with Jetpack Compose. QuizContent turns a
 * ConversationItem's quiz into a header, the question, lettered option rows with optional
 * answer-share bars, a status line and an explanation panel. It passes option taps to onAnswer and
 * the leaderboard button to onBoard. QuizBoardPage keeps the chosen period, the last loaded board,
 * an error and a loading flag in remembered state, and reloads from ChatStore.quizBoard each time
 * the period changes. It shows the caller's own streak card above the ranked list, and BoardRow
 * draws one ranked participant with a medal for ranks 1 to 3 and a streak badge.
 */
package app.chat.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.selvario.chat.ChatQuizBoard
import com.selvario.chat.ChatQuizRow
import com.selvario.chat.ChatStore
import com.selvario.chat.ConversationItem
import com.selvario.chat.MessageStatus
import app.icons.AppIcons
import app.chat.ui.DateFormatter

/**
 * Fill and outline colors for option rows. correctColor marks the option equal to userAnswer and
 * wrongColor marks the other picked options.
 */
private val correctColor = Color(0xFF2E7D32)
private val wrongColor = Color(0xFFC62828)

/** The quiz inside a quiz message bubble. [tint] is the bubble's own text color. */
@Composable
fun QuizContent(
    item: ConversationItem,
    tint: Color,
    onAnswer: (Int) -> Unit,
    onBoard: () -> Unit,
) {
    val message = item.message
    // Nothing is drawn when the message carries no quiz.
    val quiz = message.quiz ?: return
    // A null answered list counts as no picked indices.
    val picked = quiz.answered ?: emptyList()
    val answered = quiz.userAnswer != null
    // All four conditions must hold for taps to count. For example, a message whose status is not
    // yet SENT still shows its options, but every row ignores clicks.
    val canAnswer = picked.isEmpty() && !quiz.ended && !answered && item.status == MessageStatus.SENT

    Column(
        modifier = Modifier.widthIn(min = 240.dp, max = 300.dp).padding(horizontal = 2.dp).animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                AppIcons.vector("quiz"), contentDescription = null,
                modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = if (quiz.periodKey != null) {
                    if (quiz.totalInPeriod > 1) "Daily quiz · ${quiz.number} of ${quiz.totalInPeriod}" else "Daily quiz"
                } else "Quiz",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
            )
        }

        quiz.image?.let { url ->
            AsyncImage(
                model = url, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().heightIn(max = 180.dp).clip(RoundedCornerShape(10.dp)),
            )
        }
        Text(
            text = message.content, color = tint, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Each option gets three flags: selected when its index is in picked, isPicked when it
        // equals userAnswer, and isWrong when it is selected but not userAnswer. The last two need
        // userAnswer to be set.
        quiz.options.forEachIndexed { index, option ->
            val selected = picked.contains(index)
            val isPicked = answered && quiz.userAnswer == index
            val isWrong = answered && selected && !isPicked
            // The order of branches matters. An option that is both userAnswer and in picked takes
            // correctColor, not the plain selected color.
            val accent = when {
                isPicked -> correctColor
                isWrong -> wrongColor
                selected -> MaterialTheme.colorScheme.primary
                else -> tint.copy(alpha = 0.22f)
            }
            val background = when {
                isPicked -> correctColor.copy(alpha = 0.10f)
                isWrong -> wrongColor.copy(alpha = 0.08f)
                selected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
                else -> Color.Transparent
            }
            // Without a distribution the share stays 0, so no bar is drawn and no percentage is
            // shown.
            val share = if (quiz.distribution != null) quiz.fraction(index) else 0f
            val barColor = accent.copy(alpha = 0.12f)
            // clip comes before background and drawBehind, which keeps the fill and the bar inside
            // the rounded corners. clickable comes before padding, so the padded area is also part
            // of the tap target.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(background)
                    // Share of all answers that chose this option, drawn as a bar behind the row
                    .drawBehind {
                        // The bar grows from the left edge in proportion to the share. A share of
                        // 0.25 on a 280px-wide row fills 70px.
                        if (share > 0f) drawRect(color = barColor, size = size.copy(width = size.width * share))
                    }
                    .border(1.dp, accent, RoundedCornerShape(10.dp))
                    .clickable(enabled = canAnswer) { onAnswer(index) }
                    .padding(horizontal = 10.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(22.dp)
                        .background(
                            accent.copy(alpha = if (!isPicked && !isWrong && !selected) 0f else 1f),
                            CircleShape,
                        )
                        .border(1.dp, accent, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = ('A' + index).toString(),
                        color = if (!isPicked && !isWrong && !selected) tint.copy(alpha = 0.7f) else Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    option.image?.let { url ->
                        AsyncImage(
                            model = url, contentDescription = null, contentScale = ContentScale.Crop,
                            modifier = Modifier.heightIn(max = 90.dp).clip(RoundedCornerShape(6.dp)),
                        )
                    }
                    // Blank labels are skipped, so an image-only option shows just its image.
                    if (option.label.isNotBlank()) {
                        Text(text = option.label, color = tint, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                if (quiz.distribution != null) {
                    Text(
                        text = "${(share * 100).toInt()}%",
                        modifier = Modifier.padding(start = 6.dp),
                        color = tint.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }

        val mutedColor = tint.copy(alpha = 0.65f)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                AppIcons.vector(if (quiz.ended) "quiz" else "clock"), contentDescription = null,
                modifier = Modifier.size(14.dp), tint = mutedColor,
            )
            Spacer(Modifier.width(5.dp))
            // The branches are checked in order. An ended quiz always shows counts, with " · N
            // right" only when correctCount is non-null, and never the answer-out time. Otherwise
            // picked indices come first, then a set userAnswer, then the prompt to tap.
            val status = if (quiz.ended) {
                "${quiz.answerCount} answered" + (quiz.correctCount?.let { " · $it right" } ?: "")
            } else if (picked.isNotEmpty()) {
                "Answered · answer out ${DateFormatter.formatRelativeDay(quiz.answerTime)}"
            } else if (answered) {
                "${quiz.answerCount} answered · answer out ${DateFormatter.formatRelativeDay(quiz.answerTime)}"
            } else {
                "Tap your answer · answer out ${DateFormatter.formatRelativeDay(quiz.answerTime)}"
            }
            // Long status text wraps to at most two lines and is then cut with an ellipsis.
            Text(
                text = status, color = mutedColor, overflow = TextOverflow.Ellipsis, maxLines = 2,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        val explanation = quiz.explanationText
        val explanationImage = quiz.explanationImage
        // The panel appears only once userAnswer is set and at least one of the text or image
        // exists. Either one alone is enough.
        if (answered && (explanation != null || explanationImage != null)) {
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(tint.copy(alpha = 0.06f)).padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "Why", color = tint, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
                explanation?.let {
                    Text(text = it, color = tint.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
                }
                explanationImage?.let { url ->
                    AsyncImage(
                        model = url, contentDescription = null, contentScale = ContentScale.Crop,
                        modifier = Modifier.heightIn(max = 160.dp).clip(RoundedCornerShape(8.dp)),
                    )
                }
            }
        }

        TextButton(onClick = onBoard, contentPadding = PaddingValues(horizontal = 4.dp)) {
            // The button shows only an icon, so its contentDescription is the only label
            // accessibility services get.
            Icon(AppIcons.vector("quiz"), contentDescription = "Quiz leaderboard")
        }
    }
}

/** The quiz leaderboard: weekly / monthly / all-time rankings plus your own streak. */
@Composable
fun QuizBoardPage(store: ChatStore, conversationId: String, title: String, onDismiss: () -> Unit) {
    // The period starts at "week", one of the chip keys below. These values live in remember, so
    // they persist across recompositions while this page stays in the composition.
    var period by remember { mutableStateOf("week") }
    var board by remember { mutableStateOf<ChatQuizBoard?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }

    // The effect is keyed on period, so picking another chip cancels a running load and starts a
    // new one. On success the board is replaced and the error cleared. On failure the previous
    // board is kept and only the error is set. loading is reset after either outcome.
    LaunchedEffect(period) {
        loading = true
        store.quizBoard(conversationId, period).fold(
            onSuccess = { board = it; error = null },
            onFailure = { error = it.message },
        )
        loading = false
    }

    ChatFullPage(title = "Quiz leaderboard", onBack = onDismiss, subtitle = title) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The first value in each pair is what goes to quizBoard as the period. The second is
            // the chip text.
            listOf("week" to "This week", "month" to "This month", "all" to "All time").forEach { (key, label) ->
                FilterChip(
                    selected = period == key, onClick = { period = key },
                    label = { Text(label) },
                )
            }
        }

        // The streak card needs a board with myRank, so it stays hidden until a load succeeds with
        // one.
        val mine = board?.myRank
        if (mine != null) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier.size(52.dp)
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            AppIcons.vector("flame"), contentDescription = null,
                            modifier = Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = if (mine.streak > 0) "${mine.streak}-day streak" else "No streak yet",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // The best streak is mentioned only when it adds information. With a
                        // running streak of 3 and a best of 7 it shows "· best 7 days". With 7 and
                        // 7 it shows nothing. With no streak it shows any best above 0.
                        Text(
                            text = if (mine.streak > 0) {
                                "Answer today's quiz to keep it" +
                                    (if (mine.bestStreak > mine.streak) " · best ${mine.bestStreak} days" else "")
                            } else {
                                "Answer a quiz each day to start one" +
                                    (if (mine.bestStreak > 0) " · best ${mine.bestStreak} days" else "")
                            },
                            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // A null rank shows as an em dash.
                        Text(
                            text = mine.rank?.let { "#$it" } ?: "—",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Text(
                            text = "${mine.correct} of ${mine.answers}",
                            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }

        // The spinner and the error text appear only while no board has loaded. After any
        // successful load, later reloads and failures leave that board on screen with neither the
        // spinner nor the error.
        if (loading && board == null) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        } else if (error != null && board == null) {
            Text(text = error ?: "", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        } else {
            val participants = board?.participants
            // This also covers a board that is still null, which gives the empty message instead
            // of a list.
            if (participants.isNullOrEmpty()) {
                Text(
                    text = "Nobody has answered a quiz in this time yet. Be the first.",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    // board is non-null at this point because participants was read from it and is
                    // not empty. rows draws each entry by index through renderQuizRow, given the
                    // item scope.
                    val rows = QuizRowItemContent(board!!.participants)
                    // Lazy list keys must be unique, so two participants with the same userId
                    // would throw. The keys also keep each row's state tied to its participant
                    // when the order changes.
                    items(board!!.participants.size, key = { board!!.participants[it].userId }) { i -> rows.renderQuizRow(this, i) }
                    // The footer appears only when more people took part than are listed. For
                    // example, a total of 50 with 20 rows shows "50 took part".
                    if (board!!.totalParticipants > board!!.participants.size) item {
                        Text(
                            text = "${board!!.totalParticipants} took part",
                            modifier = Modifier.padding(vertical = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun BoardRow(row: ChatQuizRow) {
    // Only ranks 1, 2 and 3 get a medal color. Every other rank, including a null one, gets none.
    val medal = when (row.rank) {
        1 -> Color(0xFFE0A800)
        2 -> Color(0xFF9AA4AE)
        3 -> Color(0xFFB87333)
        else -> null
    }
    // The caller's own row gets a light primary tint, and its name is drawn in bold with "(you)"
    // added.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (row.isMe) MaterialTheme.colorScheme.primary.copy(alpha = 0.08f) else Color.Transparent)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(32.dp)
                .background(
                    (medal ?: MaterialTheme.colorScheme.surfaceVariant).copy(alpha = if (medal != null) 0.18f else 1f),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (medal != null) {
                // The trophy replaces the rank number, so its contentDescription carries the rank
                // for accessibility.
                Icon(
                    AppIcons.vector("trophy"), contentDescription = "Rank ${row.rank}", tint = medal,
                    modifier = Modifier.size(18.dp),
                )
            } else {
                Text(
                    text = row.rank?.toString() ?: "—",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = if (row.isMe) "${row.name} (you)" else row.name,
                fontWeight = if (row.isMe) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = "${row.correct} right of ${row.answers}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The flame badge appears only for a positive streak.
        if (row.streak > 0) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    AppIcons.vector("flame"), contentDescription = "Streak",
                    tint = Color(0xFFE65100), modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(3.dp))
                Text(
                    text = row.streak.toString(), color = Color(0xFFE65100),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
    // This spacer is emitted after the Row into the caller's layout. In a column-like parent it
    // leaves a 2dp gap below each row.
    Spacer(Modifier.height(2.dp))
}
