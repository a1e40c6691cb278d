package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// POST /friends/add. Adds the player with the given id as a friend.
internal suspend fun ApiClient.addFriendRequest(id: Int): Boolean = withContext(Dispatchers.IO) {
    // Unlike accepting a request, the friend's id travels in the JSON body as friend_id.
    val body = http("POST", "/friends/add", JSONObject().put("friend_id", id), ensureRegistered())
    body.optBoolean("ok", false)
}
