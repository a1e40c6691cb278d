package com.example.naijawords.ui.online

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the lifecycle observer and stops polling when the effect leaves composition.
class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: OnlineGameViewModel,
) : DisposableEffectResult {
    /**
     * The observer is removed and polling is stopped together, so neither keeps running after this
     * screen leaves composition.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        viewModel.stopPolling()
    }
}
