package app.player

import app.media.VideoSource
import app.videoviewer.absoluteMediaUrl
import com.selvario.models.VideoInfo

/** A paused player of [source] titled by [info]; the address may be relative to the server. */
fun createPlayer(source: VideoSource, info: VideoInfo): BottomSheet =
    BottomSheet(mainUrl = absoluteMediaUrl(source.url), autoPlay = false, title = info.title.ifBlank { source.url })

fun BottomSheet.play() {
    isPaused = false
}

fun BottomSheet.stop() = hide()
