/*
 * Looks up a word with a GET and maps the JSON reply into a DefineResult with its languages and
 * entries.
 */
package com.example.naijawords.network

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ApiClient.defineRequest(word: String): DefineResult = withContext(Dispatchers.IO) {
    // The word is URL-encoded so that spaces and non-ASCII letters survive in the query string.
    val j = http("GET", "/define?word=" + URLEncoder.encode(word, "UTF-8"), null, ensureRegistered())
    // A missing array is read as empty, so absent languages, entries or examples give empty lists
    // instead of errors.
    val langs = ArrayList<String>().apply { val a = j.optJSONArray("languages") ?: JSONArray(); for (i in 0 until a.length()) add(a.getString(i)) }
    val entries = ArrayList<DefineEntry>().apply {
        val ea = j.optJSONArray("entries") ?: JSONArray()
        for (i in 0 until ea.length()) { val e = ea.getJSONObject(i)
            val ex = ArrayList<String>(); val xa = e.optJSONArray("examples") ?: JSONArray(); for (k in 0 until xa.length()) ex.add(xa.getString(k))
            add(DefineEntry(e.optString("headword"), e.optString("language"), e.optString("meaning"), ex)) } }
    DefineResult(j.optString("word"), j.optBoolean("playable"), langs, entries)
}
