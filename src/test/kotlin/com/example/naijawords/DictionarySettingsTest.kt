package com.example.naijawords

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.ui.dictionary.DictionaryScreen
import com.example.naijawords.ui.settings.SettingsScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Main's way to these screens belongs to another issue, so each test shows its screen in MainActivity. */
@RunWith(AndroidJUnit4::class)
class DictionarySettingsTest {
    @get:Rule val app = AppRule()
    private val c get() = app.compose

    private fun show(screen: @Composable () -> Unit) = c.runOnUiThread { c.activity.setContent { screen() } }
    private fun type(field: String, text: String) = c.onNodeWithText(field).performTextReplacement(text)
    private fun tap(text: String) = c.onNodeWithText(text).performScrollTo().performClick()
    private fun waitFor(text: String) = c.waitUntil(5000) { c.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun lookUpKnownUnknownAndBlank() {
        show { DictionaryScreen {} }
        type("Search a word...", "oga")
        tap("Look Up")
        waitFor("Boss, master; a man of standing")
        c.onNodeWithText("Playable word").assertExists()
        type("Search a word...", "zzq")
        tap("Look Up")
        waitFor("Not in the playable dictionary")
        c.onNodeWithText("No meaning saved yet for this word.").assertExists()
        // A blank search would answer for the word "", replacing ZZQ.
        type("Search a word...", "  ")
        tap("Look Up")
        Thread.sleep(1000)
        c.onNodeWithText("ZZQ").assertExists()
    }

    @Test fun suggestNewAndKnownWord() {
        show { DictionaryScreen {} }
        type("Suggest a word", "kpomo")
        type("Meaning (optional)", "Cow skin")
        tap("Send")
        waitFor("Sent! Thanks — our team will review it.")
        type("Suggest a word", "jollof")
        tap("Send")
        waitFor("That word is already in the dictionary.")
    }

    @Test fun switchingLanguageChangesLabelsAndSurvivesRestart() {
        show { SettingsScreen {} }
        tap("Pidgin")
        c.onNodeWithText("Put am back to normal").assertExists()
        assertEquals("PIDGIN", UserPreferences.localeName)
        c.activityRule.scenario.recreate()
        show { SettingsScreen {} }
        c.onNodeWithText("Put am back to normal").assertExists()
    }

    @Test fun boardSizeIsKeptAndResets() {
        show { SettingsScreen {} }
        c.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.4f) }
        assertEquals(1.4f, UserPreferences.boardScale, 0.01f)
        tap("Reset to default")
        assertEquals(1f, UserPreferences.boardScale)
    }
}
