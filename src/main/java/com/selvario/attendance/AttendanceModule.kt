package com.selvario.attendance

import network.primaryClientQualifier
import org.koin.dsl.module

/** The attendance screens' store. Needs networkModule. */
val attendanceModule = module {
    single { AttendanceApi(get(primaryClientQualifier())) }
    single { AttendanceViewModel(get()) }
}
