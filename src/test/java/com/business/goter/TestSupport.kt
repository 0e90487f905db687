/*
 * A JUnit rule and Compose test helpers shared by the UI tests. StubRule gives each test a new
 * server on a free port and points ApiClient at it. Tests must list StubRule before the Compose
 * rule. The helpers wait for server-driven text, tap nodes, pick text fields by position and sign
 * in with the seeded account.
 */
package com.business.goter

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.business.goter.data.ApiClient
import com.business.goter.stub.StubServer
import org.junit.rules.ExternalResource

/** A fresh server stand-in on a free port for each test, with the app pointed at it. */
class StubRule : ExternalResource() {
    /**
     * Set in before(), so reading it before the rule runs throws.
     */
    lateinit var server: StubServer

    override fun before() {
        // Port 0 lets the OS choose a free port, and true turns on test mode, so every OTP is
        // 123456.
        server = StubServer(0, true)
        ApiClient.baseUrl = "http://localhost:${server.port()}/"
        // ApiClient state is global and survives from one test to the next, so an old session
        // token is dropped here.
        ApiClient.token = null
    }

    override fun after() = server.stop()
}

/**
 * The rule type that createAndroidComposeRule<MainActivity>() returns.
 */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Must match the checkbox label exactly, since it is found by its full text.
 */
const val AGREE = "I agree to the Terms of Service and Privacy Policy"

/** Waits for the server's answer to show [text]. */
fun AppRule.waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    // Counting all matches avoids the exception a single-node lookup throws when no node matches
    // yet. The wait gives up after 10 seconds.
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    // This lookup still fails later if the text matches more than one node.
    return onNodeWithText(text, substring)
}

/** Clicks the node, scrolled into view first where it lies in a scrolling column. */
fun SemanticsNodeInteraction.tap() = apply { runCatching { performScrollTo() } }.performClick()

/** The [index]th text field of the screen. */
fun AppRule.field(index: Int) = onAllNodes(hasSetTextAction())[index]

/**
 * The defaults are the seeded account's credentials. Text replacement clears whatever an earlier
 * attempt typed. The terms box toggles on each tap, so pass agree = false when it is already
 * ticked.
 */
fun AppRule.signIn(mobile: String = "9876543210", password: String = "pass1234", agree: Boolean = true) {
    field(0).performTextReplacement(mobile)
    field(1).performTextReplacement(password)
    if (agree) onNodeWithText(AGREE).tap()
    onNodeWithText("Sign in").tap()
}

/** Signs in as the seeded user and opens [screen] from home. */
fun AppRule.open(screen: String) {
    signIn()
    // The home screen loads after sign-in, so the entry is waited for before it is tapped.
    waitFor(screen).tap()
}
