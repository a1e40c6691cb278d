/*
 * Fetches the daily challenge on the IO dispatcher and maps the JSON reply into one DailyInfo,
 * leaderboard included.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

// Daily challenge state from the server.
internal suspend fun ApiClient.dailyRequest(): DailyInfo = withContext(Dispatchers.IO) {
    val j = http("GET", "/daily", null, ensureRegistered())
    // A missing leaderboard yields an empty list rather than a failure.
    val lb = j.optJSONArray("leaderboard") ?: JSONArray()
    DailyInfo(
        letter = j.optString("letter"),
        target = j.optInt("target"),
        reward = j.optInt("reward"),
        progress = j.optInt("progress"),
        completed = j.optBoolean("completed"),
        gems = j.optInt("gems"),
        leaderboard = (0 until lb.length()).map {
            val e = lb.getJSONObject(it)
            // Each entry becomes a name-to-progress pair, kept in server order.
            e.optString("name") to e.optInt("progress")
        },
    )
}
