package app.chat.ui

import X.aA
import X.az
import X.bL
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.cw
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.calls.ui.CallsEntryCardBody
import app.media.VoicePlayer
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.chat.MediaSegment
import kotlinx.coroutines.CoroutineScope

/**
 * Renders a single message row: date chip, unread divider, and either a call card,
 * a system line or the message bubble, followed by the optional footer content.
 */
class MessageItemContent(
    private val items: List<MediaSegment>,
    private val allItems: List<MediaSegment>,
    private val typingState: bL,
    private val pendingChatState: aA,
    private val heldStartTime: Long,
    private val unreadCount: Int,
    private val summary: ChatSummary,
    private val zoomHelper: ZoomHelper?,
    private val currentUser: String,
    private val isGroup: Boolean,
    private val speedMap: am.z<String, Long>,
    private val onReply: (MediaSegment) -> Unit,
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val onForward: Function2<*, *, *>,
    private val scrollState: p.G,
    private val selectedState: String?,
    private val recordingState: bL,
    private val recordingStateAlt: bL,
    private val voicePlayer: VoicePlayer,
    private val onEdit: (ChatMessage) -> Unit,
    private val editingState: aA,
    private val draftState: aA,
    private val composeState: cw,
    private val pinnedState: aA,
    private val flagState: bL,
    private val selectedStateRef: bL,
    private val actionState: aA,
    private val flagStateAlt: aA,
    private val timeState: az,
    private val menuState: aA,
    private val menuStateAlt: aA
) {
    @Composable
    fun invoke(scopeX: LazyItemScope, index: Int) {
        val item = items[index]
                val message = item.message
                val previous = allItems.getOrNull(index - 1)?.message
                val next = allItems.getOrNull(index + 1)?.message
                val day = ChatTime.dayOf(message.timestamp)
                val previousDay = previous?.let { ChatTime.dayOf(it.timestamp) }
                val nextDay = next?.let { ChatTime.dayOf(it.timestamp) }
                // The list runs newest first, so index + 1 is the older neighbour. The day chip
                // goes on the oldest message of each day. The last item gets one only when no
                // older page can still load, since otherwise its day may continue on that page.
                val showDate = (next == null && !threadReadState(typingState).canLoadOlder) || (next != null && nextDay != day)
                // "first" compares with the older neighbour and "last" with the newer one. A gap
                // of more than 3 starts a new run. For example, same sender and same day with a
                // gap of 2 stays grouped, but a gap of 4 breaks the group.
                val groupProps = GroupPosition(
                    first = next == null || next.isSystem || next.senderId != message.senderId ||
                        showDate || ChatTime.gapBetween(message.timestamp, next.timestamp) > 3L,
                    last = previous == null || previous.isSystem || previous.senderId != message.senderId ||
                        previousDay != day || ChatTime.gapBetween(previous.timestamp, message.timestamp) > 3L
                )
                val held = heldItem(pendingChatState)?.key == item.key
                val heldBackground by animateColorAsState(
                    if (held) MaterialTheme.colorScheme.primary.copy(alpha = .16f) else Color.Transparent,
                    tween(160),
                    label = "held"
                )
                Column(
                    modifier = with(scopeX) {
                        Modifier.animateItem(
                            fadeInSpec = spring(stiffness = 400f),
                            placementSpec = spring(dampingRatio = 1f, stiffness = 400f),
                            fadeOutSpec = spring(stiffness = 1500f)
                        )
                    }.background(heldBackground),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top
                ) {
                    // If dayOf returns null, the chip is skipped even when showDate is true.
                    if (showDate) day?.let { dayChip(ChatTime.dayLabel(it)) }
                    // A heldStartTime of 0 means there is no divider. The > 0 check stops it from
                    // matching messages whose seq is 0.
                    if (heldStartTime > 0L && message.seq == heldStartTime) unreadDivider(unreadCount)
                    val card = message.card
                    // A call card without callInfo falls through to the plain system text line.
                    if (message.isSystem && card?.type == "call" && card.callInfo != null) {
                        CallsEntryCardBody(card.callInfo!!, message.text, summary, zoomHelper != null)
                    } else if (message.isSystem) {
                        ignoreText(message.text)
                    } else {
                        val mine = message.senderId == currentUser
                        // Messages whose seq is not positive never show read or delivered. Without
                        // this check, a seq of 0 would count as read whenever readUpTo is 0 or
                        // more.
                        val read = message.seq > 0L && threadReadState(typingState).readUpTo >= message.seq
                        val delivered = message.seq > 0L && threadReadState(typingState).deliveredUpTo >= message.seq
                        val showSenderName = isGroup && groupProps.first
                        // Only voice and audio messages get playback state. The position falls
                        // back to 0 when speedMap has no entry for the key.
                        val voice = if (message.kind == "voice" || message.kind == "audio") {
                            VoicePlayback(
                                playing = playingKey(editingState) == item.key,
                                position = speedMap[item.key] ?: 0L,
                                speed = voiceSpeed(draftState)
                            )
                        } else null
                        // Each remember block rebuilds its action only when its listed keys
                        // change. Captured values outside the keys, such as composeState, stay as
                        // they were at first creation.
                        val retry = remember(scope, store, chatId, item) {
                            RetryAction(item, scope, store, chatId, composeState)
                        }
                        val reply = remember(scope, store, chatId, onReply, item) {
                            ReplyAction(item, scope, store, chatId, onReply, pinnedState, composeState)
                        }
                        val forward = remember(message, scope, store, chatId, item) {
                            ForwardAction(message, item, scope, store, chatId, composeState)
                        }
                        val info = remember(scope, store, chatId, item, message) {
                            InfoAction(item, message, scope, store, chatId, composeState)
                        }
                        val doubleTap = remember(item) { DoubleTapAction(item, actionState) }
                        val highlight = remember(store, chatId, message, scope, scrollState) {
                            HighlightAction(store, chatId, message, scope, scrollState)
                        }
                        val quote = remember(scope, store, chatId, item) {
                            QuoteAction(scope, store, chatId, item, composeState)
                        }
                        // With no keys, this action is built once per item slot and keeps the
                        // first flagStateAlt.
                        val senderTap = remember { SenderTapAction(flagStateAlt) }
                        val actions = MessageActions(
                            onReply, retry, reply,
                            uploadProgress(flagState)[item.key], downloadProgress(selectedStateRef)[item.key],
                            isGroup, forward, info, doubleTap, onForward, highlight, quote, senderTap
                        )
                        // A highlighted seq of 0 means nothing is highlighted. It must not match
                        // messages with seq 0.
                        val highlighted = highlightedSeq(timeState) != 0L && highlightedSeq(timeState) == message.seq
                        // Keyed on allItems, so the action is rebuilt whenever the message list
                        // changes.
                        val toggleReaction = remember(summary, selectedState, allItems) {
                            ToggleReactionAction(summary, selectedState, allItems)
                        }
                        val voicePlay = remember(item) { VoicePlayAction(item, menuState, menuStateAlt) }
                        val videoPlay = remember(item, recordingState) {
                            VideoPlayAction(item, pendingChatState, recordingState, scope, composeState)
                        }
                        val download = remember(zoomHelper, item, store, chatId) {
                            DownloadAction(zoomHelper, item, store, chatId)
                        }
                        val jumpToMessage = remember(recordingStateAlt, scope, scrollState) {
                            JumpToMessageAction(recordingStateAlt, scope, scrollState, timeState, composeState)
                        }
                        val react = remember(message, currentUser, scope, store, chatId, item) {
                            ReactionAction(message, scope, currentUser, store, chatId, item, composeState)
                        }
                        val toggleVoicePlayback = remember(voicePlayer, scope, store, item) {
                            ToggleVoicePlaybackAction(item, voicePlayer, speedMap, editingState, scope, store)
                        }
                        val cycleVoiceSpeed = remember(voicePlayer) { CycleVoiceSpeedAction(voicePlayer, draftState) }
                        ChatBubble(
                            item, mine, groupProps, read, toggleReaction, highlighted, voicePlay, videoPlay,
                            download, jumpToMessage, react, currentUser, showSenderName, voice,
                            toggleVoicePlayback, cycleVoiceSpeed, onEdit, actions, delivered
                        )
                    }
                    // The footer is shown only for non-system messages and only when zoomHelper is
                    // present. Its last flag is also set when the newer neighbour has a different
                    // sender name.
                    if (!message.isSystem && zoomHelper != null) {
                        zoomHelper.messageFooter(
                            item,
                            message.senderId == currentUser,
                            groupProps.last || previous?.senderName != message.senderName
                        )
                    }
                }
    }
}
