/*
 * Supplies fixed composable lambdas for the server list screen's search label, action icons,
 * action texts and dialog button labels. Each public value is a top-level lambda, so it is created
 * once and the same instance is shared by every caller. Invoking it composes a private function
 * that draws one localized text or icon. Strings are read with stringResource during composition,
 * so they follow the current resource configuration.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Pass this wherever a no-argument composable slot is expected; it only forwards to SearchLabel.
 */
internal val SearchLabelContent: @Composable () -> Unit = {
      SearchLabel()
    }

@Composable
private fun SearchLabel() {
  // The style takes its color from LocalContentColor.current, so the label adopts whatever content
  // color the enclosing container provides, and then overrides only the font size to 12 sp.
  Text(
    text = stringResource(R.string.generic_search),
    style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
  )
}

internal val RefreshIconContent: @Composable () -> Unit = {
      RefreshIcon()
    }

@Composable
private fun RefreshIcon() {
  // No size modifier is given, so this icon keeps Icon's default size, unlike the 20 dp refresh
  // variant further down.
  Icon(painter = painterResource(R.drawable.ic_refresh),
      contentDescription = stringResource(R.string.generic_refresh))
}

internal val PlayIconContent: @Composable () -> Unit = {
      PlayIcon()
    }

@Composable
private fun PlayIcon() {
  Icon(painter = painterResource(R.drawable.ic_play_arrow_filled),
      contentDescription = stringResource(R.string.main_launch_game))
}

internal val MoreIconContent: @Composable () -> Unit = {
      MoreIcon()
    }

@Composable
private fun MoreIcon() {
  // The 24 dp size is set explicitly rather than left to Icon's default.
  Icon(painter = painterResource(R.drawable.ic_more_horiz),
      contentDescription = stringResource(R.string.generic_more),
      modifier = Modifier.size(24.dp))
}

internal val RefreshTextContent: @Composable () -> Unit = {
      RefreshText()
    }

@Composable
private fun RefreshText() {
  Text(text = stringResource(R.string.generic_refresh))
}

internal val RefreshSmallIconContent: @Composable () -> Unit = {
      RefreshSmallIcon()
    }

@Composable
private fun RefreshSmallIcon() {
  // Same drawable and description as RefreshIcon, but drawn at 20 dp like the other small action
  // icons here.
  Icon(painter = painterResource(R.drawable.ic_refresh),
      contentDescription = stringResource(R.string.generic_refresh),
      modifier = Modifier.size(20.dp))
}

internal val CopyAddressTextContent: @Composable () -> Unit = {
      CopyAddressText()
    }

@Composable
private fun CopyAddressText() {
  Text(text = stringResource(R.string.servers_list_copy_server_address))
}

internal val CopyAddressIconContent: @Composable () -> Unit = {
      CopyAddressIcon()
    }

@Composable
private fun CopyAddressIcon() {
  // The content description reuses the string shown by CopyAddressText, so the icon and its text
  // describe the same action.
  Icon(painter = painterResource(R.drawable.ic_copy_all_filled),
      contentDescription = stringResource(R.string.servers_list_copy_server_address),
      modifier = Modifier.size(20.dp))
}

internal val EditServerTextContent: @Composable () -> Unit = {
      EditServerText()
    }

@Composable
private fun EditServerText() {
  Text(text = stringResource(R.string.servers_list_edit_server))
}

internal val EditIconContent: @Composable () -> Unit = {
      EditIcon()
    }

@Composable
private fun EditIcon() {
  // Like CopyAddressIcon, it shares its string with the matching text composable and uses the 20
  // dp size.
  Icon(painter = painterResource(R.drawable.ic_edit_filled),
      contentDescription = stringResource(R.string.servers_list_edit_server),
      modifier = Modifier.size(20.dp))
}

internal val DeleteServerTextContent: @Composable () -> Unit = {
      DeleteServerText()
    }

@Composable
private fun DeleteServerText() {
  Text(text = stringResource(R.string.servers_list_delete_server))
}

internal val DeleteIconContent: @Composable () -> Unit = {
      DeleteIcon()
    }

@Composable
private fun DeleteIcon() {
  // Same pattern as the edit icon: 20 dp, with its description taken from the delete text string.
  Icon(painter = painterResource(R.drawable.ic_delete_filled),
      contentDescription = stringResource(R.string.servers_list_delete_server),
      modifier = Modifier.size(20.dp))
}

internal val AddServerNameTextContent: @Composable () -> Unit = {
      AddServerNameText()
    }

@Composable
private fun AddServerNameText() {
  // Only renders the add-server name label text; any input handling belongs to the caller.
  Text(text = stringResource(R.string.servers_list_add_server_name))
}

internal val AddServerIpTextContent: @Composable () -> Unit = {
      AddServerIpText()
    }

@Composable
private fun AddServerIpText() {
  Text(text = stringResource(R.string.servers_list_add_server_ip))
}

/**
 * The lambda has a RowScope receiver, so it fits only slots typed as RowScope content, not plain
 * no-argument slots.
 */
internal val CancelLabelContent: @Composable RowScope.() -> Unit = {
      CancelLabel()
    }

@Composable
private fun RowScope.CancelLabel() {
  MarqueeText(text = stringResource(R.string.generic_cancel))
}

internal val ConfirmLabelContent: @Composable RowScope.() -> Unit = {
      ConfirmLabel()
    }

@Composable
private fun RowScope.ConfirmLabel() {
  MarqueeText(text = stringResource(R.string.generic_confirm))
}
