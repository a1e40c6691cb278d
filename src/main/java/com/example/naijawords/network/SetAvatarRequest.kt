/*
 * Sends the chosen avatar to the server and, once that call returns, saves it as the local avatar
 * emoji.
 */
package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import org.json.JSONObject

suspend fun setAvatarRequest(avatar: String) {
    val token = ApiClient.ensureRegistered()
    ApiClient.http("POST", "/avatar", JSONObject().put("avatar", avatar), token)
    UserPreferences.avatarEmoji = avatar
}
