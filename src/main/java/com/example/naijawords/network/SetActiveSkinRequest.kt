/*
 * Asks the server to activate a skin and reports success only when the reply has ok set to true.
 */
package com.example.naijawords.network

import org.json.JSONObject

suspend fun setActiveSkinRequest(skin: String): Boolean {
    val token = ApiClient.ensureRegistered()
    val response = ApiClient.http("POST", "/skins/active", JSONObject().put("skin", skin), token)
    return response.optBoolean("ok", false)
}
