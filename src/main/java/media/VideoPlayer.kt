package media

/** The video player's start-up side: warming VLC up ahead of the first video. */
typealias VideoPlayer = app.reels.VlcFactory
