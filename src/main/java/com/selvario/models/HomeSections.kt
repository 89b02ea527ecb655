/*
 * Holds the item models the home dashboard's sections decode from the server's JSON through
 * kotlinx.serialization, with each section wrapper pairing header fields with one list of items.
 * Most fields are nullable with a null default, so a key the server leaves out decodes to null and
 * every reader has to supply its own fallback. The live-test models instead default to empty
 * strings, zero, true flags and empty lists. A kind kept as plain text, such as a notice's type,
 * becomes an enum through a case-insensitive lookup like NoticeType.fromValue. ClickAction and
 * RenderSizing fields decode straight from the constant's name.
 */
package com.selvario.models

import kotlinx.serialization.Serializable

// The item models of the home dashboard's sections (see HomeContent). Colours are hex strings,
// with a second value for the dark theme.

/** A small label drawn on cards (top-left of a thumbnail, under a title, ...). */
@Serializable
data class ChipData(
    val label: String? = null,
    val backgroundColor: String? = null,
    val backgroundColorDark: String? = null,
    val textColor: String? = null,
    val textColorDark: String? = null,
    val isOutlined: Boolean? = null,
)

/** What a tap on a banner or its bottom card opens: the target id or the target URL. */
@Serializable
enum class ClickAction { COURSE, PACKAGE, CATEGORY, VIDEO, PDF, NOTICE, SEARCH, EXTERNAL_LINK, TARGET_ONLY, TARGET_ONLY_SECONDARY }

/** The banners' click actions under the name the dashboard's click handlers give them. */
typealias ClickType = ClickAction

/** Which list a section's "view more" opens: a courses section's (PROMO) or a categories section's (CATEGORY). */
enum class UiType { CATEGORY, FEATURE, INTRO, PROMO }

/** How a course is sold. */
@Serializable
enum class RenderSizing { FREE, PAID }

/**
 * The card under a banner. It has its own clickAction, targetId and targetUrl, so its button can
 * lead somewhere other than the banner above it.
 */
@Serializable
data class BottomCard(
    val iconUrl: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val buttonText: String? = null,
    val clickAction: ClickAction? = null,
    val targetId: String? = null,
    val targetUrl: String? = null,
)

/**
 * One banner slide. Each colour comes as a Light and Dark pair, badges and chips are two separate
 * ChipData lists, and the last three fields work the same way as in BottomCard.
 */
@Serializable
data class BannerResponseWrapper(
    val id: String? = null,
    val imageUrl: String? = null,
    val title: String? = null,
    val description: String? = null,
    val eyebrow: String? = null,
    val badges: List<ChipData>? = null,
    val chips: List<ChipData>? = null,
    val overlayColorLight: String? = null,
    val overlayColorDark: String? = null,
    val textColorLight: String? = null,
    val textColorDark: String? = null,
    val eyebrowColorLight: String? = null,
    val eyebrowColorDark: String? = null,
    val bottomCard: BottomCard? = null,
    val clickAction: ClickAction? = null,
    val targetId: String? = null,
    val targetUrl: String? = null,
)

/**
 * One course card. The price fields are plain numbers with currency kept as a separate string, so
 * the reader does the formatting. pricingType is decoded by name, and the card carries three
 * separate chip lists.
 */
@Serializable
data class CourseData(
    val id: String? = null,
    val title: String? = null,
    val courseType: String? = null,
    val thumbnailUrl: String? = null,
    val authorName: String? = null,
    val shortDescription: String? = null,
    val currency: String? = null,
    val price: Double? = null,
    val discountedPrice: Double? = null,
    val pricingType: RenderSizing? = null,
    val isAvailable: Boolean? = null,
    val topLeftChips: List<ChipData>? = null,
    val thumbnailBottomChips: List<ChipData>? = null,
    val descriptionBottomChips: List<ChipData>? = null,
)

/** A row of courses with its header; [showMore] shows the "view more" button. */
@Serializable
data class CourseResponseWrapper(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image: String? = null,
    val showMore: Boolean? = null,
    val courses: List<CourseData>? = null,
)

