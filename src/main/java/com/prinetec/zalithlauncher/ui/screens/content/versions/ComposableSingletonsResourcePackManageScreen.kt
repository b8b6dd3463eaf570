/*
 * Holds top-level composable lambdas, each drawing one icon or text label from the app's drawable
 * and string resources for a resource pack management screen. Each lambda takes no parameters and
 * resolves its resources when it is composed, so the shown text follows the current locale and
 * theme. Icons either carry a localized content description or pass null.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R

val sortIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_sort),
        contentDescription = stringResource(R.string.sort_by)
    )
}

/**
 * The colour is read from LocalContentColor at composition time, so this label takes the content
 * colour of whatever container hosts it, while the font size stays fixed at 12sp.
 */
val searchTextLambda = @Composable {
    Text(
        text = stringResource(R.string.generic_search),
        style = TextStyle(
            color = LocalContentColor.current,
            fontSize = 12.sp
        )
    )
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it; the
 * select-all and deselect icons below do the same.
 */
val deleteOutlinedIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_delete_outlined),
        contentDescription = null
    )
}

val selectAllIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_select_all),
        contentDescription = null
    )
}

val deselectIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_deselect),
        contentDescription = null
    )
}

/**
 * The label style comes from MaterialTheme.typography, so it changes with the app theme.
 */
val validOnlyTextLambda = @Composable {
    Text(
        text = stringResource(R.string.manage_only_show_valid),
        style = MaterialTheme.typography.labelMedium
    )
}

val refreshIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_refresh),
        contentDescription = stringResource(R.string.generic_refresh)
    )
}

val manageInfoTextLambda = @Composable {
    Text(text = stringResource(R.string.resource_pack_manage_info))
}

val infoIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_info_outlined),
        contentDescription = stringResource(R.string.saves_manage_info)
    )
}

val renameTextLambda = @Composable {
    Text(text = stringResource(R.string.generic_rename))
}

/**
 * The explicit 20.dp is smaller than the 24dp Material3 Icon uses by default; the delete icon
 * below uses the same size.
 */
val renameIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_edit_filled),
        contentDescription = stringResource(R.string.generic_rename),
        modifier = Modifier.size(20.dp)
    )
}

val deleteTextLambda = @Composable {
    Text(text = stringResource(R.string.generic_delete))
}

val deleteIconLambda = @Composable {
    Icon(
        painter = painterResource(R.drawable.ic_delete_filled),
        contentDescription = stringResource(R.string.generic_delete),
        modifier = Modifier.size(20.dp)
    )
}
