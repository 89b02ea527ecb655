/*
 * Builds the calendar plan screen as lazy list items: an optional stale banner first, then a
 * header card, then a bold label row for each day followed by that day's items. The items share
 * one selection state that toggles by id. The header shows the formatted range, an optional
 * start-to-end window, a subtitle and a relative update time, and hides each of the last three
 * when its text is blank. A private Linkage helper keeps one result per slot, where the first
 * stored result wins. It also runs bootstrap handles so that failures other than Error reach the
 * caller as BootstrapMethodError.
 */
package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.hr.CalConfig
import com.selvario.hr.CalDay
import com.selvario.hr.CalendarController
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.PlanView
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import staff.ui.StaffInk
import staff.ui.staffCard

/**
 * The state starts as null and is typed Any?, so any value can be stored later.
 */
private fun createPlanState(): MutableState<Any?> = mutableStateOf<Any?>(null)

@Composable
private fun PlanHeader(view: PlanView, config: CalConfig, now: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        val range = CalendarFormatter.range(view.start, view.end)
        Text(range, fontSize = 17.sp, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        if (config.showRange && view.startText.isNotBlank()) {
            // For example, start "Mon" and end "Fri" give "Mon to Fri". A blank end, or an end
            // equal to the start, shows only "Mon".
            val window = if (view.endText.isNotBlank() && view.endText != view.startText)
                "${view.startText} to ${view.endText}" else view.startText
            Text(window, fontSize = 13.sp, color = StaffInk.softColor())
        }
        if (view.subtitle.isNotBlank()) {
            Text(view.subtitle, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.padding(top = 4.dp))
        }
        // The time is measured against the caller's now string, and an empty result hides the
        // line.
        val updated = CalendarFormatter.relative(view.updated, now)
        if (updated.isNotBlank()) {
            Text("Updated $updated", fontSize = 12.sp, color = StaffInk.faintColor(),
                modifier = Modifier.padding(top = 2.dp))
        }
    }
}

@Composable
private fun PlanSurface(view: PlanView, config: CalConfig, now: String, scope: LazyItemScope) {
    staffCard(modifier = Modifier.fillMaxWidth(), content = {
        PlanHeader(view, config, now)
    })
}

@Composable
private fun DayRow(day: CalDay, config: CalConfig, scope: LazyItemScope) {
    Column(modifier = Modifier.padding(top = 6.dp)) {
        Text(CalendarFormatter.label(day.date), fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        // Day notes use the same showRange flag as the header window, so turning it off hides
        // both.
        if (config.showRange && day.note.isNotBlank()) {
            Text(day.note, fontSize = 12.sp, color = StaffInk.softColor())
        }
    }
}

internal fun PlanLazyList(
    loadState: CalendarController.PlanLoadState,
    view: PlanView,
    config: CalConfig,
    now: String,
    selection: MutableState<String?>,
    scope: LazyListScope,
) {
    // The stale banner is added first so it sits above the header.
    if (loadState.result.stale) {
        scope.item(key = "stale") { StaleBanner() }
    }
    // Lazy list keys must be unique, so view.days must not repeat a date, or the "day-" keys would
    // clash.
    scope.item(key = "head") { PlanSurface(view, config, now, this) }
    for (day in view.days) {
        scope.item(key = "day-${day.date}") { DayRow(day, config, this) }
        // Tapping the id that is already selected clears the selection to null, and tapping any
        // other id selects it.
        scope.addDayItems(day, readSelection(selection),
            { id -> setSelection(selection, if (readSelection(selection) == id) null else id) },
            { /* no-op */ }, false, true)
    }
}

// Caches bootstrap results per slot and turns reflection failures into linkage errors.
private class Linkage(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
        // A stored error is thrown again on every call, so a failed slot never retries.
        error?.let { throw it }
        return value
    }

    companion object {
        /**
         * There are two slots, indexes 0 and 1.
         */
        private val cells = AtomicReferenceArray<Linkage?>(2)

        fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage? {
            // compareAndSet succeeds only while the slot is empty, so concurrent callers all
            // receive the Linkage that landed first, read back from the slot.
            cells.compareAndSet(cell, null, Linkage(value, error))
            return cells.get(cell)
        }

        @Suppress("UNCHECKED_CAST")
        fun <T : Throwable> pass(thrown: Throwable): RuntimeException {
            throw thrown as T
        }

        fun failure(thrown: ReflectiveOperationException): LinkageError {
            val cause = thrown.cause
            // An existing LinkageError cause is returned as is. Otherwise the type is mapped, so
            // NoSuchMethodException("x") becomes NoSuchMethodError("x"), caused by the original
            // cause or by the exception itself.
            if (cause is LinkageError) return cause
            var error: LinkageError = when (thrown) {
                is NoSuchFieldException -> NoSuchFieldError(thrown.message)
                is NoSuchMethodException -> NoSuchMethodError(thrown.message)
                is IllegalAccessException -> IllegalAccessError(thrown.message)
                else -> IncompatibleClassChangeError(thrown.message)
            }
            error.initCause(cause ?: thrown)
            return error
        }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            return try {
                // The bootstrap must take at least two parameters with Lookup first. Its result
                // then passes through identity on arguments[2], which casts it to that class.
                if (bootstrap.type().parameterCount() >= 2 &&
                    bootstrap.type().parameterType(0) == MethodHandles.Lookup::class.java
                ) {
                    MethodHandles.identity(arguments[2] as Class<*>)
                        .invoke(bootstrap.invokeWithArguments(*arguments))
                } else {
                    throw BootstrapMethodError()
                }
            } catch (error: Error) {
                throw error
            } catch (thrown: Throwable) {
                throw BootstrapMethodError(thrown)
            }
        }

        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
            return try {
                val result = bootstrap.invokeWithArguments(*arguments)
                // The result must be a CallSite whose target type equals arguments[2]. A mismatch
                // throws, and that throw is then wrapped in a BootstrapMethodError.
                if (result !is CallSite) throw ClassCastException()
                if (result.target.type() != arguments[2]) throw WrongMethodTypeException()
                result
            } catch (error: Error) {
                throw error
            } catch (thrown: Throwable) {
                throw BootstrapMethodError(thrown)
            }
        }
    }
}
