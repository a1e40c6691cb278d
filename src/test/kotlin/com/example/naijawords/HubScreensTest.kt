/*
 * Drives hub screens from the main shell while Peer accounts act as other players. Each test works
 * through AppRule's click and await helpers, then checks the server's state through ApiClient or
 * the peer's own requests.
 */
package com.example.naijawords

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.NetPlacement
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Padi requests, the leaderboard, the daily challenge and tournaments, reached from the main shell. */
@RunWith(AndroidJUnit4::class)
class HubScreensTest {
    @get:Rule val app = AppRule()

    /**
     * Retries for up to five seconds: performScrollToNode throws until a matching item exists in
     * the scrollable list, and runCatching turns that into false.
     */
    private fun scrollTo(text: String) = app.compose.waitUntil(5000) {
        runCatching { app.compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    // The tournament card's one button (join or open), whatever its label.
    private fun tournamentButton(name: String) = hasClickAction() and hasAnySibling(hasText(name))

    @Test fun acceptOnePadiRequestAndDeclineAnother() {
        val (a, b) = Peer() to Peer()
        // Both peers send a request to the signed-in user's id before the screen opens.
        listOf(a, b).forEach { it.post("/friends/add", JSONObject().put("friend_id", UserPreferences.userId)) }
        app.compose.onNode(hasText("Friends")).performClick()
        app.click(hasText("Padi Requests"))
        // hasAnySibling ties each button to the row showing that peer's name.
        app.click(hasText("Accept") and hasAnySibling(hasText(a.name)))
        app.click(hasText("Decline") and hasAnySibling(hasText(b.name)))
        app.await(hasText("No pending requests."))
        // Only the accepted peer becomes a friend, and the declined peer ends with no friends
        // either.
        assertEquals(listOf(a.name), runBlocking { ApiClient.friends() }.map { it.name })
        assertEquals(0, b.get("/friends").getJSONArray("friends").length())
    }

    @Test fun addAPadiFromTheLeaderboard() {
        val peer = Peer()
        app.click(hasText("Leaderboard"))
        app.await(hasScrollToNodeAction())
        scrollTo(peer.name)
        app.click(hasContentDescription("Add Padi") and hasAnySibling(hasText(peer.name)))
        app.await(hasContentDescription("Sent") and hasAnySibling(hasText(peer.name)))
        val requests = { peer.get("/friend-requests").getJSONArray("requests") }
        app.compose.waitUntil(5000) { requests().length() > 0 } // the request is sent after the row shows it
        // The request carries the signed-in user's name as its sender.
        assertEquals(app.name, requests().getJSONObject(0).getString("from_name"))
    }

    @Test fun dailyProgressCountsAWordWithTodaysLetterAndPlayNowOpensTheDailyGame() {
        val letter = runBlocking { ApiClient.daily() }.letter
        // Picks the first candidate that contains today's letter.
        val word = listOf("TEA", "IT", "TO").first { letter in it }
        // The word is queued in the server's nextRacks before the room is created, so the move
        // below has the letters to play.
        TestSupport.server.nextRacks.add(word)
        runBlocking {
            val code = ApiClient.createRoom("bot", "en").code
            // The tiles run across row 7 from column 7; "TEA" lands on (7,7), (7,8) and (7,9), and
            // the move is tagged "daily".
            ApiClient.move(code, "place", word.mapIndexed { i, c -> NetPlacement(7, 7 + i, c) }, "daily")
        }
        app.click(hasText("Daily Challenge"))
        // One valid word counts as 1 of 3.
        app.await(hasText("Progress: 1/3"))
        app.compose.onNode(hasText("Find 3 words with letter $letter")).assertExists()
        app.click(hasText("PLAY NOW"))
        assertEquals(OnlineGame("daily"), app.topKey())
    }

    @Test fun joinATournamentThenOpenIt() {
        app.click(hasText("Tournament"))
        // The list starts with a balance of 100 gems.
        app.await(hasText("💎 100"))
        scrollTo("Lagos Cup")
        app.click(tournamentButton("Lagos Cup"))
        // After joining, the balance drops from 100 to 80, an entry fee of 20, and the same button
        // now opens the tournament.
        app.await(hasText("💎 80"))
        app.click(tournamentButton("Lagos Cup"))
        app.await(hasText("Status: ACTIVE"))
        // Opening the tournament navigates to its detail view with id 1.
        assertEquals(TournamentView(1), app.topKey())
    }

    @Test fun joiningWithTooFewGemsShowsTheError() {
        app.click(hasText("Tournament"))
        scrollTo("Abuja Masters")
        app.click(tournamentButton("Abuja Masters"))
        app.await(hasText("Not enough gems"))
        // A failed join still reloads, and the balance stays at 100.
        app.compose.onNode(hasText("💎 100")).assertExists()
    }

    @Test fun aTournamentMatchOpensTheOnlineGame() {
        // Joins tournament 3 through the API first, so the detail screen already has a match to
        // play, and reads that match's room code.
        val code = runBlocking { ApiClient.joinTournament(3); ApiClient.getTournament(3).yourMatches.first().roomCode }
        app.click(hasText("Tournament"))
        scrollTo("Free Friday")
        app.click(tournamentButton("Free Friday"))
        app.click(hasText("Your match — play now") and hasAnySibling(hasText("Chidi")))
        // The play button opens the online game in join mode with the match's room code.
        assertEquals(OnlineGame("join", joinCode = code), app.topKey())
    }
}
