/*
 * Builds one-path vector icons filled black on a 24 by 24 viewport and exposes them through
 * AppIcons.
 */
package ru.valronor.clusterban.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * The path string uses SVG path syntax in viewport units; the 24 dp default size maps one unit to
 * one dp.
 */
internal fun materialIcon(name: String, pathData: String): ImageVector = ImageVector.Builder(
    name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f
).addPath(
    pathData = PathParser().parsePathString(pathData).toNodes(),
    fill = SolidColor(Color.Black)
).build()

internal object AppIcons {
    /** Placeholder: a plain filled triangle, not a logo. */
    val telegram: ImageVector by lazy { materialIcon("Telegram", "M2,11L22,3L17,21Z") }
}
