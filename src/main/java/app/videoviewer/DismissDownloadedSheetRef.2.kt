/*
 * A no-argument callback that calls dismissDownloadedSheet on the held view model.
 */
package app.videoviewer

private class DismissDownloadedSheetRef(private val target: ChapterVideosViewModel) : () -> Unit {
    override fun invoke() { target.dismissDownloadedSheet() }
}
