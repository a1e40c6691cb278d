/*
 * Posts to the end-all games endpoint and returns the reply's "ended" count, or 0 when that field
 * is absent.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.endAllGamesRequest(): Int = withContext(Dispatchers.IO) {
    http("POST", "/games/end-all", JSONObject(), ensureRegistered()).optInt("ended", 0)
}
