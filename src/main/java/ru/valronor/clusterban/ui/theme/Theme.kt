/*
 * Defines fixed dark and light color schemes and one set of rounded shapes, and provides a
 * composable wrapper that applies them through Material 3's MaterialTheme. Colors flow from the
 * private palette values into darkColorScheme and lightColorScheme. These build DarkColors and
 * LightColors once, and ClusterBanTheme chooses one of them by its darkTheme argument. The caller
 * decides dark mode, because nothing here reads the system setting. Shapes are the same in both
 * modes.
 */
package ru.valronor.clusterban.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Blue palette for the dark and light color schemes.
private val BlueDarkPrimary = Color(0xFF9ACBFF)
/**
 * Each Dark value is passed only to the matching role in DarkColors, so changing a value here
 * changes that role and nothing else, unless the same value is also used under another role name
 * below.
 */
private val BlueDarkOnPrimary = Color(0xFF003257)
private val BlueDarkPrimaryContainer = Color(0xFF00497B)
private val BlueDarkOnPrimaryContainer = Color(0xFFCFE4FF)
private val BlueDarkSecondary = Color(0xFFBAC8DB)
private val BlueDarkOnSecondary = Color(0xFF243140)
private val BlueDarkSecondaryContainer = Color(0xFF3B4857)
private val BlueDarkOnSecondaryContainer = Color(0xFFD6E4F7)
private val BlueDarkTertiary = Color(0xFFD5BEE5)
private val BlueDarkOnTertiary = Color(0xFF3A2A48)
private val BlueDarkTertiaryContainer = Color(0xFF514060)
private val BlueDarkOnTertiaryContainer = Color(0xFFF2DAFF)
/**
 * Background and surface hold the same value, so plain screens and default surfaces cannot be told
 * apart by color unless a container role is used.
 */
private val BlueDarkBackground = Color(0xFF1A1C1E)
private val BlueDarkOnBackground = Color(0xFFE2E2E6)
private val BlueDarkSurface = Color(0xFF1A1C1E)
private val BlueDarkOnSurface = Color(0xFFE2E2E6)
/**
 * The five container tones go to the surfaceContainer roles. SurfaceContainerHigh also becomes
 * surfaceVariant, so editing it changes both roles.
 */
private val BlueDarkSurfaceContainer = Color(0xFF1E2428)
private val BlueDarkSurfaceContainerHigh = Color(0xFF242B32)
private val BlueDarkSurfaceContainerHighest = Color(0xFF2B333C)
private val BlueDarkSurfaceContainerLow = Color(0xFF1C2025)
private val BlueDarkSurfaceContainerLowest = Color(0xFF141719)
/**
 * Paired with SurfaceContainerHigh through surfaceVariant, so its contrast has to hold against
 * that tone rather than against a separate variant color.
 */
private val BlueDarkOnSurfaceVariant = Color(0xFFC3C7CF)
private val BlueDarkOutline = Color(0xFF8C9199)
private val BlueDarkOutlineVariant = Color(0xFF42474E)
private val BlueDarkError = Color(0xFFFFB4A9)
private val BlueDarkOnError = Color(0xFF680003)
private val BlueDarkErrorContainer = Color(0xFF930006)
private val BlueDarkOnErrorContainer = Color(0xFFFFDAD4)

/**
 * The light palette uses the same names as the dark one, and each name feeds the same role in
 * LightColors that its dark counterpart feeds in DarkColors.
 */
private val BlueLightPrimary = Color(0xFF0062A2)
private val BlueLightOnPrimary = Color(0xFFFFFFFF)
/**
 * PrimaryContainer and SecondaryContainer here hold the same value as
 * BlueDarkOnSecondaryContainer, but they are separate vals, so editing one leaves the others
 * unchanged.
 */
private val BlueLightPrimaryContainer = Color(0xFFD6E4F7)
private val BlueLightOnPrimaryContainer = Color(0xFF001D36)
private val BlueLightSecondary = Color(0xFF525F70)
private val BlueLightOnSecondary = Color(0xFFFFFFFF)
private val BlueLightSecondaryContainer = Color(0xFFD6E4F7)
private val BlueLightOnSecondaryContainer = Color(0xFF0F1D2A)
private val BlueLightTertiary = Color(0xFF6A5779)
private val BlueLightOnTertiary = Color(0xFFFFFFFF)
private val BlueLightTertiaryContainer = Color(0xFFF2DAFF)
private val BlueLightOnTertiaryContainer = Color(0xFF241432)
/**
 * As in the dark palette, background and surface share one value.
 */
private val BlueLightBackground = Color(0xFFFDFCFF)
private val BlueLightOnBackground = Color(0xFF1A1C1E)
private val BlueLightSurface = Color(0xFFFDFCFF)
private val BlueLightOnSurface = Color(0xFF1A1C1E)
private val BlueLightSurfaceContainer = Color(0xFFEFF3F8)
/**
 * Feeds both surfaceContainerHigh and surfaceVariant in LightColors, the same double use as the
 * dark palette.
 */
