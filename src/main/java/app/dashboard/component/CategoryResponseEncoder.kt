/*
 * Adapts a six-argument result callback into a no-argument action that reports the wrapped
 * category response as JSON.
 */
package app.dashboard.component

import app.serialization.appJson
import com.selvario.models.CategoryResponseWrapper
import com.selvario.models.UiType as ContentType

internal class CategoryResponseEncoder(
    private val onResult: (String, String, String, String, ContentType, String) -> Unit,
    private val wrapper: CategoryResponseWrapper,
) : () -> Unit {
    override fun invoke() {
        // Encoding runs on every invoke rather than at construction, and the resulting string
        // becomes the callback's final argument.
        val categoryJson = appJson
            .encodeToString(CategoryResponseWrapper.serializer(), wrapper)
        onResult("", "", "", "", ContentType.CATEGORY, categoryJson)
    }
}
