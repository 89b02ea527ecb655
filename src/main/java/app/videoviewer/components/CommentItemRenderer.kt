package app.videoviewer.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.videoviewer.CommentModel

/**
 * Item content of a LazyColumn `items` call that renders a single comment.
 */
class CommentItemRenderer(
    private val items: List<CommentModel>,
    private val onLikeClick: (String?, Boolean, String?) -> Unit,
    private val onReplyClick: (String?, Boolean, String?) -> Unit,
    private val onTextClick: (String?) -> Unit,
    private val onItemClick: (CommentModel) -> Unit,
    private val onSelect: (CommentModel) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * The changed mask holds state bits per parameter: scope in bits 1-2 (mask 6) and index in
     * bits 4-5 (mask 48). A zero pair means the caller doesn't know, so the composer is asked.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changedFlags = changed
        // 4 marks scope as changed and 2 as unchanged.
        if (changed and 6 == 0) {
            changedFlags = changedFlags or if (composer.changed(scope)) 4 else 2
        }
        // 32 marks index as changed and 16 as unchanged.
        if (changed and 48 == 0) {
            changedFlags = changedFlags or if (composer.changed(index)) 32 else 16
        }
        // 147 masks bits 0, 1, 4 and 7, and 146 is the same bits without bit 0. The body is
        // skipped only on exactly 146 with the composer allowing it. Any changed marker or a set
        // bit 0 makes it run.
        if (composer.shouldExecute(changedFlags and 147 != 146, changedFlags and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, changedFlags, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Index must lie within items, or get throws IndexOutOfBoundsException.
            val comment = items.get(index)
            val skipImpl = changedFlags and 14
            // Must stay paired with endReplaceGroup below, so the remembered slots inside keep
            // their positions.
            composer.startReplaceGroup(973139101)
            sourceInformation(composer, "CN(item)*331@14616L58,332@14717L61,333@14821L47,334@14911L41,335@14995L47,337@15088L135,340@15268L138,343@15451L109,346@15605L114,350@15741L591:CommentSheet.kt#atcsn0")
            val commentId = comment.comment.id
            // Null when the comment has no reply. The reply-based actions below are then null too.
            val replyId = comment.reply?.comment?.id

            // Each block reuses the cached action until its key id changes, so CommentSheet gets
            // the same instance across recompositions. The callbacks are not keys, so a new
            // callback with the same id keeps the earlier action. Slots are read in order, so the
            // blocks must not be reordered or made conditional.
            sourceInformationMarkerStart(composer, -1908268229, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedHide = composer.changed(commentId)
            val currentHide = composer.rememberedValue()
            val hideAction = if (cachedHide || currentHide === Composer.Empty) {
                val new = HideReplyAction(onLikeClick, commentId)
                composer.updateRememberedValue(new)
                new
            } else {
                currentHide as Function0<Unit>
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908264994, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedHide2 = composer.changed(commentId)
            val currentHide2 = composer.rememberedValue()
            val hideAction2 = if (cachedHide2 || currentHide2 === Composer.Empty) {
                val new = HideCommentAction(onReplyClick, commentId)
                composer.updateRememberedValue(new)
                new
            } else {
                currentHide2 as Function0<Unit>
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908261680, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedSelect = composer.changed(commentId)
            val currentSelect = composer.rememberedValue()
            val selectAction = if (cachedSelect || currentSelect === Composer.Empty) {
                val new = SelectCommentAction(onTextClick, commentId)
                composer.updateRememberedValue(new)
                new
            } else {
                currentSelect as Function0<Unit>
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908258806, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedToggleLike = composer.changed(commentId)
            val currentToggleLike = composer.rememberedValue()
            val toggleLikeAction = if (cachedToggleLike || currentToggleLike === Composer.Empty) {
                // The whole comment is captured but only commentId is the key. A changed model
                // with the same id keeps the earlier one.
                val new = OpenCommentAction(onItemClick, comment)
                composer.updateRememberedValue(new)
                new
            } else {
                currentToggleLike as Function0<Unit>
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908256112, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedToggleReply = composer.changed(commentId)
            val currentToggleReply = composer.rememberedValue()
            val toggleReplyAction = if (cachedToggleReply || currentToggleReply === Composer.Empty) {
                val new = ConfirmCommentAction(onSelect, comment)
                composer.updateRememberedValue(new)
                new
            } else {
                currentToggleReply as Function0<Unit>
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908253048, "CC(remember):CommentSheet.kt#9igjgp")
            // Uses a non-short-circuit or so both changed calls always run. Each consumes a slot,
            // and skipping one would misalign every later read.
            val cachedHideLike = composer.changed(replyId) or composer.changed(commentId)
            val currentHideLike = composer.rememberedValue()
            val hideLikeAction = if (cachedHideLike || currentHideLike === Composer.Empty) {
                // A null is stored too, so the cast must accept null.
                val new = if (replyId != null) ConfirmReplyAction(onLikeClick, replyId, commentId) else null
                composer.updateRememberedValue(new)
                new
            } else {
                currentHideLike as Function0<Unit>?
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908247285, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedHideReply = composer.changed(replyId) or composer.changed(commentId)
            val currentHideReply = composer.rememberedValue()
            val hideReplyAction = if (cachedHideReply || currentHideReply === Composer.Empty) {
                val new = if (replyId != null) ClickCommentAction(onReplyClick, replyId, commentId) else null
                composer.updateRememberedValue(new)
                new
            } else {
                currentHideReply as Function0<Unit>?
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908241458, "CC(remember):CommentSheet.kt#9igjgp")
            // Keyed on replyId alone, since this action doesn't capture commentId.
            val cachedText1 = composer.changed(replyId)
            val currentText1 = composer.rememberedValue()
            val toggleLikeAction2 = if (cachedText1 || currentText1 === Composer.Empty) {
                val new = if (replyId != null) ClickTextAction(onTextClick, replyId) else null
                composer.updateRememberedValue(new)
                new
            } else {
                currentText1 as Function0<Unit>?
            }
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1908236525, "CC(remember):CommentSheet.kt#9igjgp")
            val cachedText2 = composer.changed(replyId)
            val currentText2 = composer.rememberedValue()
            val toggleReplyAction2 = if (cachedText2 || currentText2 === Composer.Empty) {
                // Captures the reply object but is keyed only on replyId, so a reply with the same
                // id keeps the earlier object.
                val reply = comment.reply
                val new = if (reply != null) OpenTextAction(onItemClick, reply) else null
                composer.updateRememberedValue(new)
                new
            } else {
                currentText2 as Function0<Unit>?
            }
            sourceInformationMarkerEnd(composer)

            CommentSheet(
                item = comment,
                onHideLike = hideAction,
                onHideReply = hideAction2,
                onToggleReply = selectAction,
                onToggleLike = toggleLikeAction,
                onHideText = toggleReplyAction,
                onToggleTextReply = hideLikeAction,
                onToggleTextLike = hideReplyAction,
                onHideTextReply = toggleLikeAction2,
                onToggleTextReplyLike = toggleReplyAction2,
                composer = composer,
                changed = 14 and (skipImpl shr 3),
                default = 0
            )

            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the previous output of this item without running the body.
            composer.skipToGroupEnd()
        }
    }
}
