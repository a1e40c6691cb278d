/*
 * Deletes the caller's account with a POST and returns the reply's "deleted" flag, which is false
 * when absent.
 */
package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.deleteAccountRequest(): Boolean = withContext(Dispatchers.IO) {
    http("POST", "/me/delete", JSONObject(), ensureRegistered()).optBoolean("deleted")
}