/**
 * One category tile. courseCount is nullable, so a missing count is not the same as zero.
 */
@Serializable
data class CategoryData(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null,
    val courseCount: Int? = null,
)

/**
 * A row of category tiles, with the same header fields and showMore flag as CourseResponseWrapper.
 */
@Serializable
data class CategoryResponseWrapper(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image: String? = null,
    val showMore: Boolean? = null,
    val categories: List<CategoryData>? = null,
)

/**
 * One video card. duration is a Long with no unit fixed here. isPaid and isPurchased are separate
 * nullable flags, so a reader must decide what a missing value means.
 */
@Serializable
data class VideoData(
    val id: String? = null,
    val url: String? = null,
    val title: String? = null,
    val thumbnail: String? = null,
    val duration: Long? = null,
    val isPaid: Boolean? = null,
    val isPurchased: Boolean? = null,
    val instructor: String? = null,
    val description: String? = null,
    val topLeftChips: List<ChipData>? = null,
    val bottomChips: List<ChipData>? = null,
)

/** A row of videos; [showMore] true lists them one under another instead of a carousel. */
@Serializable
data class VideoResponseWrapper(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val isPinned: Boolean? = null,
    val showMore: Boolean? = null,
    val videos: List<VideoData>? = null,
)

/**
 * A video card that carries its own url and styling. gradientColors is a list of colour strings
 * beside single overlay and text colours and their Dark variants, and viewCount is a Long that may
 * be null.
 */
@Serializable
data class DirectVideoData(
    val id: String? = null,
    val url: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val viewCount: Long? = null,
    val bottomChips: List<ChipData>? = null,
    val chips: List<ChipData>? = null,
    val gradientColors: List<String>? = null,
    val overlayColor: String? = null,
    val overlayColorDark: String? = null,
    val textColor: String? = null,
    val textColorDark: String? = null,
)

/**
 * A direct-video row. Unlike most wrappers it has no id and no showMore flag.
 */
@Serializable
data class DirectVideoResponseWrapper(
    val title: String? = null,
    val subtitle: String? = null,
    val actionText: String? = null,
    val videos: List<DirectVideoData>? = null,
)

/**
 * One note card. Its paid and purchased flags are nullable like VideoData's, and totalPages may be
 * null.
 */
@Serializable
data class NoteData(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null,
    val thumbnail: String? = null,
    val instructor: String? = null,
    val isPaid: Boolean? = null,
    val isPurchased: Boolean? = null,
    val totalPages: Int? = null,
    val topLeftChips: List<ChipData>? = null,
)

/**
 * A notes row. Its badge is a plain string, not a ChipData.
 */
@Serializable
data class NoteResponseWrapper(
    val title: String? = null,
    val badge: String? = null,
    val description: String? = null,
    val notes: List<NoteData>? = null,
)

/**
 * The kinds a notice may be. The enum is marked serializable, yet NoticeData keeps type as a
 * String, so code reaches the enum through fromValue.
 */
@Serializable
enum class NoticeType {
    PDF, IMAGE, VIDEO, AUDIO, LINK, EXTERNAL_LINK, COURSE, COURSE_LIST;

