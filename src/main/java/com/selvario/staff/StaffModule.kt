package com.selvario.staff

import network.primaryClientQualifier
import org.koin.dsl.module

/** The staff tools' repository. Needs networkModule. */
val staffModule = module {
    single { EnrollRepository(get(primaryClientQualifier())) }
}
