package app.chat.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.media.VoicePlayer
import app.office.ui.ChatScreenConfig
import com.selvario.chat.ChatCardItem
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.chat.ChatThreadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Renders a single message row: date chip, unread divider, and the message bubble, followed by
 * the optional footer content.
 */
class MessageItemContent(
    private val items: List<ChatEntry>,
    private val allItems: List<ChatEntry>,
    private val typingState: State<ChatThreadState>,
    private val pendingChatState: MutableState<ChatEntry?>,
    private val heldStartTime: Long,
    private val unreadCount: Int,
    private val summary: ChatSummary?,
    private val zoomHelper: ChatScreenConfig?,
    private val currentUser: String,
    private val isGroup: Boolean,
    private val speedMap: SnapshotStateMap<String, Long>,
    private val onReply: (String) -> Unit,
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val onForward: (ChatCardItem, CardAction) -> Unit,
    private val scrollState: LazyListState,
    private val selectedState: String,
    private val recordingState: State<Map<String, String>>,
    private val recordingStateAlt: State<List<ChatEntry>?>,
    private val voicePlayer: VoicePlayer,
    private val onEdit: (String) -> Unit,
    private val editingState: MutableState<String?>,
    private val draftState: MutableState<Float>,
    private val composeState: SnackbarHostState,
    private val flagState: State<Map<String, Float>>,
    private val selectedStateRef: State<Map<String, Float>>,
    private val flagStateAlt: MutableState<Boolean>,
    private val timeState: MutableLongState,
    private val menuState: MutableState<ChatEntry?>,
    private val menuStateAlt: MutableState<ChatEntry?>,
    private val linkAction: (String) -> Unit,
    private val viewOnceUrl: MutableState<String>,
) {
    @Composable
    fun invoke(scopeX: LazyItemScope, index: Int) {
        val item = items[index]
                val message = item.message
                val previous = allItems.getOrNull(index - 1)?.message
                val next = allItems.getOrNull(index + 1)?.message
                val day = dayOf(message.sentAt)
                val previousDay = previous?.let { dayOf(it.sentAt) }
                val nextDay = next?.let { dayOf(it.sentAt) }
                // The list runs newest first, so index + 1 is the older neighbour. The day chip
                // goes on the oldest message of each day. The last item gets one only when no
                // older page can still load, since otherwise its day may continue on that page.
                val showDate = (next == null && !typingState.value.canLoadOlder) || (next != null && nextDay != day)
                // "first" compares with the older neighbour and "last" with the newer one.
                val groupProps = BubbleRun(
                    first = next == null || next.senderId != message.senderId || showDate,
                    last = previous == null || previous.senderId != message.senderId || previousDay != day,
                )
                val held = pendingChatState.value?.key == item.key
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
                    if (showDate) DayChip(DateFormatter.formatDayLabel(day))
                    // A heldStartTime of 0 means there is no divider. The > 0 check stops it from
                    // matching messages whose id is 0.
                    if (heldStartTime > 0L && message.id == heldStartTime) UnreadDivider(unreadCount)
                        val mine = message.senderId == currentUser
                        val showSenderName = isGroup && groupProps.first
                        // Only voice and audio messages get playback state. The position falls
                        // back to 0 when speedMap has no entry for the key.
                        val voice = if (message.type == "voice" || message.type == "audio") {
                            VoiceUi(
                                playing = editingState.value == item.key,
                                positionMs = speedMap[item.key] ?: 0L,
                                speed = draftState.value
                            )
                        } else null
                        val forward = remember(message, scope, store, chatId, item) {
                            PollVoteToggle(message, item, scope, store, chatId, composeState)
                        }
                        val info = remember(scope, store, chatId, item, message) {
                            EventChoiceToggle(item, message, scope, store, chatId, composeState)
                        }
                        val quote = remember(scope, store, chatId, item) {
                            OptionAnswerHandler(scope, store, chatId, item, composeState)
                        }
                        val senderTap = remember { MarkFlagAction(flagStateAlt) }
                        val viewOnce = remember(item, scope, store, chatId) {
                            SendAndNotifyAction(item, scope, store, chatId, onReply, viewOnceUrl, composeState)
                        }
                        val actions = ChatBubbleCallbacks(
                            viewOnceState = isGroup,
                            viewOnceAction = viewOnce,
                            videoAction = onReply,
                            fileState = selectedStateRef.value[item.key],
                            pollAction = forward,
                            eventAction = info,
                            pollContext = PollContext(mine) { scope.launch { store.cancelEvent(chatId, item)?.let { say(scope, composeState, it) } } },
                            cardAction = onForward,
                            quizAction = quote,
                            quizState = senderTap,
                            uploadProgress = flagState.value[item.key],
                            linkAction = linkAction,
                        )
                        // A highlighted id of 0 means nothing is highlighted.
                        val highlighted = timeState.longValue != 0L && timeState.longValue == message.id
                        // Keyed on allItems, so the resolver is rebuilt whenever the message list
                        // changes.
                        val toggleReaction = remember(summary, selectedState, allItems) {
                            SenderNameResolver(summary, selectedState, allItems)
                        }
                        val voicePlay = remember(item) { ResetSelectionRunnable(item, menuState, menuStateAlt) }
                        val videoPlay = remember(item, recordingState) {
                            OpenLinkRunnable(item, pendingChatState, recordingState, scope, composeState)
                        }
                        val download = remember(zoomHelper, item, store, chatId) {
                            SendFallbackRunnable(zoomHelper, item, store, chatId)
                        }
                        val jumpToMessage = remember(recordingStateAlt, scope, scrollState) {
                            JumpToFunctionRef(recordingStateAlt, scope, scrollState, timeState, composeState)
                        }
                        val react = remember(message, currentUser, scope, store, chatId, item) {
                            ReactionSelectHandler(message, scope, currentUser, store, chatId, item, composeState)
                        }
                        val toggleVoicePlayback = remember(voicePlayer, scope, store, item) {
                            RetryLoadAction(item, voicePlayer, speedMap, editingState, scope, store)
                        }
                        val cycleVoiceSpeed = remember(voicePlayer) { PlaybackSpeedAction(voicePlayer, draftState) }
                        ChatBubble(
                            item, mine, groupProps, false, toggleReaction, highlighted, voicePlay, videoPlay,
                            download, jumpToMessage, react, currentUser, showSenderName, voice,
                            toggleVoicePlayback, cycleVoiceSpeed, onEdit, actions, false
                        )
                    // The footer is shown only when zoomHelper is present.
                    zoomHelper?.underBubble?.invoke(item, message.senderId == currentUser)
                }
    }
}

/** The local day of a message's time, for the day chips. */
internal fun dayOf(millis: Long) =
    Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault()).date
