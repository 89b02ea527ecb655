package app.resources

import kv.e_2
import kv.w_2
import kotlin.collections.emptySet
import kotlin.collections.setOf

/**
 * Each resource object is created on first read and then reused. Kotlin's default lazy is
 * synchronized, so concurrent first reads still build only one instance.
 */
private val composeMultiplatformDrawable: e_2 by lazy { createComposeMultiplatform() }


private val esewaIconDrawable: e_2 by lazy { createEsewaIcon() }
/**
 * The key argument is never read; every call returns the same instance.
 */
fun getEsewaIcon(key: ResourceKeys.DrawableKey): e_2 = esewaIconDrawable


private val iconHomeNewDrawable: e_2 by lazy { createIconHomeNew() }


private val iconHomeSolidDrawable: e_2 by lazy { createIconHomeSolid() }


private val khaltiIconDrawable: e_2 by lazy { createKhaltiIcon() }
/**
 * Like the other getters, this ignores key and returns one shared instance.
 */
fun getKhaltiIcon(key: ResourceKeys.DrawableKey): e_2 = khaltiIconDrawable

private fun createComposeMultiplatform(): e_2 =
    e_2("drawable:compose_multiplatform", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/compose-multiplatform.xml", -1L, -1L)))

private fun createEsewaIcon(): e_2 =
    e_2("drawable:esewa_icon", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/esewa_icon.png", -1L, -1L)))

private fun createIconHomeNew(): e_2 =
    e_2("drawable:icon_home_new", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/icon_home_new.xml", -1L, -1L)))

private fun createIconHomeSolid(): e_2 =
    e_2("drawable:icon_home_solid", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/icon_home_solid.xml", -1L, -1L)))

private fun createKhaltiIcon(): e_2 =
    e_2("drawable:khalti_icon", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/khalti_icon.png", -1L, -1L)))
