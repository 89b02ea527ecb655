/*
 * Ignores its argument and returns null for every input.
 */
package app.accounts.ui

object NullResolver : Function1<Any?, Void?> {

    override fun invoke(p: Any?): Void? {
        return resolve(p)
    }

    fun resolve(claim: Any?): Void? {
        return null
    }
}
