package com.selvario.learn

import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import network.EnrollResult

/**
 * The learn area's calls to the institute's server, through the app's client: the learn home,
 * the daily questions and their answers, today's test, the practice tests and progress by chapter.
 */
class LearnApi(private val client: HttpClient) {

    suspend fun home(): EnrollResult<LearnHome> = call { client.get("api/learn/home") }

    suspend fun daily(): EnrollResult<LearnDaily> = call { client.get("api/learn/daily") }

    suspend fun answer(questionId: String, options: List<String>, seconds: Int): EnrollResult<LearnAnswerReply> =
        call {
            client.post("api/learn/daily/answers") {
                contentType(ContentType.Application.Json)
                setBody(AnswerBody(questionId, options, seconds))
            }
        }

    suspend fun todayTest(): EnrollResult<LearnTodayTest> = call { client.post("api/learn/today-test") }

    /** The page of tests after [after] (a test's lastId), or the first page. */
    suspend fun tests(after: String?): EnrollResult<LearnHistoryPage> =
        call { client.get("api/learn/tests") { if (after != null) parameter("after", after) } }

    suspend fun makeTest(fromTestId: String?, chapterIds: List<String>): EnrollResult<LearnMadeTest> =
        call {
            client.post("api/learn/tests") {
                contentType(ContentType.Application.Json)
                setBody(MakeTestBody(fromTestId, chapterIds))
            }
        }

    suspend fun progress(courseId: String?): EnrollResult<LearnProgress> =
        call { client.get("api/learn/progress") { if (courseId != null) parameter("courseId", courseId) } }

    @Serializable
    private data class AnswerBody(val questionId: String, val options: List<String>, val seconds: Int)

    @Serializable
    private data class MakeTestBody(val fromTestId: String?, val chapterIds: List<String>)
}
