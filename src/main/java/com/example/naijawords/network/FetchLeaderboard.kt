/*
 * Loads the global leaderboard on the IO dispatcher, authenticating with the token from
 * ensureRegistered and converting each entry of the leaders array into a LeaderRow.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Global leaderboard; "rel" defaults to "none" when absent. */
internal suspend fun ApiClient.leaderboardRequest(): List<LeaderRow> = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    val j = ApiClient.http("GET", "/leaderboard", null, token)
    val a = j.optJSONArray("leaders") ?: JSONArray()
    (0 until a.length()).map { i ->
        val o = a.getJSONObject(i)
        // Absent numeric fields become 0 via optInt.
        LeaderRow(o.optInt("id"), o.optString("name"), o.optString("avatar"),
            o.optInt("wins"), o.optInt("best"), o.optString("rel", "none"))
    }
}
