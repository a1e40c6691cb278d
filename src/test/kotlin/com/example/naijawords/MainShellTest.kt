/*
 * Drives the signed-in app's tabs through Compose semantics and checks each result in the UI, in
 * UserPreferences, over ApiClient or, for navigation, in the key on top of the back stack. topKey
 * reads that key by taking a fresh bundle from the Compose view's saveable-state provider and
 * decoding it with the Navigation 3 serializers. The await, click and confirm helpers wait up to
 * five seconds for a node before acting on it. Each test runs on a fresh account made by AppRule,
 * so gem totals start from that account's defaults. Peer acts as a second user on the same server.
 */
package com.example.naijawords

import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.serialization.NavBackStackSerializer
import androidx.navigation3.runtime.serialization.NavKeySerializer
import androidx.savedstate.serialization.decodeFromSavedState
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The key on top of the app's back stack, decoded from the activity's saved state. */
@Suppress("DEPRECATION")
internal fun AppRule.topKey(): NavKey = compose.runOnIdle {
    // runOnIdle reads the state only after the UI settles; the first child of the content view is
    // the one whose id forms the provider's key.
    val activity = compose.activity
    val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    // Calling saveState now gives the current stack, not whatever the activity saved last.
    val saved = activity.savedStateRegistry.getSavedStateProvider("SaveableStateRegistry:${view.id}")!!.saveState()
    // The back stack is taken to be the only single-element list holding a Bundle whose "0" child
    // has a "type" key; single() throws on none or several, and waitForKey's runCatching absorbs
    // that.
    val stack = saved.keySet().mapNotNull { (saved.get(it) as? List<*>)?.singleOrNull() as? Bundle }
        .single { it.getBundle("0")?.containsKey("type") == true }
    // The last entry of the decoded stack is the top key.
    decodeFromSavedState(NavBackStackSerializer(NavKeySerializer()), stack).last()
}

/**
 * Any number of matches above zero ends the wait; after 5000 ms waitUntil throws and the test
 * fails.
 */
internal fun AppRule.await(m: SemanticsMatcher) = compose.waitUntil(5000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
/**
 * Scrolling first brings nodes in scrolling lists on screen; onNode needs exactly one match, which
 * is why the tests narrow matchers with sibling conditions.
 */
internal fun AppRule.click(m: SemanticsMatcher) { await(m); compose.onNode(m).performScrollTo().performClick() }
/**
 * Only a clickable node inside a dialog matches, so the dialog's button is pressed and not the
 * same-text button that opened it.
 */
internal fun AppRule.confirm(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()) and hasClickAction()).performClick()

@RunWith(AndroidJUnit4::class)
class MainShellTest {
    @get:Rule val app = AppRule()

    // Clicks without waiting, so the label must already be on screen and unique.
    private fun tab(name: String) = app.compose.onNode(hasText(name)).performClick()
    // The stack may be mid-change (emptied, then refilled) while it is read.
    private fun waitForKey(key: NavKey) = app.compose.waitUntil(5000) { runCatching { app.topKey() }.getOrNull() == key }

    @Test fun buyASkinAndEquipIt() {
        tab("Store")
        // Several rows carry Unlock and Equip buttons, so a button is picked by the skin name
        // beside it.
        val ankara = hasAnySibling(hasText("Ankara Pattern"))
        app.click(hasText("Unlock") and ankara)
        // A new account's 100 gems minus this 50-gem skin leave 50.
        app.await(hasText("💎 50 Gems"))
        app.click(hasText("Equip") and ankara)
        app.await(hasText("Equipped") and ankara)
        // The equipped skin must match both locally and in the server's /me reply.
        assertEquals("ANKARA", UserPreferences.activeSkin)
        assertEquals("ANKARA", runBlocking { ApiClient.me() }.activeSkin)
    }

    // The skin costs more than the account holds, so the purchase fails with the server's message
    // and the balance stays at 100.
    @Test fun buyingWithTooFewGemsShowsTheError() {
        tab("Store")
        app.click(hasText("Unlock") and hasAnySibling(hasText("Lagos Neon")))
        app.await(hasText("Not enough gems"))
        app.compose.onNode(hasText("💎 100 Gems")).assertExists()
    }

    @Test fun unlockAndApplyAnAvatar() {
        tab("Store")
        // avatar5 costs 40: after the dialog is confirmed, 100 gems become 60, and unlocking also
        // applies it, so it shows Equipped.
        app.click(hasText("Unlock") and hasAnySibling(hasContentDescription("avatar5")))
        app.compose.onNode(hasText("Spend 40 💎 to unlock this avatar?")).assertExists()
        app.confirm("Unlock")
        app.await(hasText("💎 60 Gems"))
        app.await(hasText("Equipped") and hasAnySibling(hasContentDescription("avatar5")))
        // avatar2 is owned from the start, so Equip applies it with no purchase.
        app.click(hasText("Equip") and hasAnySibling(hasContentDescription("avatar2")))
        app.await(hasText("Equipped") and hasAnySibling(hasContentDescription("avatar2")))
        assertEquals("avatar2", runBlocking { ApiClient.me() }.avatar)
    }

