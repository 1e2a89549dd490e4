/*
 * Holds the cluster list screen's fixed composable pieces as lambdas in one object, so each
 * instance is reused across recompositions. The footer item stacks a Telegram button above an info
 * note. The other two lambdas lay out an icon beside text, one as row content and one as column
 * content.
 */
package ru.valronor.clusterban.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsClusterListScreenKt {
  /**
   * The LazyItemScope receiver makes this the content of a single lazy list item, so the button
   * and the note scroll with the list.
   */
  internal val footerItem: @Composable LazyItemScope.() -> Unit =
      @Composable {
        // Spacers give 12 dp above the button and 12 dp between it and the note, and both children
        // get 16 dp of horizontal padding.
        Spacer(modifier = Modifier.height(12.dp))

        TelegramButton(modifier = Modifier.padding(horizontal = 16.dp))

        Spacer(modifier = Modifier.height(12.dp))

        InfoNote(modifier = Modifier.padding(horizontal = 16.dp))
      }

  internal val telegramButtonContent: @Composable RowScope.() -> Unit =
      @Composable {
        // A null contentDescription marks the icon as decorative, leaving the adjacent text to
        // describe the button for accessibility.
        Icon(imageVector = AppIcons.telegram, contentDescription = null)

        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "Лучшие моды от SampleMods")
      }

  internal val infoNoteContent: @Composable ColumnScope.() -> Unit =
      @Composable {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.Top) {
              Icon(
                  imageVector = Icons.Filled.Info,
                  contentDescription = null,
                  modifier = Modifier.size(20.dp),
                  tint = MaterialTheme.colorScheme.primary)

              Spacer(modifier = Modifier.width(12.dp))

              Text(
                  text =
                      "Иногда игра будет пытаться закинуть Вас на заблокированный сервер и выдавать ошибку подключения. Пробуйте подключаться дальше — рано или поздно игра запустит Вас на необходимый сервер.",
                  style = MaterialTheme.typography.bodyMedium)
            }
      }
}
