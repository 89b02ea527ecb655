/*
 * A no-argument callback that forwards each call to the view model's dismissDownloadingSheet.
 */
package app.videoviewer

private class DismissDownloadingSheetRef(private val target: ChapterVideosViewModel) : () -> Unit {
    override fun invoke() { target.dismissDownloadingSheet() }
}
