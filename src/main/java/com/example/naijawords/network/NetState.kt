package com.example.naijawords.network

/**
 * One match as this player sees it. Callers may leave out the fields that have defaults, which
 * gives no highlighted cells, no reaction, no pending end, a 90-second turn timer and a zero match
 * clock.
 */
data class NetState(
    val code: String,
    val version: Int,
    val status: String,
    val finished: Boolean,
    val winner: String?,
    val youWon: Boolean?,
    val language: String,
    val yourTurn: Boolean,
    val tilesInBag: Int,
    val board: List<NetPlacement>,
    val players: List<NetPlayer>,
    // Your own rack
    val yourRack: List<Char>,
    val message: String?,
    val noHints: Boolean = false,
    val lastMoveCells: Set<Int> = emptySet(),  // cells placed by the most recent move
    // Who played the most recent move, and a text describing it
    val lastMoveByYou: Boolean = false,
    val lastMoveText: String? = null,
    // Latest quick reaction in the match
    val lastReaction: NetReaction? = null,
    val endPending: Boolean = false,
    val endByYou: Boolean = false,
    val turnSecondsLeft: Int = 90,      // seconds left on the per-turn timer
    val matchSeconds: Int = 0,          // total match length in seconds
    val matchSecondsLeft: Int = 0       // match-clock seconds remaining
)
