/*
 * Holds ready-made composable lambdas that draw icons, button captions and text field labels from
 * app drawables and strings. The strings are looked up only when a lambda runs inside composition,
 * so they follow the current configuration. Captions with a RowScope receiver fit row-scoped
 * content slots. The plain lambdas fit icon and label slots.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Each val is set once when the object initialises, so every read hands back the same lambda
 * instance.
 */
internal object ComposableSingletonsControlManageScreen {
    /* Shared composable lambdas used by the control manage screen */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_copy_all_outlined), contentDescription = stringResource(id = R.string.generic_copy))
    }

    /**
     * The contentDescription gives the icon an accessibility label that matches the copy icon's
     * pattern.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_delete_outlined), contentDescription = stringResource(id = R.string.generic_delete))
    }

    internal val shareButtonText: @Composable RowScope.() -> Unit = {
        MarqueeText(text = stringResource(id = R.string.generic_share))
    }

    internal val editInfoButtonText: @Composable RowScope.() -> Unit = {
        MarqueeText(text = stringResource(id = R.string.control_manage_info_edit))
    }

    /**
     * The three label lambdas differ only in the string resource they show.
     */
    internal val newNameLabel: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.control_manage_create_new_name))
    }

    internal val newAuthorLabel: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.control_manage_create_new_author))
    }

    internal val newVersionNameLabel: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.control_manage_create_new_version_name))
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        MarqueeText(text = stringResource(id = R.string.generic_cancel))
    }

    internal val createNewButtonText: @Composable RowScope.() -> Unit = {
        MarqueeText(text = stringResource(id = R.string.control_manage_create_new))
    }
}
