/*
 * Supplies three parameterless icon lambdas for search, an overflow menu and finding a student.
 * Each pairs a filled Material icon with a content description that screen readers can announce.
 */
package app.office.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icon lambdas used by the office screens. */
internal object OfficeScreenComposables {
    val searchIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, "Search")
    }

    val moreIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, "More options")
    }

    val findStudentIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.PersonSearch, "Find a student")
    }
}
