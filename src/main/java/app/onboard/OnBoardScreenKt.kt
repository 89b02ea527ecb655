/*
 * Builds the onboarding screen and records an analytics screen view for it each time it enters
 * composition. A Scaffold holds one scrollable column with a thumbnail, an illustration, a title,
 * a description and two buttons. The window width decides whether the title and description are
 * centered or start-aligned. The screen handles no navigation itself: the two buttons only call
 * the `goSignUpScreen` and `goSignInScreen` callbacks passed in.
 */
package app.onboard

import analytics.compose.TrackScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.auth.AuthImages
import app.drawables.Res
import app.drawables.companyDescription
import app.drawables.createAnAccount
import app.drawables.signIn
import app.drawables.welcomeToCompany
import app.theme.Dimens
import com.selvario.components.text.AppText
import com.selvario.components.button.AppButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.models.AnalyticsScreen
import org.jetbrains.compose.resources.stringResource

@Composable
fun OnBoardScreen(goSignUpScreen: () -> Unit, goSignInScreen: () -> Unit) {
    TrackScreen(AnalyticsScreen.ONBOARD)
    // Center the texts on expanded-width windows
    val alignToCenter = currentWindowAdaptiveInfo().windowSizeClass.isWidthAtLeastBreakpoint(840)
    val scrollState = rememberScrollState()
    // Scrolling comes before the status-bar and horizontal padding in this chain, so the insets
    // sit inside the scrolling area.
    val modifier = Modifier.Companion
        .fillMaxSize()
        .verticalScroll(scrollState)
        .statusBarsPadding()
        .padding(horizontal = Dimens.current.dimen1)
    Scaffold { padding ->
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(Dimens.current.dimen5),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopThumbnailImage()

            AuthImages.onboardImage()

            OnBoardTitle(alignToCenter)

            OnBoardContent(alignToCenter)

            GetStartedButton(goSignUpScreen, goSignInScreen)


            // This Spacer has no size of its own, so its height is the navigation-bar inset plus
            // `dimen4`. That keeps the last button clear of the system bar once the screen is
            // scrolled to the end.
            Spacer(Modifier.navigationBarsPadding().padding(bottom = Dimens.current.dimen4))
        }
    }
}

@Composable
private fun TopThumbnailImage() {
    Column(
        modifier = Modifier.Companion,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The `dimen3` gap adds to the status-bar inset already applied by the outer modifier.
        Spacer(modifier = Modifier.Companion.height(Dimens.current.dimen3))

        AuthImages.thumbnailImage()
    }
}

@Composable
private fun OnBoardTitle(textAlignCenter: Boolean) {
    // The two extra strings are passed to `stringResource` as format arguments. They only appear
    // in the result if the resource text has placeholders for them.
    val title = stringResource(
        Res.string.welcomeToCompany,
        "Your Ultimate Loksewa Preparation Companion!",
        "Your Ultimate Loksewa Preparation Companion!"
    )
    AppText(
        text = title,
        modifier = Modifier.Companion.fillMaxWidth(),
        style = MaterialTheme.typography.headlineMedium,
        textAlign = if (textAlignCenter) TextAlign.Center else TextAlign.Start,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
    )
}

@Composable
private fun OnBoardContent(textAlignCenter: Boolean) {
    val title = stringResource(
        Res.string.companyDescription,
        "Example Academy is Nepals premier learning app for LokSewa and Teacher Service Commission (TSC) preparation.",
        "Example Academy is Nepals premier learning app for LokSewa and Teacher Service Commission (TSC) preparation."
    )
    AppText(
        text = title,
        modifier = Modifier.Companion.fillMaxWidth(),
        style = MaterialTheme.typography.bodyLarge,
        textAlign = if (textAlignCenter) TextAlign.Center else TextAlign.Start,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
    )
}

@Composable
private fun GetStartedButton(onCreateAccountClicked: () -> Unit, onSignInClicked: () -> Unit) {
    // The test tags give UI tests fixed names for locating the primary and secondary buttons.
    AppButton(
        text = stringResource(Res.string.createAnAccount),
        testTag = "onboard_create_account_button",
        onClick = onCreateAccountClicked
    )
    SecondaryButton(
        text = stringResource(Res.string.signIn),
        testTag = "onboard_sign_in_button",
        onClick = onSignInClicked
    )

}
