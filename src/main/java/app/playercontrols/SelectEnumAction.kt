/*
 * Click handler that, when invoked, calls onSelect with its stored PlaybackSpeed.
 */
package app.playercontrols

import app.player.model.PlaybackSpeed

internal class SelectEnumAction(
    private val onSelect: (PlaybackSpeed) -> Unit,
    private val option: PlaybackSpeed
) : () -> Unit {
    override fun invoke() = onSelect(option)
}
