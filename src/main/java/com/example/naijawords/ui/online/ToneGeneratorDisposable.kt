package com.example.naijawords.ui.online

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult

// Releases the tone generator when the effect leaves composition.
class ToneGeneratorDisposable(
    private val tone: ToneGenerator,
) : DisposableEffectResult {
    /**
     * After release the generator must not be used again.
     */
    override fun dispose() {
        tone.release()
    }
}
