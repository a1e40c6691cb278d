/*
 * Unlocks a skin on the server and returns the gem count from the reply, or zero when it is
 * missing.
 */
package com.example.naijawords.network

import org.json.JSONObject

internal suspend fun ApiClient.unlockSkinRequest(skin: String): Int {
    val body = JSONObject().put("skin", skin)
    val token = ensureRegistered()
    val r = http("POST", "/skins/unlock", body, token)
    return r.optInt("gems")
}
