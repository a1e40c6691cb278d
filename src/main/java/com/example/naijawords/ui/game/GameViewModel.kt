/*
 * Runs the offline practice game. One StateFlow of GameUiState holds everything the screen draws,
 * while the bag, the bot's rack and the pass counter live in the view model outside it. Player
 * taps move rack tiles onto the board as pending placements. submitWord checks them with
 * ScoreCalculator and the word list, fills any blanks, scores the move and refills the rack, then
 * botTurn searches on a background dispatcher and hands the turn back. Each move or pass runs
 * endIfOver before the other side plays.
 */
package com.example.naijawords.ui.game

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.game.MoveScore
import com.example.naijawords.game.ScoreCalculator
import com.example.naijawords.game.WordFinder
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import com.example.naijawords.models.Multiplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val actionBtnPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp)

/** Each kind of square has its own colour; the premium ones are dark enough for white labels. */
fun multiplierColor(m: Multiplier): Color = when (m) {
    Multiplier.DOUBLE_LETTER -> Color(0xFF2E86C1)
    Multiplier.TRIPLE_LETTER -> Color(0xFF1A5276)
    Multiplier.DOUBLE_WORD -> Color(0xFFC0392B)
    Multiplier.TRIPLE_WORD -> Color(0xFF7B241C)
    Multiplier.NONE -> Color(0xFFF5F0E1)
}

/** A plain square has no label. */
fun multiplierLabel(m: Multiplier): String? = when (m) {
    Multiplier.DOUBLE_LETTER -> "2L"
    Multiplier.TRIPLE_LETTER -> "3L"
    Multiplier.DOUBLE_WORD -> "2W"
    Multiplier.TRIPLE_WORD -> "3W"
    Multiplier.NONE -> null
}

/**
 * A tile put on the board this turn but not yet submitted; index is the row-major square, row * 15
 * + column.
 */
data class PendingPlacement(val index: Int, val tile: LetterTile)

data class GameUiState(
    val board: List<BoardCell> = emptyList(),
    val playerRack: List<LetterTile> = emptyList(),
    val selectedTileIndex: Int? = null,
    val pendingPlacements: List<PendingPlacement> = emptyList(),
    val playerName: String = "",
    val playerAvatar: String = "",
    val playerScore: Int = 0,
    val opponentName: String = "",
    val opponentAvatar: String = "",
    val opponentScore: Int = 0,
    val isPlayerTurn: Boolean = true,
    val tilesInBag: Int = 0,
    val message: String? = null,
) {
    /**
     * Submitting needs the player's turn; recall does not check the turn.
     */
    val canSubmit: Boolean get() = isPlayerTurn && pendingPlacements.isNotEmpty()
    val canRecall: Boolean get() = pendingPlacements.isNotEmpty()
}

/**
 * The offline practice game against a local bot. The player moves first; the bot plays the best
 * word WordFinder finds in the shipped word list, or passes. The game ends when the bag and one
 * rack are empty, or after four passes in a row (both sides twice).
 */
class GameViewModel : ViewModel() {
    /**
     * Read from the app's assets when the view model is built, so UserPreferences.init must
     * already have run; entries are trimmed and upper-cased to match tile letters, and blank lines
     * are dropped.
     */
    private val words: Set<String> = UserPreferences.app.assets.open("words.txt").bufferedReader()
        .useLines { lines -> lines.map { it.trim().uppercase() }.filter { it.isNotEmpty() }.toSet() }
    private val bag = LetterDistribution.newBag()
    /**
     * Declared after bag and before _uiState, so the bot draws the first seven tiles and the
     * player the next seven; draw needs bag to exist already.
     */
    private val botRack = draw(7).map { it.letter }.toMutableList()
    /**
     * Counts passes in a row by either side; any played word resets it to 0.
     */
    private var passes = 0

