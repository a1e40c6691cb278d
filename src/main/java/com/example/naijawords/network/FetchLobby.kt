/*
 * Loads the open lobby rooms on the IO dispatcher with a token-authenticated GET and builds a
 * mutable ArrayList of LobbyRoom, one per object in the rooms array.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Open rooms in the game lobby. */
internal suspend fun ApiClient.lobbyRequest(): ArrayList<LobbyRoom> = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    val j = ApiClient.http("GET", "/lobby", null, token)
    // No rooms key returns an empty list.
    val arr = j.optJSONArray("rooms") ?: JSONArray()
    val out = ArrayList<LobbyRoom>()
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        out.add(LobbyRoom(
            o.optString("code"), o.optString("host"), o.optString("avatar"),
            o.optString("language"), o.optInt("players")
        ))
    }
    out
}
