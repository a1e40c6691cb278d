package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Sends an end_cancel move for the room and returns the resulting state.
internal suspend fun ApiClient.cancelEndRequest(code: String): NetState = withContext(Dispatchers.IO) {
    // Goes through the shared move endpoint, so the reply parses as full room state.
    parseState(http("POST", "/rooms/$code/move", JSONObject().put("type", "end_cancel"), ensureRegistered()))
}
