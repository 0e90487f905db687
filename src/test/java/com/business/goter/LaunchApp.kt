/*
 * Robolectric run that starts the real MainActivity, waits for the sign-in screen, draws the
 * window into a bitmap saved as a PNG and prints every text shown.
 */
package com.business.goter

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test (the default run skips it): starts the app from MainActivity against the server at
 * -Dgoter.api (else http://localhost:8080/), saves what shows to target/screenshots/start.png
 * and prints the screen's text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits up to ten seconds for "Welcome back" to appear, else waitUntil fails the run.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Welcome back").fetchSemanticsNodes().isNotEmpty() }
        Thread.sleep(2000) // the server's branding and logo
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing runs on the UI thread into an ARGB bitmap the size of the decor view.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        // Quality 100 has no effect for PNG, which is lossless.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Walks the unmerged semantics tree depth first, each node's texts before its children's.
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
        println("Screen text: " + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString(" | "))
        println("Screenshot: ${out.absolutePath}")
    }
}
