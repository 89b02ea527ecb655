package com.selvario.audio

import network.primaryClientQualifier
import org.koin.dsl.module

/** The audio library and the play queue. Needs networkModule. */
val audioModule = module {
    single { AudioApi(get(primaryClientQualifier())) }
    single { AudioBookRepository(get(), queue = get()) }
    single { AudioFavourites(get()) }
}
