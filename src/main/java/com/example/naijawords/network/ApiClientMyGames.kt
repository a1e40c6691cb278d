/*
 * Lists the games from GET /my-games, mapping each entry to a MyGame with its code, mode,
 * opponent, turn and online flags.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun myGamesRequest(): ArrayList<MyGame> = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    // A missing games array yields an empty ArrayList.
    val arr = ApiClient.http("GET", "/my-games", null, token).optJSONArray("games") ?: JSONArray()
    val out = ArrayList<MyGame>()
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        out.add(MyGame(o.optString("code"), o.optString("mode"), o.optString("opponent"), o.optBoolean("your_turn"), o.optBoolean("opp_online")))
    }
    out
}
