/*
 * Sends a move for the given room code as JSON and parses the reply into a NetState through
 * ApiClient.parseState.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// MOVE PROTOCOL — POST /rooms/{code}/move, returns the room snapshot.
internal suspend fun moveRequest(placements: List<NetPlacement>, type: String, idempotencyKey: String, code: String): NetState = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    // Each placement becomes an object holding r, c, the letter as a one-character string and the
    // blank flag, kept in list order.
    val arr = JSONArray(); placements.forEach { arr.put(JSONObject().put("r", it.r).put("c", it.c).put("letter", it.letter.toString()).put("blank", it.blank)) }
    val body = JSONObject().put("type", type).put("placements", arr).put("idempotency_key", idempotencyKey)
    ApiClient.parseState(ApiClient.http("POST", "/rooms/$code/move", body, token, true))
}
