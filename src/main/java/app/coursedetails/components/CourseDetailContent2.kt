/*
 * Builds the course detail screen as one lazy list from an ordered list of typed sections. Each
 * section's type string goes through ContentType.fromValue to a branch that emits one or more list
 * entries, keyed by type prefix plus section id. Every entry shares one remembered spring
 * placement spec with fades turned off, so entries slide when positions change but appear and
 * vanish at once. The caller's uiState decides search filtering, which chapter sections are
 * expanded, which chapters are open or loading, and which FAQ entries are open. Taps only go back
 * through callbacks, and chapter ids are deduplicated across all sections through a set shared by
 * the whole builder pass.
 */
package app.coursedetails.components

import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ui.coursedetails.ChapterProgressItem
import app.coursedetails.state.CourseDetailUiState
import app.coursedetails.state.isChaptersExpanded
import app.coursedetails.state.matchesSearch
import app.courses.components.CoursesSectionItem
import app.progress.CircularProgressIndicator as CircularLoader
import com.selvario.components.text.AppText
import com.selvario.models.ContentType
import com.selvario.models.CourseDetailContent
import com.selvario.models.PricingWrapper

/**
 * Every callback only reports an event; nothing changes on screen until the caller updates uiState
 * or the other inputs. getFlattenedItems must return the rows of one chapter id, each paired with
 * a flag passed on as isLast. onToggleSection gets the section id and its current expanded state,
 * not the new one. Lazy list keys must be unique, so sections of the same type should not share an
 * id.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CourseDetailContent(
    courseContent: List<CourseDetailContent>,
    uiState: CourseDetailUiState,
    hasVideoPreview: Boolean,
    onThumbnailPlayClick: () -> Unit,

    onChapterClick: (String) -> Unit,
    onItemClick: (chapterId: String, chapterTitle: String, contentId: String, contentTitle: String) -> Unit,
    onSearchClick: (() -> Unit)? = null,
    onToggleSection: (String, Boolean) -> Unit = { _, _ -> },
    onFaqClick: (String) -> Unit,
    onCourseClick: (String) -> Unit,


    onEnrollClick: () -> Unit,
    goInstructorScreen: (String) -> Unit = {},
    getFlattenedItems: (String) -> List<Pair<ChapterProgressItem, Boolean>>,
    listState: LazyListState = rememberLazyListState(),
    selectedPlanId: String? = null,
    onPlanSelected: (String) -> Unit = {},
    goHtmlViewerScreen: (String, String) -> Unit = { _, _ -> },
    onContinueClick: (PricingWrapper) -> Unit = {},
    afterPricing: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // A damping ratio of 1 gives a critically damped spring, so moved entries settle without
    // overshoot. remember keeps one instance across recompositions, and every animateItem call
    // below uses it.
    val placementSpec = remember { spring<IntOffset>(dampingRatio = 1f, stiffness = 400f) }

    // Zero spacing means any gap between entries comes from each entry's own padding or from
    // SPACING sections. The 130dp bottom padding adds empty scroll room after the last entry.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 130.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Chapter ids already emitted, so a chapter is listed only once across sections
        val addedChapterIds = HashSet<String>()
        // The loop runs inside the LazyColumn builder, so it runs again whenever any input
        // changes, and the order of courseContent is the order on screen.
        for (section in courseContent) {
            // While a search is active, a section for which matchesSearch returns false emits
            // nothing at all, including its keys.
            if (uiState.isSearchActive && !matchesSearch(section)) continue
            // The when is a statement, so a ContentType with no branch here would emit nothing.
            when (ContentType.fromValue(section.type)) {
                // Sections whose type string maps to no ContentType are skipped silently; the video
                // preview section feeds the screen's preview player, not the list.
                null, ContentType.VIDEO_PREVIEW -> continue

                // The Box entry is emitted even when section.thumbnail is null, so such a section
                // still takes a key but has no content.
                ContentType.THUMBNAIL -> item(key = "thumbnail_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null),
                        contentAlignment = Alignment.Center
                    ) {
                        // hasVideoPreview and onThumbnailPlayClick are passed on unchanged; the
                        // VIDEO_PREVIEW section itself never becomes an entry.
                        section.thumbnail?.let { wrapper ->
                            CourseThumbnailSectionItem(
                                thumbnailWrapper = wrapper,
                                hasVideoPreview = hasVideoPreview,
                                onPlayClick = onThumbnailPlayClick
                            )
                        }
                    }
                }

                // Like most branches below, this wraps its content in a full-width animated Box,
                // so a null title still leaves an empty entry in place.
                ContentType.TITLE -> item(key = "title_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.title?.let {
                            CourseTitleSectionItem(
                                it,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 16.dp)
                            )
                        }
                    }
                }

                // Unlike the other branches, this emits nothing when section.spacing is null. It
                // uses a sticky header with no animateItem, so the spacer pins to the top while
                // its following entries scroll. A height of 24 gives a 24dp spacer, and a null
                // height gives 1dp.
                ContentType.SPACING -> section.spacing?.let { wrapper ->
                    stickyHeader(key = "spacing_${section.id}") {
                        Spacer(Modifier.height((wrapper.height ?: 1).dp))
                    }
                }

                // Savings content gets horizontal screen padding and 12dp vertical padding.
                ContentType.SAVINGS -> item(key = "savings_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.savings?.let {
                            SavingsSectionItem(
                                it,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 12.dp)
                            )
                        }
                    }
                }

                // Instructor card and detail both forward goInstructorScreen, but they use
                // separate key prefixes, so both can appear for the same section id.
                ContentType.INSTRUCTOR_CARD -> item(key = "instructor_card_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.instructorCard?.let {
                            InstructorCardSectionItem(
                                it,
                                goInstructorScreen,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 12.dp)
                            )
                        }
                    }
                }

                ContentType.INSTRUCTOR_DETAIL -> item(key = "instructor_detail_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        // The detail item gets no horizontal screen padding, unlike the card
                        // above.
                        section.instructor?.let {
                            InstructorDetailSectionItem(
                                it,
                                goInstructorScreen,
                                Modifier.padding(vertical = 16.dp)
                            )
                        }
                    }
                }

                // goHtmlViewerScreen is forwarded here, so the description entry can open the HTML
                // viewer with two strings.
                ContentType.DESCRIPTION -> item(key = "description_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.description?.let {
                            DescriptionSectionItem(
                                it,
                                goHtmlViewerScreen,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 12.dp)
                            )
                        }
                    }
                }

                // Pricing emits up to two entries: the plans, then the optional caller content.
                ContentType.PRICING -> {
                    item(key = "pricing_${section.id}") {
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                        ) {
                            // Plan selection state lives with the caller: taps go to
                            // onPlanSelected, and the highlighted plan is whatever selectedPlanId
                            // is passed back in.
                            section.pricing?.let { plans ->
                                PricingSection(
                                    plans = plans,
                                    selectedPlanId = selectedPlanId,
                                    onPlanSelected = onPlanSelected,
                                    onContinueClick = onContinueClick,
                                    modifier = Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 24.dp)
                                )
                            }
                        }
                    }
                    // Optional caller content placed right after the pricing section
                    if (afterPricing != null) {
                        // The "goods_" key differs from the pricing key, so both entries can
                        // coexist. Because this runs once per pricing section, two pricing
                        // sections would emit afterPricing twice with different keys.
                        item(key = "goods_${section.id}") {
                            afterPricing()
                        }
                    }
                }

                ContentType.CHAPTERS -> {
                    // Expansion is worked out in the builder, outside any item lambda, so the
                    // header and the decision to emit chapter rows below read the same value. When
                    // the chapters wrapper is null it defaults to true, but nothing is emitted
                    // under it in that case.
                    val isExpanded = section.chapters?.let {
                        isChaptersExpanded(it, section.id, uiState.sectionToggles)
                    } ?: true
                    item(key = "chapters_header_${section.id}") {
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                        ) {
                            // A toggle is offered only when collapsible is exactly true; null or
                            // false leaves onToggle null. The click reports the current isExpanded
                            // so the caller can flip it, and does nothing if the section id is
                            // null.
                            section.chapters?.let { wrapper ->
                                val onToggle: (() -> Unit)? = if (wrapper.collapsible == true) {
                                    { section.id?.let { id -> onToggleSection(id, isExpanded) } }
                                } else {
                                    null
                                }
                                ChaptersSectionHeader(
                                    wrapper,
                                    isExpanded,
                                    onToggle,
                                    onSearchClick
                                )
                            }
                        }
                    }
                    // A collapsed section adds none of its chapter ids to addedChapterIds.
                    // Example: section A holds chapter c1 and is collapsed, section B also holds
                    // c1 and is expanded, so c1 is listed under B.
                    if (isExpanded) {
                        val chaptersWrapper = section.chapters
                        if (chaptersWrapper != null) {
                            val color = chaptersWrapper.color
                            val chapterList = chaptersWrapper.chapterList
                            if (chapterList != null) {
                                // HashSet.add returns true only on first insertion, so this filter
                                // keeps the first occurrence of each id across every earlier
                                // section and within this list, and it drops chapters with a null
                                // id. Example: sections with chapters [a, b] then [b, c] list a, b
                                // under the first and only c under the second. This keeps the
                                // chapter_header keys unique.
                                val newChapters = chapterList.filter { chapter ->
                                    chapter.id?.let { addedChapterIds.add(it) } ?: false
                                }
                                for (chapter in newChapters) {
                                    // Ids are non-null after the filter; the elvis only turns the
                                    // id into a non-null String for the keys and callbacks.
                                    val chapterId = chapter.id ?: continue
                                    // A sticky header stays pinned at the top while its chapter's
                                    // rows scroll beneath it, until the next sticky header pushes
                                    // it off. The color is resolved inside the item because
                                    // MaterialTheme can only be read during composition, with
                                    // primary passed as the default.
                                    stickyHeader(key = "chapter_header_$chapterId") {
                                        val headerColor = parseColorOrDefault(MaterialTheme.colorScheme.primary, color)
                                        // The expanded flag comes only from
                                        // uiState.expandedChapterIds. A tap just reports
                                        // chapterId, so opening, closing and loading are all up to
                                        // the caller.
                                        ChapterHeaderItem(
                                            chapter,
                                            chapterId in uiState.expandedChapterIds,
                                            headerColor,
                                            { onChapterClick(chapterId) },
                                            Modifier.animateItem(
                                                fadeInSpec = null,
                                                placementSpec = placementSpec,
                                                fadeOutSpec = null
                                            )
                                        )
                                    }
                                    // Rows, or a loader, are emitted only for chapters the caller
                                    // has marked expanded.
                                    if (chapterId in uiState.expandedChapterIds) {
                                        // Loading wins over content: while the id is in
                                        // loadingChapterIds, a single loader entry stands in for
                                        // the rows, and the continue below moves to the next
                                        // chapter without calling getFlattenedItems.
                                        if (chapterId in uiState.loadingChapterIds) {
                                            item(key = "chapter_loading_$chapterId") {
                                                val loaderColor =
                                                    parseColorOrDefault(MaterialTheme.colorScheme.primary, color)
                                                Box(
                                                    modifier = Modifier.fillMaxWidth()
                                                        .padding(vertical = 24.dp)
                                                        .animateItem(
                                                            fadeInSpec = null,
                                                            placementSpec = placementSpec,
                                                            fadeOutSpec = null
                                                        ),
                                                    contentAlignment = Alignment.Center
                                                ) {
                                                    Row(
                                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                                        verticalAlignment = Alignment.CenterVertically
                                                    ) {
                                                        CircularLoader(Modifier.size(24.dp), loaderColor, 3.dp)
                                                        // The label text is fixed, in onSurface at 60%
                                                        // alpha.
                                                        AppText(
                                                            text = "Loading content...",
                                                            style = MaterialTheme.typography.bodyMedium,
                                                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                                                        )
                                                    }
                                                }
                                            }
                                            // This continue applies to the inner chapter loop, so
                                            // the following sections and chapters are still
                                            // emitted.
                                            continue
                                        }
                                        // getFlattenedItems is called on every builder pass.
                                        // distinctBy keeps the first pair for each content id so
                                        // the keys below are unique within the chapter. Example:
                                        // [(x, false), (y, false), (x, true)] becomes [(x, false),
                                        // (y, false)]. Keys also contain chapterId, so the same
                                        // content under two chapters does not collide.
                                        val chapterItems = getFlattenedItems(chapterId).distinctBy { it.first.content.id }
                                        // Each Pair is destructured into the row item and its
                                        // isLast flag. The whole uiState and chapterId go to every
                                        // row along with onItemClick.
                                        items(
                                            chapterItems,
                                            key = { "chapter_item_${chapterId}_${it.first.content.id}" }
                                        ) { (progressItem, isLast) ->
                                            ChapterContentItem(
                                                progressItem,
                                                isLast,
                                                color,
                                                uiState,
                                                chapterId,
                                                onItemClick,
                                                Modifier.animateItem(
                                                    fadeInSpec = null,
                                                    placementSpec = placementSpec,
                                                    fadeOutSpec = null
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Stats, features, reviews and certificate follow the same wrapped-Box pattern.
                // They differ only in the field read and the padding.
                ContentType.STATS -> item(key = "stats_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.stats?.let {
                            StatsSectionItem(
                                it,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 16.dp)
                            )
                        }
                    }
                }

                // Features and feature-with-description get vertical padding only, with no
                // horizontal screen padding.
                ContentType.FEATURES -> item(key = "features_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.features?.let {
                            FeaturesSectionItem(it, Modifier.padding(vertical = 16.dp))
                        }
                    }
                }

                ContentType.FEATURE_WITH_DESC -> item(key = "feature_with_desc_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.featureWithDesc?.let {
                            FeatureWithDescSectionItem(it, Modifier.padding(vertical = 16.dp))
                        }
                    }
                }

                // Reviews get horizontal screen padding and 16dp vertical padding.
                ContentType.REVIEWS -> item(key = "reviews_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.reviews?.let {
                            ReviewsSectionItem(
                                it,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 16.dp)
                            )
                        }
                    }
                }

                // Related courses report taps only through onCourseClick; their item callback is a
                // no-op.
                ContentType.RELATED_COURSES -> item(key = "related_courses_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.relatedCourses?.let {
                            CoursesSectionItem(
                                it,
                                onCourseClick,
                                onItemClick = { _, _, _, _ -> },
                                modifier = Modifier.padding(vertical = 16.dp)
                            )
                        }
                    }
                }

                // This reuses the same list composable as related courses, but under its own key
                // prefix. It passes two fixed flags, false then true, positionally, and a no-op
                // item callback.
                ContentType.COURSES_LIST -> item(key = "courses_list_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.coursesList?.let {
                            CoursesSectionItem(
                                it,
                                onCourseClick,
                                false,
                                true,
                                { _, _, _, _ -> },
                                Modifier.padding(vertical = 16.dp)
                            )
                        }
                    }
                }

                // Which FAQ entries are open is read from uiState.expandedFaqIds, and taps only
                // reach onFaqClick. An entry opens only after the caller updates that set.
                ContentType.FAQ -> item(key = "faq_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.faq?.let {
                            FaqSectionItem(
                                it,
                                uiState.expandedFaqIds,
                                onFaqClick,
                                Modifier.padding(vertical = 16.dp)
                            )
                        }
                    }
                }

                // The certificate is the last branch; sections of any type not handled above have
                // already been skipped by the first branch.
                ContentType.CERTIFICATE -> item(key = "certificate_${section.id}") {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .animateItem(fadeInSpec = null, placementSpec = placementSpec, fadeOutSpec = null)
                    ) {
                        section.certificate?.let {
                            CertificateSectionItem(
                                it,
                                Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 16.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
