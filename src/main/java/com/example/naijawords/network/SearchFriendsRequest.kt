/*
 * Fetches users matching a query and maps each entry in the response's users array to a
 * SearchUser.
 */
package com.example.naijawords.network

import java.net.URLEncoder
import org.json.JSONArray

suspend fun searchFriendsRequest(q: String): List<SearchUser> {
    // Encoding keeps reserved characters such as & or spaces from breaking the query string.
    val enc = URLEncoder.encode(q, "UTF-8")
    val token = ApiClient.ensureRegistered()
    val response = ApiClient.http("GET", "/friends/search?q=$enc", null, token)
    // A reply without a users array yields an empty list.
    val users = response.optJSONArray("users") ?: JSONArray()
    return (0 until users.length()).map { i ->
        users.getJSONObject(i).let { u -> SearchUser(u.optInt("id"), u.optString("name"), u.optString("avatar")) }
    }
}
