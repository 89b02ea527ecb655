package com.selvario.chat.office

import network.primaryClientQualifier
import org.koin.dsl.module

/** The office inbox's store, on the institute's client. */
val officeModule = module {
    single { OfficeChatStore(get(primaryClientQualifier()), get()) }
}
