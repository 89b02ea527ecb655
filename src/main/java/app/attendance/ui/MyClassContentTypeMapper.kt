package app.attendance.ui

import com.selvario.attendance.MyClass

/** Maps a list index to the content type of the class at that index. */
class MyClassContentTypeMapper(
    private val transform: (MyClass) -> Any?,
    private val items: List<MyClass>,
) : (Int) -> Any? {
    /**
     * The index must be within items; out-of-range indexes throw rather than returning null.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
