package drawables

import app.resources.Res
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

private val icCourses: DrawableResource by lazy {
    DrawableResource(
        "drawable:ic_courses",
        setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/ic_courses.xml", -1L, -1L)),
    )
}

/** The course-count icon of the category cards (a plain square placeholder; the art is not in the repo). */
val Res.drawable.ic_courses: DrawableResource get() = icCourses
