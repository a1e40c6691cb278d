/*
 * Invites a friend to a room by id and reports whether the server answered ok, with a missing ok
 * field counting as failure.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.inviteRequest(code: String, friendId: Int): Boolean = withContext(Dispatchers.IO) {
    val token = ensureRegistered()
    http("POST", "/rooms/$code/invite", JSONObject().put("friend_id", friendId), token)
        .optBoolean("ok", false)
}
