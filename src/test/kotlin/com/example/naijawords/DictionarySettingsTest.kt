/*
 * Signed-in UI tests for the dictionary and settings screens: looking up known, unknown and blank
 * words, suggesting new and existing words, switching language across an activity recreate, and
 * setting and resetting the board scale.
 */
package com.example.naijawords

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.data.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DictionarySettingsTest {
    @get:Rule val app = AppRule()
    private val c get() = app.compose

    /**
     * Replaces the field's whole content; the field is found by its visible label text.
     */
    private fun type(field: String, text: String) = c.onNodeWithText(field).performTextReplacement(text)

    @Test fun lookUpKnownUnknownAndBlank() {
        app.click(hasText("Dictionary"))
        type("Search a word...", "oga")
        app.click(hasText("Look Up"))
        // The meaning of a known word appears once the lookup reply arrives.
        app.await(hasText("Boss, master; a man of standing"))
        c.onNodeWithText("Playable word").assertExists()
        type("Search a word...", "zzq")
        app.click(hasText("Look Up"))
        app.await(hasText("Not in the playable dictionary"))
        c.onNodeWithText("No meaning saved yet for this word.").assertExists()
        // A blank search would answer for the word "", replacing ZZQ.
        type("Search a word...", "  ")
        app.click(hasText("Look Up"))
        // An unchanged screen gives nothing to wait for, so a fixed one-second pause comes before
        // checking that the earlier result is still shown.
        Thread.sleep(1000)
        c.onNodeWithText("ZZQ").assertExists()
    }

    @Test fun suggestNewAndKnownWord() {
        app.click(hasText("Dictionary"))
        type("Suggest a word", "kpomo")
        type("Meaning (optional)", "Cow skin")
        app.click(hasText("Send"))
        // A new word gets the thank-you message, and a word already in the dictionary gets a
        // different reply.
        app.await(hasText("Sent! Thanks — our team will review it."))
        type("Suggest a word", "jollof")
        app.click(hasText("Send"))
        app.await(hasText("That word is already in the dictionary."))
    }

    @Test fun switchingLanguageChangesLabelsAndSurvivesRestart() {
        app.click(hasText("Settings"))
        app.click(hasText("Pidgin"))
        // The reset button's label changes to its Pidgin text as soon as the language is picked.
        c.onNodeWithText("Put am back to normal").assertExists()
        assertEquals("PIDGIN", UserPreferences.localeName)
        c.activityRule.scenario.recreate()
        c.onNodeWithText("Put am back to normal").assertExists()
    }

    @Test fun boardSizeIsKeptAndResets() {
        app.click(hasText("Settings"))
        // The slider is found as the node offering SetProgress, then driven to 1.4.
        c.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.4f) }
        // Checked within 0.01, since the stored value is a float.
        assertEquals(1.4f, UserPreferences.boardScale, 0.01f)
        app.click(hasText("Reset to default"))
        // Reset restores exactly 1.
        assertEquals(1f, UserPreferences.boardScale)
    }
}
