package com.example.naijawords.network

/** A ranked player. `rel` is the relationship to the caller, "none" by default. */
data class LeaderRow(
    val id: Int, val name: String, val avatar: String, val wins: Int, val best: Int, val rel: String = "none",
)
