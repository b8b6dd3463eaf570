/*
 * Defines three RowScope composable lambdas that show localized file-selector button labels
 * through MarqueeText. The RowScope receiver means they can only be invoked inside a Row-scoped
 * slot, such as a button's content.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

val backToParentButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.files_back_to_parent)
    )
}

val createDirButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.files_create_dir)
    )
}

val selectDirButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.files_select_dir)
    )
}
