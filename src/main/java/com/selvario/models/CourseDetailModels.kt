/*
 * Gives the server's course detail JSON typed shapes, with ContentType and CourseType turning its
 * type strings into enums. ContentType.fromValue returns null for a string it does not know, while
 * CourseType.fromValue never returns null. Every property has a default, mostly null, so keys the
 * server leaves out decode to that default and each reader must handle their absence. Chapters
 * carry only counts; their items sit in ChapterContentsResponse, tied back by chapterId.
 */
package com.selvario.models

import kotlinx.serialization.Serializable

// The course detail page as the server sends it (GET api/courses/{id}): a list of sections, each
// with a type and the one payload that type uses. Colours are hex strings, with a second value
// for the dark theme.

/** The section types of the course detail page; [value] is the type string the server sends. */
enum class ContentType(val value: String) {
    /**
     * Each value equals its constant's name. This enum shares its simple name with Ktor's
     * io.ktor.http.ContentType, so a file that needs both must alias or qualify one of them.
     */
    TITLE("TITLE"), PRICING("PRICING"), VIDEO_PREVIEW("VIDEO_PREVIEW"), THUMBNAIL("THUMBNAIL"),
    SPACING("SPACING"), SAVINGS("SAVINGS"), INSTRUCTOR_CARD("INSTRUCTOR_CARD"),
    INSTRUCTOR_DETAIL("INSTRUCTOR_DETAIL"), DESCRIPTION("DESCRIPTION"), CHAPTERS("CHAPTERS"),
    STATS("STATS"), FEATURES("FEATURES"), FEATURE_WITH_DESC("FEATURE_WITH_DESC"), REVIEWS("REVIEWS"),
    RELATED_COURSES("RELATED_COURSES"), COURSES_LIST("COURSES_LIST"), FAQ("FAQ"), CERTIFICATE("CERTIFICATE");

    /**
     * fromValue matches the server string exactly, case included: "CHAPTERS" gives CHAPTERS, while
     * "chapters" or null give null, so the caller decides what an unknown section does.
     */
    companion object {
        /** The type named by [value], or null for an unknown or missing one. */
        fun fromValue(value: String?): ContentType? = entries.firstOrNull { it.value == value }
    }
}

/** What a course page sells: one course or a package of courses. */
enum class CourseType {
    /**
     * VIDEO is a third kind beside course and package.
     */
    COURSE, PACKAGE, VIDEO;

    companion object {
        /**
         * Matches the constant name ignoring case, unlike ContentType.fromValue: "package" and
         * "Package" both give PACKAGE, while null or "bundle" give COURSE, so the result is never
         * null.
         */
        fun fromValue(value: String?): CourseType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: COURSE
    }
}

/**
 * courseType stays a raw string for CourseType.fromValue to read. isEnrolled is nullable, so an
 * absent flag stays null rather than false.
 */
@Serializable
data class CourseDetailResponse(
    val id: String? = null,
    val courseType: String? = null,
    val isEnrolled: Boolean? = null,
    val contents: List<CourseDetailContent>? = null,
)

/** One section of the page. */
@Serializable
data class CourseDetailContent(
    val id: String? = null,
    val type: String? = null,
    val thumbnail: ThumbnailWrapper? = null,
    val title: TitleWrapper? = null,
    val spacing: SpacingWrapper? = null,
    val savings: SavingsWrapper? = null,
    val instructorCard: InstructorCardWrapper? = null,
    val instructor: InstructorWrapper? = null,
    val description: DescriptionWrapper? = null,
    val pricing: List<PricingWrapper>? = null,
    val chapters: ChaptersWrapper? = null,
    val stats: StatsWrapper? = null,
    val features: FeaturesWrapper? = null,
    val featureWithDesc: FeatureWithDescWrapper? = null,
    val reviews: ReviewsWrapper? = null,
    val relatedCourses: CourseResponseWrapper? = null,
    val coursesList: CourseResponseWrapper? = null,
    val faq: FaqWrapper? = null,
    val certificate: CertificateWrapper? = null,
)

/**
 * The colour pairs follow two naming patterns, accentColor/accentColorDark and
 * iconColor/iconDarkColor, so the dark key of a pair cannot be derived from the light key by a
 * single rule.
 */
@Serializable
data class ThumbnailWrapper(
    val thumbnail: String? = null,
    val title: String? = null,
    val videoUrl: String? = null,
    val accentColor: String? = null,
    val accentColorDark: String? = null,
    val iconColor: String? = null,
    val iconDarkColor: String? = null,
    val badgeColor: String? = null,
    val badgeDarkColor: String? = null,
    val topChips: List<ChipData>? = null,
    val bottomChips: List<ChipData>? = null,
    val showPlayButton: Boolean? = null,
    val playButtonColor: String? = null,
    val playButtonDarkColor: String? = null,
)

/**
 * Each show flag comes with its values: showRating with rating and ratingCount, showStudentCount
 * with studentCount, showProgress with progress. Because the flags are nullable, an absent key
 * stays distinct from false. primaryColorHex has no dark counterpart.
 */
