package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

// The avatar catalog, who owns what, and the player's balance.
internal suspend fun ApiClient.avatarsRequest(): AvatarCatalog = withContext(Dispatchers.IO) {
    val body = http("GET", "/avatars", null, ensureRegistered())
    // A missing avatars array gives an empty catalog instead of failing.
    val arr = body.optJSONArray("avatars") ?: JSONArray()
    val list = ArrayList<AvatarOpt>()
    for (i in 0 until arr.length()) {
        // Throws if any element is not a JSON object.
        val a = arr.getJSONObject(i)
        list.add(AvatarOpt(
            id = a.optString("id"),
            // url is a server path; make it absolute.
            url = "https://server.example" + a.optString("url"),
            price = a.optInt("price"),
            owned = a.optBoolean("owned", true),
        ))
    }
    // A missing gems or active field becomes 0 or an empty string.
    AvatarCatalog(list, body.optInt("gems"), body.optString("active"))
}
