/*
 * Holds ready-made composable lambdas for a course detail top bar: back and share icons, a course
 * item, PLUS and FREE labels, two Buy rows, a Retry label and an empty slot. Each lambda is a val
 * initialized once with the object, so every caller gets the same instance. Each lambda only
 * forwards to a private composable function. Only freeLabelLambda is public, and the
 * receiver-typed lambdas can be invoked only inside a q.c or aE_2 scope.
 */
package coursedetails.components

import P.aJ
import P.aK_2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

import be.ac

import com.selvario.components.text.AppText

import icon.AppIcon

import kotlin.Unit

import o.aE_2
import o.aI
import o.ao_2

/**
 * Composable lambda singletons used by CourseDetailTopBar.
 */
object CourseDetailTopBarSingletons {

    /**
     * Forwards to a composable that emits nothing, for slots that need content but should stay
     * blank.
     */
    private val emptyTopBarContentLambda: @Composable () -> Unit = { emptyTopBarContent() }

    @Composable
    private fun emptyTopBarContent() {
        // Empty
    }

    private val backIconLambda: @Composable () -> Unit = { backIcon() }

    @Composable
    private fun backIcon() {
        val imageVector = P.e_2.a(M.a.a.a())
        AppIcon(
            imageVector = imageVector,
            contentDescription = "Back"
        )
    }

    private val shareIconLambda: @Composable () -> Unit = { shareIcon() }

    @Composable
    private fun shareIcon() {
        // Back and share differ only in the factory that turns M.a.a.a() into a vector, P.e_2.a
        // versus aJ.a, and in their contentDescription text.
        val imageVector = aJ.a(M.a.a.a())
        AppIcon(
            imageVector = imageVector,
            contentDescription = "Share"
        )
    }

    /**
     * Typed with q.c as receiver because courseItem is an extension on q.c and passes this into
     * q.c.a to build its modifier.
     */
    private val courseItemLambda: @Composable q.c.() -> Unit = { courseItem() }

    @Composable
    private fun q.c.courseItem() {
        CourseDetailItem(
            modifier = ao_2.a(
                q.c.a(this, ar.u.b, null, null, null, 7, null),
                bl.f_2.d(20),
                bl.f_2.d(16)
            )
        )
    }

    private val plusBadgeLambda: @Composable () -> Unit = { plusBadge() }

    @Composable
    private fun plusBadge() {
        // The theme's aE_2 is written as androidx.compose.material3.aE_2 here because the bare
        // aE_2 in this file refers to the imported o.aE_2.
        AppText(
            text = "PLUS",
            modifier = ao_2.a(ar.u.b, bl.f_2.d(8), bl.f_2.d(4)),
            style = ac.a(
                androidx.compose.material3.aE_2.a.b(currentComposer, 6).o(),
                0L, 0L, bf.u.a.i(), null, null, null, null, 0L, null, null, null,
                0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777211, null
            ),
            color = aA.o_2.a.e()
        )
    }

    private val buyWithIconLambda: @Composable aE_2.() -> Unit = { buyWithIcon() }

    @Composable
    private fun aE_2.buyWithIcon() {
        val imageVector = aK_2.a(M.a.a.a())
        AppIcon(
            imageVector = imageVector,
            modifier = aI.c(ar.u.b, bl.f_2.d(20)),
            tintColor = aA.o_2.a.e()
        )
        // Written as o.aK_2 because the bare aK_2 in this file is the imported P.aK_2, which
        // builds the icon vector above.
        o.aK_2.a(
            aI.a(ar.u.b, bl.f_2.d(8))
        )
        AppText(
            text = "Buy",
            style = ac.a(
                androidx.compose.material3.aE_2.a.b(currentComposer, 6).h(),
                0L, 0L, bf.u.a.i(), null, null, null, null, 0L, null, null, null,
                0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777211, null
            ),
            color = aA.o_2.a.e()
        )
    }

    val freeLabelLambda: @Composable () -> Unit = { freeLabel() }

    @Composable
    private fun freeLabel() {
        // Unlike the other labels, FREE passes bl.u.a(10) as the third argument to ac.a. It also
        // ends with 16777209 rather than 16777211 and takes its color from a literal through
        // aA.q_2.a instead of aA.o_2.a.e().
        AppText(
            text = "FREE",
            modifier = ao_2.a(ar.u.b, bl.f_2.d(6), bl.f_2.d(2)),
            style = ac.a(
                androidx.compose.material3.aE_2.a.b(currentComposer, 6).o(),
                0L,
                bl.u.a(10),
                bf.u.a.i(),
                null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777209, null
            ),
            color = aA.q_2.a(4283215696L)
        )
    }

    private val buyButtonLambda: @Composable aE_2.() -> Unit = { buyButton() }

    /**
     * Emits the same icon, o.aK_2.a call and Buy text as buyWithIcon. The only difference is the
     * extra ao_2.a modifier on the text.
     */
    @Composable
    private fun aE_2.buyButton() {
        val imageVector = aK_2.a(M.a.a.a())
        AppIcon(
            imageVector = imageVector,
            modifier = aI.c(ar.u.b, bl.f_2.d(20)),
            tintColor = aA.o_2.a.e()
        )
        o.aK_2.a(
            aI.a(ar.u.b, bl.f_2.d(8))
        )
        AppText(
            text = "Buy",
            modifier = ao_2.a(ar.u.b, bl.f_2.d(16), 0f, 2, null),
            style = ac.a(
                androidx.compose.material3.aE_2.a.b(currentComposer, 6).h(),
                0L, 0L, bf.u.a.i(), null, null, null, null, 0L, null, null, null,
                0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777211, null
            ),
            color = aA.o_2.a.e()
        )
    }

    private val retryButtonLambda: @Composable aE_2.() -> Unit = { retryButton() }

    @Composable
    private fun aE_2.retryButton() {
        // Sets only text and color, leaving style unset, unlike every other label here.
        AppText(
            text = "Retry",
            color = aA.o_2.a.e()
        )
    }
}
