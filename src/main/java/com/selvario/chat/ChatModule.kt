package com.selvario.chat

import network.primaryClientQualifier
import org.koin.dsl.module

/** The chat area's services: one ChatStore for the app, on the institute's client. */
val chatModule = module {
    single { ChatStore(get(primaryClientQualifier()), get()) }
}
