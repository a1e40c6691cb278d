/*
 * Fetches game invites on the IO dispatcher: obtains a token, GETs /invites and maps each array
 * object into a GameInvite, keeping server order.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** List game invites. */
internal suspend fun ApiClient.invitesRequest(): List<GameInvite> = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    val j = ApiClient.http("GET", "/invites", null, token)
    // A missing array gives an empty list.
    val a = j.optJSONArray("invites") ?: JSONArray()
    (0 until a.length()).map { i ->
        val o = a.getJSONObject(i)
        GameInvite(o.optInt("id"), o.optString("code"), o.optString("from_name"), o.optString("from_avatar"))
    }
}
