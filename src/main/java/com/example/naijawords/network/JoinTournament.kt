/*
 * Joins a tournament by id via a token-authenticated POST with an empty JSON body, discarding the
 * response.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Join a tournament by its id. */
internal suspend fun ApiClient.joinTournamentRequest(id: Int) = withContext(Dispatchers.IO) {
    val token = ApiClient.ensureRegistered()
    ApiClient.http("POST", "/tournaments/$id/join", JSONObject(), token, true)
    Unit
}