@Serializable
data class TitleWrapper(
    val title: String? = null,
    val subtitle: String? = null,
    val chips: List<ChipData>? = null,
    val primaryColorHex: String? = null,
    val showRating: Boolean? = null,
    val rating: Double? = null,
    val ratingCount: Int? = null,
    val showStudentCount: Boolean? = null,
    val studentCount: Int? = null,
    val showProgress: Boolean? = null,
    val progress: Float? = null,
    val loading: Boolean? = null,
)

/**
 * The only field of a SPACING section. It is null when the server leaves it out, so any fallback
 * height is up to the reader.
 */
@Serializable
data class SpacingWrapper(val height: Int? = null)

/** "You save …" strip: the saving against the list price. */
@Serializable
data class SavingsWrapper(
    val title: String? = null,
    val subtitle: String? = null,
    val currency: String? = null,
    val amount: Double? = null,
    val backgroundColorLight: String? = null,
    val backgroundColorDark: String? = null,
    val textColorLight: String? = null,
    val textColorDark: String? = null,
)

/** The small instructor card under the title. */
@Serializable
data class InstructorCardWrapper(
    val instructorId: String? = null,
    val name: String? = null,
    val role: String? = null,
    val imageUrl: String? = null,
)

/**
 * The instructor section: headings, chips and Light/Dark colour pairs around instructorDetails,
 * which holds the person, a description and counts.
 */
@Serializable
data class InstructorWrapper(
    val title: String? = null,
    val subtitle: String? = null,
    val about: String? = null,
    val chips: List<ChipData>? = null,
    val instructorDetails: InstructorDataResponse? = null,
    val textColorLight: String? = null,
    val textColorDark: String? = null,
    val backgroundColorLight: String? = null,
    val backgroundColorDark: String? = null,
    val buttonColorLight: String? = null,
    val buttonColorDark: String? = null,
    val buttonTextColorLight: String? = null,
    val buttonTextColorDark: String? = null,
)

/**
 * coursesCount and studentsCount are numbers the server sends; nothing here derives them from a
 * list. showViewMore is a separate flag beside description.
 */
@Serializable
data class InstructorDataResponse(
    val instructor: InstructorInfo? = null,
    val description: String? = null,
    val showViewMore: Boolean? = null,
    val socialLinks: List<SocialLink>? = null,
    val coursesCount: Int? = null,
    val studentsCount: Int? = null,
)

/**
 * Every field is optional, so an instructor may arrive with a name but no id or picture.
 */
@Serializable
data class InstructorInfo(
    val id: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    /** The instructor's role line, shown under the name on the instructor page. */
    val title: String? = null,
)

/** One course on the instructor page. */
@Serializable
data class InstructorCourseItem(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val thumbnailUrl: String? = null,
    val price: Double? = null,
    val discountedPrice: Double? = null,
    val currency: String? = null,
    val isFree: Boolean? = null,
    val isPurchased: Boolean? = null,
)

/**
 * Both fields may be null, and nothing here limits platform to a fixed set of values.
 */
@Serializable
data class SocialLink(val platform: String? = null, val url: String? = null)

/**
 * description and htmlDescription are independent optional strings, so a section can carry either,
 * both or neither.
 */
@Serializable
data class DescriptionWrapper(
    val heading: String? = null,
    val description: String? = null,
    val htmlDescription: String? = null,
    val maxLines: Int? = null,
    val chips: List<ChipData>? = null,
)

/**
 * Unlike the two enums above, kotlinx.serialization decodes this one from the constant names, so
 * the expected strings are exactly FREE and PAID; what happens with any other string depends on
 * the Json configuration in use.
 */
@Serializable
enum class PricingType { FREE, PAID }

/** One plan the course is sold under. */
@Serializable
data class PricingWrapper(
    val id: String? = null,
    val isDefault: Boolean? = null,
    val planName: String? = null,
    val label: String? = null,
    val description: String? = null,
    val currency: String? = null,
    val price: Double? = null,
    val hasDiscount: Boolean? = null,
    val discountedPrice: Double? = null,
    val offerPrice: Double? = null,
    val priceType: PricingType? = null,
    val isPlus: Boolean? = null,
    val offer: PricingOffer? = null,
    val accessDuration: AccessDuration? = null,
    val accentColorLight: String? = null,
    val accentColorDark: String? = null,
    val onAccentColorLight: String? = null,
    val onAccentColorDark: String? = null,
    val backgroundColorLight: String? = null,
    val backgroundColorDark: String? = null,
    val textColorLight: String? = null,
    val textColorDark: String? = null,
    val primaryColor: String? = null,
    val primaryColorDark: String? = null,
    val onPrimaryColor: String? = null,
    val onPrimaryColorDark: String? = null,
    val textColor: String? = null,
    val badgeColor: String? = null,
    val badgeTextColor: String? = null,
)

/** A time-limited offer on a plan; [endsAt] is an ISO-8601 instant. */
@Serializable
data class PricingOffer(val label: String? = null, val endsAt: String? = null)

