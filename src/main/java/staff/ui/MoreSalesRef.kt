/*
 * Exposes the repository's moreSales call as a no-argument function value.
 */
package staff.ui

import com.selvario.staff.EnrollRepository

internal class MoreSalesRef(private val backend: EnrollRepository) : () -> Unit {
   override fun invoke() {
      backend.moreSales()
   }
}
