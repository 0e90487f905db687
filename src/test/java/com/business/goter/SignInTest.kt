/*
 * Robolectric tests that drive MainActivity's sign-in, PIN, OTP, biometric, password-reset and
 * registration screens through the Compose test rule, against a new in-memory HTTP server for each
 * test. The tests find fields by position and buttons by label, and they wait for text that only
 * appears once the server has answered. StubRule runs first so that the server is up and ApiClient
 * points at it before the activity starts.
 */
package com.business.goter

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.business.goter.data.ApiClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Order 0 makes the server start and ApiClient.baseUrl get set before the activity at order 1
     * launches and makes its first request.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnLoginWithServerBranding() {
        // The app name and tagline come from the server's /branding answer, so the test waits for
        // the first of them rather than asserting at once.
        rule.waitFor("Recharge Point").assertIsDisplayed()
        rule.onNodeWithText("Welcome back").assertIsDisplayed()
        rule.onNodeWithText("Recharge · Bills · Wallet").assertIsDisplayed()
    }

    @Test
    fun passwordSignInOpensHome() {
        rule.signIn()
        rule.waitFor("Mobile recharge")
    }

    @Test
    fun wrongPasswordShowsServerMessageAndShortMobileSendsNothing() {
        // The seeded account 9876543210 exists, so a wrong password gets the server's own failure
        // message.
        rule.signIn(password = "wrong-one")
        rule.waitFor("Invalid mobile number or password")
        // The terms box is still ticked from the first attempt, and tapping it again would untick
        // it, hence agree is false.
        rule.signIn(mobile = "98765", password = "wrong-one", agree = false)
        // With nothing new to wait for, the test sleeps so that any request sent could return; the
        // old message then has to be gone.
        Thread.sleep(500)
        rule.waitForIdle()
        rule.onNodeWithText("Invalid mobile number or password").assertDoesNotExist()
    }

    @Test
    fun pinSignInOpensHome() {
        // The seeded account's PIN is 1234, and after switching to PIN mode the second field takes
        // it.
        rule.onNodeWithText("PIN").tap()
        rule.field(0).performTextInput("9876543210")
        rule.field(1).performTextInput("1234")
        rule.onNodeWithText(AGREE).tap()
        rule.onNodeWithText("Sign in").tap()
        rule.waitFor("Mobile recharge")
    }

    @Test
    fun otpAskedAtSignInCancelsRefusesWrongCodeAndAcceptsRight() {
        // This seeded account needs an OTP at sign-in, so /login returns an OTP token instead of a
        // session.
        rule.signIn(mobile = "9123456789")
        rule.waitFor("Test mode — use 123456")
        rule.onNodeWithText("Cancel").tap()
        rule.onNodeWithText("Verify your mobile").assertDoesNotExist()
        rule.onNodeWithText("Sign in").tap()
        // Signing in again after Cancel asks the server for a new OTP token.
        rule.waitFor("6-digit OTP").performTextInput("111111")
        rule.onNodeWithText("Verify").tap()
        rule.waitFor("Incorrect OTP")
        // A wrong code leaves the server's OTP token valid, so the right code still works on the
        // same dialog.
        rule.onNodeWithText("6-digit OTP").performTextReplacement("123456")
        rule.onNodeWithText("Verify").tap()
        rule.waitFor("Mobile recharge")
    }

    @Test
    fun rememberedSessionUnlocksWithBiometrics() {
        val manager = rule.activity.getSystemService(BiometricManager::class.java)
        // The shadow reports that biometrics are available, so the app can offer to unlock with
        // them.
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(true)
        rule.signIn()
        rule.waitFor("Mobile recharge")
        // The token is cleared so that the recreated activity cannot reuse the in-memory token and
        // has to unlock the remembered session.
        ApiClient.token = null
        rule.activityRule.scenario.recreate()
        rule.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitFor("Mobile recharge")
    }

    @Test
    fun forgotPasswordResetsWithOtp() {
        rule.onNodeWithText("Forgot password?").tap()
        rule.field(0).performTextReplacement("9876543210")
        rule.onNodeWithText("Send OTP").tap()
        // The server masks all but the last four digits, so 9876543210 shows as XXXXXX3210.
        rule.waitFor("OTP sent to XXXXXX3210")
        rule.onNodeWithText("OTP").performTextInput("123456")
        rule.onNodeWithText("New password").performTextInput("newpass99")
        rule.onNodeWithText("Reset password").tap()
        rule.waitFor("Welcome back")
        rule.signIn()
        // The old password pass1234 no longer matches after the reset.
        rule.waitFor("Invalid mobile number or password")
        rule.signIn(password = "newpass99", agree = false)
        rule.waitFor("Mobile recharge")
    }

    @Test
    fun registeredAccountSignsIn() {
        rule.onNodeWithText("Create account").tap()
        rule.field(0).performTextInput("Neha Singh")
        rule.field(1).performTextInput("9000011111")
        rule.field(2).performTextInput("secret99")
        // The label appears twice on this screen, and only the button has a click action.
        rule.onNode(hasText("Create account") and hasClickAction()).tap()
        rule.waitFor("Welcome back")
        // After registration, the login screen shows the new mobile number.
        rule.onNodeWithText("9000011111").assertExists()
        rule.signIn(mobile = "9000011111", password = "secret99")
        rule.waitFor("Mobile recharge")
    }
}
