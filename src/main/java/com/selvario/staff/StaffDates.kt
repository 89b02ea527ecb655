package com.selvario.staff

/** Texts of the staff side. */
object StaffDates {

    /** The button of a staff notification: one staff member's page, or the staff list. */
    fun actionLabel(id: String?): String = if (id.isNullOrBlank()) "Open staff" else "View staff member"
}
