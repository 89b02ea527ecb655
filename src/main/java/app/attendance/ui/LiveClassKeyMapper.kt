package app.attendance.ui

import com.selvario.attendance.LiveClass

/** Maps a list index to the key of the live class at that index. */
class LiveClassKeyMapper(
    private val transform: (LiveClass) -> Any?,
    private val items: List<LiveClass>,
) : (Int) -> Any? {
    /**
     * The index must be within items; out-of-range indexes throw rather than returning null.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