    private val _uiState = MutableStateFlow(
        GameUiState(
            board = BoardLayout.emptyBoard(),
            playerRack = draw(7),
            playerName = UserPreferences.playerName,
            playerAvatar = UserPreferences.avatarEmoji,
            opponentName = LocalizationManager.translate("opp_bot"),
            opponentAvatar = "🤖",
            tilesInBag = bag.size,
        )
    )
    val uiState: StateFlow<GameUiState> = _uiState

    /**
     * Takes tiles from the end of the bag and returns fewer when it runs low: with 3 left, draw(7)
     * gives 3 and empties the bag.
     */
    private fun draw(n: Int): List<LetterTile> =
        List(minOf(n, bag.size)) { bag.removeAt(bag.lastIndex).let { LetterTile(it, LetterDistribution.pointsFor(it)) } }

    fun consumeMessage() = _uiState.update { it.copy(message = null) }

    fun onTileSelected(index: Int) =
        _uiState.update { it.copy(selectedTileIndex = if (it.selectedTileIndex == index) null else index) }

    /** Puts the selected rack tile on an empty square, or takes a tile placed this turn back. */
    fun onCellTapped(index: Int) = _uiState.update { s ->
        val pending = s.pendingPlacements.firstOrNull { it.index == index }
        val sel = s.selectedTileIndex
        // On the bot's turn taps do nothing; tapping a tile placed this turn puts it back at the
        // end of the rack.
        when {
            !s.isPlayerTurn -> s
            pending != null -> s.copy(
                board = s.board.withTile(index, null),
                playerRack = s.playerRack + pending.tile,
                pendingPlacements = s.pendingPlacements - pending,
            )
            // An occupied square, no selection, or a selection index no longer on the rack leaves
            // the state as it is.
            s.board[index].tile != null || sel == null || sel !in s.playerRack.indices -> s
            else -> s.copy(
                board = s.board.withTile(index, s.playerRack[sel]),
                playerRack = s.playerRack.filterIndexed { i, _ -> i != sel },
                pendingPlacements = s.pendingPlacements + PendingPlacement(index, s.playerRack[sel]),
                selectedTileIndex = null,
            )
        }
    }

    fun shuffleRack() = _uiState.update { it.copy(playerRack = it.playerRack.shuffled(), selectedTileIndex = null) }

    /**
     * false sorts before true, so blanks go last and the rest follow in letter order.
     */
    fun sortRack() = _uiState.update { s ->
        s.copy(playerRack = s.playerRack.sortedWith(compareBy({ it.letter == '*' }, { it.letter })), selectedTileIndex = null)
    }

    fun recallTiles() = _uiState.update { s ->
        var board = s.board
        s.pendingPlacements.forEach { board = board.withTile(it.index, null) }
        s.copy(board = board, playerRack = s.playerRack + s.pendingPlacements.map { it.tile }, pendingPlacements = emptyList())
    }

    fun passTurn() {
        if (!_uiState.value.isPlayerTurn) return
        // Pending tiles go back to the rack first; a pass can end the game only through the pass
        // count, so endIfOver gets false.
        recallTiles()
        passes++
        if (!endIfOver(false)) botTurn()
    }

