/*
 * Key function that ignores its item and always yields null.
 */
package app.chat.ui

class NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
