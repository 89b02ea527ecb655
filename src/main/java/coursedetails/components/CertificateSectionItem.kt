/*
 * Renders one certificate entry as a vertical stack. The title is always shown, and the
 * description and image appear only when the wrapper carries them. Text goes through AppText, and
 * the picture goes through NetworkImage inside a Box, with the image's layer settings supplied by
 * applyImageLayer.
 */
package coursedetails.components

import aA.A
import aA.B

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.aE_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

import be.ac

import com.selvario.components.image.NetworkImage
import com.selvario.components.text.AppText
import com.selvario.models.CertificateWrapper

import o.aI

/**
 * A null title falls back to "Certificate of Completion". A null description or imageUrl drops
 * that child entirely, so the Column holds one, two or three children in the order title,
 * description, image.
 */
@Composable
fun CertificateSectionItem(
    certificateWrapper: CertificateWrapper,
    modifier: ar.u = ar.u.b
) {
    // The caller's modifier goes through aI.a before reaching the Column, and verticalArrangement
    // sets the gap between whichever children are present.
    Column(
        modifier = aI.a(modifier, 0f, 1, null),
        verticalArrangement = o.e_2.a.a(bl.f_2.d(16)),
        horizontalAlignment = ar.e_2.a.m()
    ) {
        // Title
        AppText(
            certificateWrapper.title ?: "Certificate of Completion",
            style = ac.a(
                aE_2.a.b(currentComposer, 6).g(),
                0L, 0L, bf.u.a.i(), null, null, null, null, 0L, null, null, null,
                0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777211, null
            ),
            color = aE_2.a.a(currentComposer, 6).o()
        )
        // Subtitle
        certificateWrapper.description?.let { description ->
            AppText(
                description,
                style = aE_2.a.b(currentComposer, 6).j(),
                color = aA.o_2.a(
                    aE_2.a.a(currentComposer, 6).o(),
                    0.85f,
                    0f,
                    0f,
                    0f,
                    14,
                    null
                )
            )
        }
        // Certificate image
        certificateWrapper.imageUrl?.let { imageUrl ->
            val imageModifier = o.g.a(aI.a(ar.u.b, 0f, 1, null), 1.6f, false, 2, null)
            // imageModifier starts from the bare ar.u.b rather than the caller's modifier.
            // ax.f_2.a and h.c.a then wrap it, and h.c.a takes a color read from
            // aE_2.a.a(currentComposer, 6).r().
            val containerModifier = h.c.a(
                ax.f_2.a(
                    imageModifier,
                    x.h_2.a(bl.f_2.d(16))
                ),
                aE_2.a.a(currentComposer, 6).r(),
                null,
                2,
                null
            )
            // propagateMinConstraints = false keeps the Box's minimum size from being imposed on
            // NetworkImage.
            Box(
                modifier = containerModifier,
                contentAlignment = ar.e_2.a.a(),
                propagateMinConstraints = false
            ) {
                NetworkImage(
                    imageUrl,
                    A.a(aI.c(ar.u.b, 0f, 1, null), ::applyImageLayer),
                    contentScale = aQ.l_2.a.b()
                )
            }
        }
    }
}

/**
 * Passed by reference to A.a when building the image modifier, and sets one value through c on the
 * B it receives.
 */
private fun applyImageLayer(layer: B) {
    layer.c(aA.t_2.a.b())
}
