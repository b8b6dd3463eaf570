package com.prinetec.zalithlauncher.filemanager.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Both lambdas are empty, so using either as column content draws nothing.
 */
object ComposableSingletonsFmDialogs {
    internal val lambda1301230071: @Composable ColumnScope.() -> Unit = {
    }
    
    internal val lambda1083087094: @Composable ColumnScope.() -> Unit = {
    }
}
