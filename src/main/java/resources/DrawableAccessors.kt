/*
 * Maps the drawable names callers use to entries of the AppDrawables and OnboardDrawables tables,
 * as extension getters on Drawables, so code writes Res.drawable.homeIcon. Each getter reads the
 * table entry on every access. Pause is the one icon built in this file from its packaged path.
 */
package resources

import app.drawables.AppDrawables
import app.drawables.OnboardDrawables
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

// Drawable accessors by the names callers use. Names with no file of their own (audio, voice,
// event, instructor, notice, notification, subjective, support call, transaction, upload, default)
// take the nearest icon of the table.

val Drawables.homeIcon: DrawableResource get() = AppDrawables.homeIcon
val Drawables.courseIcon: DrawableResource get() = AppDrawables.courseIcon
/**
 * Notification reads the bell icon.
 */
val Drawables.notificationIcon: DrawableResource get() = AppDrawables.bellIcon
val Drawables.aiIcon: DrawableResource get() = AppDrawables.aiIcon
val Drawables.chatIcon: DrawableResource get() = AppDrawables.chatIcon
val Drawables.trophyIcon: DrawableResource get() = AppDrawables.trophyIcon
/**
 * Upload shares the calendar upload icon.
 */
val Drawables.uploadIcon: DrawableResource get() = AppDrawables.calendarUploadIcon
val Drawables.videoIcon: DrawableResource get() = AppDrawables.videoIcon
val Drawables.audioIcon: DrawableResource get() = AppDrawables.musicIcon
val Drawables.voiceIcon: DrawableResource get() = AppDrawables.micIcon
val Drawables.imageIcon: DrawableResource get() = AppDrawables.imageIcon
val Drawables.documentIcon: DrawableResource get() = AppDrawables.documentIcon
val Drawables.bannerIcon: DrawableResource get() = AppDrawables.bannerIcon
val Drawables.quizIcon: DrawableResource get() = AppDrawables.quizIcon
val Drawables.testIcon: DrawableResource get() = AppDrawables.testIcon
val Drawables.subjectiveIcon: DrawableResource get() = AppDrawables.penIcon
val Drawables.liveIcon: DrawableResource get() = AppDrawables.liveIcon
val Drawables.pollIcon: DrawableResource get() = AppDrawables.pollIcon
val Drawables.eventIcon: DrawableResource get() = AppDrawables.calendarIcon
val Drawables.searchIcon: DrawableResource get() = AppDrawables.searchIcon
val Drawables.categoryIcon: DrawableResource get() = AppDrawables.categoryIcon
val Drawables.libraryIcon: DrawableResource get() = AppDrawables.libraryIcon
val Drawables.starIcon: DrawableResource get() = AppDrawables.starIcon
val Drawables.personIcon: DrawableResource get() = AppDrawables.personIcon
val Drawables.noticeIcon: DrawableResource get() = AppDrawables.megaphoneIcon
val Drawables.downloadIcon: DrawableResource get() = AppDrawables.downloadIcon
val Drawables.packageIcon: DrawableResource get() = AppDrawables.packageIcon
val Drawables.instructorIcon: DrawableResource get() = AppDrawables.teacherIcon
val Drawables.flameIcon: DrawableResource get() = AppDrawables.flameIcon
val Drawables.clockIcon: DrawableResource get() = AppDrawables.clockIcon
val Drawables.timerIcon: DrawableResource get() = AppDrawables.timerIcon
val Drawables.transactionIcon: DrawableResource get() = AppDrawables.receiptIcon
val Drawables.supportCallIcon: DrawableResource get() = AppDrawables.phoneIcon
val Drawables.defaultIcon: DrawableResource get() = AppDrawables.composeMultiplatform
val Drawables.esewa: DrawableResource get() = AppDrawables.esewaIcon
val Drawables.khalti: DrawableResource get() = AppDrawables.khaltiIcon
/**
 * Snake-case names such as this, broken_image and pause must stay as spelled, since callers refer
 * to them by these names.
 */
val Drawables.play_arrow: DrawableResource get() = AppDrawables.playIcon
val Drawables.linkIcon: DrawableResource get() = AppDrawables.linkIcon
val Drawables.arrowRight: DrawableResource get() = AppDrawables.arrowRight
val Drawables.onBoardIcon: DrawableResource get() = OnboardDrawables.onBoardIcon
val Drawables.thumbnailImageIcon: DrawableResource get() = OnboardDrawables.thumbnailImageIcon
/**
 * broken_image and imageIcon give the same resource, so a broken image looks like any image
 * placeholder.
 */
val Drawables.broken_image: DrawableResource get() = AppDrawables.imageIcon
/**
 * Pause has no table entry and reads the private resource below.
 */
val Drawables.pause: DrawableResource get() = pauseIcon

/**
 * Built by hand with one item and an empty qualifier set, so the same file serves whatever the
 * locale, theme or density; the path must match where the packaged file lives, or the icon cannot
 * be loaded.
 */
private val pauseIcon = DrawableResource(
    "drawable:ic_app_pause",
    setOf(ResourceItem(setOf(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_app_pause.xml", -1L, -1L)),
)
