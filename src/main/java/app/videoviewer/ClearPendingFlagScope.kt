/*
 * When the sheet state is neither loading nor holding an error, sets the flag to false if
 * isExpanded reports it set.
 */
package app.videoviewer

import X.aA
import X.bL

class ClearPendingFlagScope(
    private val sheetState: bL<BookmarkSheetState>,
    private val flag: aA<Boolean>
) {
    fun launch() {
        if (!rememberState(sheetState).isLoading && rememberState(sheetState).error == null) {
            if (isExpanded(flag)) setExpanded(flag, false)
        }
    }
}
