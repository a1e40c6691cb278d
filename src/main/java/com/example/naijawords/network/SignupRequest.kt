/*
 * Creates an account from the given credentials and this device's id, then stores the returned
 * session locally.
 */
package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import org.json.JSONObject

suspend fun signupRequest(username: String, password: String, email: String) {
    // No token is passed, since this call creates the account the token would belong to.
    val r = ApiClient.http("POST", "/signup", JSONObject()
        .put("username", username).put("password", password).put("email", email)
        .put("device_id", UserPreferences.deviceId), null)
    // getString throws when token is absent, so no preference is written, and loggedIn is not set.
    UserPreferences.authToken = r.getString("token")
    UserPreferences.userId = r.optInt("user_id")
    UserPreferences.playerName = r.optString("name", username)
    UserPreferences.loggedIn = true
}
