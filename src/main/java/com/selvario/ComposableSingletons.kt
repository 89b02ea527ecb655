/*
 * Exposes one stored composable lambda that draws a Column of the auth thumbnail, a spacer, an
 * image button and a closing spacer, in that order.
 */
package com.selvario

import X.Composable
import ap.Alignment
import ap.Modifier
import app.auth.AuthImages
import app.theme.Dimens
import bl.dp
import n.Arrangement
import n.Column
import n.PaddingValues
import n.SizeKt
import n.Spacer
import n.bc
import n.padding

object ComposableSingletons {
    /**
     * Because this lambda lives in an object, it is created once and every read returns the same
     * instance.
     */
    val content: @Composable (PaddingValues) -> Unit =
        { drawAppContent(it) }
}

@Composable
private fun drawAppContent(padding: PaddingValues) {
    Column(
        modifier = bc.b(SizeKt.c(Modifier)).padding(horizontal = Dimens.dimen1Default),
        verticalArrangement = Arrangement.e,
        horizontalAlignment = Alignment.n
    ) {
        AuthImages.drawThumbnailImage()
        Spacer(modifier = SizeKt.b(Modifier, 32.dp))
        app.buttons.DrawImageBtn_1()
        Spacer(modifier = bc.d(Modifier).padding(bottom = Dimens.dimen2Alt))
    }
}
