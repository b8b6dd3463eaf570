/*
 * Exercises AccountsScreen end to end through Compose test actions and checks the results against
 * the shared AccountsManager state. The screen helper provides the application context and a fresh
 * ViewModelStoreOwner, then runs the test body. One test adds, rejects, edits and deletes a local
 * account. Another drives the Microsoft and authentication-server logins to their error dialogs. A
 * third renders the preview composables. The assertions expect AccountsManager to hold no accounts
 * at the start of each test.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.TestKit.waitForText
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.accountUUID
import com.prinetec.zalithlauncher.game.account.getUUIDFromUserName
import com.prinetec.zalithlauncher.ui.screens.content.elements.ComposableSingletonsAccountElements
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AccountManageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Texts are resolved from the real resources, so the lookups do not depend on the display
     * language of the texts.
     */
    private fun str(id: Int) = app.getString(id)

    private fun screen(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
        // Each screen gets a new ViewModelStore, so view models created in one test are not reused
        // in another.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        setContent {
            CompositionLocalProvider(LocalContext provides app, LocalViewModelStoreOwner provides owner) { AccountsScreen() }
        }
        block()
    }

    /**
     * Finds an editable field whose text includes the given label. hasSetTextAction keeps plain
     * labels with the same words from matching.
     */
    private fun ComposeUiTest.field(label: Int) = onNode(hasSetTextAction() and hasText(str(label)))

    @Test
    fun localAccountIsRefusedAddedEditedAndDeleted() = screen {
        onNodeWithText(str(R.string.account_add_new_account)).performClick()
        onNodeWithText(str(R.string.account_type_local)).performClick()
        field(R.string.account_label_username).performTextReplacement("no spaces")
        // A username containing a space must be refused: all five hint texts are shown and no
        // account with that name is stored.
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        listOf(
            R.string.account_supporting_username_invalid_local_message_hint1,
            R.string.account_supporting_username_invalid_local_message_hint2,
            R.string.account_supporting_username_invalid_local_message_hint3,
            R.string.account_supporting_username_invalid_local_message_hint4,
            R.string.account_supporting_username_invalid_local_message_hint5
        ).forEach { onNodeWithText(str(it)).assertExists() }
        assertTrue(AccountsManager.accounts.value.none { it.username == "no spaces" })

        field(R.string.account_label_username).performTextReplacement("Steve_01")
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        // Waits for the new account's name to appear, because adding it does not finish within the
        // click.
        waitForText("Steve_01", substring = true)
        val steve = AccountsManager.accounts.value.single { it.username == "Steve_01" }
        // A local account's profile id is derived from its username through getUUIDFromUserName
        // and then accountUUID.
        assertEquals(accountUUID(getUUIDFromUserName("Steve_01")), steve.profileId)

        // Edit the UUID: a malformed one is refused, a dashed one is kept without dashes.
        onNodeWithContentDescription(str(R.string.account_local_uuid)).performClick()
        // A text that is not a UUID is refused with the invalid-UUID message, and the dialog stays
        // open for another try.
        field(R.string.account_local_uuid).performTextReplacement("not-a-uuid")
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        onNodeWithText(str(R.string.account_local_uuid_invalid)).assertExists()
        // The dashed 36-character form is accepted and stored as the same 32 hex digits with the
        // dashes removed.
        field(R.string.account_local_uuid).performTextReplacement("00000000-0000-0000-0000-0000000000ab")
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        waitForIdle()
        // The account is found by uniqueId, because its profileId has just changed.
        assertEquals("000000000000000000000000000000ab", AccountsManager.accounts.value.single { it.uniqueId == steve.uniqueId }.profileId)

        onNodeWithContentDescription(str(R.string.generic_delete)).performClick()
        // Deleting asks for confirmation. After it, the empty-list text appears and the account is
        // gone from AccountsManager.
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        waitForText(str(R.string.account_no_account), substring = true)
        assertTrue(AccountsManager.accounts.value.none { it.uniqueId == steve.uniqueId })
    }

    @Test
    fun onlineLoginsEndInTheServiceError() = screen {
        // Microsoft: the stand-in stops at the game-ownership check.
        onNodeWithText(str(R.string.account_add_new_account)).performClick()
        onNodeWithText(str(R.string.account_type_microsoft)).performClick()
        // The Microsoft login ends with the message that the game is not purchased. The dialog is
        // then closed with generic_close.
        waitForText(str(R.string.account_logging_not_purchased_minecraft), substring = true)
        onNodeWithText(str(R.string.generic_close)).performClick()

        // Authentication server: the stand-in refuses the e-mail and password; the server is remembered.
        onNodeWithText(str(R.string.account_add_new_account)).performClick()
        onNodeWithText(str(R.string.account_add_new_server)).performClick()
        // The three fields are found by their labels, so filling them does not depend on their
        // order in the dialog.
        field(R.string.account_label_server_url).performTextReplacement("https://auth.test/api")
        field(R.string.account_label_email).performTextReplacement("a@b.c")
        field(R.string.account_label_password).performTextReplacement("secret")
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        // The server's error text is shown as it comes, and no account is added.
        waitForText("Invalid credentials", substring = true)
        onNodeWithText(str(R.string.generic_close)).performClick()
        assertTrue(AccountsManager.accounts.value.isEmpty())
        onNodeWithText(str(R.string.account_add_new_account)).performClick()
        // Reopening the add menu lists the server entered before, so a server is kept even when
        // its login fails.
        onNodeWithText("https://auth.test/api").assertExists()
    }

    @Test
    fun previewsRenderWithEmptyStates() = runComposeUiTest {
        setContent {
            CompositionLocalProvider(LocalContext provides app) {
                ComposableSingletonsAccountManageScreen.preview()
                ComposableSingletonsAccountElements.loginItemPreview()
                ComposableSingletonsAccountElements.loginMenuDialogPreview()
            }
        }
        onNodeWithText(str(R.string.account_no_account)).assertExists()
        // Between them, the previews show the Microsoft type label exactly twice.
        onAllNodesWithText(str(R.string.account_type_microsoft)).fetchSemanticsNodes().let { assertEquals(2, it.size) }
    }
}