/** How long a purchase gives access: type "video_watch_time" (minutes), "days" or "fixed_date". */
@Serializable
data class AccessDuration(
    val type: String? = null,
    val minutes: Int? = null,
    val days: Int? = null,
    val fixedDate: String? = null,
)

/**
 * chapterList gives only each chapter's id, title and itemCount; the items themselves come as a
 * ChapterContentsResponse, matched by chapterId.
 */
@Serializable
data class ChaptersWrapper(
    val title: String? = null,
    val subtitle: String? = null,
    val color: String? = null,
    val collapsible: Boolean? = null,
    val chapterList: List<CourseChapter>? = null,
)

/**
 * itemCount is a number the server reports, not the size of any list held here.
 */
@Serializable
data class CourseChapter(
    val id: String? = null,
    val title: String? = null,
    val itemCount: Int? = null,
)

/** One item of a chapter: type "video", "pdf", "test" or "heading"; [url] only when it may open. */
@Serializable
data class ChapterContent(
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    val isFree: Boolean? = null,
    val isLocked: Boolean? = null,
    val duration: String? = null,
    val url: String? = null,
)

/**
 * Lists the items of the chapter named by chapterId. items is nullable, so a missing list stays
 * distinct from an empty one.
 */
@Serializable
data class ChapterContentsResponse(val chapterId: String? = null, val items: List<ChapterContent>? = null)

/**
 * A titled list of label/value pairs.
 */
@Serializable
data class StatsWrapper(val title: String? = null, val stats: List<StatItem>? = null)

/**
 * value is a String, not a number, so something like "12h" is carried as it is given.
 */
@Serializable
data class StatItem(val label: String? = null, val value: String? = null)

/**
 * Holds two start/end hex pairs, one of them for icons, and unlike most sections these colours
 * have no dark variants.
 */
@Serializable
data class FeaturesWrapper(
    val title: String? = null,
    val features: List<FeatureItem>? = null,
    val startColor: String? = null,
    val endColor: String? = null,
    val iconStartColor: String? = null,
    val iconEndColor: String? = null,
)

/**
 * Both fields are optional, so a feature may have a title without an icon.
 */
@Serializable
data class FeatureItem(val icon: String? = null, val title: String? = null)

/**
 * iconUrl belongs to the whole section, while each FeatureWithDescItem also carries its own icon.
 * The colours come in Light/Dark pairs for the title, the description and the icon.
 */
@Serializable
data class FeatureWithDescWrapper(
    val title: String? = null,
    val items: List<FeatureWithDescItem>? = null,
    val iconUrl: String? = null,
    val titleColorLight: String? = null,
    val titleColorDark: String? = null,
    val descriptionColorLight: String? = null,
    val descriptionColorDark: String? = null,
    val iconColorLight: String? = null,
    val iconColorDark: String? = null,
)

/**
 * chip is optional for each item.
 */
@Serializable
data class FeatureWithDescItem(
    val title: String? = null,
    val description: String? = null,
    val icon: String? = null,
    val chip: ChipData? = null,
)

/**
 * averageRating, totalReviews and reviews are independent fields; nothing ties totalReviews to
 * reviews.size.
 */
@Serializable
data class ReviewsWrapper(
    val title: String? = null,
    val averageRating: Double? = null,
    val totalReviews: Int? = null,
    val reviews: List<ReviewItem>? = null,
)

/**
 * rating is a whole number, while ReviewsWrapper.averageRating is a Double. date is a plain
 * string, and no format is fixed here.
 */
@Serializable
data class ReviewItem(
    val id: String? = null,
    val name: String? = null,
    val rating: Int? = null,
    val comment: String? = null,
    val date: String? = null,
)

/**
 * Every colour comes as a Light/Dark pair, including a separate background for expanded entries.
 */
@Serializable
data class FaqWrapper(
    val title: String? = null,
    val faqs: List<FaqItem>? = null,
    val titleColorLight: String? = null,
    val titleColorDark: String? = null,
    val questionColorLight: String? = null,
    val questionColorDark: String? = null,
    val answerColorLight: String? = null,
    val answerColorDark: String? = null,
    val iconColorLight: String? = null,
    val iconColorDark: String? = null,
    val dividerColorLight: String? = null,
    val dividerColorDark: String? = null,
    val backgroundColorLight: String? = null,
    val backgroundColorDark: String? = null,
    val expandedBackgroundColorLight: String? = null,
    val expandedBackgroundColorDark: String? = null,
)

/**
 * id is optional, so it cannot be relied on as a unique key for the list.
 */
@Serializable
data class FaqItem(val id: String? = null, val question: String? = null, val answer: String? = null)

/**
 * The title, description and picture of the certificate section, all optional.
 */
@Serializable
data class CertificateWrapper(val title: String? = null, val description: String? = null, val imageUrl: String? = null)

/** A paid enrolment's checkout: what the payment screen is opened with. */
@Serializable
data class EnrollResponse(
    val isEnrolled: Boolean? = null,
    val paymentRequired: Boolean? = null,
    val itemId: String? = null,
    val amount: String? = null,
    val paymentType: String? = null,
)
