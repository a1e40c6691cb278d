package com.example.naijawords.ui.online

import com.example.naijawords.network.ApiClient

/** Sends a reaction; failures are ignored. */
internal suspend fun OnlineGameViewModel.sendReaction(c: String, text: String) {
        // Every throwable is swallowed, so no error reaches the UI state.
        runCatching { ApiClient.sendReaction(c, text) }
}
