/*
 * Holds two composable lambdas with a ColumnScope receiver that emit nothing, each created once
 * and shared by every reader.
 */
package com.prinetec.zalithlauncher.filemanager.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object ComposableSingletonsFmDialogs {
    internal val emptyNameDialogExtra: @Composable ColumnScope.() -> Unit = {
    }
    
    internal val emptyPropertyDialogExtra: @Composable ColumnScope.() -> Unit = {
    }
}
