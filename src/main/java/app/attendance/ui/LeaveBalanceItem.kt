package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.attendance.LeaveBalance

// Lazy list item that renders a leave balance.
internal class LeaveBalanceItem(private val balances: List<LeaveBalance>) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    // The index comes from the lazy list and must lie within balances.
    renderLeaveBalance(balances[index])
  }
}
