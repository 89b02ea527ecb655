/*
 * Exposes one empty composable lambda that emits no UI when invoked.
 */
package app.dashboard.component

import androidx.compose.runtime.Composable

/**
 * Empty notice lambda.
 */
internal object NoticeComposables {
    private val noticeDetail: @Composable () -> Unit = {}

    val NoticeDetail: @Composable () -> Unit get() = noticeDetail
}
