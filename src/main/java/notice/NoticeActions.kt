package notice

import com.selvario.models.NoticeActionType
import com.selvario.models.NoticeData
import com.selvario.models.NoticeType

/** What a tap on a notice in the notice list does, read from the helpers of NoticeHelper.kt. */
object NoticeHelper {
    /** True when the notice opens its detail sheet (text, images or documents to show). */
    fun hasDetails(data: NoticeData): Boolean = hasNoticeDetails(data)

    /** The link, course id or category id the notice's action goes to. */
    fun actionTarget(data: NoticeData): String? = linkUrl(data)

    fun actionType(data: NoticeData): NoticeActionType? = when (linkType(data)) {
        NoticeType.COURSE -> NoticeActionType.COURSE
        NoticeType.COURSE_LIST -> NoticeActionType.CATEGORY
        NoticeType.LINK -> NoticeActionType.LINK
        NoticeType.EXTERNAL_LINK -> NoticeActionType.EXTERNAL_LINK
        else -> null
    }
}
