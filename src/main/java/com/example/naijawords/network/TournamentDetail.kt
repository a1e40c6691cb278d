/*
 * Gathers one tournament's full view: fee, prize and cash note, the caller's joined flag and gems,
 * a winner that may be null, and lists of matches, groups and knockout pairings.
 */
package com.example.naijawords.network

data class TournamentDetail(
    val id: Int,
    val name: String,
    val status: String,
    val entryFee: Int,
    val prize: Int,
    val cashNote: String,
    val joined: Boolean,
    val yourGems: Int,
    val winner: String?,
    val yourMatches: List<TMatch>,
    val groups: List<TGroup>,
    val knockout: List<TKnockout>,
)
