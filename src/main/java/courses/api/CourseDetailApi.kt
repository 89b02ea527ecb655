package courses.api

import com.selvario.models.ChapterContentsResponse
import com.selvario.models.CourseDetailResponse
import com.selvario.models.EnrollResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import network.EnrollResult

/** The course detail page's calls to the institute's server. */
class CourseDetailApi(private val client: HttpClient) {

    /** The page's sections and whether the user is enrolled. */
    suspend fun courseDetail(courseId: String): EnrollResult<CourseDetailResponse> =
        call { client.get("api/courses/${courseId.encodeURLPathPart()}") }

    /** The items of one chapter; locked items come without their address. */
    suspend fun chapterContents(courseId: String, chapterId: String): EnrollResult<ChapterContentsResponse> =
        call {
            client.get("api/courses/${courseId.encodeURLPathPart()}/chapters/${chapterId.encodeURLPathPart()}")
        }

    /**
     * Enrols in the course under plan [planId]: a free plan enrols at once; a paid one answers with
     * the payment to make (paymentRequired) and enrols nothing.
     */
    suspend fun enroll(courseId: String, planId: String): EnrollResult<EnrollResponse> =
        call {
            client.post("api/courses/${courseId.encodeURLPathPart()}/enroll") {
                contentType(ContentType.Application.Json)
                setBody(JsonObject(mapOf("planId" to JsonPrimitive(planId))))
            }
        }
}
