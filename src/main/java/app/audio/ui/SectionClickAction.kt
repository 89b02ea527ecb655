/*
 * Binds a fixed AudioSection to a callback as a no-argument click lambda.
 */
package app.audio.ui

import com.selvario.audio.AudioSection

class SectionClickAction(
    private val function: (AudioSection) -> Unit,
    private val section: AudioSection,
) : () -> Unit {
    fun run() = function(section)
    override fun invoke() = run()
}
