/*
 * Works out what a notice shows from NoticeData: image URLs, PDF attachments, a supported link
 * type with its URL and button label, and a content check. All are pure reads of the same data,
 * and isEmptyNotice reruns the image, PDF and link-type helpers.
 */
package notice

import com.selvario.models.NoticeAttachment
import com.selvario.models.NoticeData
import com.selvario.models.NoticeType

/**
 * The main imageUrl goes first and distinct keeps first occurrences, so imageUrl "a" plus image
 * attachments "a" and "b" gives ["a", "b"].
 */
fun imageUrls(data: NoticeData): List<String> {
    val urls = mutableListOf<String>()
    if (!data.imageUrl.isNullOrBlank()) urls.add(data.imageUrl!!)
    val attachments = data.attachments.orEmpty()
    attachments
        .filter { it.type == "image" }
        .mapNotNull { it.url?.takeIf(String::isNotBlank) }
        .forEach(urls::add)
    return urls.distinct()
}

fun pdfAttachments(data: NoticeData): List<NoticeAttachment> {
    val pdfs = mutableListOf<NoticeAttachment>()
    pdfs.addAll(
        data.attachments.orEmpty().filter { it.type == "pdf" && !it.url.isNullOrBlank() }
    )
    // A PDF-type notice may carry its file only as a link; add it unless already listed.
    if (data.type == "PDF") {
        // A non-null link is used even when blank, so fileUrl is not tried, and the blank value
        // then fails the check below.
        val url = data.link ?: data.fileUrl
        if (!url.isNullOrBlank() && url.startsWith("http") && pdfs.none { p -> p.url == url }) {
            pdfs.add(NoticeAttachment(type = "pdf", url = url, label = data.title))
        }
    }
    return pdfs
}

fun linkType(data: NoticeData): NoticeType? =
    NoticeType.fromValue(data.type).takeIf {
        it in listOf(
            NoticeType.COURSE,
            NoticeType.COURSE_LIST,
            NoticeType.LINK,
            NoticeType.EXTERNAL_LINK
        )
    }

/**
 * The same precedence applies here: link "" hides fileUrl and yields null.
 */
fun linkUrl(data: NoticeData): String? =
    (data.link ?: data.fileUrl)?.takeIf(String::isNotBlank)

/**
 * Returns an empty label whenever linkType is null, that is, for any type outside the four link
 * kinds.
 */
fun actionLabel(data: NoticeData): String = when (linkType(data)) {
    NoticeType.COURSE -> "View course"
    NoticeType.COURSE_LIST -> "Browse courses"
    NoticeType.LINK, NoticeType.EXTERNAL_LINK -> "Open link"
    else -> ""
}

/** True when the notice has a description, images or PDFs, or no supported link type. */
fun isEmptyNotice(data: NoticeData): Boolean =
    !data.description.isNullOrBlank() ||
        imageUrls(data).isNotEmpty() ||
        pdfAttachments(data).isNotEmpty() ||
        linkType(data) == null
