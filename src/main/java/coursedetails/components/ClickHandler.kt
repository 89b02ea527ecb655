/*
 * Turns a click on a chapter item into a selection callback that passes the label, video id, title
 * and subtitle.
 */
package coursedetails.components

import app.coursedetails.ChapterItem2

internal class ClickHandler(
    private val item: ChapterItem2,
    private val onSelect: (String, String, String, String) -> Unit,
    private val label: String
) : () -> Unit {
    override fun invoke() {
        // Without a video id, the click does nothing.
        item.details().videoId()?.let { video ->
            onSelect(label, video, item.details().title(), item.details().subtitle())
        }
    }
}
