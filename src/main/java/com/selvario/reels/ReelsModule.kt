package com.selvario.reels

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import com.selvario.home.navigation.ReelsRoute
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** The qualifier of the saved reels' store. */
val savedReelsQualifier = named("savedReels")

/** The reels feed and the saved reels. Needs networkModule. */
val reelsModule = module {
    single { ReelsApi(get(primaryClientQualifier())) }
    viewModel {
        val route = get<SavedStateHandle>().toRoute<ReelsRoute>()
        ReelStore(get(), ReelFeed(route.reelId, route.contentFeed, route.myActivityFeed))
    }
    viewModel(savedReelsQualifier) { ReelStore(get(), ReelFeed(saved = true)) }
}
