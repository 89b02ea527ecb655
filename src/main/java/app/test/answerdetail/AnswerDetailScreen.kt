/*
 * Renders the review screen for one answered question, driven by the state flow of an injected
 * AnswerDetailViewModel. AnswerDetailScreen collects that state and shows a loading indicator, the
 * content tree, or a fallback with a Retry button, and an error dialog can sit on top of any of
 * them. AnswerDetailContent works out correct, skipped or incorrect styling from the response,
 * then hands off to either the fill-in-the-blank block or the options list, followed by the
 * explanation card. Images go through ExpandableImage, and image taps from it and from
 * MarkDownText reach the caller's goFullPhotoScreen with the image string.
 */
package app.test.answerdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fI.CenterAlignedAppBar
import app.components.progress.LoadingComponent
import app.errordialog.ErrorDialog
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.MarkDownText
import com.selvario.models.AnswerDetailOption
import com.selvario.models.AnswerDetailResponse
import org.koin.compose.viewmodel.koinViewModel

// ─── Theme Colors ──────────────────────────────────────────────────────────
private val correctColor = Color(0xFF2E7D32)
private val incorrectColor = Color(0xFFC62828)
/**
 * The container colors are the pale fills paired with the strong accents above. Accents tint text,
 * icons and borders, and containers fill the cards behind them, so a green or red card keeps its
 * text readable.
 */
private val correctContainerColor = Color(0xFFE8F5E9)
private val incorrectContainerColor = Color(0xFFFFEBEE)

// ─── Main Composable ───────────────────────────────────────────────────────

@Composable
fun AnswerDetailScreen(
    viewModel: AnswerDetailViewModel = koinViewModel(),
    goFullPhotoScreen: (imagePath: String) -> Unit = {},
    goSystemBack: () -> Unit = {}
) {
    // Collecting with the lifecycle stops the collection while the screen is not at least started,
    // so the UI never reads state in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The title falls back to "Question Detail" only while there is no response. A response
    // without a question number yields "Question " with an empty suffix.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = state.response?.let { "Question ${it.questionNumber() ?: ""}" } ?: "Question Detail",
                goSystemBack = goSystemBack
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            val response = state.response
            // The branch order matters. Loading wins even if an earlier response is still held, so
            // a retry shows the spinner instead of stale content.
            when {
                state.isLoading -> LoadingComponent(modifier = Modifier.align(Alignment.Center))
                response != null -> {
                    AnswerDetailContent(
                        response = response,
                        goFullPhotoScreen = goFullPhotoScreen,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                else -> {
                    // Reached when not loading and no response exists. It shows the error message
                    // if there is one, and the generic text otherwise.
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = state.error?.message ?: "Could not load this question"
                        )
                        Spacer(Modifier.height(12.dp))
                        Button(
                            onClick = viewModel::retry,
                            content = { Text("Retry") }
                        )
                    }
                }
            }
            // This sits outside the when, so the dialog can overlay any branch. In the fallback
            // branch the same message then appears twice. Dismissing it goes to the view model's
            // clearError.
            state.error?.let { error ->
                ErrorDialog(
                    error = error,
                    onDismiss = viewModel::clearError
                )
            }
        }
    }
}

