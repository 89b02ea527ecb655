/*
 * Forwards a tag, including null, unchanged to the store's setTag.
 */
package app.office.ui

import com.selvario.chat.office.OfficeChatStore

private class OfficeTagRef(
    private val store: OfficeChatStore,
) : (String?) -> Unit {
    override fun invoke(value: String?) {
        store.setTag(value)
    }
}
