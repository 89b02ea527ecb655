/*
 * Click handler that, when invoked, passes its stored AudioOption to the onSelect callback.
 */
package app.playercontrols

import app.player2.AudioOption

internal class SelectAudioAction(
    private val onSelect: (AudioOption) -> Unit,
    private val option: AudioOption
) : () -> Unit {
    override fun invoke() = onSelect(option)
}
