/*
 * A shared function object that ignores its argument and always returns null.
 */
package app.chat.ui

object NullResultFunction2 : kotlin.jvm.functions.Function1<Any?, Nothing?> {
  fun returnNull(input: Any?): Nothing? = null

  override fun invoke(input: Any?) = returnNull(input)
}
