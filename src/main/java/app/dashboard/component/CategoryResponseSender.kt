/*
 * No-argument action that sends onSelect four empty strings, E.d, and the held wrapper as a JSON
 * string. The JSON is produced through JsonProvider's Json on every invoke.
 */
package app.dashboard.component

import com.selvario.models.CategoryResponseWrapper
import com.selvario.models.E
import serialization.JsonProvider

internal class CategoryResponseSender(
    private val onSelect: (String, String, String, String, E, String) -> Unit,
    private val wrapper: CategoryResponseWrapper,
) : () -> Unit {
    override fun invoke() {
        onSelect(
            "",
            "",
            "",
            "",
            E.d,
            JsonProvider.json().encodeToString(CategoryResponseWrapper.serializer(), wrapper),
        )
    }
}
