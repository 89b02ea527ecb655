/*
 * Lays out the staff claims screen as one lazy list. ClaimsContent fills the screen with a padded
 * LazyColumn and hands everything to addClaimSections, taking the draft list from status.drafts().
 * addClaimSections appends sections in a fixed order: a progress indicator, a waiting section, the
 * new-claim button, unsent drafts, then the user's claims with an optional show-earlier button.
 * Which sections appear depends on the status checks and on whether claims is null, empty or
 * filled. Every tap is forwarded to a caller callback, and no state is kept here.
 */
package app.accounts.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.selvario.accounts.AccClaimRow
import com.selvario.accounts.AccDraft
import com.selvario.accounts.AccStatus
import com.selvario.accounts.ClaimsState
import staff.ui.staffButton
import staff.ui.staffEmpty
import staff.ui.staffQuietButton

/**
 * Applies the caller's paddingValues to the list itself, adds 16 dp of content padding inside it,
 * and puts 12 dp between rows.
 */
@Composable
private fun ClaimsContent(
  status: AccStatus,
  state: ClaimsState<List<AccClaimRow>>,
  claims: List<AccClaimRow>?,
  selectedKeys: Set<String>,
  hasMore: Boolean,
  paddingValues: PaddingValues,
  onRetry: () -> Unit,
  onDraftEdit: (String) -> Unit,
  onDraftDelete: (String) -> Unit,
  onClaimClick: (String) -> Unit,
  onNewClaim: () -> Unit,
  onShowEarlier: () -> Unit,
) {
  LazyColumn(
    modifier = Modifier.fillMaxSize().padding(paddingValues),
    contentPadding = PaddingValues(all = 16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    addClaimSections(
      state = state,
      claims = claims,
      status = status,
      drafts = status.drafts(),
      hasMore = hasMore,
      onRetry = onRetry,
      onNewClaim = onNewClaim,
      onDraftEdit = onDraftEdit,
      onDraftDelete = onDraftDelete,
      selectedKeys = selectedKeys,
      onClaimClick = onClaimClick,
      onShowEarlier = onShowEarlier,
    )
  }
}

/**
 * Adds items to the receiver LazyListScope, so it must be called inside a lazy list's content
 * block. The fixed keys such as stale, waiting, new and more must stay distinct from every claim
 * key, because a lazy list rejects duplicate keys.
 */
internal fun LazyListScope.addClaimSections(
  state: ClaimsState<List<AccClaimRow>>,
  claims: List<AccClaimRow>?,
  status: AccStatus,
  drafts: List<AccDraft>,
  hasMore: Boolean,
  onRetry: () -> Unit,
  onNewClaim: () -> Unit,
  onDraftEdit: (String) -> Unit,
  onDraftDelete: (String) -> Unit,
  selectedKeys: Set<String>,
  onClaimClick: (String) -> Unit,
  onShowEarlier: () -> Unit,
) {
  // Shown while loading, or when a refresh failed but earlier claims are still listed.
  if (state.isLoading() || (state.isRefreshing() && claims != null && state.hasError())) {
    item(key = "stale", content = { loadingIndicator() })
  }
  // The waiting section reuses onRetry as its click action.
  if (status.isWaiting()) {
    item(
      key = "waiting",
      content = {
        WaitingSection(onClick = onRetry, status = status)
      },
    )
  }
  // The new-claim button and both later sections need status.isActive(). With an inactive status
  // the list shows at most the indicator and the waiting section.
  if (status.isActive()) {
    item(
      key = "new",
      content = {
        staffButton(
          label = "New claim",
          onClick = onNewClaim,
          modifier = Modifier.fillMaxWidth(),
          icon = Icons.Default.Add,
        )
      },
    )
  }
  if (status.isActive() && drafts.isNotEmpty()) {
    item(key = "drafts-head", content = { notSentLabel() })
    // Draft keys get a d: prefix so a draft id cannot clash with a claim key or a fixed key. For
    // example, draft id 7 becomes d:7. A draft with no remark shows its charge type as the
    // description.
    items(
      count = drafts.size,
      key = { "d:" + drafts[it].id },
      contentType = { null },
      itemContent = {
        val draft = drafts[it]
        StaffClaimRow(
          date = draft.date,
          chargeType = draft.chargeType,
          description = draft.remark ?: draft.chargeType,
          amount = draft.amount,
          status = StaffStatus.NOT_SUBMITTED,
          selected = status.isActive() && selectedKeys.contains(draft.id),
          modifier =
            if (status.isActive()) {
              // A tap edits the draft and a long press deletes it, and both pass the draft id. A
              // draft row shows as selected when its id is in selectedKeys.
              Modifier.fillMaxWidth()
                .padding(all = 0.dp)
                .clip(RoundedCornerShape(0))
                .combinedClickable(
                  onClick = {
                    onDraftEdit(draft.id)
                  },
                  onLongClick = {
                    onDraftDelete(draft.id)
                  },
                )
            } else {
              Modifier.fillMaxWidth().padding(all = 0.dp).clip(RoundedCornerShape(0))
            },
        )
      },
    )
  }
  if (status.isActive()) {
    item(key = "mine-head", content = { myClaimsLabel() })
    // A null list with an error shows the failure message, falling back to a pull-down hint when
    // errorMessage() is null. A null list with no error shows three unkeyed placeholder rows. An
    // empty list shows the no-claims message, and anything else shows the rows.
    if (claims == null && state.hasError()) {
      item(
        key = "failed",
        content = {
          staffEmpty(
            icon = Icons.Default.Warning,
            title = "Your claims could not be read",
            message = state.errorMessage() ?: "Pull down to try again.",
          )
        },
      )
    } else if (claims == null) {
      // Placeholder rows until the first load completes.
      items(count = 3, itemContent = { claimPlaceholder() })
    } else if (claims.isEmpty()) {
      item(
        key = "none",
        content = {
          staffEmpty(
            icon = Icons.Default.Add,
            title = "No claims for this period",
            message = "Pick another month to see earlier claims.",
          )
        },
      )
    } else {
      // Claim rows are never marked selected. A plain tap passes claim.key, and a null description
      // falls back to chargeType.
      items(
        count = claims.size,
        key = { claims[it].key },
        contentType = { null },
        itemContent = {
          val claim = claims[it]
          StaffClaimRow(
            date = claim.date,
            chargeType = claim.chargeType,
            description = claim.description ?: claim.chargeType,
            amount = claim.amount,
            status = claim.status,
            selected = false,
            modifier =
              if (status.isActive()) {
                Modifier.fillMaxWidth()
                  .padding(all = 0.dp)
                  .clip(RoundedCornerShape(0))
                  .clickable(
                    onClick = {
                      onClaimClick(claim.key)
                    },
                  )
              } else {
                Modifier.fillMaxWidth().padding(all = 0.dp).clip(RoundedCornerShape(0))
              },
          )
        },
      )
      // The show-earlier button can only follow a non-empty list. An empty period shows the
      // pick-another-month hint instead, even when hasMore is true.
      if (hasMore) {
        item(
          key = "more",
          content = {
            staffQuietButton(
              label = "Show earlier claims",
              onClick = onShowEarlier,
              modifier = Modifier.fillMaxWidth(),
            )
          },
        )
      }
    }
  }
}
