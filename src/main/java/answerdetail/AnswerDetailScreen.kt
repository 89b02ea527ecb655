/*
 * Renders the review screen for one answered question from the view model's UI state. The screen
 * shows a spinner while loading, the answer detail once a response exists, or a message with a
 * Retry button otherwise, and an error dialog is layered on top whenever an error is set. The
 * detail view stacks the question, an optional image, a marks line, a status chip with a signed
 * score, the answer area and an optional explanation card. The answer area is fill-in-the-blank
 * cards when the type is "fill_blank" and an option list for any other type. Every image expand
 * button and every RichText sends its URL to goFullPhotoScreen, and the file-level colour
 * constants keep correct and incorrect states looking the same in every section.
 */
package answerdetail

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckBox
import androidx.compose.material.icons.rounded.CheckBoxOutlineBlank
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.OpenInFull
import androidx.compose.material.icons.rounded.RadioButtonChecked
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import com.selvario.components.image.ImageView
import com.selvario.components.text.RichText
import com.selvario.models.AnswerDetailOption
import com.selvario.models.AnswerDetailResponse
import app.dialog.ErrorDialog
import loading.LoadingSpinner
import org.koin.compose.viewmodel.koinViewModel
import topbar.AppTopBar

/**
 * Both callbacks default to do-nothing functions, so the screen can be shown without navigation
 * wired up; tapping an image or the back arrow then has no effect.
 */
@Composable
fun AnswerDetailScreen(
    viewModel: AnswerDetailViewModel = koinViewModel(),
    goFullPhotoScreen: (String) -> Unit = ::ignoreInput,
    goSystemBack: () -> Unit = ::noOpAction,
) {
    // Collecting with the lifecycle stops reading uiState while the screen is below the started
    // state; every recomposition below reads this single snapshot.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The title falls back to "Question Detail" only when there is no response or it has no
    // question number.
    Scaffold(
        topBar = {
            AppTopBar(
                title = state.response?.questionNumber?.let { "Question $it" } ?: "Question Detail",
                onBack = goSystemBack,
            )
        }
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding),
        ) {
            // Branch order sets priority: loading hides any response or error, and a response
            // hides the inline error column even when an error is also set.
            when {
                state.isLoading -> {
                    LoadingSpinner(modifier = Modifier.align(Alignment.Center))
                }

                state.response != null -> {
                    // The non-null assertion is needed because state is a delegated property,
                    // which Kotlin cannot smart-cast; the branch condition has already checked it.
                    AnswerDetailContent(
                        response = state.response!!,
                        goFullPhotoScreen = goFullPhotoScreen,
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                else -> {
                    Column(
                        Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // With no error set, the generic text is shown, so this column also covers
                        // a finished load that produced neither data nor an error.
                        Text(text = state.error?.message ?: "Could not load this question")
                        Spacer(modifier = Modifier.height(12.dp))
                        // Retry goes through the file-level wrapper, which only forwards to the
                        // view model.
                        OutlinedButton(onClick = { retryLoad(viewModel) }) {
                            Text(text = "Retry")
                        }
                    }
                }
            }
            // The dialog is drawn over whichever branch is showing whenever an error is set.
            // Dismissing it clears the error rather than retrying.
            state.error?.let {
                // Because the dialog sits after the when block inside the same Box, it draws on
                // top of the spinner, content or error column.
                ErrorDialog(
                    errorData = it,
                    onDismiss = { navigateBack(viewModel) },
                )
            }
        }
    }
}

