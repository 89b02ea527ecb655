/*
 * Tests ReelStore over ReelsApi from StandInKoin with reelsModule, signed in as a student. Each
 * ReelStore starts loading its feed on construction, and the test waits on its state flow for
 * loaded and not loading. One store pages the full feed, likes, saves and comments on a reel,
 * while separate stores check the course feed and the saved feed against the server.
 */
package com.selvario.reels

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The reels store against the stand-in started in-process (no VLC needed). */
class ReelStoreTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("reels-test", dir, reelsModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `pages the feed, saves a reel and comments on it`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val api = standIn.koin.get<ReelsApi>()
        // The whole feed, starting at r-7, three a page.
        val store = ReelStore(api, ReelFeed(reelId = "r-7"))
        // Both conditions are needed: loaded alone could match while a page is still in flight.
        val first = withTimeout(10_000) { store.state.first { it.loaded && !it.isLoading } }
        assertEquals(listOf("r-7", "r-1", "r-2"), first.reels.map { it.id })
        assertTrue(first.hasMore)
        store.loadMore()
        // Pages of three: 3 + 3 = 6 after the first loadMore, and the final page adds just 1,
        // making 7 with hasMore false.
        withTimeout(10_000) { store.state.first { it.reels.size == 6 && !it.isLoading } }
        store.loadMore()
        val all = withTimeout(10_000) { store.state.first { it.reels.size == 7 && !it.isLoading } }
        assertEquals(listOf("r-7", "r-1", "r-2", "r-3", "r-4", "r-5", "r-6"), all.reels.map { it.id })
        assertEquals(false, all.hasMore)
        // A course's feed holds only its reels.
        val course = ReelStore(api, ReelFeed(contentFeed = "c-101"))
        assertEquals(listOf("r-1", "r-2", "r-7"), withTimeout(10_000) { course.state.first { it.loaded && !it.isLoading } }.reels.map { it.id })

        val reel = all.reels.first { it.id == "r-1" }
        store.toggleSave(reel)
        store.toggleLike(reel)
        // The wait ends once the reel shows saved, liked and 13 likes together.
        withTimeout(10_000) { store.state.first { s -> s.reels.first { it.id == "r-1" }.let { it.saved && it.liked && it.likes == 13 } } }
        // A fresh store for the saved feed confirms that the save reached the server.
        val saved = ReelStore(api, ReelFeed(saved = true))
        assertEquals(listOf("r-1"), withTimeout(10_000) { saved.state.first { it.loaded && !it.isLoading } }.reels.map { it.id })

        store.openComments("r-1")
        store.reload()
        val opened = withTimeout(10_000) { store.state.first { it.comments.size == 2 && !it.commentsLoading } }
        // reply marks the parent for the next postComment.
        store.reply(opened.comments.first().id)
        // An empty comment is not sent.
        store.postComment("   ")
        store.postComment("Agreed!")
        val replied = withTimeout(10_000) { store.state.first { s -> s.comments.any { it.text == "Agreed!" } } }
        val mine = replied.comments.first { it.text == "Agreed!" }
        assertEquals(opened.comments.first().id, mine.parentId)
        // The reply stands under its parent, not at the end of the list.
        assertEquals(1, replied.comments.indexOf(mine))
        assertTrue(mine.mine)
        // Two existing comments plus the reply gives a count of 3.
        assertEquals(3, replied.reels.first { it.id == "r-1" }.commentCount)
        store.remove(mine)
        withTimeout(10_000) { store.state.first { s -> s.comments.none { it.id == mine.id } } }
        store.reload()
        // Reading value right after reload shows that reload has finished by the time it returns.
        assertEquals(2, store.state.value.comments.size)

        // Taking back a comment takes its replies with it, and the count drops by all of them.
        store.postComment("Top")
        val top = withTimeout(10_000) { store.state.first { s -> s.comments.any { it.text == "Top" } } }.comments.first { it.text == "Top" }
        store.reply(top.id)
        store.postComment("Under it")
        // Two comments + Top + its reply gives 4.
        withTimeout(10_000) { store.state.first { s -> s.reels.first { it.id == "r-1" }.commentCount == 4 } }
        store.remove(top)
        val left = withTimeout(10_000) { store.state.first { s -> s.comments.none { it.id == top.id } } }
        // Removing Top takes its reply too, so the count drops by 2 back to 2.
        assertEquals(2, left.reels.first { it.id == "r-1" }.commentCount)
    }
}
