/*
 * Passes a refunds-only toggle to the repository as a one-argument function value.
 */
package staff.ui

import com.selvario.staff.EnrollRepository

internal class RefundsOnlyRef(private val backend: EnrollRepository) : (Boolean) -> Unit {
   override fun invoke(refundsOnly: Boolean) {
      backend.setRefundsOnly(refundsOnly)
   }
}
