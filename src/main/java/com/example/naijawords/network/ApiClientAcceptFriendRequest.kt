package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Accepts a friend request by id. Returns the server's "ok" flag.
internal suspend fun ApiClient.acceptFriendRequestRequest(id: Int): Boolean = withContext(Dispatchers.IO) {
    // A missing "ok" field reads as false, so callers treat the request as not accepted.
    val body = http("POST", "/friend-requests/$id/accept", JSONObject(), ensureRegistered())
    body.optBoolean("ok", false)
}
