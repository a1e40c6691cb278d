/*
 * Declines an invite by id with a POST on the IO dispatcher; a missing "ok" field counts as false.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.declineInviteRequest(id: Int): Boolean = withContext(Dispatchers.IO) {
    val j = http("POST", "/invites/$id/decline", JSONObject(), ensureRegistered())
    j.optBoolean("ok", false)
}
