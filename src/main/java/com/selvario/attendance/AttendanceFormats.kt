package com.selvario.attendance

/** Texts of the class-attendance side. */
object AttendanceFormats {

    /** The button of a class-attendance notification. */
    fun actionLabel(): String = "Open attendance"
}
