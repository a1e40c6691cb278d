package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import org.json.JSONObject

// The saved auth token; without one, this device registers with the server and keeps the token.
internal fun ensureRegisteredRequest(): String {
    val saved = UserPreferences.authToken
    if (saved.isNotBlank()) return saved
    val j = ApiClient.http("POST", "/register", JSONObject().put("device_id", UserPreferences.deviceId), null)
    return j.getString("token").also { UserPreferences.authToken = it }
}
