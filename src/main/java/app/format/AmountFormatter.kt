package app.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Money amounts as the payment screen shows them: 1500.0 gives "1,500", 99.5 gives "99.50". */
object AmountFormatter {
    fun format(amount: Double): String {
        val pattern = if (amount % 1.0 == 0.0) "#,##0" else "#,##0.00"
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.ROOT)).format(amount)
    }
}
