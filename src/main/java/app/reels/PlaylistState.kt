/*
 * Holds the reels screen's Compose-observable state: the page list, the playback and scrub values,
 * and which page is selected. Reads of these fields during composition are tracked, so edits here
 * recompose the UI. Page list updates go through appendNewItems or mergeItems, and neither adds a
 * key that is already in the list.
 */
package app.reels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// One mutable holder for the reels UI state and the logic that edits it.
class PlaylistState {
    val items = mutableStateListOf<ReelPage>()
    var index by mutableIntStateOf(0)
    var playing by mutableStateOf(true)
    var buffering by mutableStateOf(false)
    var speed by mutableFloatStateOf(1f)
    var pendingSeek by mutableStateOf<Float?>(null)
    /**
     * A set pending seek overrides speed; for example, pendingSeek 2.5 with speed 1 gives 2.5.
     */
    val effectiveSeek: Float get() = pendingSeek ?: speed
    var scrubbing by mutableStateOf(false)
    var position by mutableLongStateOf(0L)
    var duration by mutableLongStateOf(0L)
    var ready by mutableStateOf(false)
    var statusText by mutableStateOf<String?>(null)

    var controlsVisible by mutableStateOf(false)
    private var trackCounter = 0
    var currentTrack by mutableStateOf<ReelSeek?>(null)
    var selectedIndex by mutableStateOf<Int?>(null)
    val flags = mutableStateMapOf<String, Boolean>()

    fun togglePlaying() { playing = !playing }
    /**
     * Out-of-range indices are ignored, so selectNext on the last page leaves selectedIndex
     * unchanged.
     */
    fun selectIndex(i: Int) { if (i in items.indices) selectedIndex = i }
    fun selectNext() = selectIndex(index + 1)
    fun selectPrevious() = selectIndex(index - 1)
    fun enqueueTrack(milliseconds: Long) {
        // The counter gives each call a new id, even when seeking twice to the same time; negative
        // times become 0.
        currentTrack = ReelSeek(++trackCounter, milliseconds.coerceAtLeast(0L))
    }

    // Appends only pages whose keys are not in the list yet.
    fun appendNewItems(fresh: List<ReelPage>) {
        val seen = items.mapTo(hashSetOf()) { it.key }
        for (page in fresh) {
            if (seen.add(page.key)) items.add(page)
        }
    }

    // Replaces pages in place by `key` and appends new ones.
    // With `fullReplace`, pages missing from `freshViews` are removed first.
    fun mergeItems(freshViews: List<ReelPage>, fullReplace: Boolean) {
        val incoming = freshViews.associateBy { it.key }
        if (fullReplace) {
            val kept = items.filter { incoming.containsKey(it.key) }
            // An unchanged list is not cleared and refilled.
            if (kept.size != items.size) {
                items.clear()
                items.addAll(kept)
            }
        }
        val present = items.mapTo(hashSetOf()) { it.key }
        for (i in items.indices) {
            val existing = items[i]
            present.add(existing.key)
            val fresh = incoming[existing.key] ?: continue
            // Only pages that are unequal to the existing page are replaced, so equal pages leave
            // the list untouched.
            if (fresh != existing) items[i] = fresh
        }
        for (page in freshViews) {
            if (present.add(page.key)) items.add(page)
        }
    }
}
