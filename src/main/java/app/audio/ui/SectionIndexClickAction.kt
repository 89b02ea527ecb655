/*
 * Binds a fixed AudioSection and index to a callback, producing a no-argument click lambda.
 */
package app.audio.ui

import com.selvario.audio.AudioSection

class SectionIndexClickAction(
    private val function: (AudioSection, Int) -> Unit,
    private val section: AudioSection,
    private val index: Int,
) : () -> Unit {
    fun run() = function(section, index)
    override fun invoke() = run()
}
