/*
 * On compact screens, serializes the home content to JSON, extracts up to 80 distinct image URLs
 * with a regex, and after a pause has the shared Coil loader fetch each one at window width. The
 * layout modifier either places its child normally or gives it zero size.
 */
package com.selvario.components.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalWindowInfo
import coil3.SingletonImageLoader
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.size.Dimension
import coil3.size.Size
import com.selvario.models.HomeContent
import kotlinx.coroutines.delay
import kotlinx.serialization.builtins.ListSerializer
import screen.ScreenSize
import screen.ScreenUtil
import serialization.json

private val isCompactScreen = ScreenUtil.currentScreenSize() == ScreenSize.COMPACT

private val imageUrlRegex =
	Regex(
		pattern = """https?://[^"\\\s]+?\.(?:png|jpe?g|webp|gif)(?:\?[^"\\\s]*)?""",
		options = setOf(RegexOption.IGNORE_CASE)
	)

internal val isCompactScreenEnabled = isCompactScreen

@Composable
fun WebImageWarmup(content: List<HomeContent>) {
	if (!isCompactScreen || content.isEmpty()) {
		return
	}

	val context = LocalPlatformContext.current
	// Clamped, so a 3000 px window requests 1600 px wide images and a 320 px window requests 480.
	val warmupWidth = LocalWindowInfo.current.containerSize.width.coerceIn(480, 1600)

	// Preloads the image URLs found in the serialized content into the image cache.
	LaunchedEffect(content) {
		val imageUrls =
			runCatching {
				imageUrlRegex
					.findAll(
						json.encodeToString(ListSerializer(HomeContent.serializer()), content)
					)
					.map { it.value }
					.distinct()
					.take(80)
					.toList()
			}.getOrDefault(emptyList())

		if (imageUrls.isEmpty()) {
			return@LaunchedEffect
		}

		val imageLoader = SingletonImageLoader.get(context)
		// This wait and the 60 ms gap between requests spread the loads over time.
		delay(1_200)

		imageUrls.forEach { url ->
			runCatching {
				imageLoader.execute(
					ImageRequest
						.Builder(context)
						.data(url)
						.size(Size(Dimension(warmupWidth), Dimension.Undefined))
						.build()
				)
			}
			delay(60)
		}
	}
}

fun warmupLayoutModifier(enabled: Boolean): Modifier =
	Modifier.layout { measurable, constraints ->
		val placeable = measurable.measure(constraints)
		if (enabled) {
			layout(placeable.width, placeable.height) {
				placeable.placeRelative(0, 0)
			}
		} else {
			// The child is still measured but takes no space and is never placed.
			layout(0, 0) {}
		}
	}
