/*
 * Defines five drawable resources, each built by a private create function and cached in a lazy
 * property the first time that property is read. Public getters return the cached objects for the
 * eSewa and Khalti icons. Each resource points at one file, PNG or XML, under the generated
 * composeResources drawable folder, with no qualifiers.
 */
package app.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem
import kotlin.collections.emptySet
import kotlin.collections.setOf

/**
 * The lazy delegate runs createComposeMultiplatform on the first successful read and returns that
 * same object on every later read.
 */
private val composeMultiplatformDrawable: DrawableResource by lazy { createComposeMultiplatform() }


private val esewaIconDrawable: DrawableResource by lazy { createEsewaIcon() }
/**
 * DrawableKey is a singleton object, so ResourceKeys.DrawableKey is the only argument a caller can
 * pass, and every call returns the one cached esewaIconDrawable.
 */
fun getEsewaIcon(key: ResourceKeys.DrawableKey): DrawableResource = esewaIconDrawable


private val iconHomeNewDrawable: DrawableResource by lazy { createIconHomeNew() }


private val iconHomeSolidDrawable: DrawableResource by lazy { createIconHomeSolid() }


private val khaltiIconDrawable: DrawableResource by lazy { createKhaltiIcon() }
/**
 * Every call hands back the same khaltiIconDrawable instance, built by createKhaltiIcon the first
 * time it was needed.
 */
fun getKhaltiIcon(key: ResourceKeys.DrawableKey): DrawableResource = khaltiIconDrawable

/**
 * The id says compose_multiplatform while the file is compose-multiplatform.xml, so the id and the
 * file name are set separately. A rename has to change whichever of the two is meant.
 */
private fun createComposeMultiplatform(): DrawableResource =
    DrawableResource("drawable:compose_multiplatform", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/compose-multiplatform.xml", -1L, -1L)))

private fun createEsewaIcon(): DrawableResource =
    DrawableResource("drawable:esewa_icon", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/esewa_icon.png", -1L, -1L)))

private fun createIconHomeNew(): DrawableResource =
    DrawableResource("drawable:icon_home_new", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/icon_home_new.xml", -1L, -1L)))

private fun createIconHomeSolid(): DrawableResource =
    DrawableResource("drawable:icon_home_solid", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/icon_home_solid.xml", -1L, -1L)))

/**
 * The single ResourceItem has an empty qualifier set, so this one PNG is used in every environment
 * with no variant to choose.
 */
private fun createKhaltiIcon(): DrawableResource =
    DrawableResource("drawable:khalti_icon", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/khalti_icon.png", -1L, -1L)))
