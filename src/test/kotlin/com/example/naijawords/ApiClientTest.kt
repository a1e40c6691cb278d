/*
 * Drives ApiClient against the TestSupport server: sign-up followed by a profile fetch, how error
 * replies become ApiException codes and messages, and how parseState fills in missing or null JSON
 * fields.
 */
package com.example.naijawords

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    @Before fun setUp() {
        TestSupport.server
        UserPreferences.init(ApplicationProvider.getApplicationContext())
    }

    /**
     * Returns the ApiException the block throws. A block that finishes normally raises
     * AssertionError, which the ApiException catch does not swallow, and other exception types
     * propagate.
     */
    private fun failure(block: () -> Unit): ApiException =
        try { block(); throw AssertionError("no ApiException") } catch (e: ApiException) { e }

    @Test fun signUpThenMeReturnsTheNewName() = runBlocking {
        val name = TestSupport.uniqueName()
        ApiClient.signup(name, "secret")
        assertEquals(name, ApiClient.me().name)
    }

    /**
     * Three cases: an error reply with a body uses the server's message; without a body, or with
     * the gateway down, the message is "HTTP" plus the status code.
     */
    @Test fun errorRepliesThrowTheServersErrorOrTheHttpCode() {
        val peer = Peer()
        val wrong = failure { runBlocking { ApiClient.login(peer.name, "not-the-password") } }
        assertEquals(401, wrong.code)
        assertEquals("Wrong username or password", wrong.message)
        val bodiless = failure { peer.get("/no-such-path") }
        assertEquals(404, bodiless.code)
        assertEquals("HTTP 404", bodiless.message)
        TestSupport.server.gatewayDown = true
        // The finally restores the gateway even if the request misbehaves, so later tests meet a
        // working server.
        val page = try { failure { peer.get("/me") } } finally { TestSupport.server.gatewayDown = false }
        assertEquals(502, page.code)
        assertEquals("HTTP 502", page.message)
    }

    @Test fun parseStateReadsMissingAndNullFieldsAsDefaults() {
        val empty = ApiClient.parseState(JSONObject())
        assertEquals("", empty.code)
        assertTrue(empty.board.isEmpty() && empty.players.isEmpty() && empty.yourRack.isEmpty())
        // A missing turn timer reads as 90 seconds.
        assertEquals(90, empty.turnSecondsLeft)
        assertNull(empty.message)
        assertNull(empty.lastReaction)
        val nulls = ApiClient.parseState(
            JSONObject("""{"winner":null,"you_won":null,"last_move_text":null,"last_reaction":null,"board":[{"r":1,"letter":""}]}"""),
        )
        assertNull(nulls.winner)
        assertNull(nulls.youWon)
        assertNull(nulls.lastMoveText)
        assertNull(nulls.lastReaction)
        assertTrue(nulls.board.isEmpty())
    }
}