private val BlueLightSurfaceContainerHigh = Color(0xFFE9EEF5)
private val BlueLightSurfaceContainerHighest = Color(0xFFE3E9F0)
private val BlueLightSurfaceContainerLow = Color(0xFFF5F7FB)
private val BlueLightSurfaceContainerLowest = Color(0xFFFFFFFF)
private val BlueLightOnSurfaceVariant = Color(0xFF42474E)
private val BlueLightOutline = Color(0xFF73777F)
private val BlueLightOutlineVariant = Color(0xFFC3C7CF)
private val BlueLightError = Color(0xFFBA1B1B)
private val BlueLightOnError = Color(0xFFFFFFFF)
private val BlueLightErrorContainer = Color(0xFFFFDAD4)
private val BlueLightOnErrorContainer = Color(0xFF410001)

/**
 * This is a top-level val, so the scheme is built once when the file is first used, not on each
 * recomposition. Any color roles not named in the call keep darkColorScheme's default values.
 */
private val DarkColors = darkColorScheme(
    primary = BlueDarkPrimary,
    onPrimary = BlueDarkOnPrimary,
    primaryContainer = BlueDarkPrimaryContainer,
    onPrimaryContainer = BlueDarkOnPrimaryContainer,
    secondary = BlueDarkSecondary,
    onSecondary = BlueDarkOnSecondary,
    secondaryContainer = BlueDarkSecondaryContainer,
    onSecondaryContainer = BlueDarkOnSecondaryContainer,
    tertiary = BlueDarkTertiary,
    onTertiary = BlueDarkOnTertiary,
    tertiaryContainer = BlueDarkTertiaryContainer,
    onTertiaryContainer = BlueDarkOnTertiaryContainer,
    background = BlueDarkBackground,
    onBackground = BlueDarkOnBackground,
    surface = BlueDarkSurface,
    onSurface = BlueDarkOnSurface,
    surfaceVariant = BlueDarkSurfaceContainerHigh,
    onSurfaceVariant = BlueDarkOnSurfaceVariant,
    error = BlueDarkError,
    onError = BlueDarkOnError,
    errorContainer = BlueDarkErrorContainer,
    onErrorContainer = BlueDarkOnErrorContainer,
    outline = BlueDarkOutline,
    outlineVariant = BlueDarkOutlineVariant,
    surfaceContainer = BlueDarkSurfaceContainer,
    surfaceContainerHigh = BlueDarkSurfaceContainerHigh,
    surfaceContainerHighest = BlueDarkSurfaceContainerHighest,
    surfaceContainerLow = BlueDarkSurfaceContainerLow,
    surfaceContainerLowest = BlueDarkSurfaceContainerLowest,
)

/**
 * Built once in the same way. Roles not named here fall back to lightColorScheme's defaults, which
 * can differ from the dark defaults.
 */
private val LightColors = lightColorScheme(
    primary = BlueLightPrimary,
    onPrimary = BlueLightOnPrimary,
    primaryContainer = BlueLightPrimaryContainer,
    onPrimaryContainer = BlueLightOnPrimaryContainer,
    secondary = BlueLightSecondary,
    onSecondary = BlueLightOnSecondary,
    secondaryContainer = BlueLightSecondaryContainer,
    onSecondaryContainer = BlueLightOnSecondaryContainer,
    tertiary = BlueLightTertiary,
    onTertiary = BlueLightOnTertiary,
    tertiaryContainer = BlueLightTertiaryContainer,
    onTertiaryContainer = BlueLightOnTertiaryContainer,
    background = BlueLightBackground,
    onBackground = BlueLightOnBackground,
    surface = BlueLightSurface,
    onSurface = BlueLightOnSurface,
    surfaceVariant = BlueLightSurfaceContainerHigh,
    onSurfaceVariant = BlueLightOnSurfaceVariant,
    error = BlueLightError,
    onError = BlueLightOnError,
    errorContainer = BlueLightErrorContainer,
    onErrorContainer = BlueLightOnErrorContainer,
    outline = BlueLightOutline,
    outlineVariant = BlueLightOutlineVariant,
    surfaceContainer = BlueLightSurfaceContainer,
    surfaceContainerHigh = BlueLightSurfaceContainerHigh,
    surfaceContainerHighest = BlueLightSurfaceContainerHighest,
    surfaceContainerLow = BlueLightSurfaceContainerLow,
    surfaceContainerLowest = BlueLightSurfaceContainerLowest,
)

// Rounded corners: smaller radii for small components, larger radii for containers and sheets.
private val ExpressiveShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(20.dp),
    large = RoundedCornerShape(28.dp),
    extraLarge = RoundedCornerShape(36.dp),
)

/**
 * Applies ClusterBanTheme's colors and shapes to everything inside content. The caller must pass
 * darkTheme explicitly, and changing it makes content use the other scheme on recomposition.
 */
@Composable
fun ClusterBanTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    // Typography is not passed, so it keeps MaterialTheme's default parameter value. Only the
    // color scheme depends on darkTheme, because both branches share ExpressiveShapes.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        shapes = ExpressiveShapes,
        content = content,
    )
}
