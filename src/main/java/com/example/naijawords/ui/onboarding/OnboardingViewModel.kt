/*
 * Drives onboarding through one state flow: each action swaps in a copied state via update, and
 * the screen reads uiState. next checks canAdvance before moving on and reports completion only
 * from the last step, while back never goes below step 0. On step 2, tutorial clicks store letters
 * by flat board index and mark the tutorial done once the fixed target cells all match.
 */
package com.example.naijawords.ui.onboarding

import androidx.lifecycle.ViewModel
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class OnboardingViewModel : ViewModel() {

    /**
     * Locale is seeded from LocalizationManager and name from UserPreferences, while heritage mode
     * always starts off.
     */
    private val _uiState = MutableStateFlow(
        OnboardingUiState(
            locale = LocalizationManager.locale.value,
            heritageMode = false,
            name = UserPreferences.playerName
        )
    )
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    fun selectLocale(locale: GameLocale) {
        _uiState.update { it.copy(locale = locale) }
    }

    fun selectMode(heritage: Boolean) {
        _uiState.update { it.copy(heritageMode = heritage) }
    }

    fun setName(name: String) {
        _uiState.update { it.copy(name = name.take(20)) }
    }

    fun selectAvatar(avatar: String) {
        _uiState.update { it.copy(avatar = avatar) }
    }

    /** Advances one step. Returns true when onboarding is complete. */
    fun next(): Boolean {
        val state = _uiState.value
        if (!state.canAdvance) return false
        // At the last step with canAdvance true, this returns completion without changing step.
        if (state.step >= state.lastStep) return true
        _uiState.update { it.copy(step = it.step + 1) }
        return false
    }

    fun back() {
        _uiState.update { if (it.step > 0) it.copy(step = it.step - 1) else it }
    }

    /**
     * Places a letter on the tutorial board and checks the fixed 5-letter
     * horizontal target at row 7, columns 5..9 ("NAIJA") after every placement.
     */
    fun onTutorialCellClick(row: Int, col: Int, letter: Char) {
        val state = _uiState.value
        // Clicks outside step 2 or after the tutorial is solved are ignored, so a finished board
        // cannot change.
        if (state.step != 2 || state.tutorialDone) return
        val idx = row * BoardLayout.SIZE + col
        // Adding a pair whose key is already present replaces the old letter in that cell.
        val newPlaced = state.tutorialPlaced + (idx to letter)
        val done = checkTutorial(newPlaced)
        _uiState.update { it.copy(tutorialPlaced = newPlaced, tutorialDone = done) }
    }

    private fun checkTutorial(placed: Map<Int, Char>): Boolean {
        val target = mapOf(
            7 * BoardLayout.SIZE + 5 to 'N', 7 * BoardLayout.SIZE + 6 to 'A', 7 * BoardLayout.SIZE + 7 to 'I',
            7 * BoardLayout.SIZE + 8 to 'J', 7 * BoardLayout.SIZE + 9 to 'A'
        )
        // Letters placed outside the target cells do not affect the result.
        return target.all { (idx, ch) -> placed[idx] == ch }
    }

    /** Skip the tutorial target step without completing it. */
    fun skipToProfile() = _uiState.update { it.copy(step = 3) }
}