    companion object {
        /**
         * Matches the constant's name ignoring case, so "pdf" or "Pdf" gives PDF. Null, an unknown
         * kind or a spelling like "external-link" gives null, so callers need their own fallback.
         */
        fun fromValue(value: String?): NoticeType? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

/**
 * A file or link attached to a notice. Its type is free text.
 */
@Serializable
data class NoticeAttachment(
    val type: String? = null,
    val url: String? = null,
    val label: String? = null,
)

/**
 * One notice. type is free text, and link, fileUrl and imageUrl are three separate slots, so a
 * notice may fill any of them.
 */
@Serializable
data class NoticeData(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val type: String? = null,
    val link: String? = null,
    val fileUrl: String? = null,
    val imageUrl: String? = null,
    val attachments: List<NoticeAttachment>? = null,
    val label: String? = null,
    val badgeText: String? = null,
    val chips: List<ChipData>? = null,
    val bg: String? = null,
    val bgDark: String? = null,
    val fg: String? = null,
    val fgDark: String? = null,
)

/**
 * A notices section. background and foreground are colour strings for the section as a whole.
 */
@Serializable
data class NoticeResponseWrapper(
    val id: String? = null,
    val title: String? = null,
    val background: String? = null,
    val foreground: String? = null,
    val notices: List<NoticeData>? = null,
)

/**
 * One live-class card. startTime is text with isUtc as a separate flag beside it, so parsing it
 * needs both. isLive and link are independent nullable fields.
 */
@Serializable
data class ZoomData(
    val id: String? = null,
    val title: String? = null,
    val host: String? = null,
    val startTime: String? = null,
    val isUtc: Boolean? = null,
    val isLive: Boolean? = null,
    val link: String? = null,
    val gradientColors: List<String>? = null,
    val backgroundColor: String? = null,
    val backgroundColorDark: String? = null,
    val iconColor: String? = null,
    val iconColorDark: String? = null,
    val textColor: String? = null,
    val textColorDark: String? = null,
)

/**
 * A live-class row. Its list field is named zooms.
 */
@Serializable
data class ZoomResponseWrapper(
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val zooms: List<ZoomData>? = null,
)

/** One live test: open between [startTimeMs] and [endTimeMs]; [attemptStatus] "in_progress" or "done". */
@Serializable
data class LiveTestCard(
    val id: String = "",
    val testId: String? = null,
    val title: String = "",
    val description: String = "",
    val testType: String = "MCQ",
    val startTimeMs: Long = 0,
    val endTimeMs: Long? = null,
    val durationSeconds: Long? = null,
    val totalMarks: Double? = null,
    val questionCount: Int? = null,
    val attemptStatus: String? = null,
)

/** A live-test section: its header and which card details it shows. */
@Serializable
data class LiveTestWrapperConfig(
    val id: String = "",
    val title: String? = null,
    val subtitle: String? = null,
    val viewAllText: String? = null,
    val enabled: Boolean = true,
    val showTestType: Boolean = true,
    val showDescription: Boolean = true,
    val showDuration: Boolean = true,
    val showMarks: Boolean = true,
    val showQuestionCount: Boolean = true,
    val showCountdown: Boolean = true,
    val cards: List<LiveTestCard> = emptyList(),
)

/**
 * One success story. It may carry an imageUrl, a videoUrl or both, and its reviewer is a nested
 * StoryReviewer.
 */
@Serializable
data class SuccessStoryData(
    val id: String? = null,
    val quote: String? = null,
    val reviewer: StoryReviewer? = null,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    val primaryColor: String? = null,
    val primaryColorDark: String? = null,
    val secondaryColor: String? = null,
    val secondaryColorDark: String? = null,
    val textColor: String? = null,
    val textColorDark: String? = null,
)

/** Who tells a success story: the name, a role line and an avatar picture. */
@Serializable
data class StoryReviewer(
    val name: String? = null,
    val role: String? = null,
    val avatarUrl: String? = null,
)

/**
 * A success-story section: header text and the list of stories.
 */
@Serializable
data class SuccessStoryWrapper(
    val title: String? = null,
    val description: String? = null,
    val stories: List<SuccessStoryData>? = null,
)

/**
 * A search bar section. It holds only a title and placeholder text, with no list.
 */
@Serializable
data class SearchBarResponseWrapper(
    val title: String? = null,
    val placeholder: String? = null,
)

/**
 * A button on an info card. type is free text, and url is where the button leads.
 */
@Serializable
data class InfoCardButtonData(
    val label: String? = null,
    val icon: String? = null,
    val type: String? = null,
    val url: String? = null,
)

/**
 * An info card. tone and icon are free-text names, and buttons may be null or empty.
 */
@Serializable
data class InfoCardResponseWrapper(
    val id: String? = null,
    val tone: String? = null,
    val icon: String? = null,
    val title: String? = null,
    val message: String? = null,
    val buttons: List<InfoCardButtonData>? = null,
)

/** A learn card (daily question, today's test, practice) and the test it opens. */
@Serializable
data class LearnCardWrapper(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val testId: String? = null,
    val testCode: String? = null,
)
