package com.example.naijawords.ui.online

import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import kotlinx.coroutines.flow.update

/** Requests a hint. On success highlights the suggested placement and shows
 *  the word; a 402 response means there are not enough gems. */
internal suspend fun OnlineGameViewModel.hint(s: OnlineUiState) {
        try {
            val h = ApiClient.hint(s.code)
            if (h.found) {
                // The suggested word is shown through the error field, while previewCells marks
                // where it goes.
                _uiState.update {
                    it.copy(
                        // Row-major cell index on the 15x15 board.
                        previewCells = h.placements.map { p -> p.r * 15 + p.c }.toSet(),
                        error = "Try: ${h.word.uppercase()}",
                    )
                }
            } else {
                _uiState.update { it.copy(error = "No move found — try passing.") }
            }
        } catch (e: ApiException) {
            // A 402 maps to a localized gems message; other API errors show the server's message.
            if (e.code == 402) {
                _uiState.update { it.copy(error = LocalizationManager.translate("not_enough_gems")) }
            } else {
                _uiState.update { it.copy(error = e.message) }
            }
        } catch (e: Exception) {
            // Any other failure yields one generic message and leaves previewCells unchanged.
            _uiState.update { it.copy(error = "Hint unavailable") }
        }
}
