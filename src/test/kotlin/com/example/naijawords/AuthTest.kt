/*
 * UI tests of the signed-out flow, started through AppRule with signedIn = false. They cover
 * sign-up validation and push-token registration, the server's wrong-password message, Google
 * sign-in, the update screen forced by the server's minimum version, and onboarding choices
 * surviving relaunches.
 */
package com.example.naijawords

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule val app = AppRule(signedIn = false)
    /**
     * A getter, so every use reads the rule's current compose test rule.
     */
    private val c get() = app.compose

    /**
     * Scrolls before clicking, since the target may sit below the visible area.
     */
    private fun tap(text: String) = c.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Waits up to five seconds for at least one node with the text, because server replies arrive
     * asynchronously.
     */
    private fun waitFor(text: String) = c.waitUntil(5000) { c.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun signUpReachesOnboardingAndRegistersPush() {
        val name = TestSupport.uniqueName()
        c.onNodeWithText("Your Name").performTextInput(name)
        tap("Create Account")
        // Submitting with only a name yields this validation message instead of an account.
        c.onNodeWithText("Enter your username and password.").assertExists()
        c.onNodeWithText("Secret Password").performTextInput("secret")
        tap("Create Account")
        waitFor("Welcome to Naija Words")
        // The token stored under the new name must carry the "stub-fcm:" prefix.
        c.waitUntil(5000) { TestSupport.server.fcmTokens[name]?.startsWith("stub-fcm:") == true }
    }

    @Test fun wrongPasswordShowsServerError() {
        val peer = Peer()
        tap("Log In")
        c.onNodeWithText("Email or Username").performTextInput(peer.name)
        c.onNodeWithText("Secret Password").performTextInput("wrong")
        tap("Enter House")
        waitFor("Wrong username or password")
    }

    @Test fun googleSignInReachesOnboarding() {
        tap("Continue with Google")
        waitFor("Welcome to Naija Words")
        assertTrue(UserPreferences.playerName.startsWith("naija.player"))
    }

    @Test fun minimumVersionAboveBuildShowsUpdateScreen() {
        // A minimum version code of 2 is above the build under test. Recreating the activity makes
        // the app check again, and the finally resets the value to 0 for other tests.
        TestSupport.server.minVersionCode = 2
        try {
            c.activityRule.scenario.recreate()
            waitFor("Update now")
        } finally {
            TestSupport.server.minVersionCode = 0
        }
    }

    @Test fun finishedOnboardingIsSavedAndTheNextStartGoesToMain() {
        // Signs up through the API, so the next launch is signed in but not yet onboarded.
        runBlocking { ApiClient.signup(TestSupport.uniqueName(), "secret") }
        // The rule's activity is closed so the fresh launch below starts from the saved state.
        c.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            c.onNodeWithText("Continue").performClick()
            c.onNodeWithText("Pidgin").performClick()
            c.onNodeWithText("Heritage Mode").performClick()
            c.onNodeWithText("Continue").performClick()
            // Continue stays disabled until a word is placed: here five cells, row 7, columns 5
            // through 9.
            c.onNodeWithText("Continue").assertIsNotEnabled()
            (5..9).forEach { col -> c.onNodeWithTag("cell_7_$col").performClick() }
            c.onNodeWithText("Continue").performClick()
            c.onNode(hasSetTextAction()).performTextReplacement("Ada")
            c.onNodeWithContentDescription("avatar3").performClick()
            c.onNodeWithText("Start Playing").performClick()
            // The button disappearing shows onboarding finished.
            c.onNodeWithText("Start Playing").assertDoesNotExist()
        }
        // Name, avatar and locale were all saved from the onboarding choices.
        assertEquals(listOf("Ada", "avatar3", "PIDGIN"), listOf(UserPreferences.playerName, UserPreferences.avatarEmoji, UserPreferences.localeName))
        assertTrue(UserPreferences.heritageMode)
        // A second launch skips both onboarding and sign-up, and restores the Pidgin locale.
        ActivityScenario.launch(MainActivity::class.java).use {
            c.onNodeWithText("Continue").assertDoesNotExist()
            c.onNodeWithText("Sign Up").assertDoesNotExist()
            assertEquals(GameLocale.PIDGIN, LocalizationManager.locale.value)
        }
    }
}
