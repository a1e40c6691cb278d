/*
 * Exchanges a Google ID token and this device's id for a server session without sending an auth
 * token, then stores the returned identity in UserPreferences.
 */
package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.googleLoginRequest(idToken: String) = withContext(Dispatchers.IO) {
    val j = http("POST", "/google-login",
        JSONObject().put("id_token", idToken).put("device_id", UserPreferences.deviceId), null)
    // getString throws when token is missing, so that case aborts before any preference is written
    // or loggedIn is set.
    UserPreferences.authToken = j.getString("token")
    UserPreferences.userId = j.optInt("user_id")
    UserPreferences.playerName = j.optString("name")
    UserPreferences.avatarEmoji = j.optString("avatar")
    UserPreferences.loggedIn = true
}
