/*
 * Renders a course detail screen as one vertically scrolling lazy list built from an ordered list
 * of typed section records. CourseDetailContent owns the LazyColumn and one remembered spring
 * spec. buildItemList walks the sections in order and turns each type into zero or more keyed
 * items. Each item is drawn by a private section composable that places its payload inside a
 * full-width Box, animated only when its position changes. Enrollment, expansion and loading flags
 * are read from CourseDetailState, and chapter rows come from the getFlattenedItems callback. The
 * caller owns all of this state; user actions are only reported back through the lambdas.
 */
package coursedetails.components

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.components.themecolor.rememberThemeColor
import app.style.SizeTokens
import com.selvario.components.text.STextView
import com.selvario.models.CourseDetailContent
import com.selvario.models.CourseSectionType
import com.selvario.models.PricingWrapper
import com.selvario.models.SpacingWrapper
import coursedetails.ChapterItem
import app.coursedetails.ChapterItem2
import app.coursedetails.CourseDetailState
import courses.CoursesSectionItem

/**
 * Stateless screen body: it lays out whatever courseContent and uiState describe and changes no
 * state itself. The default listState is remembered here, so scroll position survives
 * recomposition. A caller that supplies its own state must keep that same object; a new
 * LazyListState on each call would start again at the top.
 */
@Composable
fun CourseDetailContent(
    courseContent: List<CourseDetailContent>,
    uiState: CourseDetailState,
    hasVideoPreview: Boolean,
    onThumbnailPlayClick: () -> Unit,
    onChapterClick: (String) -> Unit,
    onItemClick: (String, String, String, String) -> Unit,
    onFaqClick: (String) -> Unit,
    onCourseClick: (String) -> Unit,
    onEnrollClick: () -> Unit,
    goInstructorScreen: (String) -> Unit = {},
    getFlattenedItems: (String) -> List<Pair<ChapterItem, Boolean>>,
    listState: LazyListState = rememberLazyListState(),
    selectedPlanId: String? = null,
    onPlanSelected: (String) -> Unit = {},
    goHtmlViewerScreen: (String, String) -> Unit = { _, _ -> },
    onContinueClick: (PricingWrapper) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Placement animation shared by all list items
    val animationSpec = remember { spring<IntOffset>(dampingRatio = 1f, stiffness = 400f) }
    // The 130dp bottom padding lets the last section scroll 130dp past the bottom edge of the
    // list. Zero spacing between items means every gap comes from section padding or from SPACING
    // items.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 130.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Items are registered through a LazyListScope extension. This lambda runs again whenever
        // its inputs change, and the stable keys let LazyColumn match old items to new ones, so
        // moved items play the placement spring instead of being rebuilt.
        buildItemList(
            courseContent,
            uiState,
            animationSpec,
            hasVideoPreview,
            onThumbnailPlayClick,
            onChapterClick,
            onItemClick,
            onFaqClick,
            onCourseClick,
            goInstructorScreen,
            getFlattenedItems,
            selectedPlanId,
            onPlanSelected,
            goHtmlViewerScreen,
            onContinueClick,
        )
    }
}

// Thumbnail Section
@Composable
private fun LazyItemScope.ThumbnailSection(
    sectionData: CourseDetailContent,
    hasVideoPreview: Boolean,
    onPlay: () -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    // Every section composable below has this shape: a full-width Box whose animateItem has null
    // fade-in and fade-out specs. Items therefore appear and vanish instantly and only slide when
    // their index changes. When the section's payload is null, the Box stays empty and the keyed
    // item remains in the list with no content.
    val thumbnailData = sectionData.thumbnail
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null),
        contentAlignment = Alignment.Center
    ) {
        // hasVideoPreview and onPlay pass through unchanged; CourseThumbnailSectionItem decides
        // what they do.
        thumbnailData?.let {
            CourseThumbnailSectionItem(
                data = it,
                hasVideoPreview = hasVideoPreview,
                onPlayClick = onPlay,
            )
        }
    }
}

// Title Section
@Composable
private fun LazyItemScope.TitleSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.title?.let {
            // SizeTokens.iconSizeCompact is reused as the horizontal inset, so this title lines up
            // with the other padded sections.
            showCourseTitleSection(
                data = it,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 16.dp,
                    ),
            )
        }
    }
}

