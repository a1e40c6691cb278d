/*
 * Loads one tournament's detail on the IO dispatcher after ensuring registration, then builds a
 * TournamentDetail from the response's top-level fields plus three nested lists: the caller's
 * matches, group standings and knockout rows. Each absent array is treated as empty, so these
 * lists come back empty rather than null.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ApiClient.getTournamentRequest(id: Int): TournamentDetail = withContext(Dispatchers.IO) {
    val token = ensureRegistered()
    val j = http("GET", "/tournaments/$id", token = token)
    val ym = j.optJSONArray("your_matches") ?: JSONArray()
    val matches = (0 until ym.length()).map { i ->
        val o = ym.getJSONObject(i)
        TMatch(o.optString("room_code"), o.optString("opponent"), o.optString("opponent_avatar"), o.optString("stage"))
    }
    val gs = j.optJSONArray("groups") ?: JSONArray()
    val groups = (0 until gs.length()).map { gi ->
        val g = gs.getJSONObject(gi)
        val rows = g.optJSONArray("rows") ?: JSONArray()
        // Each group carries its own rows array, parsed into TGroupRow entries in response order.
        TGroup(g.optInt("group"), (0 until rows.length()).map { ri ->
            val r = rows.getJSONObject(ri)
            TGroupRow(r.optString("name"), r.optString("avatar"), r.optInt("played"), r.optInt("wins"), r.optInt("diff"))
        })
    }
    val ko = j.optJSONArray("knockout") ?: JSONArray()
    val knockout = (0 until ko.length()).map { i ->
        val o = ko.getJSONObject(i)
        TKnockout(o.optInt("round"), o.optString("p1"), o.optString("p1_avatar"), o.optString("p2"),
            o.optString("p2_avatar"), o.optString("status"), o.optInt("winner_id"), o.optInt("p1_score"), o.optInt("p2_score"))
    }
    // winner is checked with isNull first, so an absent or JSON null value becomes Kotlin null
    // instead of a string.
    TournamentDetail(
        j.optInt("id"), j.optString("name"), j.optString("status"), j.optInt("entry_fee_gems"),
        j.optInt("prize_gems"), j.optString("cash_note"), j.optBoolean("joined"), j.optInt("your_gems"),
        if (j.isNull("winner")) null else j.optString("winner"), matches, groups, knockout
    )
}
