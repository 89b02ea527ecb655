/*
 * Click handler for a single quality row, created by QualityItemComposable. It forwards the stored
 * PlaylistTrack to onSelect.
 */
package app.playercontrols

import app.player2.PlaylistTrack

internal class SelectQualityAction(
    private val onSelect: (PlaylistTrack?) -> Unit,
    private val option: PlaylistTrack
) : () -> Unit {
    // An entry with value 0.0 is passed on as no selection.
    override fun invoke() = onSelect(option.takeIf { it.value != 0.0 })
}
