package app.search.data

import com.selvario.models.SearchResultItem
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import network.EnrollResult

/** A course a search's hits belong to, offered as a course filter. */
@Serializable
data class SearchCourseOption(val id: String, val name: String)

/**
 * One page of a search. [correctedQuery] is set when nothing matched the words as typed and the
 * server searched a corrected spelling instead; [quickResults] are the best title matches (first
 * page only).
 */
@Serializable
data class SearchAnswer(
    val query: String,
    val correctedQuery: String? = null,
    val quickResults: List<SearchResultItem> = emptyList(),
    val results: List<SearchResultItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val courses: List<SearchCourseOption> = emptyList(),
)

@Serializable
data class RecentSearchesAnswer(val terms: List<String> = emptyList())

@Serializable
data class UploadsAnswer(val items: List<SearchResultItem> = emptyList())

/** Uploads of each day of one month: day of month (as text) to count. */
@Serializable
data class UploadCalendarAnswer(val year: Int, val month: Int, val days: Map<String, Int> = emptyMap())

@Serializable
data class DayUploadsAnswer(
    val date: String,
    val total: Int = 0,
    val items: List<SearchResultItem> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
)

/** The search page's calls to the institute's server, through the app's client. */
class SearchApi(private val client: HttpClient) {

    /**
     * Searches videos, notes, tests and courses. [types] empty means every type; [courseId] limits
     * the search to one course's content; [tzOffset] is the user's offset from UTC in minutes.
     */
    suspend fun search(
        query: String,
        types: Set<String>,
        ownedOnly: Boolean,
        sort: String,
        courseId: String?,
        page: Int,
        limit: Int = PAGE_SIZE,
    ): EnrollResult<SearchAnswer> = call {
        client.get("api/search") {
            parameter("q", query)
            if (types.isNotEmpty()) parameter("types", types.joinToString(","))
            if (ownedOnly) parameter("ownedOnly", true)
            parameter("sort", sort)
            courseId?.let { parameter("courseId", it) }
            parameter("page", page)
            parameter("limit", limit)
        }
    }

    suspend fun recentSearches(): EnrollResult<RecentSearchesAnswer> = call { client.get("api/search/recent") }

    /** Stores [term] at the top of the user's recent searches; answers the list as it now stands. */
    suspend fun saveRecentSearch(term: String): EnrollResult<RecentSearchesAnswer> = call {
        client.post("api/search/recent") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("term" to term))
        }
    }

    suspend fun clearRecentSearches(): EnrollResult<RecentSearchesAnswer> = call { client.delete("api/search/recent") }

    /** The newest uploads (of [courseId] only when given). */
    suspend fun recentUploads(courseId: String?): EnrollResult<UploadsAnswer> = call {
        client.get("api/search/uploads/recent") { courseId?.let { parameter("courseId", it) } }
    }

    /** How many uploads each day of [month] (1-12) of [year] had, counted in the user's zone. */
    suspend fun uploadCalendar(
        year: Int,
        month: Int,
        tzOffset: Int,
        purchasedOnly: Boolean,
        courseId: String?,
    ): EnrollResult<UploadCalendarAnswer> = call {
        client.get("api/search/uploads/calendar") {
            parameter("year", year)
            parameter("month", month)
            parameter("tz", tzOffset)
            if (purchasedOnly) parameter("purchasedOnly", true)
            courseId?.let { parameter("courseId", it) }
        }
    }

    /** One page of the uploads of [date] (yyyy-MM-dd in the user's zone). */
    suspend fun dayUploads(
        date: String,
        tzOffset: Int,
        purchasedOnly: Boolean,
        courseId: String?,
        page: Int,
        limit: Int = PAGE_SIZE,
    ): EnrollResult<DayUploadsAnswer> = call {
        client.get("api/search/uploads/day") {
            parameter("date", date)
            parameter("tz", tzOffset)
            if (purchasedOnly) parameter("purchasedOnly", true)
            courseId?.let { parameter("courseId", it) }
            parameter("page", page)
            parameter("limit", limit)
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
