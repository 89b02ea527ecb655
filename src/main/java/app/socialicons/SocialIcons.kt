/*
 * Gives the instructor-profile brand icons as extension properties on Icons.Filled, so callers use
 * them like built-in Material icons. Facebook and Link forward to the Material icons imported
 * under aliases. The other five return placeholder vectors that are built once, when the file's
 * top-level values are first initialised.
 */
package app.socialicons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Facebook as MaterialFacebook
import androidx.compose.material.icons.filled.Link as MaterialLink
import androidx.compose.ui.graphics.vector.ImageVector
import icons.placeholderIcon

// Instructor social links. Facebook and the plain web link are Material icons; the other brand
// marks are one-shape placeholders (placeholderIcon).
private val behance = placeholderIcon("Behance")
private val dribbble = placeholderIcon("Dribbble")
private val instagram = placeholderIcon("Instagram")
private val linkedIn = placeholderIcon("LinkedIn")
private val pinterest = placeholderIcon("Pinterest")
private val twitter = placeholderIcon("Twitter")

val Icons.Filled.Behance: ImageVector get() = behance
val Icons.Filled.Dribbble: ImageVector get() = dribbble
/**
 * The import alias keeps the Material icon reachable under its own name next to this extension,
 * which has the same name.
 */
val Icons.Filled.Facebook: ImageVector get() = Icons.Filled.MaterialFacebook
val Icons.Filled.Instagram: ImageVector get() = instagram
val Icons.Filled.LinkedIn: ImageVector get() = linkedIn
val Icons.Filled.Pinterest: ImageVector get() = pinterest
val Icons.Filled.Twitter: ImageVector get() = twitter
val Icons.Filled.Link: ImageVector get() = Icons.Filled.MaterialLink
