/*
 * Resigns the room by posting a resign-type move with no placements and returns the parsed room
 * state.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun resignRequest(code: String): NetState = withContext(Dispatchers.IO) {
    ApiClient.parseState(ApiClient.http("POST", "/rooms/$code/move", JSONObject().put("type", "resign"), ApiClient.ensureRegistered()))
}
