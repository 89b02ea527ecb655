package app.instructor

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icon.drawIcon

object InstructorScreenSingletons {
    /**
     * This is created once with the object, so getLambda returns the same lambda instance on every
     * call.
     */
    private var lambda: @Composable () -> Unit = @Composable {
        drawIcon(
            resource = N.a.a(M.a.a_2.a_3.a),
            modifier = Modifier.size(24.dp),
            tint = aA.o_2.a.e()
        )
    }

    fun getLambda(): @Composable () -> Unit {
        return lambda
    }
}
