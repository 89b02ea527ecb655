package app.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import com.selvario.hr.CalendarController
import goods.GoodsStore
import org.koin.compose.koinInject
import staff.ui.StaffInk

@Composable
fun kindTint(kind: String): Color {
    // Matching is exact and case-sensitive, so any kind not listed here falls back to the soft
    // color.
    return when (kind) {
        "working_day" -> StaffInk.instance.goodColor()
        "holiday" -> StaffInk.instance.backColor()
        "exam", "test" -> if (StaffInk.instance.isDark()) Color(0xFFC4B5FD) else Color(0xFF6D28D9)
        "event" -> if (StaffInk.instance.isDark()) Color(0xFF7DD3FC) else Color(0xFF0369A1)
        else -> StaffInk.instance.softColor()
    }
}

@Composable
fun CalendarLive(store: CalendarController = koinInject()) {
    val goods: GoodsStore = koinInject()
    // Listens to the goods store for as long as this composable stays in the composition.
    LaunchedEffect(Unit) {
        // Each emission only triggers a refresh; the emitted value itself is ignored.
        goods.updates().collect { store.refresh() }
    }
}
