package app.search.ui

import app.search.data.SearchApi
import app.search.di.searchModule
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
import java.time.Instant
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The search page's view model against the stand-in started in-process. */
class SearchViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("search-test", dir, searchModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `searches with filters and paging, keeps recent searches and lists a day's uploads`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = SearchViewModel(standIn.koin.get<SearchApi>())
        // Recent uploads load on their own once the view model is created, before any query.
        val idle = withTimeout(10_000) { vm.state.first { !it.uploadsLoading && it.recentUploads.isNotEmpty() } }
        assertEquals("v-1", idle.recentUploads.first().id)

        vm.onQueryChange("kharidar")
        vm.submitSearch()
        val first = withTimeout(10_000) { vm.state.first { it.searchDone } }
        assertEquals(15, first.totalResults)
        // The first page holds 10 of the 15 results; loadMoreResults brings in the other 5.
        assertEquals(10, first.resultCount)
        vm.loadMoreResults()
        assertEquals(15, withTimeout(10_000) { vm.state.first { it.resultCount == 15 && !it.isLoadingMore } }.results.size)

        vm.toggleTypeFilter("PDF")
        val pdfs = withTimeout(10_000) { vm.state.first { it.searchDone && it.filters.activeCount == 1 } }
        // Sorted because only which PDFs come back is checked here, not their order.
        assertEquals(listOf("p-1", "p-11", "p-12"), pdfs.results.map { it.id }.sorted())
        // Asha owns c-101, so its notes are open.
        assertTrue(pdfs.results.none { it.isLocked })
        vm.selectSort(SearchSort.NEWEST)
        val newest = withTimeout(10_000) { vm.state.first { it.searchDone && it.filters.sort == SearchSort.NEWEST } }.results.map { it.id }
        vm.selectSort(SearchSort.OLDEST)
        // Oldest first must be exactly newest first reversed.
        assertEquals(newest.reversed(), withTimeout(10_000) { vm.state.first { it.searchDone && it.filters.sort == SearchSort.OLDEST } }.results.map { it.id })

        vm.onResultOpened()
        // Opening a result is what records the submitted query as a recent search.
        assertEquals(listOf("kharidar"), withTimeout(10_000) { vm.state.first { it.recentSearches.isNotEmpty() } }.recentSearches)

        // Cleared so the PDF filter does not narrow the searches that follow.
        vm.clearFilters()
        vm.onQueryChange("constitutoin")
        vm.submitSearch()
        val fixed = withTimeout(10_000) { vm.state.first { it.searchDone && it.query == "constitutoin" } }
        assertEquals("constitution", fixed.correctedQuery)
        assertEquals(setOf("c-104", "v-31", "p-31", "t-231"), fixed.quickResults.map { it.id }.toSet())
        vm.onQueryChange("zebra")
        vm.submitSearch()
        assertEquals(0, withTimeout(10_000) { vm.state.first { it.searchDone && it.query == "zebra" } }.totalResults)

        vm.selectMode(SearchMode.DATE)
        // The upload's epoch time becomes a local date through the same offset helpers, so the
        // picked day is the one that upload falls on.
        val day = Instant.ofEpochMilli(idle.recentUploads.first().uploadedAt!!).atOffset(zoneOf(currentTzOffset())).toLocalDate()
        vm.selectDay(day)
        val onDay = withTimeout(10_000) { vm.state.first { it.selectedDay == day && !it.dayLoading && !it.calendarLoading } }
        assertTrue(onDay.dayItems.any { it.id == "v-1" })
        // The reported count must match the items listed for the day.
        assertEquals(onDay.dayUploadCount, onDay.dayItems.size)
    }
}
