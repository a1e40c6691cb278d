/*
 * Runs one online word game for a screen: it creates or joins a room on the server, keeps
 * everything the screen shows in one StateFlow, and lets the player build a move locally before
 * sending it. The init block opens the room, applies the first server snapshot and starts the
 * polling loop. Every poll and every action reply passes through apply, which copies server fields
 * into the state and decides whether the tiles the player has laid down survive. Unsent tiles live
 * in placed and placedBlanks, keyed by row-major cell index, and each edit reruns the score
 * preview. A submitted move waits in pendingMove until the server accepts or refuses it, and
 * polling resends it after network failures.
 */
package com.example.naijawords.ui.online

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.game.ScoreCalculator
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import com.example.naijawords.network.NetPlacement
import com.example.naijawords.network.NetState
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * mode chooses the room action in init: "friends", "join" and "daily" are matched by name, and any
 * other value creates a bot room. joinCode is read only for "join". The remaining settings go to
 * ApiClient.createRoom, botLevel also picks the bot name and avatar in apply, and inviteFriendId
 * above zero sends one invite once the room exists.
 */
class OnlineGameViewModel(
    private val mode: String,
    private val joinCode: String?,
    private val noHints: Boolean = false,
    private val botLevel: String = "medium",
    private val inviteFriendId: Int = 0,
    private val matchMinutes: Int = 0,
    private val turnSeconds: Int = 90,
) : ViewModel() {

    /**
     * A move that has been submitted but not yet confirmed. placements is what gets sent, key is
     * passed with every send of this move so retries reuse it, tiles is the number laid down (7
     * turns on the second ScorePop flag), and scoreBefore is the player's score at submit time.
     */
    private data class PendingMove(
        val placements: List<NetPlacement>,
        val key: String,
        val tiles: Int,
        val scoreBefore: Int,
    )
    /**
     * Set from submit until the server replies with a result or an ApiException; while it is set,
     * polls keep the placed tiles and try the send again.
     */
    private var pendingMove: PendingMove? = null

    private val _uiState = MutableStateFlow(OnlineUiState())
    val uiState: StateFlow<OnlineUiState> = _uiState.asStateFlow()

    /**
     * Computed on each read, so a change to heritageMode only affects rooms created afterwards.
     */
    private val language: String
        get() = if (UserPreferences.heritageMode) "both" else "en"

    /**
     * Holds the single polling loop; startPolling checks it so repeated calls do not start a
     * second loop.
     */
    private var pollJob: Job? = null

    init {
        viewModelScope.launch {
            try {
                val net = when (mode) {
                    "friends" -> ApiClient.createRoom("friends", language, noHints, botLevel, matchMinutes, turnSeconds)
                    "join" -> {
                        // Trims and uppercases the code, so " ab12 " becomes "AB12"; a null code
                        // becomes empty, fails the blank check and is reported through the
                        // ApiException branch as the error.
                        val code = joinCode?.trim()?.uppercase().orEmpty()
                        if (code.isBlank()) throw ApiException(0, "Enter a room code")
                        ApiClient.joinRoom(code)
                    }
                    "daily" -> ApiClient.createRoom("daily", language, noHints, botLevel, matchMinutes, turnSeconds)
                    else -> ApiClient.createRoom("bot", language, noHints, botLevel, matchMinutes, turnSeconds)
                }
                // The first snapshot clears local placements; apply also ends loading and stores
                // the room code that startPolling requires.
                apply(net, clearPlaced = true)
                // runCatching swallows invite failures, so they never stop polling from starting.
                if (inviteFriendId > 0 && net.code.isNotBlank()) {
                    runCatching { ApiClient.invite(net.code, inviteFriendId) }
                }
                startPolling()
            } catch (e: ApiException) {
                _uiState.update { it.copy(loading = false, error = e.message) }
            } catch (e: SocketTimeoutException) {
                _uiState.update { it.copy(loading = false, error = LocalizationManager.translate("err_timeout")) }
            } catch (e: UnknownHostException) {
                _uiState.update { it.copy(loading = false, error = LocalizationManager.translate("err_offline")) }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false, error = LocalizationManager.translate("err_network")) }
            }
        }
    }

    /**
     * Returns without launching when a loop is already running or no room code is known yet, so a
     * call before init has applied a snapshot does nothing.
     */
    fun startPolling() {
        if (pollJob?.isActive == true) return
        if (_uiState.value.code.isBlank()) return
        pollJob = viewModelScope.launch {
            var failures = 0
            while (isActive) {
                val s = _uiState.value
                // A finished game ends the loop; nothing in this method restarts it.
                if (s.finished) break
                // Waiting rooms poll faster. With base 2500 the waits after one, two and three
                // failures are 5000, 10000 and 10000 ms; with base 1500 they are 3000, 6000 and
                // 6000 ms, because the shift stops growing at two.
                val base = if (s.status == "waiting") 1_500L else 2_500L
                // Back off after failed polls, capped at 10 seconds.
                val delayMs = if (failures == 0) base else minOf(base shl minOf(failures, 2), 10_000L)
                delay(delayMs)
                try {
                    // Sends the version last applied, and a null reply changes nothing.
                    // clearPlaced is false while a move is pending, so the player's tiles stay on
                    // the board until the server confirms.
                    val net = ApiClient.state(s.code, s.version)
                    if (net != null) apply(net, clearPlaced = pendingMove == null)
                    // A successful poll resets the failure count and retries a queued move.
                    // connectionLost is cleared here only when no move is pending; otherwise
                    // sendPendingMove clears it after a successful send.
                    failures = 0
                    if (pendingMove != null) sendPendingMove()
                    else if (_uiState.value.connectionLost) {
                        _uiState.update { it.copy(connectionLost = false) }
                    }
                } catch (e: Exception) {
                    // Only the second consecutive failure sets connectionLost, so a single failed
                    // poll does not raise the flag.
                    failures++
                    if (failures >= 2 && !_uiState.value.connectionLost) {
                        _uiState.update { it.copy(connectionLost = true) }
                    }
                }
            }
        }
    }

    /**
     * Clearing the reference lets a later startPolling call launch a fresh loop.
     */
    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * A one-off fetch that passes version 0 rather than the current version; failures are ignored
     * and leave the state as it was.
     */
    fun refresh() {
        val code = _uiState.value.code
        if (code.isBlank()) return
        viewModelScope.launch {
            runCatching { ApiClient.state(code, 0) }.getOrNull()?.let { apply(it, clearPlaced = pendingMove == null) }
        }
    }

    /**
     * Merges a server snapshot: board, rack, turn, players, timers and end flags all come from
     * net, while message is kept and lastMoveText keeps its old value when net has none. placed,
     * placedBlanks and preview survive only when clearPlaced is false; pendingBlank,
     * selectedRackIndex and lastBlanks are reset on every call.
     */
    private fun apply(net: NetState, clearPlaced: Boolean) {
        // Saves the room code while the game runs and an empty code once it is finished; a
        // snapshot with a blank code leaves the saved value alone.
        if (net.code.isNotBlank()) {
            UserPreferences.setActiveRoomCode(if (net.finished) "" else net.code)
        }
        // Bot players get a name and avatar picked from this screen's botLevel rather than the
        // server's values; an unrecognised level falls back to the medium name.
        val decoratedPlayers = net.players.map { p ->
            if (p.isBot) {
                val (botName, botAvatar) = when (botLevel) {
                    "easy" -> LocalizationManager.translate("bot_easy_name") to "👦🏾"
                    "hard" -> LocalizationManager.translate("bot_hard_name") to "👨🏾‍🏫"
                    else -> LocalizationManager.translate("bot_medium_name") to "😎"
                }
                p.copy(name = botName, avatar = botAvatar)
            } else p
        }
        _uiState.update {
            it.copy(
                loading = false,
                error = null,
                code = net.code,
                status = net.status,
                version = net.version,
                finished = net.finished,
                winner = net.winner,
                youWon = net.youWon,
                yourTurn = net.yourTurn,
                tilesInBag = net.tilesInBag,
                players = decoratedPlayers,
                committed = net.board,
                rack = net.yourRack,
                placed = if (clearPlaced) emptyMap() else it.placed,
                placedBlanks = if (clearPlaced) emptySet() else it.placedBlanks,
                pendingBlank = null,
                selectedRackIndex = null,
                message = it.message,
                lastMoveText = net.lastMoveText ?: it.lastMoveText,
                preview = if (clearPlaced) null else it.preview,
                lastBlanks = emptySet(),
                noHints = net.noHints,
                lastMoveCells = net.lastMoveCells,
                lastMoveByYou = net.lastMoveByYou,
                endPending = net.endPending,
                endByYou = net.endByYou,
                lastReaction = net.lastReaction,
                turnSecondsLeft = net.turnSecondsLeft,
                matchSeconds = net.matchSeconds,
                matchSecondsLeft = net.matchSecondsLeft,
            )
        }
    }

    /**
     * Tapping the selected index again clears the selection.
     */
    fun selectRack(index: Int) {
        _uiState.update {
            it.copy(selectedRackIndex = if (it.selectedRackIndex == index) null else index)
        }
    }

    /**
     * Handled in order: ignored when it is not your turn or the cell holds a committed tile; a
     * cell with one of your unsent tiles takes it back and drops its blank mark; otherwise the
     * selected rack letter is placed. The cell index for row 2, col 3 is 2 * SIZE + 3.
     */
    fun onCellTap(row: Int, col: Int) {
        val s = _uiState.value
        if (!s.yourTurn) return
        val idx = row * BoardLayout.SIZE + col
        if (s.committed.any { it.r == row && it.c == col }) return
        if (idx in s.placed) {
            _uiState.update { st ->
                st.copy(placed = st.placed - idx, lastBlanks = emptySet(), placedBlanks = st.placedBlanks - idx)
            }
            refreshPreview()
            return
        }
        // Without a selection, or with an index past the end of workingRack, the tap does nothing.
        val sel = s.selectedRackIndex ?: return
        val letter = s.workingRack.getOrElse(sel) { return }
        // A blank is not placed yet: the cell is kept in pendingBlank until chooseBlankLetter or
        // cancelBlank, and the rack selection is dropped.
        if (letter == '*') {
            _uiState.update { it.copy(selectedRackIndex = null, lastBlanks = emptySet(), pendingBlank = idx) }
        } else {
            _uiState.update { st ->
                st.copy(
                    placed = st.placed + (idx to letter),
                    selectedRackIndex = null,
                    lastBlanks = emptySet(),
                )
            }
            refreshPreview()
        }
    }

    /**
     * Puts the uppercased letter on the reserved cell and records that cell in placedBlanks, so
     * the preview scores it as zero and submit sends it as blank. Without a reserved cell it does
     * nothing.
     */
    fun chooseBlankLetter(letter: Char) {
        val idx = _uiState.value.pendingBlank ?: return
        _uiState.update {
            it.copy(
                placed = it.placed + (idx to letter.uppercaseChar()),
                pendingBlank = null,
                placedBlanks = it.placedBlanks + idx,
            )
        }
        refreshPreview()
    }

    /**
     * Only releases the reserved cell; nothing was placed, so the rack and preview are untouched.
     */
    fun cancelBlank() {
        _uiState.update { it.copy(pendingBlank = null) }
    }

    /**
     * Takes back every unsent tile and ends blank choice and preview; committed tiles and a
     * pending server move are not affected.
     */
    fun recall() {
        _uiState.update { it.copy(placed = emptyMap(), placedBlanks = emptySet(), pendingBlank = null, selectedRackIndex = null, preview = null, lastBlanks = emptySet()) }
    }

    /**
     * Rebuilds rack as the tiles now on the board, in cell-index order with blanks written back as
     * '*', followed by newWorking. For example, placed {5:'A', 2:'Q'} with 2 marked blank and
     * newWorking [B, C] gives [*, A, B, C].
     */
    private fun setWorkingOrder(newWorking: List<Char>) {
        val st = _uiState.value
        val placedLetters = st.placed.entries
            .sortedBy { it.key }
            .map { if (it.key in st.placedBlanks) '*' else it.value }
        _uiState.update { it.copy(rack = placedLetters + newWorking, selectedRackIndex = null) }
    }

    fun shuffleRack() {
        val s = _uiState.value
        setWorkingOrder(s.workingRack.shuffled())
    }

    fun reorderRack(from: Int, to: Int) {
        val list = _uiState.value.workingRack.toMutableList()
        // Out-of-range indices or from == to leave the rack alone. For [A, B, C] moving 0 to 2,
        // removing A gives [B, C], and inserting at 2 gives [B, C, A].
        if (from !in list.indices || to !in list.indices || from == to) return
        list.add(to, list.removeAt(from))
        setWorkingOrder(list)
    }

    fun sortRack() {
        val s = _uiState.value
        // Sorts letters ascending with blanks last, since false sorts before true: [*, D, A]
        // becomes [A, D, *].
        val sorted = s.workingRack.sortedWith(compareBy({ it == '*' }, { it }))
        setWorkingOrder(sorted)
    }

    /**
     * Moves one of your unsent tiles to another empty cell; it is refused during a swap, onto
     * committed or occupied cells, and onto the same cell. The blank mark moves with the tile, so
     * it is still worth zero in its new place.
     */
    fun moveTile(fromIndex: Int, row: Int, col: Int) {
        val s = _uiState.value
        if (!s.yourTurn || s.swapping) return
        val toIdx = row * BoardLayout.SIZE + col
        if (toIdx == fromIndex) return
        val letter = s.placed[fromIndex] ?: return
        if (s.committed.any { it.r == row && it.c == col }) return
        if (toIdx in s.placed) return
        val wasBlank = fromIndex in s.placedBlanks
        _uiState.update { st ->
            st.copy(
                placed = st.placed - fromIndex + (toIdx to letter),
                placedBlanks = st.placedBlanks - fromIndex + (if (wasBlank) setOf(toIdx) else emptySet()),
                selectedRackIndex = null,
                lastBlanks = emptySet(),
            )
        }
        refreshPreview()
    }

    /**
     * The drag form of onCellTap: it uses the dragged working index instead of the selection, is
     * refused during a swap, and reserves the cell through pendingBlank when the tile is a blank.
     */
    fun placeFromRack(workingIndex: Int, row: Int, col: Int) {
        val s = _uiState.value
        if (!s.yourTurn || s.swapping) return
        val idx = row * BoardLayout.SIZE + col
        if (s.committed.any { it.r == row && it.c == col }) return
        if (idx in s.placed) return
        val letter = s.workingRack.getOrNull(workingIndex) ?: return
        if (letter == '*') {
            _uiState.update { it.copy(selectedRackIndex = null, lastBlanks = emptySet(), pendingBlank = idx) }
        } else {
            _uiState.update { st -> st.copy(placed = st.placed + (idx to letter), selectedRackIndex = null, lastBlanks = emptySet()) }
            refreshPreview()
        }
    }

    /**
     * Clears the gain set by sendPendingMove, so the same pop is not shown twice.
     */
    fun consumeScorePop() {
        _uiState.update { it.copy(scorePop = null) }
    }

    /**
     * Looks up the word through the tapped committed tile. The sheet opens in a loading state at
     * once, and a failed lookup ends loading with a null result.
     */
    fun defineAt(row: Int, col: Int) {
        val word = wordAt(row, col) ?: return
        _uiState.update { it.copy(defineSheet = true, defineLoading = true, defineResult = null) }
        viewModelScope.launch {
            val r = runCatching { ApiClient.define(word) }.getOrNull()
            _uiState.update { it.copy(defineResult = r, defineLoading = false) }
        }
    }

    fun closeDefine() { _uiState.update { it.copy(defineSheet = false, defineResult = null) } }

    /**
     * Maps committed tiles by cell, walks left and right, then up and down, from the tapped cell
     * to the ends of each run, and keeps the longer run of at least two letters. A tile in a
     * 3-letter across word and a 2-letter down word yields the across word in lowercase. On a tie
     * the across run wins, because maxByOrNull keeps the first maximum. Unsent tiles are not
     * included.
     */
    private fun wordAt(row: Int, col: Int): String? {
        val committed = _uiState.value.committed
        val grid = HashMap<Int, Char>()
        for (p in committed) grid[p.r * BoardLayout.SIZE + p.c] = p.letter
        fun at(r: Int, c: Int): Char? {
            // Off-board coordinates count as empty, so each walk stops at the edge.
            if (r !in 0 until BoardLayout.SIZE || c !in 0 until BoardLayout.SIZE) return null
            return grid[r * BoardLayout.SIZE + c]
        }
        at(row, col) ?: return null
        var c0 = col; while (at(row, c0 - 1) != null) c0--
        var c1 = col; while (at(row, c1 + 1) != null) c1++
        val across = (c0..c1).mapNotNull { at(row, it) }.joinToString("")
        var r0 = row; while (at(r0 - 1, col) != null) r0--
        var r1 = row; while (at(r1 + 1, col) != null) r1++
        val down = (r0..r1).mapNotNull { at(it, col) }.joinToString("")
        val best = listOf(across, down).filter { it.length >= 2 }.maxByOrNull { it.length } ?: return null
        return best.lowercase()
    }

    /**
     * Copies an empty board, lays the committed tiles and then the unsent ones with their letter
     * points (zero for blanks), and asks ScoreCalculator to score only the unsent cells. The
     * result is null when nothing is placed or the evaluation returns null.
     */
    private fun previewScore(committed: List<NetPlacement>, placed: Map<Int, Char>, blanks: Set<Int>): Int? {
        if (placed.isEmpty()) return null
        val cells = BoardLayout.emptyBoard().toMutableList()
        for (p in committed) {
            val i = p.r * BoardLayout.SIZE + p.c
            val points = if (p.blank) 0 else LetterDistribution.pointsFor(p.letter)
            cells[i] = cells[i].copy(tile = LetterTile(p.letter, points))
        }
        for ((idx, ch) in placed) {
            val points = if (idx in blanks) 0 else LetterDistribution.pointsFor(ch)
            cells[idx] = cells[idx].copy(tile = LetterTile(ch, points))
        }
        return ScoreCalculator.evaluate(cells, placed.keys)?.score
    }

    /**
     * Only writes the preview when the value has changed.
     */
    private fun refreshPreview() {
        val s = _uiState.value
        val newVal = previewScore(s.committed, s.placed, s.placedBlanks)
        if (newVal != s.preview) _uiState.update { it.copy(preview = newVal) }
    }

    /**
     * Refused while a move is already pending, so a double tap sends one move. Dividing the index
     * by SIZE and taking the remainder reverses row * SIZE + col.
     */
    fun submit() {
        val st = _uiState.value
        if (!st.canSubmit || pendingMove != null) return
        val placements = st.placed.map { (idx, ch) ->
            NetPlacement(r = idx / BoardLayout.SIZE, c = idx % BoardLayout.SIZE, letter = ch, blank = idx in st.placedBlanks)
        }
        // One key per submitted move; polling retries reuse it through pendingMove.
        val key = UUID.randomUUID().toString()
        pendingMove = PendingMove(placements, key, st.placed.size, st.you?.score ?: 0)
        sendPendingMove()
    }

    /**
     * Stops a second send from starting while one is in flight, for example a poll retry during
     * the first request; finally resets it on every outcome.
     */
    private var sendingMove = false

    private fun sendPendingMove() {
        val p = pendingMove ?: return
        if (sendingMove) return
        sendingMove = true
        viewModelScope.launch {
            try {
                val st = _uiState.value
                val net = ApiClient.move(st.code, "place", p.placements, p.key)
                apply(net, clearPlaced = true)
                // Gain is the score after the server applies the move minus the score at submit
                // time: 40 before and 67 after shows 27, with the second flag true only when 7
                // tiles were placed. A zero or negative difference shows no pop.
                val gained = (_uiState.value.you?.score ?: 0) - p.scoreBefore
                if (gained > 0) {
                    _uiState.update { it.copy(scorePop = ScorePop(gained, p.tiles == 7)) }
                }
                pendingMove = null
                if (_uiState.value.connectionLost) _uiState.update { it.copy(connectionLost = false) }
            } catch (e: ApiException) {
                // The server refused the move, so it is dropped, the tiles come off the board and
                // the server's message is shown; no state is fetched again here.
                pendingMove = null
                _uiState.update {
                    it.copy(
                        placed = emptyMap(),
                        selectedRackIndex = null,
                        message = e.message,
                        preview = null,
                        placedBlanks = emptySet(),
                    )
                }
            } catch (e: Exception) {
                // A network failure keeps pendingMove, so the next successful poll calls
                // sendPendingMove again with the same key.
                _uiState.update { it.copy(connectionLost = true, message = LocalizationManager.translate("move_queued")) }
            } finally {
                sendingMove = false
            }
        }
    }

    /**
     * Allowed only on your turn in an active game. Entering swap mode clears unsent tiles, so the
     * whole working rack can be chosen.
     */
    fun startSwap() {
        val s = _uiState.value
        if (!s.yourTurn || s.status != "active") return
        _uiState.update {
            it.copy(
                swapping = true,
                swapSel = emptySet(),
                placed = emptyMap(),
                placedBlanks = emptySet(),
                preview = null,
                selectedRackIndex = null,
                lastBlanks = emptySet(),
            )
        }
    }

    fun cancelSwap() {
        _uiState.update { it.copy(swapping = false, swapSel = emptySet()) }
    }

    /**
     * Indices are positions in workingRack; tapping a chosen index again deselects it.
     */
    fun toggleSwapTile(index: Int) {
        _uiState.update {
            val sel = if (index in it.swapSel) it.swapSel - index else it.swapSel + index
            it.copy(swapSel = sel)
        }
    }

    /**
     * Sorted indices become letters, and any index outside the rack is skipped. Swap mode ends
     * after either a reply or a failure.
     */
    fun confirmSwap() {
        val st = _uiState.value
        if (!st.swapping || st.swapSel.isEmpty()) return
        val tiles = st.swapSel.sorted().mapNotNull { st.workingRack.getOrNull(it) }
        if (tiles.isEmpty()) return
        viewModelScope.launch {
            try {
                // Each swap call sends a fresh random key.
                val net: NetState = ApiClient.swap(st.code, tiles, UUID.randomUUID().toString())
                _uiState.update { it.copy(swapSel = emptySet(), swapping = false) }
                apply(net, true)
            } catch (e: ApiException) {
                _uiState.update { it.copy(error = e.message, swapSel = emptySet(), swapping = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Network error", swapSel = emptySet(), swapping = false) }
            }
        }
    }

    /**
     * Takes back unsent tiles first, then sends a pass with no placements; any failure only sets a
     * message.
     */
    fun pass() {
        val st = _uiState.value
        if (!st.yourTurn || st.status != "active") return
        recall()
        viewModelScope.launch {
            try {
                val net = ApiClient.move(st.code, "pass", emptyList(), UUID.randomUUID().toString())
                apply(net, clearPlaced = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Network error") }
            }
        }
    }

    /**
     * Asks the server for a move. Code 402 shows the translated gems message, and any other
     * ApiException shows its own text.
     */
    fun hint() {
        val st = _uiState.value
        if (!st.yourTurn) return
        viewModelScope.launch {
            try {
                val h = ApiClient.hint(st.code)
                if (h.found) {
                    // The suggested word is shown as a message, so the board stays on screen,
                    // while hintCells marks where it goes.
                    _uiState.update {
                        it.copy(
                            // Row-major cell index on the 15x15 board.
                            hintCells = h.placements.map { p -> p.r * BoardLayout.SIZE + p.c }.toSet(),
                            message = "Try: ${h.word.uppercase()}",
                        )
                    }
                } else {
                    _uiState.update { it.copy(message = "No move found — try passing.") }
                }
            } catch (e: ApiException) {
                if (e.code == 402) {
                    _uiState.update { it.copy(message = LocalizationManager.translate("not_enough_gems")) }
                } else {
                    _uiState.update { it.copy(message = e.message) }
                }
            } catch (e: Exception) {
                // Any other failure yields one generic message and leaves hintCells unchanged.
                _uiState.update { it.copy(message = "Hint unavailable") }
            }
        }
    }

    /**
     * Only for a room that is not finished; apply copies endPending and endByYou from the reply,
     * and a failure only sets a message.
     */
    fun endGame() {
        val st = _uiState.value
        if (st.finished || st.code.isBlank()) return
        viewModelScope.launch {
            try {
                val net = ApiClient.endGame(st.code)
                apply(net, clearPlaced = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Could not end game") }
            }
        }
    }

    /**
     * Sends cancelEnd and applies the reply; a failure is ignored and the state stays as it was.
     */
    fun keepPlaying() {
        val s = _uiState.value
        if (s.code.isBlank()) return
        viewModelScope.launch {
            runCatching { ApiClient.cancelEnd(s.code) }.onSuccess { apply(it, clearPlaced = true) }
        }
    }

    /**
     * Errors are swallowed and nothing local changes; lastReaction in state comes only from
     * snapshots through apply.
     */
    fun sendReaction(text: String) {
        val code = _uiState.value.code
        if (code.isBlank()) return
        viewModelScope.launch { runCatching { ApiClient.sendReaction(code, text) } }
    }

    /**
     * Clears the one-shot message once it has been shown.
     */
    fun consumeMessage() { _uiState.update { it.copy(message = null) } }

    /**
     * Cancels the polling loop when the ViewModel is cleared.
     */
    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }
}
