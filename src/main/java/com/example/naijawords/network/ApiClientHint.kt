/*
 * Asks the server for a hint in the given room and returns either a not-found result or the hinted
 * word with its placements.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.hintRequest(code: String): HintResult = withContext(Dispatchers.IO) {
    val token = ensureRegistered()
    val j = http("POST", "/rooms/$code/hint", JSONObject(), token)
    // A missing found flag counts as not found.
    if (!j.optBoolean("found", false)) return@withContext HintResult(false)
    val word = j.optString("word")
    val placements = parsePlacements(j.optJSONArray("placements") ?: JSONArray())
    HintResult(true, word, placements)
}
