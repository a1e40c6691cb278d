/*
 * Declines a friend request by id with a POST on the IO dispatcher and returns the reply's "ok"
 * flag.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.declineFriendRequestRequest(id: Int): Boolean = withContext(Dispatchers.IO) {
    http("POST", "/friend-requests/$id/decline", JSONObject(), ensureRegistered()).optBoolean("ok", false)
}
