package app.elberel

import com.selvario.models.CourseData
import com.selvario.models.SubcategoryItem
import courses.api.call
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.Serializable
import network.EnrollResult

@Serializable
data class CategoryAnswer(
    val id: String,
    val name: String? = null,
    val subCategories: List<SubcategoryItem> = emptyList(),
)

@Serializable
data class CategoryCoursesAnswer(
    val items: List<CourseData> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
)

/** The category course list's calls to the institute's server, through the app's client. */
class ElbeRelApi(private val client: HttpClient) {

    /** The category with its subcategories. */
    suspend fun category(categoryId: String): EnrollResult<CategoryAnswer> =
        call { client.get("api/categories/${categoryId.encodeURLPathPart()}") }

    /** One page of the category's courses; [subCategoryId] null = every subcategory. */
    suspend fun courses(categoryId: String, subCategoryId: String?, page: Int): EnrollResult<CategoryCoursesAnswer> =
        call {
            client.get("api/categories/${categoryId.encodeURLPathPart()}/courses") {
                subCategoryId?.let { parameter("subCategoryId", it) }
                parameter("page", page)
            }
        }
}
