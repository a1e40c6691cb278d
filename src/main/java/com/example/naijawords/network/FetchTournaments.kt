/*
 * Fetches tournaments and the gem balance in one token-authenticated GET on the IO dispatcher,
 * mapping each tournament object to a TournamentRow and wrapping the rows with the top-level gems
 * value.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** List tournaments + the player's current gem balance. */
internal suspend fun ApiClient.listTournamentsRequest(): TournamentList = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    val j = ApiClient.http("GET", "/tournaments", null, token)
    val a = j.optJSONArray("tournaments") ?: JSONArray()
    val list = (0 until a.length()).map { i ->
        val o = a.getJSONObject(i)
        TournamentRow(
            o.optInt("id"), o.optString("name"), o.optString("status"),
            o.optInt("entry_fee_gems"), o.optInt("prize_gems"), o.optString("cash_note"),
            o.optInt("max_players"), o.optInt("entrants"), o.optBoolean("joined"))
    }
    // gems sits at the response root; absent gives 0.
    TournamentList(list, j.optInt("gems"))
}
