/*
 * Logs in on the IO dispatcher by POSTing credentials without a token, then saves the token and
 * profile fields into UserPreferences and marks the user logged in.
 */
package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Log in with username and password; stores the returned token and profile. */
internal suspend fun ApiClient.loginRequest(username: String, password: String) = withContext(Dispatchers.IO) {
    val j = ApiClient.http(
        "POST", "/login",
        JSONObject().put("username", username).put("password", password), null
    )
    // getString throws when token is absent, leaving preferences unchanged.
    UserPreferences.authToken = j.getString("token")
    UserPreferences.userId = j.optInt("user_id")
    UserPreferences.playerName = j.optString("name")
    UserPreferences.avatarEmoji = j.optString("avatar")
    UserPreferences.loggedIn = true
}
