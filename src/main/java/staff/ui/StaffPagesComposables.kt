/*
 * Supplies the fallback content for the staff pages' sales, payouts, classes, courses and papers
 * lists: error messages, loading placeholder rows and empty-list messages, plus one lambda that
 * draws nothing. Each val holds a lambda that forwards to a private composable, so the lambda is
 * created once with the object and reused. Lambdas with an Int parameter fit per-index lazy-list
 * items, and those without one fit a single item.
 */
package staff.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Description
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable lambdas shared by StaffPages.kt.
 */
object StaffPagesComposables {

    // Composable that draws nothing.
    val emptyStateLambda: @Composable () -> Unit =
        { emptyStateContent() }

    /**
     * Unlike the list lambdas, emptyStateLambda has no LazyItemScope receiver, so it can fill a
     * plain composable slot outside a lazy list.
     */
    @Composable
    private fun emptyStateContent() {}

    // -----------------------------------------------------------------------
    // Sales
    // -----------------------------------------------------------------------

    val salesLoadingLambda: @Composable LazyItemScope.(Int) -> Unit =
        { salesSpacerContent(it) }

    /**
     * Sales loading rows are 58 dp tall, the same height that salesPlaceholderContent uses, so the
     * indexed lambda and the single-item lambda draw identical boxes.
     */
    @Composable
    private fun salesSpacerContent(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(58.dp))
    }

    val salesErrorLambda: @Composable LazyItemScope.() -> Unit =
        { salesErrorContent() }

    /**
     * Error content passes only an icon and a title to staffEmpty; the empty-list versions also
     * add a body line.
     */
    @Composable
    private fun salesErrorContent() = staffEmpty(
        icon = Icons.Outlined.CloudOff,
        title = "Could not load the sales",
    )

    /**
     * This lambda takes no index, so a list places it as one item rather than repeating it over a
     * count.
     */
    val salesSpacerLambda: @Composable LazyItemScope.() -> Unit =
        { salesPlaceholderContent() }

    @Composable
    private fun salesPlaceholderContent() {
        loadingPlaceholder(Modifier.fillMaxWidth().height(58.dp))
    }

    // -----------------------------------------------------------------------
    // Payouts
    // -----------------------------------------------------------------------

    val payoutSpacerLambda: @Composable LazyItemScope.(Int) -> Unit =
        { payoutSpacerContent(it) }

    /**
     * At 96 dp, payout placeholders are the tallest loading rows in this object.
     */
    @Composable
    private fun payoutSpacerContent(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(96.dp))
    }

    val payoutEmptyLambda: @Composable LazyItemScope.() -> Unit =
        { payoutEmptyContent() }

    /**
     * The body quotes the label "Waiting to be paid" with escaped double quotes, so the quotation
     * marks show in the text.
     */
    @Composable
    private fun payoutEmptyContent() = staffEmpty(
        icon = Icons.Outlined.AccountBalanceWallet,
        title = "No payout yet",
        body = "What you have earned is in \"Waiting to be paid\".",
    )

    // -----------------------------------------------------------------------
    // Classes
    // -----------------------------------------------------------------------

    val classesErrorLambda: @Composable LazyItemScope.() -> Unit =
        { classesErrorContent() }

    @Composable
    private fun classesErrorContent() = staffEmpty(
        icon = Icons.Outlined.CloudOff,
        title = "Could not load the classes",
    )

    val classesSpacerLambda: @Composable LazyItemScope.(Int) -> Unit =
        { classesSpacerContent(it) }

    @Composable
    private fun classesSpacerContent(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(76.dp))
    }

    val classesEmptyLambda: @Composable LazyItemScope.() -> Unit =
        { classesEmptyContent() }

    /**
     * When there are no classes, a single line of muted 13 sp text appears instead of the
     * icon-and-title layout from staffEmpty.
     */
    @Composable
    private fun classesEmptyContent() {
        Text(
            "No class on this day.",
            color = StaffColors.mutedText(), fontSize = 13.sp,
        )
    }

    // -----------------------------------------------------------------------
    // Courses
    // -----------------------------------------------------------------------

    val coursesErrorLambda: @Composable LazyItemScope.() -> Unit =
        { coursesErrorContent() }

    @Composable
    private fun coursesErrorContent() = staffEmpty(
        icon = Icons.Outlined.CloudOff,
        title = "Could not load your courses",
    )

    val coursesSpacerLambda: @Composable LazyItemScope.(Int) -> Unit =
        { coursesSpacerContent(it) }

    /**
     * Course loading rows use the same 72 dp height as the paper rows in papersSpacerContent.
     */
    @Composable
    private fun coursesSpacerContent(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(72.dp))
    }

    val coursesEmptyLambda: @Composable LazyItemScope.() -> Unit =
        { coursesEmptyContent() }

    /**
     * MenuBook comes from the AutoMirrored icon set, so it flips in right-to-left layouts.
     */
    @Composable
    private fun coursesEmptyContent() = staffEmpty(
        icon = Icons.AutoMirrored.Filled.MenuBook,
        title = "No course yet",
        body = "Courses you teach or have a share of show here.",
    )

    // -----------------------------------------------------------------------
    // Papers
    // -----------------------------------------------------------------------

    val papersErrorLambda: @Composable LazyItemScope.() -> Unit =
        { papersErrorContent() }

    @Composable
    private fun papersErrorContent() = staffEmpty(
        icon = Icons.Outlined.CloudOff,
        title = "Could not load the papers",
    )

    val papersSpacerLambda: @Composable LazyItemScope.(Int) -> Unit =
        { papersSpacerContent(it) }

    @Composable
    private fun papersSpacerContent(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(72.dp))
    }

    val papersEmptyLambda: @Composable LazyItemScope.() -> Unit =
        { papersEmptyContent() }

    /**
     * The CheckCircle icon presents the empty paper list as a finished state, the same icon the
     * payments list uses when nothing is waiting.
     */
    @Composable
    private fun papersEmptyContent() = staffEmpty(
        icon = Icons.Outlined.CheckCircle,
        title = "All papers are checked",
        body = "A new paper shows here the moment a student hands it in.",
    )

    val papersSpacerLambda2: @Composable LazyItemScope.(Int) -> Unit =
        { papersSpacerContent2(it) }

    /**
     * This draws shorter 60 dp rows, separate from the 72 dp rows of papersSpacerLambda, so each
     * paper list keeps its own loading height.
     */
    @Composable
    private fun papersSpacerContent2(idx: Int) {
        loadingPlaceholder(Modifier.fillMaxWidth().height(60.dp))
    }

    val noPaperYetLambda: @Composable LazyItemScope.() -> Unit =
        { noPaperYetContent() }

    /**
     * Unlike papersEmptyContent, this uses a Description icon and has no body text.
     */
    @Composable
    private fun noPaperYetContent() = staffEmpty(
        icon = Icons.Outlined.Description,
        title = "No paper handed in yet",
    )
}
