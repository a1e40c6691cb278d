/*
 * Plays bot games opened by Home's Quick Match on the test server, with the player's first rack
 * fixed through server.nextRacks so every word and score is known ahead. Tiles are placed by
 * tapping a rack letter and then a board square, addressed as a child index of the node tagged
 * "board". Checks wait through shows, which matches text as a substring and keeps the main looper
 * running so polls and posted work happen. The server object is shared across tests, so each test
 * resets or sets its flags itself.
 */
package com.example.naijawords

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp") // the whole game on screen
class OnlineGameTest {
    @get:Rule val app = AppRule()
    private val server get() = TestSupport.server
    private val ui get() = app.compose

    // A bot game from Home's Quick Match, its rack fixed first.
    private fun open(rack: String? = null) {
        // The server object outlives each test, so racks queued by an earlier test are dropped
        // first.
        server.nextRacks.clear()
        rack?.let { server.nextRacks += it }
        app.click(hasText("Quick Match"))
    }

    private fun shows(text: String) = app.waitFor { ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * The last match is taken because a letter can show on the board as well as in the rack.
     */
    private fun tap(text: String) = ui.onAllNodesWithText(text).onLast().performClick()
    private fun cell(i: Int) = ui.onNodeWithTag("board").onChildAt(i)

    // Rack tiles by letter onto the squares from [first] across.
    private fun place(letters: String, first: Int) = letters.forEachIndexed { k, ch ->
        tap("$ch")
        cell(first + k).performClick()
    }

    /**
     * The node with the player's name must also contain the expected score.
     */
    private fun score(points: Int) = ui.onNodeWithText(app.name).assert(hasText("$points"))

    @Test fun aWordScoresAndTheBotAnswers() {
        open("CATDOGS")
        shows("Play")
        // Square 111 is row 7, column 6 (7 * 15 + 6), so CAT covers the centre square (7,7).
        place("CAT", 111)
        // The button label carries the pending score, 10 for CAT here.
        tap("Play Word (10 pts)")
        shows("+10")
        score(10)
        shows("Bot p") // played or passed
    }

    @Test fun sortingKeepsAPlacedTileOutOfTheRackUntilRecalled() {
        open("CATDOGS")
        shows("Play")
        place("C", 111)
        tap("Sort")
        // A single C node means the placed tile was not copied back into the rack by sorting.
        ui.onAllNodesWithText("C").assertCountEquals(1) // on the board
        tap("Recall")
        ui.onAllNodesWithText("C").assertCountEquals(1) // back in the rack
    }

    @Test fun swapTradesTheChosenTiles() {
        open("CATDOGS")
        // ZQ is queued behind CATDOGS as the next rack dealt to the player, so Z and Q showing
        // proves the swap dealt new tiles.
        server.nextRacks += "ZQ"
        shows("Play")
        // The first Swap starts choosing, C and A are chosen, and the second Swap confirms.
        tap("Swap")
        tap("C")
        tap("A")
        tap("Swap")
        shows("Bot p")
        shows("Q")
        shows("Z")
    }

    @Test fun hintShowsAWordUntilTheGemsRunOut() {
        open("CATDOGS")
        shows("Play")
        tap("Hint")
        shows("Try: ")
        runBlocking { ApiClient.unlockSkin("ANKARA"); ApiClient.unlockAvatar("avatar5") } // 90 - 50 - 40
        tap("Hint")
        shows("Not enough gems")
    }

    @Test fun aBlankTakesTheChosenLetter() {
        open("*ATDOGS")
        shows("Play")
        // The blank shows as ★; tapping it, then a square, then C gives it that letter.
        tap("★")
        cell(111).performClick()
        tap("C")
        place("AT", 112)
        tap("Play Word (4 pts)")
        shows("Bot p")
        score(4)
        // The blank scores nothing, so the word scores 4, and the square shows C without the 3 a
        // real C tile carries.
        cell(111).assert(hasText("C") and !hasText("3"))
    }

    @Test fun joiningWithABlankCodeSaysSo() {
        // Join with an empty code field must show a message and keep the shell, with its Home tab,
        // on screen.
        ui.onNodeWithText("Play").performClick()
        ui.onAllNodes(hasText("Join")).onFirst().performScrollTo().performClick()
        shows("Enter a room code")
        ui.onNodeWithText("Home").assertExists()
    }

    @Test fun endingShowsTheResultAndPlayAgainStartsANewGame() {
        open()
        shows("Play")
        tap("End Game")
        // Ending before any move leaves both scores equal, so the result is a draw.
        shows("It's a Draw")
        tap("Play Again")
        shows("Play")
        ui.onNodeWithTag("board").assertExists()
    }

    @Test fun aMoveMadeOfflineIsSentWhenTheServerIsBack() {
        open("CATDOGS")
        shows("Play")
        place("CAT", 111)
        // With the server dropping connections, submitting fails; the app shows Reconnecting and
        // sends the move once requests succeed again.
        server.offline = true
        tap("Play Word (10 pts)")
        shows("Reconnecting")
        server.offline = false
        shows("Bot p")
        score(10)
    }
}
