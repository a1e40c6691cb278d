/*
 * Fetches friend requests and turns each JSON object into a FriendRequest with the sender's id,
 * name and avatar.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ApiClient.friendRequestsRequest(): List<FriendRequest> = withContext(Dispatchers.IO) {
    // A missing "requests" array yields an empty list, not an error.
    val a = http("GET", "/friend-requests", null, ensureRegistered()).optJSONArray("requests") ?: JSONArray()
    val l = ArrayList<FriendRequest>()
    for (i in 0 until a.length()) { val o = a.getJSONObject(i)
        l.add(FriendRequest(o.optInt("id"), o.optInt("from_id"), o.optString("from_name"), o.optString("from_avatar"))) }
    l
}
