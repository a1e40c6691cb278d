package com.example.naijawords.network

/** Today's challenge: play [target] words with [letter]; the leaderboard pairs names with progress. */
data class DailyInfo(
    val letter: String, val target: Int, val reward: Int, val progress: Int, val completed: Boolean,
    val gems: Int, val leaderboard: List<Pair<String, Int>>,
)
