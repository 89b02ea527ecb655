package app.fullphoto

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.toRoute
import com.selvario.components.image.SImageViewAsync
import com.selvario.home.navigation.FullPhoto

/** Holds the photo address of the FullPhoto entry this screen shows. */
class FullPhotoViewModel(val imagePath: String) : ViewModel() {
    constructor(savedStateHandle: SavedStateHandle) : this(savedStateHandle.toRoute<FullPhoto>().imagePath)
}

/**
 * One photo filling the window: pinch (or drag) to zoom and pan, tap to show or hide the back
 * button and the scrims; [onSubmitSuccess] leaves the screen.
 */
@Composable
fun FullPhotoScreen(
    viewModel: FullPhotoViewModel = viewModel { FullPhotoViewModel(createSavedStateHandle()) },
    onSubmitSuccess: () -> Unit,
) {
    var scale by remember(viewModel.imagePath) { mutableFloatStateOf(1f) }
    var offset by remember(viewModel.imagePath) { mutableStateOf(Offset.Zero) }
    var showControls by remember { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    // Back at full size the photo sits centred again.
                    offset = if (scale == 1f) Offset.Zero else offset + pan
                }
            }
            .pointerInput(Unit) {
                detectTapGestures(onTap = { showControls = !showControls })
            },
        contentAlignment = Alignment.Center,
    ) {
        SImageViewAsync(
            image = viewModel.imagePath,
            modifier = Modifier
                .fillMaxSize()
                .testTag("fullPhoto")
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    translationX = offset.x
                    translationY = offset.y
                },
            size = null,
            contentScale = ContentScale.Fit,
        )

        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.TopCenter),
            content = ComposableSingletonsFullPhotoScreen.topScrim,
        )
        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.BottomCenter),
            content = ComposableSingletonsFullPhotoScreen.bottomScrim,
        )
        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
            content = ComposableSingletonsFullPhotoScreen.zoomHint,
        )
        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
        ) {
            IconButton(
                onClick = onSubmitSuccess,
                modifier = Modifier.background(Color.Black.copy(alpha = 0.5f), CircleShape),
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
        }
    }
}
