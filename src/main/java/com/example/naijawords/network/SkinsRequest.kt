/*
 * Loads the player's skins: the owned list, the active skin, the gem count and a catalog of
 * skin-to-price pairs.
 */
package com.example.naijawords.network

import org.json.JSONArray

suspend fun skinsRequest(): SkinInfo {
    val token = ApiClient.ensureRegistered()
    val response = ApiClient.http("GET", "/skins", null, token)
    // Missing arrays become empty lists; a missing active skin defaults to WOOD and missing gems
    // to 0.
    val owned = response.optJSONArray("owned") ?: JSONArray()
    val cat = response.optJSONArray("catalog") ?: JSONArray()
    return SkinInfo(
        owned = (0 until owned.length()).map { owned.optString(it) },
        active = response.optString("active", "WOOD"),
        gems = response.optInt("gems"),
        catalog = (0 until cat.length()).map { cat.getJSONObject(it).let { c -> c.optString("skin") to c.optInt("price") } }
    )
}
