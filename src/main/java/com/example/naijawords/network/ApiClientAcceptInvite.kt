package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// POST /invites/:id/accept. Returns the "code" field of the response.
internal suspend fun ApiClient.acceptInviteRequest(id: Int): String = withContext(Dispatchers.IO) {
    val body = http("POST", "/invites/$id/accept", JSONObject(), ensureRegistered())
    // A response without "code" yields an empty string, not null or an exception.
    body.optString("code")
}
