package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Join a lobby room by its code; returns the resulting game state. */
internal suspend fun ApiClient.joinRoomRequest(code: String): NetState = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    // An empty JSON object is sent as the body; the reply is parsed as game state.
    ApiClient.parseState(ApiClient.http("POST", "/rooms/$code/join", JSONObject(), token, true))
}
