/*
 * Loads the same drawable key through loadImage and loadAltImage into two top-level ImageSource
 * values.
 */
package app.theme

import app.images.ImageSource
import app.resources.ResourceKeys
import app.resources.loadAltImage
import app.resources.loadImage

val defaultTint: ImageSource = loadImage(ResourceKeys.Drawables.image)

val altTint: ImageSource = loadAltImage(ResourceKeys.Drawables.image)
