/*
 * Supplies shared Compose content for a view offering map, call, email and website actions, with
 * labels and icons as separate lambdas so each can fill its own slot. Every icon passes null
 * contentDescription, so the text next to it carries the meaning for accessibility.
 */
package app.chat.ui

import P.U
import P.aA
import P.aw_2
import P.bJ
import P.bk_2
import P.by
import P.x_2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ChatBusinessViewComposables {
    /**
     * These three icons differ only in the source object each calls.
     */
    val chatIconOne: @Composable () -> Unit = @Composable { Icon(aw_2.a(K.a.d_2.a), null) }
    val chatIconTwo: @Composable () -> Unit = @Composable { Icon(bJ.a(K.a.d_2.a), null) }
    val chatIconThree: @Composable () -> Unit = @Composable { Icon(by.a(K.a.d_2.a), null) }
    val openInMapsText: @Composable () -> Unit = @Composable { Text("Open in maps") }
    val mapsIcon: @Composable () -> Unit = @Composable { Icon(bk_2.a(K.a.d_2.a), null) }
    val callText: @Composable () -> Unit = @Composable { Text("Call") }
    val callIcon: @Composable () -> Unit = @Composable { Icon(x_2.a(K.a.d_2.a), null) }
    val emailText: @Composable () -> Unit = @Composable { Text("Email") }
    val emailIcon: @Composable () -> Unit = @Composable { Icon(U.a(K.a.d_2.a), null) }
    val websiteText: @Composable () -> Unit = @Composable { Text("Website") }
    val websiteIcon: @Composable () -> Unit = @Composable { Icon(aA.a(K.a.d_2.a), null) }
}
