/*
 * Defines the profile record and loads it from GET /me with the registration token, reading each
 * field by its snake_case key.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// PROFILE
data class MeProfile(
    val name: String, val avatar: String, val coins: Int, val gems: Int, val activeSkin: String,
    val games: Int, val wins: Int, val losses: Int, val streak: Int, val bestScore: Int, val wordsPlayed: Int
)

internal suspend fun meRequest(): MeProfile = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    val o = ApiClient.http("GET", "/me", null, token)
    /**
     * Absent keys read as empty strings or 0, except active_skin, which falls back to WOOD.
     */
    MeProfile(o.optString("name"), o.optString("avatar"), o.optInt("coins"), o.optInt("gems"), o.optString("active_skin", "WOOD"),
        o.optInt("games"), o.optInt("wins"), o.optInt("losses"), o.optInt("streak"), o.optInt("best_score"), o.optInt("words_played"))
}
