/*
 * Holds the app screen's fixed pieces (a bold title, a refresh icon and a button label) as
 * composable lambdas in one object, so the same instances are reused across recompositions.
 */
package ru.valronor.clusterban.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsAppKt {
  internal val title: @Composable () -> Unit =
      @Composable {
        Text(text = "Блокировщик кластеров", fontWeight = FontWeight.Bold)
      }

  internal val refreshIcon: @Composable () -> Unit =
      @Composable {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Обновить")
      }

  /**
   * The RowScope receiver lets this fill a row-content slot, such as a button's content.
   */
  internal val closeButtonLabel: @Composable RowScope.() -> Unit =
      @Composable {
        Text(text = "Понятно")
      }
}
