/*
 * Plugs the Swing event dispatcher into Dispatchers.Main; the file-level opt-in is required
 * because MainDispatcherFactory is an internal coroutines API.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.selvario.desktop

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.swing.Swing

/**
 * Supplies Dispatchers.Main for the desktop app: the Swing event thread.
 */
class SwingMainDispatcherFactory : MainDispatcherFactory {
    /**
     * Among the discovered factories, the one with the highest loadPriority is chosen.
     */
    override val loadPriority: Int = 1000
    override fun createDispatcher(allFactories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
        Dispatchers.Swing
    override fun hintOnError(): String =
        "Dispatchers.Main is the Swing event thread on desktop"
}
