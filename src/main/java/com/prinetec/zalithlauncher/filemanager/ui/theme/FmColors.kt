/*
 * Maps the file manager's selection, card, on-card and secondary text colors onto Material 3 color
 * scheme roles, so they follow the current theme.
 */
package com.prinetec.zalithlauncher.filemanager.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun fmSelectionColor(): Color = MaterialTheme.colorScheme.secondaryContainer

@Composable
fun fmCardColor(): Color = MaterialTheme.colorScheme.surfaceContainer

@Composable
fun fmOnCardColor(): Color = MaterialTheme.colorScheme.onSurface

@Composable
fun fmSecondaryTextColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant
