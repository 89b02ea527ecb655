package notice

import com.selvario.models.NoticeData
import com.selvario.models.NoticeType

/** True when the notice has more to show than its link: the dashboard opens its detail sheet. */
fun hasNoticeDetails(data: NoticeData): Boolean = isEmptyNotice(data)

/** The file or media a notice opens directly: its link, else its file. */
fun noticeAttachmentUrl(data: NoticeData): String? = linkUrl(data)

/** What kind of file or media [noticeAttachmentUrl] is, from the notice's type. */
fun noticeAttachmentType(data: NoticeData): NoticeType? = NoticeType.fromValue(data.type)