// Savings Section
@Composable
private fun LazyItemScope.SavingsSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        // This item only exists while the user is not enrolled, because buildItemList skips
        // SAVINGS once uiState.isEnrolled is true.
        sectionData.savings?.let {
            SavingsSectionItem(
                data = it,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 12.dp
                    )
            )
        }
    }
}

// Instructor Card
@Composable
private fun LazyItemScope.InstructorCardSection(
    sectionData: CourseDetailContent,
    onInstructorClick: (String) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.instructorCard?.let {
            // Taps on the card forward a String to onInstructorClick, which buildItemList wires to
            // goInstructorScreen.
            InstructorCardSectionItem(
                data = it,
                onInstructorClick = onInstructorClick,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 12.dp
                    )
            )
        }
    }
}

// Instructor Detail Section
@Composable
private fun LazyItemScope.InstructorDetailSection(
    sectionData: CourseDetailContent,
    onInstructorClick: (String) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.instructor?.let {
            // Only vertical padding is applied here, unlike the instructor card above. Taps reach
            // goInstructorScreen as well.
            InstructorDetailSectionItem(
                data = it,
                onInstructorClick = onInstructorClick,
                modifier = Modifier.padding(vertical = 16.dp),
            )
        }
    }
}

// Description Section
@Composable
private fun LazyItemScope.DescriptionSection(
    sectionData: CourseDetailContent,
    onReport: (String, String) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.description?.let {
            // onReport is the goHtmlViewerScreen callback from buildItemList, so both Strings it
            // receives go straight to that navigation lambda.
            descriptionSectionItem(
                data = it,
                onReport = onReport,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 12.dp
                    )
            )
        }
    }
}

// Pricing Section
@Composable
private fun LazyItemScope.PricingSection(
    sectionData: CourseDetailContent,
    selectedPlanId: String?,
    onPlanSelected: (String) -> Unit,
    onContinueClick: (PricingWrapper) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.pricing?.let {
            // This item only exists for users who are not enrolled. The selection is driven by the
            // caller: a tap reports a plan id through onPlanSelected, and the new selectedPlanId
            // arrives on the next recomposition. The value may be null when nothing is selected.
            // onContinueClick passes a PricingWrapper back out.
            PricingSectionItem(
                plans = it,
                selectedPlanId = selectedPlanId,
                onPlanSelected = onPlanSelected,
                onContinueClick = onContinueClick,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 24.dp
                    ),
            )
        }
    }
}

// Chapters Section header
@Composable
private fun LazyItemScope.ChaptersSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        // Only the heading of the chapters block is drawn here. The chapter headers and rows are
        // separate items added by buildItemList, so each can be keyed, pinned and animated on its
        // own.
        sectionData.chapters?.let {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Falls back to the literal "Course Content" when the chapters payload has no
                // title.
                STextView(
                    text = it.title ?: "Course Content",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // The divider is inset 20dp on each side, matching the title's horizontal padding.
                // It uses the outline color at 20% alpha.
                HorizontalDivider(
                    modifier = Modifier.padding(
                        start = 20.dp,
                        end = 20.dp,
                        bottom = 0.dp,
                    ),
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                )
            }

        }
    }
}

// Stats Section
@Composable
private fun LazyItemScope.StatsSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.stats?.let {
            // Stats get the shared horizontal inset and 16dp vertical padding; a null stats
            // payload leaves the item empty.
            StatsSectionItem(
                data = it,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 16.dp
                    )
            )
        }
    }
}

// Features Section
@Composable
private fun LazyItemScope.FeaturesSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.features?.let {
            // Features receive only vertical padding, so any horizontal inset must come from
            // FeaturesSectionItem.
            FeaturesSectionItem(
                data = it,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
    }
}

// Feature With Description
@Composable
private fun LazyItemScope.FeatureWithDescSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.featureWithDesc?.let {
            // Same layout as FeaturesSection, but it reads the featureWithDesc payload.
            FeatureWithDescSectionItem(
                data = it,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
    }
}

// Reviews Section
@Composable
private fun LazyItemScope.ReviewsSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.reviews?.let {
            // Reviews use the shared horizontal inset and 16dp vertical padding.
            ReviewsSectionItem(
                data = it,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 16.dp
                    )
            )
        }
    }
}

