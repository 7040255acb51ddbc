/*
 * Defines two colour palettes, maps each onto a Material 3 colour scheme, and sets corner shapes
 * that both modes share. VyreTheme takes a ThemeMode, asks isVyreDark whether to use dark colours,
 * and wraps its content in MaterialTheme with the matching scheme and the shared shapes. SYSTEM
 * mode reads the device's dark setting during composition, so the choice is made again on each
 * composition.
 */
package com.torrorio.vyre

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrorio.vyre.protocol.ThemeMode

/**
 * Dark palette. VyreDarkColorScheme uses every entry, and the light scheme borrows Accent for its
 * inversePrimary.
 */
@Suppress("MagicNumber")
private object DkColor {
    /**
     * Fills background, surface, surfaceDim, surfaceContainerLowest, inverseOnSurface and
     * onSecondary in the dark scheme.
     */
    val Canvas = Color(0xFF09090B)
    val Sunken = Color(0xFF131316)
    val Sidebar = Color(0xFF18181B)
    /**
     * Used for surfaceVariant and surfaceContainerHigh.
     */
    val Surface = Color(0xFF1F1F23)
    /**
     * Used for secondaryContainer, outlineVariant, surfaceBright and surfaceContainerHighest.
     */
    val SurfaceHover = Color(0xFF27272A)
    val BorderStrong = Color(0xFF3F3F46)
    val TextPrimary = Color(0xFFF8FAFC)
    val TextSecondary = Color(0xFF94A3B8)
    /**
     * Used for primary and surfaceTint here, and for the light scheme's inversePrimary.
     */
    val Accent = Color(0xFF22C55E)
    val AccentHover = Color(0xFF4ADE80)
    val OnAccent = Color(0xFF052E16)
    val AccentSubtle = Color(0xFF0E2A1A)
    /**
     * Drives the tertiary role. HoldRemoteSubtle is its container.
     */
    val HoldRemote = Color(0xFF60A5FA)
    val HoldRemoteSubtle = Color(0xFF141E2E)
    /**
     * Drives the error role. DangerSubtle and DangerHover supply the error container and its
     * content colour.
     */
    val Danger = Color(0xFFEF4444)
    val DangerHover = Color(0xFFF87171)
    val DangerSubtle = Color(0xFF2A1416)
}

/**
 * Light palette. It has no Surface entry, so the roles that use DkColor.Surface in the dark scheme
 * use SurfaceHover here.
 */
private object LtColor {
    val Canvas = Color(0xFFFFFFFF)
    val Sunken = Color(0xFFF8FAFC)
    val Sidebar = Color(0xFFF6F7F9)
    val SurfaceHover = Color(0xFFF1F5F9)
    /**
     * Used for secondaryContainer, outlineVariant, surfaceDim and surfaceContainerHighest.
     */
    val BorderSubtle = Color(0xFFE2E8F0)
    val BorderStrong = Color(0xFFCBD5E1)
    val TextPrimary = Color(0xFF0F172A)
    val TextSecondary = Color(0xFF64748B)
    /**
     * Used for primary and surfaceTint here, and for the dark scheme's inversePrimary.
     */
    val Accent = Color(0xFF16A34A)
    val AccentPressed = Color(0xFF166534)
    val OnAccent = Color(0xFF052E16)
    val AccentSubtle = Color(0xFFDCFCE7)
    val HoldRemote = Color(0xFF2563EB)
    val Danger = Color(0xFFDC2626)
}

/**
 * Surface containers rise from lowest to highest as Canvas, Sunken, Sidebar, Surface,
 * SurfaceHover. Background and surface are both Canvas. Roles not listed keep the darkColorScheme
 * defaults.
 */
