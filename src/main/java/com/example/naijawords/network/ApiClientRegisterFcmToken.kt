/*
 * Ensures registration, then posts the messaging token to /fcm-token; a blank auth token or
 * messaging token skips the request.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Firebase Cloud Messaging token registration; failures are ignored.
internal suspend fun registerFcmTokenRequest(token: String): Unit = withContext(Dispatchers.IO) {
    val auth = ApiClient.ensureRegistered()
    if (auth.isBlank() || token.isBlank()) return@withContext
    // runCatching drops any failure of the post.
    runCatching { ApiClient.http("POST", "/fcm-token", JSONObject().put("token", token), auth, true) }
}
