/*
 * Navigation destinations as serializable NavKey values. Screens that need no argument are data
 * objects; screens that carry a value, such as a room code, a tournament id or an online game's
 * settings, are data classes.
 */
package com.example.naijawords

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable data object Auth : NavKey
@Serializable data object Onboarding : NavKey
@Serializable data object Main : NavKey
@Serializable data object Game : NavKey
@Serializable data object TileValues : NavKey
@Serializable data object Dictionary : NavKey
@Serializable data object Settings : NavKey
@Serializable data object DailyChallenge : NavKey
@Serializable data object Leaderboard : NavKey
@Serializable data object FriendRequests : NavKey
@Serializable data object Tournaments : NavKey
/**
 * As a data class, this key compares by its argument, so two BoardReview keys with the same
 * roomCode are equal.
 */
@Serializable data class BoardReview(val roomCode: String) : NavKey
@Serializable data class TournamentView(val id: Int) : NavKey

/** The defaults are OnlineGameViewModel's. */
@Serializable data class OnlineGame(
    val mode: String,
    val joinCode: String? = null,
    val noHints: Boolean = false,
    val botLevel: String = "medium",
    val inviteFriendId: Int = 0,
    val matchMinutes: Int = 0,
    val turnSeconds: Int = 90,
) : NavKey
