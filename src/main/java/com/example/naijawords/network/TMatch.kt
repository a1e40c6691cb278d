/*
 * Ties a room code to one match's opponent name, avatar and stage.
 */
package com.example.naijawords.network

data class TMatch(val roomCode: String, val opponent: String, val opponentAvatar: String, val stage: String)