@Composable
private fun AnswerDetailContent(
    response: AnswerDetailResponse,
    goFullPhotoScreen: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scrollState = rememberScrollState()
    // Comparing with true makes a null isCorrect count as incorrect.
    val isCorrect = response.isCorrect == true
    // Only the exact status string "skipped" marks the answer as skipped, and each status choice
    // below checks it before correctness.
    val isSkipped = response.status == "skipped"
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Question ${response.questionNumber ?: ""}",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(modifier = Modifier.height(12.dp))
        RichText(
            text = response.questionText ?: "",
            modifier = Modifier.fillMaxWidth(),
            goFullPhotoScreen = goFullPhotoScreen,
        )
        // The property is copied to a local so the null check lets it be smart-cast to a non-null
        // String for ExpandableImage.
        val imageUrl = response.imageUrl
        if (!imageUrl.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(12.dp))
            ExpandableImage(url = imageUrl, onExpand = goFullPhotoScreen)
        }
        // Builds an optional line such as "+2.0 marks · −0.5 negative"; the values are Doubles, so
        // they print with a decimal point.
        val marksText = buildString {
            // Singular only for exactly 1.0: 1.0 gives "+1.0 mark", while 2.0 or 0.5 give "+2.0
            // marks" and "+0.5 marks".
            response.marks?.let { marks ->
                append("+$marks mark${if (marks == 1.0) "" else "s"}")
            }
            // Negative marks of zero or less are dropped, so a question with no penalty shows only
            // the positive part.
            response.negativeMarks?.takeIf { it > 0.0 }?.let { negative ->
                if (isNotEmpty()) {
                    // The separator is added only when a marks part already exists, so a lone
                    // penalty has no leading dot.
                    append("  \u00b7  ")
                }
                append("\u2212$negative negative")
            }
        }
        // When both values are missing the builder stays empty and the line and its spacer are
        // skipped.
        if (marksText.isNotBlank()) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = marksText,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Skipped answers use neutral theme colours; otherwise the fixed green or red constants
        // apply.
        val statusColor = when {
            isSkipped -> MaterialTheme.colorScheme.onSurfaceVariant
            isCorrect -> correctColor
            else -> incorrectColor
        }
        val statusContainerColor = when {
            isSkipped -> MaterialTheme.colorScheme.surfaceVariant
            isCorrect -> correctContentColor
            else -> incorrectContentColor
        }
        val statusText = when {
            isSkipped -> "Skipped"
            isCorrect -> "Correct"
            else -> "Incorrect"
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = RoundedCornerShape(percent = 50),
                color = statusContainerColor,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Skipped answers get only the text label, no icon.
                    if (!isSkipped) {
                        Icon(
                            imageVector = if (isCorrect) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = statusColor,
                        )
                    }

                    Text(
                        text = statusText,
                        color = statusColor,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
            // The weighted spacer pushes the score to the far end of the row.
            Spacer(modifier = Modifier.weight(1f))
            // A missing score counts as 0.0, and zero shows a plus sign: 0.0 gives "+0.0", 1.5
            // gives "+1.5", and -0.25 gives "-0.25" from the Double's own minus sign.
            val scoreValue = response.score ?: 0.0
            Text(
                text = "${if (scoreValue >= 0) "+" else ""}${response.score ?: 0.0}",
                color = statusColor,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            )
        }
        Spacer(modifier = Modifier.height(20.dp))

        // Only this exact type string picks the fill-in block; any other or null type shows the
        // options list.
        if (response.type == "fill_blank") {
            // The block receives only isCorrect, so its colours follow correctness alone, without
            // the skipped state.
            FillBlankAnswerBlock(
                response = response,
                isCorrect = isCorrect,
            )
        } else {
            AnswerDetailOptionsList(
                options = response.options ?: emptyList(),
                goFullPhotoScreen = goFullPhotoScreen,
            )
        }
        // The card appears when either the text or the image is present; each part is then checked
        // again so a missing one leaves no gap.
        if (!response.explanation.isNullOrBlank() || !response.explanationImageUrl.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(20.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                ) {
                    Text(
                        text = "Explanation",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    )
                    val explanation = response.explanation
                    if (!explanation.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        RichText(
                            text = explanation,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.fillMaxWidth(),
                            goFullPhotoScreen = goFullPhotoScreen,
                        )
                    }
                    val explanationImageUrl = response.explanationImageUrl
                    if (!explanationImageUrl.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(10.dp))
                        ExpandableImage(url = explanationImageUrl, onExpand = goFullPhotoScreen)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
private fun FillBlankAnswerBlock(
    response: AnswerDetailResponse,
    isCorrect: Boolean,
) {
    // Green when correct, red otherwise; the user's answer card always uses this pair.
    val answerColor = if (isCorrect) correctColor else incorrectColor
    val answerContainerColor = if (isCorrect) correctContentColor else incorrectContentColor
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = answerContainerColor,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
            ) {
                Text(
                    text = "Your answer",
                    color = answerColor.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Both a null and a blank answer read as "(left blank)".
                Text(
                    text = response.userAnswer?.ifBlank { "(left blank)" } ?: "(left blank)",
                    color = answerColor,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        // The correct answer card is shown only after a wrong answer and only when a non-blank
        // correct answer exists.
        if (!isCorrect && !response.correctAnswer.isNullOrBlank()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = correctContentColor,
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                ) {
                    Text(
                        text = "Correct answer",
                        color = correctColor.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The assertion relies on the non-blank check in the condition above.
                    Text(
                        text = response.correctAnswer!!,
                        color = correctColor,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }
        }
    }
}

@Composable
private fun AnswerDetailOptionsList(
    options: List<AnswerDetailOption>,
    goFullPhotoScreen: (String) -> Unit,
) {
    // Radio-style icons when at most one option is marked, checkbox-style otherwise
    val isSubjective = options.count { it.isSelected } <= 1
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        options.forEach { option ->
            if (option.value == null) return@forEach
            val isSelected = option.isSelected
            // An option the user picked that is not a right one is tinted with the incorrect
            // colors and carries the "Your answer" badge.
            val isMissed = option.isSelected && !option.isCorrect
            val isCorrectAndSelected = option.isCorrect && option.isSelected
            // Order matters: a picked option is either right (isCorrectAndSelected) or wrong
            // (isMissed); a right option the user did not pick comes after both.
            val borderColor = when {
                isCorrectAndSelected -> correctColor
                isMissed -> incorrectColor
                option.isCorrect -> correctColor
                else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
            }
            val containerColor = when {
                isCorrectAndSelected -> correctContentColor
                isMissed -> incorrectContentColor
                option.isCorrect -> correctContentColor
                else -> MaterialTheme.colorScheme.surfaceVariant
            }
            // Icon choice: a right pick gets a check circle, a wrong pick a cancel mark, an
            // unpicked right option a filled radio or checkbox, and every other option an empty
            // one.
            val icon = when {
                isCorrectAndSelected -> Icons.Rounded.CheckCircle
                isMissed -> Icons.Rounded.Cancel
                isSelected -> Icons.Rounded.CheckCircle
                option.isCorrect -> if (isSubjective) Icons.Rounded.RadioButtonChecked else Icons.Rounded.CheckBox
                else -> if (isSubjective) Icons.Rounded.RadioButtonUnchecked else Icons.Rounded.CheckBoxOutlineBlank
            }
            val iconColor = when {
                isCorrectAndSelected -> correctColor
                isMissed -> incorrectColor
                option.isCorrect -> correctColor
                else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
            }
            // Only options that are neither right nor picked get the thin 1 dp border; each
            // highlighted option gets 2.5 dp.
            val borderWidth = if (!option.isCorrect && !isSelected) 1.dp else 2.5.dp
            // The border is drawn by the modifier with the same 14 dp shape that the Surface clips
            // to, so the outline matches the filled corners.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(borderWidth, borderColor, RoundedCornerShape(14.dp)),
                shape = RoundedCornerShape(14.dp),
                color = containerColor,
                tonalElevation = 1.dp,
            ) {
                Column {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = iconColor,
                        )
                        // The weight lets the text take the remaining width, which keeps the icon
                        // and any badge at their natural sizes.
                        RichText(
                            text = option.text ?: "",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.weight(1f),
                            goFullPhotoScreen = goFullPhotoScreen,
                        )
                        // The badge appears only on a wrong pick, inside a faint red pill.
                        if (isMissed) {
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = incorrectColor.copy(alpha = 0.15f),
                            ) {
                                AnswerDetailSingletons.yourAnswerLambda()
                            }
                        }
                    }
                    // An option image sits under the text row in compact size, indented to match
                    // the row padding.
                    val imageUrl = option.imageUrl
                    if (!imageUrl.isNullOrBlank()) {
                        Box(
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 14.dp),
                        ) {
                            ExpandableImage(url = imageUrl, onExpand = goFullPhotoScreen, compact = true)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ExpandableImage(url: String, onExpand: (String) -> Unit, compact: Boolean = false) {
    Box {
        ImageView(
            url,
            Modifier
                .widthIn(min = 60.dp, max = if (compact) 200.dp else 320.dp)
                .heightIn(min = 40.dp, max = if (compact) 140.dp else 240.dp)
                .clip(RoundedCornerShape(10.dp)),
            null,
            ContentScale.FillWidth,
        )
        // Declared after the image in the Box, so it draws over the picture; the translucent black
        // circle keeps the white icon visible on light images.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp)
                .size(24.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable { onExpand(url) },
            contentAlignment = Alignment.Center,
        ) {
            // The content description gives the expand button a spoken label, while the decorative
            // status icons elsewhere pass null.
            Icon(
                imageVector = Icons.Rounded.OpenInFull,
                contentDescription = "View full image",
                modifier = Modifier.size(12.dp),
                tint = Color.White,
            )
        }
    }
}

/**
 * Shared by the status chip, the fill-in cards and the option rows, so correct and incorrect
 * states look the same in each.
 */
private val correctColor = Color(0xFF2E7D32)
private val correctContentColor = Color(0xFFE8F5E9)
/**
 * Unlike the other three colours, this one has no private modifier, so code outside this file can
 * read it.
 */
val incorrectColor = Color(0xFFC62828)
private val incorrectContentColor = Color(0xFFFFEBEE)
/**
 * Default for goFullPhotoScreen: it accepts the image URL and discards it.
 */
private fun ignoreInput(s: String) {}

/**
 * Default for goSystemBack, so the top bar's back action does nothing unless a caller supplies
 * one.
 */
private fun noOpAction() {}

/**
 * Called by the inline Retry button; it only forwards to the view model.
 */
private fun retryLoad(viewModel: AnswerDetailViewModel) {
    viewModel.retry()
}

/**
 * Called when the error dialog is dismissed; it only forwards to the view model.
 */
private fun navigateBack(viewModel: AnswerDetailViewModel) {
    viewModel.navigateBack()
}