@Composable
private fun AnswerDetailContent(
    response: AnswerDetailResponse,
    goFullPhotoScreen: (imagePath: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Comparing with == true means only an explicit true counts as correct, and every other result
    // takes the incorrect styling.
    val isCorrect = response.isCorrect() == true
    val isSkipped = response.status() == "skipped"

    // Skipped is checked before correct in all three label values. A skipped answer therefore gets
    // neutral theme colors and the "Skipped" text, whatever isCorrect returns.
    val labelColor = when {
        isSkipped -> MaterialTheme.colorScheme.onSurfaceVariant
        isCorrect -> correctColor
        else -> incorrectColor
    }
    val labelContainerColor = when {
        isSkipped -> MaterialTheme.colorScheme.surfaceVariant
        isCorrect -> correctContainerColor
        else -> incorrectContainerColor
    }
    val labelText = when {
        isSkipped -> "Skipped"
        isCorrect -> "Correct"
        else -> "Incorrect"
    }

    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        // Question header
        Text(
            text = "Question ${response.questionNumber() ?: ""}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))

        MarkDownText(
            text = response.questionText().orEmpty(),
            goFullPhotoScreen = goFullPhotoScreen,
            modifier = Modifier.fillMaxWidth()
        )

        // The passage string is passed to the image loader as a URL, not rendered as text. A blank
        // or null passage shows nothing, not even the spacer.
        response.passage()?.takeIf { it.isNotBlank() }?.let { passage ->
            Spacer(Modifier.height(12.dp))
            ExpandableImage(
                url = passage,
                onExpand = goFullPhotoScreen
            )
        }

        // Marks info
        val marksText = buildString {
            // Builds a line like "+4.0 marks  ·  −1.0 negative". The singular "mark" is used only
            // when marks equals exactly 1.0, giving "+1.0 mark". The separator is added only when
            // a marks part already exists, and negative marks of zero or less, or null, are left
            // out.
            response.marks()?.let { append("+$it mark${if (it == 1.0) "" else "s"}") }
            response.negativeMarks()?.takeIf { it > 0.0 }?.let {
                if (isNotEmpty()) append("  ·  ")
                append("−$it negative")
            }
        }
        // With no marks and no positive negative marks the builder stays empty, so neither the
        // spacer nor the text is drawn.
        if (marksText.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = marksText,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }

        Spacer(Modifier.height(24.dp))

        // Status label and score
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                shape = RoundedCornerShape(50),
                color = labelContainerColor
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Skipped answers show the label text without an icon. Otherwise the icon is
                    // chosen by isCorrect and tinted with labelColor.
                    if (!isSkipped) {
                        Icon(
                            if (isCorrect) Q.i.a(M.a.c.a) else Q.e_2.a(M.a.c.a),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = labelColor
                        )
                    }
                    Text(
                        text = labelText,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                        color = labelColor
                    )
                }
            }
            // The weighted spacer pushes the score to the row's trailing edge.
            Spacer(Modifier.weight(1f))
            // A null score shows as "+0.0". The plus sign is added only for zero or positive
            // values, since negatives already carry their minus: -1.0 gives "-1.0" and 2.0 gives
            // "+2.0".
            Text(
                text = (if ((response.score() ?: 0.0) >= 0.0) "+" else "") + (response.score() ?: 0.0),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = labelColor
            )
        }

        Spacer(Modifier.height(20.dp))

        // Only the exact type string "fill_blank" takes the typed-answer layout. Every other type,
        // including null, goes to the options list, where null options become an empty list.
        if (response.type() == "fill_blank") {
            FillBlankAnswerBlock(
                response = response,
                isCorrect = isCorrect
            )
        } else {
            AnswerDetailOptionsList(
                options = response.options().orEmpty(),
                goFullPhotoScreen = goFullPhotoScreen
            )
        }

        // Explanation
        if (!response.explanation().isNullOrBlank() || !response.explanationExtra().isNullOrBlank()) {
            Spacer(Modifier.height(20.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                AnswerExplanationSection(
                    response = response,
                    onExpand = goFullPhotoScreen
                )
            }
        }

        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun AnswerExplanationSection(
    response: AnswerDetailResponse,
    onExpand: (String) -> Unit
) {
    Column(modifier = Modifier.Companion.padding(16.dp)) {
        Text(
            text = "Explanation",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        response.explanation()?.takeIf { it.isNotBlank() }?.let { explanation ->
            Spacer(Modifier.height(8.dp))
            MarkDownText(
                text = explanation,
                textColor = MaterialTheme.colorScheme.onSurfaceVariant,
                goFullPhotoScreen = onExpand,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The extra explanation is treated as an image URL and shown at the full, non-compact
        // size.
        response.explanationExtra()?.takeIf { it.isNotBlank() }?.let { extra ->
            Spacer(Modifier.height(10.dp))
            ExpandableImage(url = extra, onExpand = onExpand)
        }
    }
}

@Composable
private fun FillBlankAnswerBlock(
    response: AnswerDetailResponse,
    isCorrect: Boolean
) {
    // This block gets only isCorrect, not the skipped flag, so a skipped fill-in answer is styled
    // red like an incorrect one.
    val accent = if (isCorrect) correctColor else incorrectColor
    val container = if (isCorrect) correctContainerColor else incorrectContainerColor

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = container
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "Your answer",
                    style = MaterialTheme.typography.labelSmall,
                    color = accent.copy(alpha = 0.8f)
                )
                // A null or blank user answer shows the placeholder text instead of an empty line.
                Text(
                    text = response.userAnswer()?.takeIf { it.isNotBlank() } ?: "(left blank)",
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    color = accent
                )
            }
        }
        // The correct answer card is shown only for non-correct answers and only when a non-blank
        // correct answer exists. A correct answer shows just the user's own card.
        if (!isCorrect) {
            response.correctAnswer()?.takeIf { it.isNotBlank() }?.let { ans ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = correctContainerColor
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = "Correct answer",
                            style = MaterialTheme.typography.labelSmall,
                            color = correctColor.copy(alpha = 0.8f)
                        )
                        Text(
                            text = ans,
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                            color = correctColor
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AnswerDetailOptionsList(
    options: List<AnswerDetailOption>,
    goFullPhotoScreen: (String) -> Unit
) {
    // Zero or one selected option counts as single choice. For example, two selected options set
    // isMcq to false, and the icon set changes for the unmarked options.
    val isMcq = options.count { it.isSelected() } <= 1

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // An option with null text() is skipped entirely, although the row later displays
        // displayText().
        options.forEach { opt ->
            opt.text() ?: return@forEach
            // At most one of these three flags is true for an option. An option that is neither
            // selected nor correct gets none of them and takes the neutral theme colors.
            val isSelectedWrong = opt.isSelected() && !opt.isCorrectOption()
            val missedCorrect = opt.isCorrectOption() && !opt.isSelected()
            val isSelectedCorrect = opt.isCorrectOption() && opt.isSelected()

            val borderColor = when {
                isSelectedCorrect -> correctColor
                // A correct option the user missed is styled with the incorrect colors, the same
                // as a wrong pick. Only the "Your answer" badge in the row tells the two apart.
                missedCorrect -> incorrectColor
                isSelectedWrong -> incorrectColor
                else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
            }
            val containerColor = when {
                isSelectedCorrect -> correctContainerColor
                missedCorrect -> incorrectContainerColor
                isSelectedWrong -> incorrectContainerColor
                else -> MaterialTheme.colorScheme.surfaceVariant
            }
            val tintColor = when {
                isSelectedCorrect -> correctColor
                missedCorrect -> incorrectColor
                isSelectedWrong -> incorrectColor
                else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
            }
            // Any option that is selected or correct gets the thick 2.5dp border. Untouched wrong
            // options keep the thin 1dp outline.
            val borderWidth = if (isSelectedWrong || isSelectedCorrect || missedCorrect) 2.5.dp else 1.dp

            val icon = when {
                isSelectedCorrect -> Q.i.a(M.a.c.a)
                missedCorrect -> Q.e_2.a(M.a.c.a)
                isSelectedWrong -> Q.e_2.a(M.a.c.a)
                opt.isCorrectOption() -> if (isMcq) Q.A.a(M.a.c.a) else Q.g.a(M.a.c.a)
                else -> if (isMcq) Q.B.a(M.a.c.a) else Q.h_2.a(M.a.c.a)
            }

            Surface(
                modifier = Modifier.fillMaxWidth()
                    .border(borderWidth, borderColor, RoundedCornerShape(14.dp)),
                shape = RoundedCornerShape(14.dp),
                color = containerColor,
                tonalElevation = 1.dp
            ) {
                AnswerOptionRow(
                    option = opt,
                    icon = icon,
                    tintColor = tintColor,
                    onExpand = goFullPhotoScreen,
                    isSelectedNotCorrect = isSelectedWrong
                )
            }
        }
    }
}

@Composable
private fun AnswerOptionRow(
    option: AnswerDetailOption,
    icon: aG.d,
    tintColor: Color,
    onExpand: (String) -> Unit,
    isSelectedNotCorrect: Boolean
) {
    Column {
        Row(
            modifier = Modifier.Companion
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                icon,
                contentDescription = null,
                tint = tintColor,
                modifier = Modifier.size(22.dp)
            )
            MarkDownText(
                text = option.displayText() ?: "",
                textColor = MaterialTheme.colorScheme.onSurfaceVariant,
                goFullPhotoScreen = onExpand,
                modifier = Modifier.weight(1f)
            )
            // The badge depends only on the caller's flag; the options list passes isSelectedWrong
            // here.
            if (isSelectedNotCorrect) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = incorrectColor.copy(alpha = 0.15f)
                ) {
                    Text(
                        text = "Your answer",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = incorrectColor
                    )
                }
            }
        }
        // A per-option explanation is shown as a compact image under the row, using the same
        // padding as the row.
        option.explanation()?.takeIf { it.isNotBlank() }?.let { explanation ->
            Box(modifier = Modifier.Companion.padding(start = 16.dp, end = 16.dp, bottom = 14.dp)) {
                ExpandableImage(url = explanation, onExpand = onExpand, compact = true)
            }
        }
    }
}

// ─── Shared Composable: ExpandableImage ─────────────────────────────────────

@Composable
private fun ExpandableImage(
    url: String,
    onExpand: (String) -> Unit,
    compact: Boolean = false
) {
    Box {
        SImageViewAsync(
            imageRequest = url,
            modifier = Modifier
                .heightIn(min = 60.dp, max = if (compact) 200.dp else 320.dp)
                .widthIn(min = 40.dp, max = if (compact) 140.dp else 240.dp)
                .clip(RoundedCornerShape(10.dp)),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )
        // The expand button is a 24dp translucent circle in the bottom-end corner of the image.
        // Tapping it passes the same url string to onExpand.
        Box(
            modifier = Modifier.Companion
                .align(Alignment.BottomEnd)
                .padding(6.dp)
                .size(24.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable { onExpand(url) },
            contentAlignment = Alignment.Center
        ) {
            // This is the only icon in the file with a content description, so screen readers can
            // announce the expand action.
            Icon(
                Q.w_2.a(M.a.c.a),
                contentDescription = "View full image",
                tint = Color.White,
                modifier = Modifier.size(12.dp)
            )
        }
    }
}
