/*
 * Posts a text reaction to the room with the given code and returns the raw JSON reply.
 */
package com.example.naijawords.network

import org.json.JSONObject

suspend fun sendReactionRequest(code: String, text: String): JSONObject {
    val token = ApiClient.ensureRegistered()
    return ApiClient.http("POST", "/rooms/$code/react", JSONObject().put("text", text), token)
}
