package com.example.naijawords.ui.online

import com.example.naijawords.network.DefineResult
import com.example.naijawords.network.NetPlacement
import com.example.naijawords.network.NetPlayer
import com.example.naijawords.network.NetReaction

/**
 * Immutable UI state for the online match.
 */
data class OnlineUiState(
    val loading: Boolean = true,
    val error: String? = null,

    // match
    val code: String = "",
    val status: String = "",
    val version: Int = -1,
    val finished: Boolean = false,
    val winner: String? = null,
    val youWon: Boolean? = null,
    val yourTurn: Boolean = false,
    val tilesInBag: Int = 0,
    val players: List<NetPlayer> = emptyList(),
    val committed: List<NetPlacement> = emptyList(),

    // rack / staged move
    val rack: List<Char> = emptyList(),        // your tiles
    val placed: Map<Int, Char> = emptyMap(),   // cell -> letter you've staged
    val selectedRackIndex: Int? = null,
    val hintCells: Set<Int> = emptySet(),
    val lastBlanks: Set<Int> = emptySet(),     // blank cells of the last move

    val message: String? = null,
    val lastMoveText: String? = null,
    val preview: Int? = null,

    // swap / blank-letter flows
    val swapping: Boolean = false,
    val swapSel: Set<Int> = emptySet(),        // rackIndexes selected for swap
    val placedBlanks: Set<Int> = emptySet(),   // cells holding a blank
    val pendingBlank: Int? = null,             // cell awaiting its letter pick
    val noHints: Boolean = false,

    // last-move highlight
    val lastMoveCells: Set<Int> = emptySet(),
    val lastMoveByYou: Boolean = false,

    // "End game?" request confirmation
    val endPending: Boolean = false,
    val endByYou: Boolean = false,

    // transient score popup above the board
    val scorePop: ScorePop? = null,

    // "Define" feature
    val defineSheet: Boolean = false,
    val defineLoading: Boolean = false,
    val defineResult: DefineResult? = null,

    // connection, reactions and timers
    val connectionLost: Boolean = false,
    val lastReaction: NetReaction? = null, // latest incoming reaction
    val turnSecondsLeft: Int = 90,         // per-turn clock display
    val matchSeconds: Int = 0,
    val matchSecondsLeft: Int = 0,
) {
    /** The rack with everything currently staged already removed (blanks count as '*'). */
    val workingRack: List<Char>
        get() {
            // Works on a copy so the rack itself stays unchanged.
            val r = rack.toMutableList()
            // Each staged cell removes only the first matching tile, so duplicate letters are
            // consumed one per cell. A blank cell removes '*' rather than its chosen letter. A
            // letter not in the rack removes nothing. Example: rack [A, A, *, B] with cell 10 =
            // 'A' and blank cell 11 = 'Z' leaves [A, B].
            placed.forEach { (cell, letter) -> r.remove(if (placedBlanks.contains(cell)) '*' else letter) }
            return r
        }

    // Needs at least one staged tile and a status of exactly "active", as well as your turn.
    val canSubmit: Boolean get() = yourTurn && placed.isNotEmpty() && status == "active"

    val you: NetPlayer? get() = players.firstOrNull { it.isYou }
    // Takes the first player who isn't you, and is null when there is none.
    val opponent: NetPlayer? get() = players.firstOrNull { !it.isYou }
}
