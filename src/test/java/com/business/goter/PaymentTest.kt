/*
 * End-to-end payment tests: StubRule supplies a stub server, the real MainActivity is driven
 * through recharge, DTH and bill flows, and the stub's wallet balance for account 9876543210 is
 * checked after payments. The expected values rest on that stub's data, such as a starting balance
 * of 5000 and the operators, customers and bills named here.
 */
package com.business.goter

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * Order 0 makes the stub the outer rule, so the server is up before the activity starts.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun balance() = stub.server.balance("9876543210")

    /**
     * Fills a mobile recharge up to the amount: number, the Airtel chip, the Karnataka circle,
     * then the amount field.
     */
    private fun mobileRecharge(amount: String) {
        rule.open("Mobile recharge")
        rule.field(0).performTextInput("9000000001")
        rule.waitFor("Airtel").tap()
        rule.waitFor("Select circle").tap()
        rule.waitFor("Karnataka").tap()
        rule.onNodeWithText("Amount (₹)").performTextInput(amount)
    }

    @Test
    fun mobileRechargeShowsEarningAndPaysFromWallet() {
        mobileRecharge("300")
        // 7.50 is 300 at an operator commission of 2.5.
        rule.waitFor("You earn ₹7.50 on this recharge")
        rule.onNodeWithText("Proceed · ₹300").tap()
        rule.waitFor("Confirm & Pay").tap()
        rule.waitFor("Payment successful")
        // Starting from 5000, a 300 wallet payment leaves 4700.
        assertEquals(4700.0, balance(), 0.0)
    }

    @Test
    fun paymentBeyondBalanceFailsAndUpiWithoutAppIsNotPaid() {
        mobileRecharge("9999")
        rule.onNodeWithText("Proceed · ₹9999").tap()
        rule.waitFor("Confirm & Pay").tap()
        // A refused wallet debit leaves the balance alone, and the failure keeps the chips so UPI
        // can be tried next.
        rule.waitFor("Insufficient wallet balance: ₹5000.00")
        assertEquals(5000.0, balance(), 0.0)
        rule.onNodeWithText("UPI").tap()
        rule.onNodeWithText("Pay via UPI").tap()
        // No activity is registered for upi links here, so nothing launches.
        rule.waitFor("Not paid: no UPI app on this device")
        assertEquals(5000.0, balance(), 0.0)
    }

    @Test
    fun upiAppAnswerPaidIsRecordedWithoutWalletDebit() {
        val upiApp = ComponentName("test.upi", "test.upi.Pay")
        // Registers a fake activity for upi view intents so resolveActivity finds an app.
        shadowOf(rule.activity.packageManager).apply {
            addActivityIfNotPresent(upiApp)
            addIntentFilterForActivity(upiApp, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
        }
        mobileRecharge("300")
        rule.onNodeWithText("Proceed · ₹300").tap()
        rule.waitFor("UPI").tap()
        rule.onNodeWithText("Pay via UPI").tap()
        val upi = shadowOf(rule.activity).nextStartedActivityForResult.intent
        // Answers as a UPI app would; the screen reads txnId and Status regardless of case and
        // pays with reference UPI77.
        shadowOf(rule.activity).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("response", "txnId=UPI77&Status=SUCCESS"))
        rule.waitFor("Payment by UPI recorded (UPI77)")
        // A recorded UPI payment leaves the wallet untouched.
        assertEquals(5000.0, balance(), 0.0)
    }

    @Test
    fun dthInfoFillsAmountAndUnknownIdShowsMessage() {
        rule.open("DTH recharge")
        rule.field(0).performTextInput("1234567899")
        rule.waitFor("Tata Play").tap()
        rule.onNodeWithText("Get DTH info").tap()
        rule.waitFor("No customer with this ID for the operator")
        // Replacing the ID clears the earlier lookup message.
        rule.field(0).performTextReplacement("1234567890")
        rule.onNodeWithText("Get DTH info").tap()
        rule.waitFor("Suresh Patel · monthly ₹350")
        // The monthly 350 has been filled into the amount.
        rule.onNodeWithText("Proceed · ₹350").assertIsEnabled()
    }

    @Test
    fun billFetchedAndPaidFromWallet() {
        rule.open("Bill payment")
        rule.waitFor("Select biller").tap()
        rule.waitFor("BESCOM").tap()
        rule.field(0).performTextInput("1000200031")
        rule.onNodeWithText("Fetch bill").tap()
        rule.waitFor("No bill found for these details")
        rule.field(0).performTextReplacement("1000200030")
        // Editing the consumer number clears the no-bill message at once.
        rule.onNodeWithText("No bill found for these details").assertDoesNotExist()
        rule.onNodeWithText("Fetch bill").tap()
        rule.waitFor("Meena Rao")
        rule.onNodeWithText("Bill amount (fixed)").assertExists()
        rule.onNodeWithText("Proceed · ₹1240").tap()
        rule.waitFor("Confirm & Pay").tap()
        rule.waitFor("Payment successful")
        // 5000 minus the 1240 bill.
        assertEquals(3760.0, balance(), 0.0)
        rule.onNodeWithText("Done").tap()
        rule.waitFor("Bill payment").tap()
        rule.waitFor("Select biller").tap()
        rule.waitFor("BESCOM").tap()
        rule.field(0).performTextInput("1000200030")
        rule.onNodeWithText("Fetch bill").tap()
        // Once paid, the same bill is no longer due.
        rule.waitFor("No bill is due for this consumer")
    }

    @Test
    fun hpGasDealerComesFromStateAndDistrict() {
        rule.open("Bill payment")
        rule.waitFor("LPG Gas").tap()
        rule.onNodeWithText("Select biller").tap()
        rule.waitFor("HP Gas").tap()
        rule.field(0).performTextInput("7700112233")
        // Each pick opens a dropdown and chooses from it; the dealer list depends on the chosen
        // state and district.
        for (pick in listOf("Select state" to "Karnataka", "Select district" to "Bengaluru Urban", "Select dealer" to "Sri Gas Agency")) {
            rule.onNodeWithText(pick.first).tap()
            rule.waitFor(pick.second).tap()
        }
        rule.waitFor("Sri Gas Agency  ·  HP0012")
        rule.onNodeWithText("Fetch bill").tap()
        rule.waitFor("Lakshmi N")
    }
}