private val VyreDarkColorScheme = darkColorScheme(
    primary = DkColor.Accent,
    onPrimary = DkColor.OnAccent,
    primaryContainer = DkColor.AccentSubtle,
    onPrimaryContainer = DkColor.AccentHover,
    inversePrimary = LtColor.Accent,
    secondary = DkColor.TextSecondary,
    onSecondary = DkColor.Canvas,
    secondaryContainer = DkColor.SurfaceHover,
    onSecondaryContainer = DkColor.TextPrimary,
    tertiary = DkColor.HoldRemote,
    onTertiary = Color(0xFF0B1A33),
    tertiaryContainer = DkColor.HoldRemoteSubtle,
    onTertiaryContainer = Color(0xFF93C5FD),
    error = DkColor.Danger,
    onError = Color.White,
    errorContainer = DkColor.DangerSubtle,
    onErrorContainer = DkColor.DangerHover,
    background = DkColor.Canvas,
    onBackground = DkColor.TextPrimary,
    surface = DkColor.Canvas,
    onSurface = DkColor.TextPrimary,
    surfaceVariant = DkColor.Surface,
    onSurfaceVariant = DkColor.TextSecondary,
    surfaceTint = DkColor.Accent,
    inverseSurface = DkColor.TextPrimary,
    inverseOnSurface = DkColor.Canvas,
    outline = DkColor.BorderStrong,
    outlineVariant = DkColor.SurfaceHover,
    scrim = Color.Black,
    surfaceBright = DkColor.SurfaceHover,
    surfaceDim = DkColor.Canvas,
    surfaceContainerLowest = DkColor.Canvas,
    surfaceContainerLow = DkColor.Sunken,
    surfaceContainer = DkColor.Sidebar,
    surfaceContainerHigh = DkColor.Surface,
    surfaceContainerHighest = DkColor.SurfaceHover,
)

/**
 * Mirrors the dark scheme. The containers rise as Canvas, Sunken, Sidebar, SurfaceHover,
 * BorderSubtle, and the tertiary and error containers use literal colours rather than palette
 * entries.
 */
private val VyreLightColorScheme = lightColorScheme(
    primary = LtColor.Accent,
    onPrimary = LtColor.OnAccent,
    primaryContainer = LtColor.AccentSubtle,
    onPrimaryContainer = LtColor.AccentPressed,
    inversePrimary = DkColor.Accent,
    secondary = LtColor.TextSecondary,
    onSecondary = Color.White,
    secondaryContainer = LtColor.BorderSubtle,
    onSecondaryContainer = LtColor.TextPrimary,
    tertiary = LtColor.HoldRemote,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFDBEAFE),
    onTertiaryContainer = Color(0xFF1E40AF),
    error = LtColor.Danger,
    onError = Color.White,
    errorContainer = Color(0xFFFEE2E2),
    onErrorContainer = Color(0xFFB91C1C),
    background = LtColor.Canvas,
    onBackground = LtColor.TextPrimary,
    surface = LtColor.Canvas,
    onSurface = LtColor.TextPrimary,
    surfaceVariant = LtColor.SurfaceHover,
    onSurfaceVariant = LtColor.TextSecondary,
    surfaceTint = LtColor.Accent,
    inverseSurface = LtColor.TextPrimary,
    inverseOnSurface = LtColor.Canvas,
    outline = LtColor.BorderStrong,
    outlineVariant = LtColor.BorderSubtle,
    scrim = Color.Black,
    surfaceBright = LtColor.Canvas,
    surfaceDim = LtColor.BorderSubtle,
    surfaceContainerLowest = LtColor.Canvas,
    surfaceContainerLow = LtColor.Sunken,
    surfaceContainer = LtColor.Sidebar,
    surfaceContainerHigh = LtColor.SurfaceHover,
    surfaceContainerHighest = LtColor.BorderSubtle,
)

/**
 * Corner radii from extraSmall to extraLarge are 4, 6, 8, 12 and 16 dp. Components that read
 * MaterialTheme.shapes take these sizes.
 */
private val VyreShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(6.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp),
    extraLarge = RoundedCornerShape(16.dp),
)

/** Resolves the effective mode. */
@Composable
internal fun isVyreDark(mode: ThemeMode): Boolean = when (mode) {
    ThemeMode.DARK -> true
    ThemeMode.LIGHT -> false
    // isSystemInDarkTheme can only be called from composition, which is why isVyreDark must itself
    // be @Composable.
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
}

@Composable
fun VyreTheme(
    mode: ThemeMode,
    content: @Composable () -> Unit,
) {
    // Typography is not passed, so MaterialTheme's default type scale applies in both modes.
    MaterialTheme(
        colorScheme = if (isVyreDark(mode)) VyreDarkColorScheme else VyreLightColorScheme,
        shapes = VyreShapes,
        content = content,
    )
}
