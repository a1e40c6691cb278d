/*
 * Unlocks an avatar on the server, makes it the stored active emoji, and returns the gem count
 * from the reply.
 */
package com.example.naijawords.network

import com.example.naijawords.data.UserPreferences
import org.json.JSONObject

internal suspend fun ApiClient.unlockAvatarRequest(avatar: String): Int {
    val body = JSONObject().put("avatar", avatar)
    val token = ensureRegistered()
    val r = http("POST", "/avatar/unlock", body, token)
    UserPreferences.avatarEmoji = avatar        // activate on success
    // Zero if the reply has no gems value.
    return r.optInt("gems", 0)
}
