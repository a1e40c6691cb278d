/*
 * Gets a registration token, calls GET /matches and maps each entry of its matches array to a
 * MatchRow.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

// MATCH HISTORY
internal suspend fun matchesRequest(): List<MatchRow> = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    // A missing array gives an empty list, and absent fields read as empty strings or 0.
    val arr = ApiClient.http("GET", "/matches", null, token).optJSONArray("matches") ?: JSONArray()
    (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        MatchRow(o.optString("room_code"), o.optString("opponent"), o.optString("avatar"), o.optInt("my_score"), o.optInt("opp_score"), o.optString("result"))
    }
}
