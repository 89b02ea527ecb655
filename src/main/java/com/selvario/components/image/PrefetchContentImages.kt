package com.selvario.components.image

import androidx.compose.runtime.Composable
import com.selvario.models.HomeContent

/** Loads the dashboard's images ahead into the image cache: [WebImageWarmup] under the dashboard's name. */
@Composable
fun PrefetchContentImages(contents: List<HomeContent>?) = WebImageWarmup(contents.orEmpty())
