/*
 * Draws a download category's tab icon from a drawable resource at 24 dp. The category's name
 * string is the content description, so screen readers announce the tab by that name.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The icon of a download category's tab, described by the category's name.
 */
@Composable
fun CategoryIcon(
    @DrawableRes iconId: Int,
    @StringRes categoryNameId: Int,
    modifier: Modifier = Modifier
) {
    Icon(
        painter = painterResource(iconId),
        contentDescription = stringResource(categoryNameId),
        modifier = modifier.size(24.dp)
    )
}
