package status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import connectivity.Connectivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * A strip at the bottom of the window while the computer has no network connection; the app's
 * screens stay usable under it.
 */
@Composable
fun StatusOverlay() {
    var online by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        // The connection is looked at every 3 s for as long as the overlay is shown.
        while (true) {
            online = withContext(Dispatchers.IO) { Connectivity.isAvailable }
            delay(3_000L)
        }
    }
    if (online) return
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Text(
            "No internet connection",
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF323232))
                .padding(vertical = 6.dp),
            color = Color.White,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
}
