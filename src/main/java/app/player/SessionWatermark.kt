package app.player

import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import app.player.model.WatermarkConfig
import com.selvario.session.UserSession

/**
 * The lesson player's moving watermark: the signed-in user's name and phone from [session], shown
 * for 5 s at a spot, then hidden for 2 s; null when no one is signed in.
 */
fun sessionWatermark(session: UserSession = UserSession()): WatermarkConfig? {
    val text = listOfNotNull(session.read(UserSession.KEY_NAME), session.read(UserSession.KEY_PHONE))
        .filter { it.isNotBlank() }.joinToString("  ")
    if (text.isEmpty()) return null
    return WatermarkConfig(
        content = { Text(text, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp) },
        stayDelay = 5000L,
        hideDelay = 2000L,
    )
}
