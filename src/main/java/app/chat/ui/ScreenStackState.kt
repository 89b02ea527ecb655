/*
 * Keeps an observable list of ScreenHeader entries that Compose readers track.
 */
package app.chat.ui

import androidx.compose.runtime.mutableStateListOf

class ScreenStackState {
    val stack = mutableStateListOf<ScreenHeader>()
}
