package com.example.naijawords.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Minimum supported version code from the server config; 0 when the request fails.
internal suspend fun minVersionRequest(): Int = withContext(Dispatchers.IO) {
    try { ApiClient.http("GET", "/config", null, null).optInt("min_version_code", 0) } catch (_: Throwable) { 0 }
}
