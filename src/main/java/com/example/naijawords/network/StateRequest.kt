/*
 * Fetches a room's state with the since parameter and returns null whenever the reply has no board
 * field.
 */
package com.example.naijawords.network

suspend fun stateRequest(code: String, since: Int): NetState? {
    val token = ApiClient.ensureRegistered()
    val response = ApiClient.http("GET", "/rooms/$code/state?since=$since", null, token)
    return if (response.has("board")) ApiClient.parseState(response) else null
}
