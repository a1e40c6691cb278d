/*
 * Summarises one tournament for a list, with fee, prize, cash note and status, and with maxPlayers
 * and entrants giving its capacity and current fill.
 */
package com.example.naijawords.network

data class TournamentRow(
    val id: Int,
    val name: String,
    val status: String,
    val entryFee: Int,
    val prize: Int,
    val cashNote: String,
    val maxPlayers: Int,
    val entrants: Int,
    val joined: Boolean,         // is the caller already in?
)
