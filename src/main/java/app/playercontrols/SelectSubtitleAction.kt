/*
 * Click handler for a single subtitle row, created by SubtitleItemComposable. It forwards the
 * stored SubTitleOption to onSelect.
 */
package app.playercontrols

import app.player2.SubTitleOption

internal class SelectSubtitleAction(
    private val onSelect: (SubTitleOption?) -> Unit,
    private val option: SubTitleOption
) : () -> Unit {
    // The "Off" entry is passed on as no selection.
    override fun invoke() = onSelect(option.takeIf { it.label != "Off" })
}
