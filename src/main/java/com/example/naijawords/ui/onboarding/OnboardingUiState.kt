/*
 * Immutable snapshot of onboarding progress, choices and tutorial letters, replaced as a whole
 * through copy on every change.
 */
package com.example.naijawords.ui.onboarding

import com.example.naijawords.localization.GameLocale

data class OnboardingUiState(
    val step: Int = 0,
    val locale: GameLocale = GameLocale.ENGLISH,
    val heritageMode: Boolean = false,
    val name: String = "",
    val avatar: String = ONBOARDING_AVATARS.first(),
    val tutorialPlaced: Map<Int, Char> = emptyMap(), // idx = row*15+col
    val tutorialDone: Boolean = false
) {
    val lastStep: Int get() = 3
    /**
     * Step 2 needs the tutorial solved and step 3 a non-blank name; every other step may always
     * advance.
     */
    val canAdvance: Boolean get() = when (step) {
        2 -> tutorialDone
        3 -> name.isNotBlank()
        else -> true
    }
}