// Related Courses
@Composable
private fun LazyItemScope.RelatedCoursesSection(
    sectionData: CourseDetailContent,
    onCourseClick: (String) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.relatedCourses?.let {
            // Only onCourseClick reaches the caller. The four-String onItemClick is given an empty
            // lambda, so those taps do nothing here.
            CoursesSectionItem(
                data = it,
                onCourseClick = onCourseClick,
                onItemClick = { _, _, _, _ -> },
                modifier = Modifier.padding(vertical = 16.dp),
            )
        }
    }
}

// All Courses Section
@Composable
private fun LazyItemScope.CoursesListSection(
    sectionData: CourseDetailContent,
    onCourseClick: (String) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.courses?.let {
            // Uses the same CoursesSectionItem as related courses but passes its arguments by
            // position, including two Boolean flags set to false and true. Check
            // CoursesSectionItem's parameter order before reordering or changing them.
            CoursesSectionItem(
                it,
                onCourseClick,
                false,
                true,
                { _, _, _, _ -> },
                Modifier.padding(vertical = 16.dp),
            )
        }
    }
}

// FAQ Section
@Composable
private fun LazyItemScope.FaqSection(
    sectionData: CourseDetailContent,
    expanded: Set<String>,
    onFaqClick: (String) -> Unit,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.faq?.let {
            // expanded is uiState.expandedFaqs. This composable never changes that set; it only
            // reports the tapped FAQ's String through onFaqClick. Expanding an FAQ redraws this
            // single item instead of adding list items, unlike chapters.
            FaqSectionItem(
                data = it,
                expanded = expanded,
                onFaqClick = onFaqClick,
                modifier = Modifier.padding(vertical = 16.dp),
            )
        }
    }
}

// Certificate Section
@Composable
private fun LazyItemScope.CertificateSection(
    sectionData: CourseDetailContent,
    animationSpec: FiniteAnimationSpec<IntOffset>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem(fadeInSpec = null, placementSpec = animationSpec, fadeOutSpec = null)
    ) {
        sectionData.certificate?.let {
            // Certificate payloads get the shared horizontal inset and 16dp vertical padding.
            renderCertificateSectionItem(
                data = it,
                modifier = Modifier
                    .padding(
                        horizontal = SizeTokens.iconSizeCompact,
                        vertical = 16.dp
                    )
            )
        }
    }
}

// Spacing Section
@Composable
private fun SpacingSection(spacingData: SpacingWrapper) {
    // A null height falls back to 1. For example, height 24 gives a 24dp gap and a missing height
    // gives 1dp. This composable is not a LazyItemScope extension and has no animateItem, so
    // spacing rows do not animate their placement.
    Spacer(modifier = Modifier.height((spacingData.height ?: 1).dp))
}

/**
 * Runs inside LazyColumn's content builder, not during composition, so it only registers items.
 * Theme reads and remembered values happen inside each item block. List order follows
 * courseContent. Every key must be unique across the whole list, because LazyColumn rejects
 * duplicate keys. Section keys are a type prefix plus section.id, and chapter keys use only the
 * chapter id. So two sections of one type that share an id, or one chapter id that appears in two
 * CHAPTERS sections, would produce the same key.
 */
