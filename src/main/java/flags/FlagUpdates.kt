/*
 * Two top-level functions that take a Boolean and ignore it.
 */
package flags

@Suppress("UNUSED_PARAMETER")
fun updateFirst(value: Boolean) { }

@Suppress("UNUSED_PARAMETER")
fun updateSecond(value: Boolean) { }
