/*
 * Plays the offline practice game against a GameViewModel chosen so that its opening rack can form
 * a word, and checks the tile-values screen. The view model is registered with the activity before
 * Practice is opened, so the screen uses it and the test can read its state directly. The move
 * comes from WordFinder over the app's own words.txt, so its squares and score are known before
 * play. waitFor keeps the main looper's clock running, which lets the bot's reply be posted and
 * run.
 */
package com.example.naijawords

import android.os.Looper.getMainLooper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.naijawords.game.WordFinder
import com.example.naijawords.localization.LocalizationManager.translate
import com.example.naijawords.ui.game.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waits for [done] while the main looper's clock runs on (for polls) and it runs what other threads posted. */
internal fun AppRule.waitFor(done: () -> Boolean) =
    compose.waitUntil(10_000) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

@RunWith(AndroidJUnit4::class)
class PracticeGameTest {
    @get:Rule val app = AppRule()

    @Test fun aWordScoresAndTheBotAnswers() {
        // Every word of the app's asset, used only to find a playable opening.
        val words = app.compose.activity.assets.open("words.txt").reader().readLines().toSet()
        // A game whose rack makes a word without its blanks.
        val (vm, move) = generateSequence { GameViewModel() }.firstNotNullOf { vm ->
            val s = vm.uiState.value
            // best gives null when no word fits, which makes firstNotNullOf try a new
            // GameViewModel; the sequence is endless, so it loops until a rack fits.
            WordFinder.best(s.board, s.playerRack.map { it.letter }.filter { it != '*' }, words)?.let { vm to it }
        }
        // GameScreen takes the activity's GameViewModel: this one, registered first.
        ViewModelProvider(app.compose.activity, viewModelFactory { initializer { vm } })[GameViewModel::class.java]
        app.click(hasText("Practice (Offline)"))
        val board = app.compose.onNode(hasScrollToIndexAction())
        fun place(letter: Char, cell: Int) {
            app.compose.onAllNodesWithText("$letter").onLast().performClick() // the rack comes after the board
            board.onChildAt(cell).performClick()
        }
        // Off the centre first: refused, with the reason, and the tile stays.
        val firstTile = move.tiles.values.first()
        // Square 0 is a corner, far from the centre, so Play must be refused.
        place(firstTile.letter, 0)
        app.compose.onNodeWithText(translate("btn_play")).performClick()
        app.compose.waitUntil(3000) { app.compose.onAllNodesWithText("The first word must cover the centre square").fetchSemanticsNodes().isNotEmpty() }
        // The refused tile stays pending on square 0.
        assertEquals(listOf(0), vm.uiState.value.pendingPlacements.map { it.index })
        app.compose.onNodeWithText(translate("btn_recall")).performClick()
        app.compose.mainClock.advanceTimeBy(5000) // the snackbar leaves the Submit button

        // Each tile of the found move goes to its own square.
        move.tiles.forEach { (cell, tile) -> place(tile.letter, cell) }
        app.compose.onNodeWithText(translate("btn_play")).performClick()
        // The turn comes back only after the bot has moved, so this wait also covers the bot's
        // reply.
        app.waitFor { vm.uiState.value.isPlayerTurn }
        val s = vm.uiState.value
        assertEquals(move.score, s.playerScore)
        // The bot scored and added tiles beyond the player's move.
        assertTrue(s.opponentScore > 0 && s.board.count { it.tile != null } > move.tiles.size)
    }

    @Test fun tileValuesListEachLetterWithItsPoints() {
        app.click(hasText("Tile Values"))
        // The Q row must show its value of 10 points.
        app.compose.onNodeWithText("Q").assert(hasText("10 pts"))
    }
}
