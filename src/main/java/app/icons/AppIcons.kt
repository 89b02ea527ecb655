/*
 * Maps short string keys to bundled drawable resources and supplies a few fixed icons that screens
 * read by name. imageVectorFor chooses the drawable, and vector passes that choice to
 * vectorResource, so vector can only be called during composition. The payslips and Share
 * properties return Material icons and can be read anywhere. play loads a bundled drawable as a
 * Painter and needs a composable context. No state is kept, so every call or property read
 * computes its result again.
 */
package app.icons

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.filled.Share
import androidx.compose.ui.graphics.painter.Painter
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.vectorResource
import resources.play_arrow
import resources.Res
import resources.aiIcon
import resources.audioIcon
import resources.bannerIcon
import resources.categoryIcon
import resources.chatIcon
import resources.clockIcon
import resources.courseIcon
import resources.defaultIcon
import resources.documentIcon
import resources.downloadIcon
import resources.eventIcon
import resources.flameIcon
import resources.homeIcon
import resources.imageIcon
import resources.instructorIcon
import resources.libraryIcon
import resources.liveIcon
import resources.noticeIcon
import resources.notificationIcon
import resources.packageIcon
import resources.personIcon
import resources.pollIcon
import resources.quizIcon
import resources.searchIcon
import resources.starIcon
import resources.subjectiveIcon
import resources.supportCallIcon
import resources.testIcon
import resources.timerIcon
import resources.transactionIcon
import resources.trophyIcon
import resources.uploadIcon
import resources.videoIcon
import resources.voiceIcon

/**
 * Holds no fields, so callers can use any member at any time without setup or ordering.
 */
object AppIcons {
    /** Drawable for an icon key; unknown or null keys get the default icon. */
    fun imageVectorFor(name: String?): DrawableResource {
        // Keys must match exactly, including case. For example, "Home" or an empty string falls
        // through to defaultIcon, and so does null. Many keys share one drawable: "chat" and
        // "chats" both give chatIcon, "zoom" gives liveIcon, "guest" gives starIcon, and "notes"
        // and "file" both give documentIcon. Adding a key here changes the icon every caller sees
        // for that key, whether they go through imageVectorFor or vector.
        return when (name) {
            "home" -> Res.drawable.homeIcon
            "course" -> Res.drawable.courseIcon
            "notifications" -> Res.drawable.notificationIcon
            "ai" -> Res.drawable.aiIcon
            "chats" -> Res.drawable.chatIcon
            "leaderboard" -> Res.drawable.trophyIcon
            "today_uploads" -> Res.drawable.uploadIcon
            "chat" -> Res.drawable.chatIcon
            "video" -> Res.drawable.videoIcon
            "audio" -> Res.drawable.audioIcon
            "voice" -> Res.drawable.voiceIcon
            "image" -> Res.drawable.imageIcon
            "photo" -> Res.drawable.imageIcon
            "file" -> Res.drawable.documentIcon
            "banner" -> Res.drawable.bannerIcon
            "quiz" -> Res.drawable.quizIcon
            "test" -> Res.drawable.testIcon
            "subjective" -> Res.drawable.subjectiveIcon
            "live" -> Res.drawable.liveIcon
            "poll" -> Res.drawable.pollIcon
            "event" -> Res.drawable.eventIcon
            "live_test" -> Res.drawable.testIcon
            "live_subjective" -> Res.drawable.subjectiveIcon
            "search" -> Res.drawable.searchIcon
            "category" -> Res.drawable.categoryIcon
            "library" -> Res.drawable.libraryIcon
            "star" -> Res.drawable.starIcon
            "trophy" -> Res.drawable.trophyIcon
            "person" -> Res.drawable.personIcon
            "edit_profile" -> Res.drawable.personIcon
            "notification" -> Res.drawable.notificationIcon
            "notices" -> Res.drawable.noticeIcon
            "downloads" -> Res.drawable.downloadIcon
            "assistant" -> Res.drawable.aiIcon
            "package" -> Res.drawable.packageIcon
            "guest" -> Res.drawable.starIcon
            "instructor" -> Res.drawable.instructorIcon
            "streak" -> Res.drawable.flameIcon
            "flame" -> Res.drawable.flameIcon
            "clock" -> Res.drawable.clockIcon
            "timer" -> Res.drawable.timerIcon
            "transactions" -> Res.drawable.transactionIcon
            "zoom" -> Res.drawable.liveIcon
            "notes" -> Res.drawable.documentIcon
            "uploads" -> Res.drawable.uploadIcon
            "support_call" -> Res.drawable.supportCallIcon
            "notice" -> Res.drawable.noticeIcon
            else -> Res.drawable.defaultIcon
        }
    }

    /** Loads the icon for [kind] as an [ImageVector]. */
    @Composable
    fun vector(kind: String?): ImageVector = vectorResource(imageVectorFor(kind))

    // Icons the payroll, staff and media screens read by name.
    val payslips: ImageVector get() = Icons.AutoMirrored.Outlined.ReceiptLong
    /**
     * Declared as a getter, so the Material icon is fetched on each read. Unlike play, it needs no
     * composition.
     */
    val Share: ImageVector get() = Icons.Filled.Share
    val play: Painter
        @Composable get() = painterResource(Res.drawable.play_arrow)
}
