/*
 * Sends a swap move of the given tiles to room code and parses the reply into a NetState.
 */
package com.example.naijawords.network

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.swapRequest(tiles: List<Char>, idempotencyKey: String, code: String): NetState {
    val token = ensureRegistered()
    val arr = JSONArray()
    // Each Char goes in as a one-letter string.
    tiles.forEach { arr.put(it.toString()) }
    val body = JSONObject().put("type", "swap").put("tiles", arr).put("idempotency_key", idempotencyKey)
    return parseState(http("POST", "/rooms/$code/move", body, token, true))
}
