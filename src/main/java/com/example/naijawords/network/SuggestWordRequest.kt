/*
 * Sends a suggested word, its language and its definition to the server once registration is
 * ensured.
 */
package com.example.naijawords.network

import org.json.JSONObject

internal suspend fun ApiClient.suggestWordRequest(word: String, language: String, definition: String): Boolean {
    val body = JSONObject()
        .put("word", word)
        .put("language", language)
        .put("definition", definition)
    val token = ensureRegistered()
    val r = http("POST", "/suggest", body, token)
    // A missing flag counts as false.
    return r.optBoolean("already", false)
}
