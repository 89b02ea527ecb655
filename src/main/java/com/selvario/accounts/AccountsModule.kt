package com.selvario.accounts

import network.primaryClientQualifier
import org.koin.dsl.module

/** The expense-claim screens' store. Needs networkModule. */
val accountsModule = module {
    single { AccountsApi(get(primaryClientQualifier())) }
    single { AccountsStore(get()) }
}