    @Test fun aCustomGameOpensTheOnlineGameWithItsSettings() {
        tab("Play")
        app.click(hasText("Hard"))
        app.click(isToggleable())
        app.click(hasText("5m"))
        app.click(hasText("60s"))
        app.click(hasText("Start Game"))
        // Hard sets the bot level, the toggle turns hints off, 5m is the match length and 60s the
        // turn time.
        assertEquals(OnlineGame("bot", noHints = true, botLevel = "hard", matchMinutes = 5, turnSeconds = 60), app.topKey())
    }

    @Test fun joinByCode() {
        // A second account creates the room so the code exists on the server before it is typed.
        val code = Peer().post("/rooms", JSONObject().put("mode", "friends")).getString("code")
        tab("Play")
        app.compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(code)
        // Several nodes read Join and onNode would fail on more than one, so the first is used.
        app.compose.onAllNodes(hasText("Join")).onFirst().performScrollTo().performClick()
        assertEquals(OnlineGame("join", joinCode = code), app.topKey())
    }

    @Test fun continueGameRejoinsTheActiveRoom() {
        // The code is stored after Home was first shown; Home is left and entered again before
        // Continue Game is looked for.
        UserPreferences.setActiveRoomCode("ABC234")
        tab("Play")
        tab("Home")
        app.click(hasText("Continue Game"))
        assertEquals(OnlineGame("join", joinCode = "ABC234"), app.topKey())
    }

    @Test fun clearAllEndsTheBotGames() {
        // Exactly one bot room is created, so Clear all should report one and leave no unfinished
        // games.
        runBlocking { ApiClient.createRoom("bot", "en") }
        tab("Play")
        app.await(hasText("Bot"))
        app.click(hasText("Clear all"))
        app.confirm("Clear all")
        app.await(hasText("Cleared: 1"))
        assertTrue(runBlocking { ApiClient.myGames() }.isEmpty())
    }

    @Test fun searchAndAddAPadi() {
        val peer = Peer()
        tab("Friends")
        app.compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(peer.name)
        app.click(hasText("Search"))
        app.click(hasText("Add Padi") and hasAnySibling(hasText(peer.name)))
        app.await(hasText("Sent") and hasAnySibling(hasText(peer.name)))
        // The peer's list should hold one request, sent from this test's account.
        assertEquals(app.name, peer.get("/friend-requests").getJSONArray("requests").getJSONObject(0).getString("from_name"))
    }

    @Test fun acceptAGameInvite() {
        val peer = Peer()
        val code = peer.post("/rooms", JSONObject().put("mode", "friends")).getString("code")
        // The invite targets this account's stored user id, which makes Home show an Accept prompt
        // with the peer's name.
        peer.post("/rooms/$code/invite", JSONObject().put("friend_id", UserPreferences.userId))
        tab("Play")
        tab("Home")
        app.click(hasText("Accept") and hasAnySibling(hasText("${peer.name} invites you to play. Accept?")))
        waitForKey(OnlineGame("join", joinCode = code))
        // Accepting must have joined this account to the peer's room, making two players.
        assertEquals(2, peer.get("/rooms/$code/state").getJSONArray("players").length())
    }

    @Test fun matchHistoryOpensTheBoardReview() {
        // Ending the game at once puts it in the Profile's match history, whose Bot entry opens
        // its review.
        val code = runBlocking { ApiClient.createRoom("bot", "en").code.also { ApiClient.endGame(it) } }
        tab("Profile")
        app.click(hasText("Bot"))
        assertEquals(BoardReview(code), app.topKey())
    }

    @Test fun logOutReturnsToSignIn() {
        tab("Profile")
        app.click(hasText("Log Out"))
        // Logging out both lands on Auth and clears the logged-in flag.
        assertEquals(Auth, app.topKey())
        assertFalse(UserPreferences.loggedIn)
    }

    @Test fun deleteAccountSignsOutAndRemovesIt() {
        tab("Profile")
        app.click(hasText("Delete Account"))
        app.confirm("Delete Account")
        waitForKey(Auth)
        // With the account deleted, logging in with its credentials must throw ApiException.
        assertThrows(ApiException::class.java) { runBlocking { ApiClient.login(app.name, "secret") } }
    }
}
