/*
 * Forwards each OfficeFilter it is called with straight to the store's setFilter, as a plain
 * non-suspend callback.
 */
package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeFilter

private class OfficeFilterRef(
    private val store: OfficeChatStore,
) : (OfficeFilter) -> Unit {
    override fun invoke(value: OfficeFilter) {
        store.setFilter(value)
    }
}
