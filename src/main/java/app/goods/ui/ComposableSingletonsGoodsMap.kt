/*
 * Holds the goods map's fixed texts as lambdas in one object, so each one is a single shared
 * instance across recompositions. Labels with a RowScope receiver fit the content slot of Material
 * 3 buttons. The others have no receiver and fit plain composable slots.
 */
package app.goods.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Capture-free composable content used by the goods map and its dialogs.
 */
internal object ComposableSingletonsGoodsMap {
  // Map tile and data attribution shown over the map.
  val attribution: @Composable () -> Unit = {
    Text(
      text = "OpenFreeMap © OpenMapTiles Data from OpenStreetMap",
      modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = 9.sp,
      lineHeight = 11.sp
    )
  }

  /**
   * The Text sets no color or size of its own, so it takes those of the button it sits in.
   */
  val closeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  val openStreetMapLabel: @Composable RowScope.() -> Unit = {
    Text(text = "OpenStreetMap")
  }

  /**
   * It has no RowScope receiver, so it fits a dialog title slot and not button content.
   */
  val aboutMapTitle: @Composable () -> Unit = {
    Text(text = "About this map")
  }

  val backToRiderLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Back to the rider")
  }

  val useMyLocationLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Use my location")
  }

  val useThisPlaceLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Use this place")
  }

  val backWithoutPinLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Back without a pin")
  }

  val allowLocationLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Allow location")
  }

  val notNowLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Not now")
  }
}
