package app.components.progress

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.c
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingComponent(
    modifier: Modifier = Modifier
) {
    Scaffold {
        // The caller's modifier applies to this Column inside the Scaffold, not to the Scaffold.
        Column(
            modifier = modifier.c(),
            verticalArrangement = Arrangement.e(),
            horizontalAlignment = Alignment.n()
        ) {
            // No modifier is passed, so the default Modifier.c(24.dp) applies.
            CircularProgress()
        }
    }
}
