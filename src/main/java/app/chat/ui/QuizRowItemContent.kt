/*
 * Renders the quiz row at a lazy list index through BoardRow, reading it from the given rows.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.chat.ChatQuizRow

class QuizRowItemContent(private val rows: List<ChatQuizRow>) {

    @Composable
    fun renderQuizRow(scope: LazyItemScope, index: Int) {
        val row = rows[index]
        BoardRow(row = row)
    }

}
