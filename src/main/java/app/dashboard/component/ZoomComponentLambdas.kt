/*
 * Holds two prebuilt composable lambdas: one draws a theme-tinted icon inside a box, the other a
 * badge row pairing an 8 dp shape with a 12 sp "LIVE" label. Because they are vals on a singleton
 * object, each lambda is created once and every caller receives the same instance.
 */
package app.dashboard.component

import P.aT_2
import aA.Color
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.icon.drawIcon
import ar.Alignment
import ar.Modifier
import bf.FontWeight
import bl.dp
import bl.sp
import com.selvario.components.text.STextView
import h.c
import o.Arrangement
import o.Box
import o.Row
import o.aI
import o.ao_2
import x.h_2

internal object ZoomComponentLambdas {
    // Icon tinted with a theme colour, placed inside a box
    private val boxContentLambda: @Composable() () -> Unit = {
        Box(
            modifier = aI.c(Modifier),
            contentAlignment = Alignment.e()
        ) {

            drawIcon(
                icon = aT_2.a(M.a.a.a()),
                modifier = aI.c(Modifier, 24.dp),
                tint = MaterialTheme.a().a()
            )
        }
    }

    // Badge: a small coloured shape followed by the "LIVE" label
    val liveBadgeLambda: @Composable() () -> Unit = {
        Row(
            modifier = ao_2.a(Modifier, 10.dp, 5.dp),
            horizontalArrangement = Arrangement.a(6.dp),
            verticalAlignment = Alignment.k()
        ) {
            // The shape and the label both take Color.f(), so the dot and text always share one
            // colour.
            Box(
                modifier = c.a(
                    aI.c(Modifier, 8.dp),
                    Color.f(), h_2.a()
                )
            )
            // The label is a string literal, so changing the badge wording means editing this
            // call.
            STextView.renderText(
                text = "LIVE",
                textStyle = MaterialTheme.b().n().a(fontSize = 12.sp,
                    fontWeight = FontWeight.i()), color = Color.f()
            )
        }
    }
}
