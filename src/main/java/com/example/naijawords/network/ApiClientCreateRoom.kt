/*
 * Posts the caller's room settings to the server on the IO dispatcher and parses the reply into
 * room state.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Create a room; returns the new room's state.
internal suspend fun ApiClient.createRoomRequest(
    mode: String,
    language: String,
    noHints: Boolean,
    botLevel: String,
    matchMinutes: Int,
    turnSeconds: Int,
): NetState = withContext(Dispatchers.IO) {
    val id = ensureRegistered()
    // Minutes become seconds: matchMinutes 5 is sent as match_seconds 300, while turnSeconds goes
    // unchanged.
    val b = JSONObject()
        .put("mode", mode)
        .put("language", language)
        .put("no_hints", noHints)
        .put("bot_level", botLevel)
        .put("match_seconds", matchMinutes * 60)
        .put("turn_seconds", turnSeconds)
    parseState(http("POST", "/rooms", b, id))
}
