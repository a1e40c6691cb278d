package com.example.naijawords.network

/** A one-line match summary. */
data class MatchRow(
    val roomCode: String, val opponent: String, val avatar: String,
    val myScore: Int, val oppScore: Int, val result: String,
)
