package app.calendar

import X.Composer
import X.MutableState
import aj.g_2
import ap.Modifier
import com.selvario.hr.HrDocument
import n.aO
import p.LazyItemScope
import staff.ui.StaffCard
import staff.ui.StaffInk

/**
 * Lazy list item content that draws the document at index p2 as a clickable card, tinted by its
 * status.
 */
internal class DocumentListItem(
    private val documents: List<HrDocument>,
    private val onDocumentClick: (HrDocument) -> Unit,
    private val titlePrefix: String,
    private val statusText: String,
    private val highlight: Boolean,
    private val errorState: MutableState<String?>,
    private val onOpenFailed: (HrDocument) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        // p2 must be a valid index into documents, or the lookup throws.
        val document = documents[p2]
        // Any status other than "expired", "soon" or "fresh", including an unexpected spelling,
        // falls back to the soft color.
        val tone = when (document.status) {
            "expired" -> StaffInk.backColor(p3, 6)
            "soon" -> StaffInk.lateColor(p3, 6)
            "fresh" -> StaffInk.goodColor(p3, 6)
            else -> StaffInk.softColor(p3, 6)
        }
        // The click handler stays cached in the composition until one of its keys changes.
        val changed = p3.changed(onDocumentClick) or p3.changedInstance(document)
        val cached = p3.rememberedValue()
        @Suppress("UNCHECKED_CAST")
        val onClick = (
            if (!changed && cached !== Composer.Empty) {
                cached
            } else {
                DocumentClickAction(
                    onDocumentClick,
                    document
                ).also { p3.updateRememberedValue(it) }
            }
        ) as () -> Unit
        StaffCard(
            aO.a(
                Modifier,
                0.0f,
                1,
                null
            ),
            onClick,
            bl.f.d(12),
            g_2.a(
                -1556150847,
                true,
                DocumentRowContent(
                    document,
                    titlePrefix,
                    tone,
                    statusText,
                    highlight,
                    errorState,
                    onOpenFailed
                ),
                p3,
                54
            ),
            p3,
            3462,
            0
        )
    }
}
