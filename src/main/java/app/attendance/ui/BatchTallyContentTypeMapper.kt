package app.attendance.ui

import com.selvario.attendance.BatchTally

/** Maps a list index to the content type of the tally at that index. */
class BatchTallyContentTypeMapper(
    private val transform: (BatchTally) -> Any?,
    private val items: List<BatchTally>,
) : (Int) -> Any? {
    /**
     * The index must be within items; out-of-range indexes throw rather than returning null.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
