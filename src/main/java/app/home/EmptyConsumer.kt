/*
 * Singleton function object that takes a B argument and ignores it.
 */
package app.home

import bw.B

object EmptyConsumer : (B) -> Unit {
    override fun invoke(p0: B) {}
}
