package app.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.selvario.hr.CalendarController
import kotlinx.coroutines.delay
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/** While composed, reads today's summary again at each turn of the day, so the home card tells the new day. */
@Composable
fun DailyAlertEffect(controller: CalendarController) {
    LaunchedEffect(controller) {
        while (true) {
            val now = LocalDateTime.now()
            delay(Duration.between(now, LocalDate.now().plusDays(1).atStartOfDay()).toMillis() + 1000)
            controller.refreshToday()
        }
    }
}
