/*
 * Returns a click lambda for a video card.
 */
package app.videoviewer

import com.selvario.models.SolutionVideo

// Opens the video unless it is already the selected one.
internal fun videoClickAction(isSelected: Boolean, onSelected: (String, String) -> Unit, video: SolutionVideo): () -> Unit = {
    if (!isSelected) {
        // A null id or title is passed on as an empty string.
        onSelected(video.id ?: "", video.title ?: "")
    }
}
