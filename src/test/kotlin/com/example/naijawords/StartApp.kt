package com.example.naijawords

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): MainActivity under Robolectric
 * against the stand-in server, signed out, printing the texts of the first screen. Its name keeps
 * it out of the test suite.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val app = AppRule(signedIn = false)

    @Test fun start() {
        app.compose.waitForIdle()
        fun texts(n: SemanticsNode): List<String> =
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") } ?: emptyList()) +
                n.children.flatMap { texts(it) }
        println("First screen:\n" + texts(app.compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n") { "  $it" })
    }
}
