package notice

import com.selvario.models.NoticeAttachment
import com.selvario.models.NoticeData

/** What the notice detail sheet shows, read by the helpers of NoticeHelper.kt. */
object NoticeParts {
    /** Every image of the notice, the main one first. */
    fun images(data: NoticeData): List<String> = imageUrls(data)

    /** The PDF documents listed under "Documents". */
    fun pictures(data: NoticeData): List<NoticeAttachment> = pdfAttachments(data)

    /** The action's label, or null when the notice has no supported link. */
    fun actionLabel(data: NoticeData): String? = notice.actionLabel(data).takeIf { it.isNotEmpty() }

    fun actionUrl(data: NoticeData): String? = linkUrl(data)

    fun buttonLabel(data: NoticeData): String = notice.actionLabel(data)
}
