/*
 * Ends a room's game by posting a move of type "end" to that room, then parses the returned state.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.endGameRequest(code: String): NetState = withContext(Dispatchers.IO) {
    parseState(http("POST", "/rooms/$code/move", JSONObject().put("type", "end"), ensureRegistered()))
}
