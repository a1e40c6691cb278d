/*
 * Fetches the player's friend list on the IO dispatcher, registering first to obtain a token, and
 * maps each JSON entry to a Friend.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ApiClient.friendsRequest(): List<Friend> = withContext(Dispatchers.IO) {
    val token = ensureRegistered()
    val j = http("GET", "/friends", token = token)
    val a = j.optJSONArray("friends") ?: JSONArray()
    (0 until a.length()).map { i ->
        val o = a.getJSONObject(i)
        // Absent fields fall back to 0, empty strings or false, while presence defaults to
        // offline.
        Friend(o.optInt("id"), o.optString("name"), o.optString("avatar"), o.optBoolean("online"), o.optString("presence", "offline"))
    }
}
