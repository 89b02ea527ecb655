/*
 * Keeps prebuilt composable lambdas for the payroll screens: empty states, a section header,
 * separator lines and short notes. Each val is created once when the object is first used, so
 * every caller gets the same lambda instance. Most take a LazyItemScope argument so their shape
 * matches a lazy list item's content. The private functions do the drawing, and the vals only
 * forward to them.
 */
package app.payroll.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.StaleLine
import staff.ui.StaffInk
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffEmpty

object PayViewsSingletons {
    /**
     * Draws nothing, so it can fill any slot that must show no content.
     */
    val placeholderLambda: @Composable () -> Unit = { placeholderContent() }

    /**
     * This lambda and the four other divider lambdas each only call StaleLine, so they render the
     * same but are separate instances.
     */
    val dividerLambda: @Composable (LazyItemScope) -> Unit = { dividerContent(it) }

    val noPayslipLambda: @Composable () -> Unit = { noPayslipContent() }

    /**
     * Puts the no-payslip empty state inside a full-width staffCard by invoking noPayslipLambda,
     * so the card and the bare empty state show the same icon and text.
     */
    val fillWidthSlotLambda: @Composable (LazyItemScope) -> Unit = { fillWidthSlotContent(it) }

    val earlierPayslipsLambda: @Composable (LazyItemScope) -> Unit = { earlierPayslipsContent(it) }

    val secondDividerLambda: @Composable (LazyItemScope) -> Unit = { secondDividerContent(it) }

    val thirdDividerLambda: @Composable (LazyItemScope) -> Unit = { thirdDividerContent(it) }

    val fourthDividerLambda: @Composable (LazyItemScope) -> Unit = { fourthDividerContent(it) }

    val noTeachingPlanLambda: @Composable (LazyItemScope) -> Unit = { noTeachingPlanContent(it) }

    val monthFinalNoteLambda: @Composable (LazyItemScope) -> Unit = { monthFinalNoteContent(it) }

    val fifthDividerLambda: @Composable (LazyItemScope) -> Unit = { fifthDividerContent(it) }

    val advanceNoteLambda: @Composable (LazyItemScope) -> Unit = { advanceNoteContent(it) }

    @Composable
    private fun placeholderContent() {}

    @Composable
    private fun dividerContent(c: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun noPayslipContent() {
        // Icon, title and explanatory line are passed to staffEmpty by position in that order, the
        // same as in noTeachingPlanContent.
        staffEmpty(Icons.AutoMirrored.Filled.ReceiptLong, "No payslip yet", "It appears here when the office approves the month's pay.")
    }

    @Composable
    private fun fillWidthSlotContent(c: LazyItemScope) {
        staffCard(Modifier.fillMaxWidth(), content = { noPayslipLambda() })
    }

    @Composable
    private fun earlierPayslipsContent(c: LazyItemScope) {
        sectionHeader("Earlier payslips")
    }

    @Composable
    private fun secondDividerContent(c: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun thirdDividerContent(c: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun fourthDividerContent(c: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun noTeachingPlanContent(c: LazyItemScope) {
        staffEmpty(Icons.Outlined.School, "No teaching pay plan", "Your pay for classes, papers and students shows here when the office gives you a teaching pay plan.")
    }

    @Composable
    private fun monthFinalNoteContent(c: LazyItemScope) {
        // Both notes use the same soft colour, 13 sp size and 4 dp side padding, so change them
        // together to keep them matching.
        Text("The month is final when the office approves the pay.", Modifier.padding(horizontal = 4.dp), color = StaffInk.softColor(), fontSize = 13.sp)
    }

    @Composable
    private fun fifthDividerContent(c: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun advanceNoteContent(c: LazyItemScope) {
        Text("To ask for an advance, talk to the office.", Modifier.padding(horizontal = 4.dp), color = StaffInk.softColor(), fontSize = 13.sp)
    }
}
