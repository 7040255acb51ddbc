// Stands in for a device running the app: it starts the stand-ins, launches the app as Android does
// (VyreApplication, MainActivity, the real Hilt graph), does the host's part of the sign-in (the
// user's tap and the browser's step) and prints what is on screen. Not a test of its own; the
// README's start command runs it: mvn test -Dtest=VyreStart
package com.torrorio.vyre.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torrorio.vyre.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

@RunWith(RobolectricTestRunner::class)
class VyreStart {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        Stubs.start()
        StubBrowser.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val main = Robolectric.buildActivity(
            MainActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
        ).setup()
        show("Signed out", waitFor { "Sign in" in it })
        // The user's tap; the app opens the authorization request in the browser.
        compose.onNodeWithText("Sign in").performClick()
        val redirect = StubBrowser.openAuthorization()
        println("Browser: the service redirected to $redirect")
        main.newIntent(StubBrowser.deliver(redirect))
        show("Signed in", waitFor {
            it.isNotEmpty() && "Remote multi-terminal access" !in it && "Checking security settings…" !in it
        })
        // Drawing needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE).
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = main.get().window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/vyre-start.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }

    /** The visible text of every Compose root, in tree order. */
    private fun screenText(): List<String> {
        fun collect(node: SemanticsNode, into: MutableList<String>) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { into += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { into += it.text }
            node.children.forEach { collect(it, into) }
        }
        return mutableListOf<String>().also { texts ->
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { collect(it, texts) }
        }
    }

    /** Lets the app run (main looper and clock, network threads) until [done] holds for the screen. */
    private fun waitFor(done: (List<String>) -> Boolean): List<String> {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            val text = screenText()
            if (done(text)) return text
            check(System.currentTimeMillis() < deadline) { "Timed out; on screen: $text" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    private fun show(title: String, text: List<String>) {
        println("── $title ──")
        text.forEach { println("  $it") }
    }
}