private fun LazyListScope.buildItemList(
    courseContent: List<CourseDetailContent>,
    uiState: CourseDetailState,
    animationSpec: FiniteAnimationSpec<IntOffset>,
    hasVideoPreview: Boolean,
    onThumbnailPlayClick: () -> Unit,
    onChapterClick: (String) -> Unit,
    onItemClick: (String, String, String, String) -> Unit,
    onFaqClick: (String) -> Unit,
    onCourseClick: (String) -> Unit,
    goInstructorScreen: (String) -> Unit,
    getFlattenedItems: (String) -> List<Pair<ChapterItem, Boolean>>,
    selectedPlanId: String?,
    onPlanSelected: (String) -> Unit,
    goHtmlViewerScreen: (String, String) -> Unit,
    onContinueClick: (PricingWrapper) -> Unit,
) {
    // Each section yields zero or more items. A type that CourseSectionType.fromValue does not
    // recognize returns null and adds nothing.
    courseContent.forEach { section ->
        when (CourseSectionType.fromValue(section.type)) {
            null -> {}

            CourseSectionType.THUMBNAIL -> {
                // Most types map one-to-one to a single item keyed as type prefix plus section.id.
                // A null payload is handled inside the wrapper, not here.
                item(key = "thumbnail_${section.id}") {
                    ThumbnailSection(section, hasVideoPreview, onThumbnailPlayClick, animationSpec)
                }
            }

            CourseSectionType.TITLE -> {
                item(key = "title_${section.id}") {
                    TitleSection(section, animationSpec)
                }
            }

            CourseSectionType.SPACING -> {
                // SPACING is added only when its payload is present. It is registered with
                // stickyHeader instead of item, so it pins to the top of the viewport while the
                // following items scroll beneath it, until the next sticky header takes its place.
                section.spacing?.let { spacing ->
                    stickyHeader(key = "spacing_${section.id}") {
                        SpacingSection(spacing)
                    }
                }
            }

            CourseSectionType.SAVINGS -> {
                // Once uiState.isEnrolled becomes true, this item and the pricing item are left
                // out. Because fades are disabled, they disappear at once and the items below
                // slide up with the spring.
                if (!uiState.isEnrolled) {
                    item(key = "savings_${section.id}") {
                        SavingsSection(section, animationSpec)
                    }
                }
            }

            CourseSectionType.INSTRUCTOR_CARD -> {
                item(key = "instructor_card_${section.id}") {
                    InstructorCardSection(section, goInstructorScreen, animationSpec)
                }
            }

            CourseSectionType.INSTRUCTOR_DETAIL -> {
                item(key = "instructor_detail_${section.id}") {
                    InstructorDetailSection(section, goInstructorScreen, animationSpec)
                }
            }

            CourseSectionType.DESCRIPTION -> {
                item(key = "description_${section.id}") {
                    // The description's report action is routed to goHtmlViewerScreen.
                    DescriptionSection(section, goHtmlViewerScreen, animationSpec)
                }
            }

            CourseSectionType.PRICING -> {
                if (!uiState.isEnrolled) {
                    item(key = "pricing_${section.id}") {
                        PricingSection(
                            sectionData = section,
                            selectedPlanId = selectedPlanId,
                            onPlanSelected = onPlanSelected,
                            onContinueClick = onContinueClick,
                            animationSpec = animationSpec,
                        )
                    }
                }
            }

            CourseSectionType.CHAPTERS -> {
                // A CHAPTERS section expands into one heading item. Each chapter with an id then
                // adds a pinned header, followed by either a loading row or its flattened rows
                // when it is expanded.
                item(key = "chapters_header_${section.id}") {
                    ChaptersSection(section, animationSpec)
                }
                // themeColor is read once per section and shared by every chapter header, loading
                // row and ChapterItem2 inside it.
                section.chapters?.let { chapterData ->
                    val themeColor = chapterData.themeColor
                    // A chapter with a null id is skipped completely, rows included, because its
                    // keys and its toggle callback both need the id.
                    chapterData.chapters?.forEach { chapter ->
                        chapter.id?.let { chapterId ->
                            stickyHeader(key = "chapter_header_$chapterId") {
                                // The color is resolved inside the item content because
                                // rememberThemeColor is composable and cannot run in the
                                // LazyListScope builder. It takes the theme's primary color
                                // together with the section's themeColor.
                                val headerColor = rememberThemeColor(MaterialTheme.colorScheme.primary, themeColor)
                                // isExpanded reads the same expandedChapters set that decides
                                // below whether rows are added, so the header state and the rows
                                // always agree. onToggle only reports chapterId; the rows appear
                                // only after the caller adds the id to expandedChapters.
                                ChapterHeaderItem(
                                    chapter = chapter,
                                    isExpanded = chapterId in uiState.expandedChapters,
                                    color = headerColor,
                                    onToggle = { onChapterClick(chapterId) },
                                    modifier = Modifier.animateItem(
                                        fadeInSpec = null,
                                        placementSpec = animationSpec,
                                        fadeOutSpec = null
                                    ),
                                )
                            }
                            // A collapsed chapter contributes only its sticky header. For an
                            // expanded chapter, loadingChapters takes precedence: while the id is
                            // in both sets, one loading row stands in for the content and
                            // getFlattenedItems is not called.
                            if (chapterId in uiState.expandedChapters) {
                                if (chapterId in uiState.loadingChapters) {
                                    // The loading row's key differs from every row key. When
                                    // loading ends, the row is removed and the real rows are
                                    // added, without a fade.
                                    item(key = "chapter_loading_$chapterId") {
                                        // The spinner uses the same resolved chapter color as the
                                        // headers, so a section's custom color also tints its
                                        // loading state.
                                        val loadingColor =
                                            rememberThemeColor(MaterialTheme.colorScheme.primary, themeColor)
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 24.dp)
                                                .animateItem(
                                                    fadeInSpec = null,
                                                    placementSpec = animationSpec,
                                                    fadeOutSpec = null
                                                ),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            Row(
                                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                                verticalAlignment = Alignment.CenterVertically,
                                            ) {
                                                CircularProgressIndicator(
                                                    modifier = Modifier.size(24.dp),
                                                    color = loadingColor,
                                                    strokeWidth = 3.dp,
                                                )
                                                STextView(
                                                    text = "Loading content...",
                                                    style = MaterialTheme.typography.bodyMedium,
                                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    // Called each time this builder runs, once for every expanded
                                    // chapter that is not loading, so it should return quickly.
                                    // Each Pair holds the row data and a locked flag.
                                    val flattenedItems = getFlattenedItems(chapterId)
                                    // For chapter "c1" with rows whose data ids are "a" and "b",
                                    // the keys are "chapter_item_c1_a" and "chapter_item_c1_b".
                                    // Those rows keep their identity and animate when they move.
                                    items(
                                        items = flattenedItems,
                                        key = { itemPair -> chapterItemKey(chapterId, itemPair) },
                                    ) { (item, isLocked) ->
                                        ChapterItem2(
                                            item = item,
                                            isLocked = isLocked,
                                            chapterId = chapterId,
                                            themeColor = themeColor,
                                            uiState = uiState,
                                            onItemClick = onItemClick,
                                            modifier = Modifier.animateItem(
                                                fadeInSpec = null,
                                                placementSpec = animationSpec,
                                                fadeOutSpec = null
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            CourseSectionType.STATS -> {
                item(key = "stats_${section.id}") {
                    StatsSection(section, animationSpec)
                }
            }

            CourseSectionType.FEATURES -> {
                item(key = "features_${section.id}") {
                    FeaturesSection(section, animationSpec)
                }
            }

            CourseSectionType.FEATURE_WITH_DESC -> {
                item(key = "feature_with_desc_${section.id}") {
                    FeatureWithDescSection(section, animationSpec)
                }
            }

            CourseSectionType.REVIEWS -> {
                item(key = "reviews_${section.id}") {
                    ReviewsSection(section, animationSpec)
                }
            }

            CourseSectionType.RELATED_COURSES -> {
                item(key = "related_courses_${section.id}") {
                    RelatedCoursesSection(section, onCourseClick, animationSpec)
                }
            }

            CourseSectionType.COURSES_LIST -> {
                item(key = "courses_list_${section.id}") {
                    CoursesListSection(section, onCourseClick, animationSpec)
                }
            }

            CourseSectionType.FAQ -> {
                // The FAQ item receives the current expandedFaqs set and the caller's onFaqClick
                // handler.
                item(key = "faq_${section.id}") {
                    FaqSection(section, uiState.expandedFaqs, onFaqClick, animationSpec)
                }
            }

            CourseSectionType.CERTIFICATE -> {
                item(key = "certificate_${section.id}") {
                    CertificateSection(section, animationSpec)
                }
            }
        }
    }
}

/**
 * The key joins the chapter id and the row's data.id, so the same row id can appear in different
 * chapters without a collision, but it must be unique within one chapter. The locked flag is not
 * part of the key, so a row that becomes unlocked stays the same item and is recomposed in place.
 */
private fun chapterItemKey(
    chapterId: String, itemPair: Pair<ChapterItem, Boolean>
): Any = "chapter_item_${chapterId}_${itemPair.first.data.id}"
