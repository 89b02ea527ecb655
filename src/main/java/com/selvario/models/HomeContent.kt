package com.selvario.models

import kotlinx.serialization.Serializable

/**
 * One section of the home dashboard as the server sends it. [type] names the kind of section
 * (see [HomeContentType]); only the list that matches it is filled.
 */
@Serializable
data class HomeContent(
    val id: String? = null,
    val type: String? = null,
    val link: String? = null,
    val banners: List<BannerResponseWrapper>? = null,
    val courses: List<CourseResponseWrapper>? = null,
    val categories: List<CategoryResponseWrapper>? = null,
    val videos: List<VideoResponseWrapper>? = null,
    val freeCourses: List<VideoResponseWrapper>? = null,
    val previousVideos: List<VideoResponseWrapper>? = null,
    val newVideos: List<VideoResponseWrapper>? = null,
    val directVideos: List<DirectVideoResponseWrapper>? = null,
    val notes: List<NoteResponseWrapper>? = null,
    val notices: List<NoticeResponseWrapper>? = null,
    val zoomClasses: List<ZoomResponseWrapper>? = null,
    val liveTests: List<LiveTestWrapperConfig>? = null,
    val successStories: List<SuccessStoryWrapper>? = null,
    val searchBars: List<SearchBarResponseWrapper>? = null,
    val infoCards: List<InfoCardResponseWrapper>? = null,
    val learnCards: List<LearnCardWrapper>? = null,
)

/**
 * The home-content answer: the sections in order, the server's clock when it answered, and the
 * shell's top bar with the links of the user's role.
 */
@Serializable
data class HomeContentResponse(
    val contents: List<HomeContent> = emptyList(),
    val serverTime: Long? = null,
    val topBar: com.selvario.reels.ShellTopBar? = null,
)

/** The kinds of dashboard section; the server sends the name as the section's type. */
enum class HomeContentType {
    BANNER, COURSES, CATEGORIES, NEWVIDEOS, PREVIOUSVIDEOS, DIRECTVIDEOS, NOTES, NOTICE, ZOOM,
    LIVETEST, STORY, SEARCH_VIEW, INFO_CARD, DAILY, PRACTICE, TODAY_TEST, PRIMARY_FEATURE,
    SECONDARY_FEATURE, SUCCESS_STORY, DIRECT_VIDEO, TEXT_BANNER, ONLY_TEXT, IMAGE_TEXT,
    SINGLE_COURSE, SINGLE_CATEGORY, SINGLE_ZOOM, SINGLE_NOTE, SINGLE_TEST, SINGLE_NOTICE,
    REGULAR_VIDEO, FREE_COURSE, BOUNTY_HUNTER, GO_YOUR_WAY, BROWSE_CATEGORIES;

    companion object {
        /** The type named by [value], ignoring case; null for an unknown or missing name. */
        fun fromValue(value: String?): HomeContentType? =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) }

        /** The same as [fromValue], as the dashboard screen calls it. */
        fun fromKey(key: String?): HomeContentType? = fromValue(key)
    }
}
