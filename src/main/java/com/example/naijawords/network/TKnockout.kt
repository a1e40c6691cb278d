/*
 * Describes one knockout pairing within a round, with both players' names and avatars, a status
 * string, winnerId and each side's score.
 */
package com.example.naijawords.network

data class TKnockout(
    val round: Int,
    val p1: String, val p1Avatar: String,
    val p2: String, val p2Avatar: String,
    val status: String,
    val winnerId: Int,
    val p1Score: Int, val p2Score: Int,
)
