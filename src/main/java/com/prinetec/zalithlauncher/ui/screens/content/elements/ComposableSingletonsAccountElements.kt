/*
 * Holds fixed Compose content blocks as values that are each created once, when the object is
 * first used, so every caller gets the same lambda instance. These blocks are icons, field labels,
 * button captions, a tip column, and login item and dialog wrappers. Strings and drawables are
 * looked up through stringResource and painterResource each time a block composes, so text follows
 * the current locale and configuration. Blocks typed RowScope.() -> Unit can only be passed where
 * a row scope is supplied, such as button content. One block reuses another: loginItemPreview
 * renders loginItemPreviewContent inside a full-size Surface.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

// Shared composable lambdas used by the account elements
object ComposableSingletonsAccountElements {
  internal val loginItemPreviewContent: @Composable () -> Unit =
      @Composable {
        // The click handler is empty, so tapping this item does nothing. It only draws the
        // Microsoft entry, padded 32 dp on every side, at the full width it is given.
        LoginItem(
          modifier = Modifier.fillMaxWidth().padding(32.dp),
          title = stringResource(R.string.account_type_microsoft),
          onClick = {},
        )
      }

  internal val loginIcon: @Composable () -> Unit =
      @Composable {
        // A null content description makes accessibility services skip this 22 dp icon, so the
        // meaning has to come from text placed beside it.
        Icon(
          painter = painterResource(id = R.drawable.ic_login),
          contentDescription = null,
          modifier = Modifier.size(22.dp),
        )
      }

  internal val reloginMicrosoftMessage: @Composable () -> Unit =
      @Composable {
        Text(text = stringResource(R.string.account_relogin_microsoft_message))
      }

  internal val loginMenuDialogPreview: @Composable () -> Unit =
      @Composable {
        // Every argument is empty: six callbacks that do nothing and a list with no entries. The
        // arguments are positional, so their meaning depends entirely on the parameter order of
        // LoginMenuDialog.
        LoginMenuDialog(
          {},
          {},
          {},
          listOf(),
          {},
          {},
          {},
        )
      }

  internal val passwordLabel: @Composable () -> Unit =
      @Composable {
        Text(text = stringResource(R.string.account_label_password))
      }

  /**
   * Its content is the same as serverLoginCancelButtonText and cancelButtonText, but the three are
   * separate instances. Editing one cancel caption leaves the others unchanged.
   */
  internal val localLoginCancelButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        MarqueeText(text = stringResource(R.string.generic_cancel))
      }

  internal val reloginButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        MarqueeText(text = stringResource(R.string.account_relogin))
      }

  internal val localUuidLabel: @Composable () -> Unit =
      @Composable {
        Text(text = stringResource(R.string.account_local_uuid))
      }

  internal val localLoginConfirmButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        MarqueeText(text = stringResource(R.string.generic_confirm))
      }

  internal val usernameLabel: @Composable () -> Unit =
      @Composable {
        Text(text = stringResource(R.string.account_label_username))
      }

  internal val serverLoginCancelButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        MarqueeText(text = stringResource(R.string.generic_cancel))
      }

  /**
   * Renders the same password label as passwordLabel, so a change to that label must be made in
   * both places.
   */
  internal val reloginPasswordLabel: @Composable () -> Unit =
      @Composable {
        Text(text = stringResource(R.string.account_label_password))
      }

  internal val refreshIcon: @Composable () -> Unit =
      @Composable {
        // Unlike the 22 dp decorative icons, this icon is 24 dp and has a content description, so
        // screen readers announce it even with no text next to it.
        Icon(
          painter = painterResource(id = R.drawable.ic_refresh),
          contentDescription = stringResource(R.string.generic_refresh),
          modifier = Modifier.size(24.dp),
        )
      }

  internal val loginItemPreview: @Composable () -> Unit =
      @Composable {
        // The content is read from loginItemPreviewContent when this block runs. Changing that field
        // changes what this full-size Surface shows.
        Surface(
          modifier = Modifier.fillMaxSize(),
          content = loginItemPreviewContent,
        )
      }

  internal val closeButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        Text(text = stringResource(R.string.generic_close))
      }

  internal val copyUuidIcon: @Composable () -> Unit =
      @Composable {
        Icon(
          painter = painterResource(id = R.drawable.ic_copy_all_outlined),
          contentDescription = stringResource(R.string.account_local_uuid_copy),
          modifier = Modifier.size(22.dp),
        )
      }

  /**
   * These captions use plain Text, while the confirm and cancel captions elsewhere use
   * MarqueeText, so the two groups can lay out long strings differently.
   */
  internal val deleteConfirmButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        Text(text = stringResource(R.string.generic_confirm))
      }

  internal val deleteCancelButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        Text(text = stringResource(R.string.generic_cancel))
      }

  internal val reloginIcon: @Composable () -> Unit =
      @Composable {
        Icon(
          painter = painterResource(id = R.drawable.ic_restart_alt),
          contentDescription = null,
          modifier = Modifier.size(22.dp),
        )
      }

  internal val deleteAccountIcon: @Composable () -> Unit =
      @Composable {
        Icon(
          painter = painterResource(id = R.drawable.ic_delete_outlined),
          contentDescription = stringResource(R.string.generic_delete),
          modifier = Modifier.size(24.dp),
        )
      }

  internal val cancelButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        MarqueeText(text = stringResource(R.string.generic_cancel))
      }

  internal val changeSkinIcon: @Composable () -> Unit =
      @Composable {
        Icon(
          painter = painterResource(id = R.drawable.ic_checkroom),
          contentDescription = stringResource(R.string.account_change_skin),
          modifier = Modifier.size(24.dp),
        )
      }

  internal val deleteIcon: @Composable () -> Unit =
      @Composable {
        // No size modifier is given, so this delete icon takes the Icon default size instead of
        // the explicit 24 dp used by deleteAccountIcon.
        Icon(
          painter = painterResource(id = R.drawable.ic_delete_outlined),
          contentDescription = stringResource(R.string.generic_delete),
        )
      }

  internal val localUuidTips: @Composable () -> Unit =
      @Composable {
        // The four tips are stacked top to bottom, start-aligned, in the order written, all in
        // labelMedium, inside 8 dp padding. Adding a fifth tip means adding another Text here.
        Column(
          modifier = Modifier.fillMaxWidth().padding(8.dp),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        ) {
          Text(
            text = stringResource(R.string.account_local_uuid_tip_1),
            style = MaterialTheme.typography.labelMedium,
          )
          Text(
            text = stringResource(R.string.account_local_uuid_tip_2),
            style = MaterialTheme.typography.labelMedium,
          )
          Text(
            text = stringResource(R.string.account_local_uuid_tip_3),
            style = MaterialTheme.typography.labelMedium,
          )
          Text(
            text = stringResource(R.string.account_local_uuid_tip_4),
            style = MaterialTheme.typography.labelMedium,
          )
        }
      }

  internal val serverLoginConfirmButtonText: @Composable RowScope.() -> Unit =
      @Composable {
        MarqueeText(text = stringResource(R.string.generic_confirm))
      }

  internal val emailLabel: @Composable () -> Unit =
      @Composable {
        // The email label is a separate block from the username and password labels, so each form
        // field can be given its own label slot.
        Text(text = stringResource(R.string.account_label_email))
      }
}
