/*
 * Robolectric tests for the notifications and add-money screens. Some tests set up server state
 * directly, either by calling ApiClient.service inside runBlocking or by editing the server's
 * notice list, before opening the screen to check what it shows. Positions on screen are compared
 * to check the order of activity items.
 */
package com.business.goter

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.business.goter.data.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The node's top edge in root coordinates, so a smaller value means higher on the screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun notificationsShowAnnouncementsThenActivityNewestFirst() {
        // Waiting for the home screen after sign-in ensures ApiClient holds a session token before
        // the direct call below.
        rule.signIn()
        rule.waitFor("Notifications")
        // JIO is a mobile operator and 199 is below the seeded 5000 opening balance, so this
        // wallet payment succeeds and records a debit after the opening credit.
        runBlocking { ApiClient.service.pay("mobile", "JIO", "9000000001", "DL", "", 199, "") }
        rule.onNodeWithText("Notifications").tap()
        rule.waitFor("ANNOUNCEMENTS")
        rule.onNodeWithText("Maintenance").assertExists()
        rule.onNodeWithText("Recharge successful").assertExists()
        // Scrolling to the oldest entry makes sure both entries are laid out before their
        // positions are read.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Wallet credited"))
        // Newest first means the later debit sits above the opening credit.
        assertTrue(top("Wallet debited") < top("Wallet credited"))
    }

    @Test
    fun notificationsEmptyForNewAccountWithoutNotices() {
        // Notifications are fetched only when the screen opens, so clearing them now still takes
        // effect.
        stub.server.notices.clear()
        // Registering through the API avoids going through the registration screen, and the new
        // account has no activity yet.
        runBlocking { ApiClient.service.register("Neha Singh", "9000011111", "secret99") }
        rule.signIn(mobile = "9000011111", password = "secret99")
        rule.waitFor("Notifications").tap()
        rule.waitFor("You're all caught up")
    }

    @Test
    fun addMoneyRequestIsRecordedPending() {
        rule.open("Add money")
        rule.field(0).performTextInput("500")
        // The submit button stays disabled until a UTR is entered, and its label says so.
        rule.onNodeWithText("Fill amount + UTR").assertIsNotEnabled()
        rule.field(1).performTextInput("UTR9988776655")
        // Once both fields are filled, the label changes to include the amount.
        rule.onNodeWithText("Submit request ₹500").tap()
        // The request id varies, so only its prefix is matched, and the UTR and PENDING status are
        // checked by substring.
        rule.waitFor("Request #", substring = true).assertTextContains("UTR9988776655 · PENDING", substring = true)
    }
}
