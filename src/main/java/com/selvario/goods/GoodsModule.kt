package com.selvario.goods

import network.primaryClientQualifier
import org.koin.dsl.module

/** The deliveries store. Needs networkModule. */
val goodsModule = module {
    single { GoodsApi(get(primaryClientQualifier())) }
    single { GoodsViewModel(get()) }
}