    /** An illegal move or an unknown word leaves the tiles where they are and says why. */
    fun submitWord() {
        val s = _uiState.value
        if (!s.canSubmit) return
        val placed = s.pendingPlacements.map { it.index }
        val move = ScoreCalculator.evaluate(s.board, placed)
        val blanks = s.pendingPlacements.filter { it.tile.letter == '*' }.map { it.index }
        val played = move?.let { fillBlanks(s.board, placed, blanks) }
        if (move == null || played == null) {
            val reason = when {
                // The word reported comes from the board before blanks are filled, so a blank in
                // it shows as '*'.
                move != null -> "Not a word: " + move.words.first { it !in words }
                // The same first-move rule as ScoreCalculator: no older tile on the board and the
                // centre square left uncovered.
                s.board.indices.none { s.board[it].tile != null && it !in placed } && BoardLayout.CENTER !in placed ->
                    "The first word must cover the centre square"
                else -> "Tiles must make one line of two letters or more, with no gaps, joined to the board"
            }
            _uiState.update { it.copy(message = reason) }
            return
        }
        passes = 0
        // The rack refills by as many tiles as were played, or fewer once the bag runs low.
        _uiState.update {
            it.copy(
                board = played.first,
                playerScore = it.playerScore + played.second.score,
                playerRack = it.playerRack + draw(placed.size),
                pendingPlacements = emptyList(),
                selectedTileIndex = null,
                tilesInBag = bag.size,
            )
        }
        // The rack can only be empty after the refill when the bag is empty too.
        if (!endIfOver(_uiState.value.playerRack.isEmpty())) botTurn()
    }

    // The board with each blank given the first letters that make every word real, with the move's score.
    private fun fillBlanks(board: List<BoardCell>, placed: List<Int>, blanks: List<Int>): Pair<List<BoardCell>, MoveScore>? {
        if (blanks.isEmpty()) {
            val move = ScoreCalculator.evaluate(board, placed) ?: return null
            return if (move.words.all { it in words }) board to move else null
        }
        // Tries A to Z for the first blank and recurses on the rest, keeping the first fill that
        // works: a blank in C*T becomes A if CAT is listed. Two blanks cost at most 26 x 26
        // evaluations.
        return ('A'..'Z').firstNotNullOfOrNull { fillBlanks(board.withTile(blanks[0], LetterTile(it, 0)), placed, blanks.drop(1)) }
    }

    private fun botTurn() {
        // The turn goes to the bot before the search starts, so taps and submits are ignored while
        // it runs.
        _uiState.update { it.copy(isPlayerTurn = false) }
        viewModelScope.launch {
            val board = _uiState.value.board
            // The search tries every word at every square both ways, so it runs off the main
            // thread on the board read before it began.
            val found = withContext(Dispatchers.Default) { WordFinder.best(board, botRack, words) }
            val name = _uiState.value.opponentName
            if (found == null) {
                passes++
                _uiState.update { it.copy(message = "$name passed") }
            } else {
                passes = 0
                // The bot's rack holds '*' for a blank, so a blank-placed tile removes '*' rather
                // than its chosen letter.
                found.tiles.forEach { (i, t) -> botRack.remove(if (i in found.blanks) '*' else t.letter) }
                botRack += draw(found.tiles.size).map { it.letter }
                var b = board
                found.tiles.forEach { (i, t) -> b = b.withTile(i, t) }
                _uiState.update {
                    it.copy(
                        board = b,
                        opponentScore = it.opponentScore + found.score,
                        tilesInBag = bag.size,
                        message = "$name: ${found.word} +${found.score}",
                    )
                }
            }
            // The turn comes back to the player only if the game goes on.
            if (!endIfOver(botRack.isEmpty())) _uiState.update { it.copy(isPlayerTurn = true) }
        }
    }

    // Ends the game when the bag and a rack are empty or after four passes in a row; says who won.
    private fun endIfOver(rackEmpty: Boolean): Boolean {
        // Four passes in a row means each side passed twice; an empty rack ends the game only once
        // the bag is empty too.
        if (!(rackEmpty && bag.isEmpty()) && passes < 4) return false
        _uiState.update {
            val result = when {
                it.playerScore > it.opponentScore -> "result_win"
                it.playerScore < it.opponentScore -> "result_lose"
                else -> "result_draw"
            }
            it.copy(isPlayerTurn = false, message = LocalizationManager.translate(result))
        }
        return true
    }

    /**
     * Returns a changed copy and leaves the original list as it is, so earlier states keep their
     * boards.
     */
    private fun List<BoardCell>.withTile(i: Int, t: LetterTile?) = toMutableList().also { it[i] = it[i].copy(tile = t) }
}
