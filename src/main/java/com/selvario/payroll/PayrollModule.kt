package com.selvario.payroll

import network.primaryClientQualifier
import org.koin.dsl.module

/** The pay screens' store. Needs networkModule. */
val payrollModule = module {
    single { PayrollApi(get(primaryClientQualifier())) }
    single { PayrollViewModel(get()) }
}
