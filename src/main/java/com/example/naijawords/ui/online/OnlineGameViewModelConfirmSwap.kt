package com.example.naijawords.ui.online

import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import com.example.naijawords.network.NetState
import kotlinx.coroutines.flow.update
import java.util.UUID

/** Swaps the given tiles, leaves swap mode and applies the returned game state. */
internal suspend fun OnlineGameViewModel.confirmSwap(s: OnlineUiState, tiles: List<Char>) {
        try {
            // A fresh random id is made on every call, so no two swap requests share one.
            val net: NetState = ApiClient.swap(s.code, tiles, UUID.randomUUID().toString())
            _uiState.update { it.copy(selectedDrawIndices = emptySet(), swapMode = false) }
            apply(net, true)
        } catch (e: ApiException) {
            // Every outcome leaves swap mode and clears the selection, so a failed swap needs
            // tiles reselected.
            _uiState.update { it.copy(error = e.message, selectedDrawIndices = emptySet(), swapMode = false) }
        } catch (e: Exception) {
            _uiState.update { it.copy(error = "Network error", selectedDrawIndices = emptySet(), swapMode = false) }
        }
}
