package formatting

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Prices as the course cards show them: thousands grouped, decimals only when there are any. */
object PriceFormatter {
    fun format(amount: Double): String =
        DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.ROOT)).format(amount)
}
