/*
 * Walks a new player through the numbered steps held in OnboardingViewModel: a welcome, a choice
 * of language and game mode, a tap-to-place tutorial board, then a name and avatar. The screen
 * only reads the view model's state and forwards each tap to it. The Back and Continue row stays
 * fixed below the scrolling step content. When the view model's next() returns true, the chosen
 * name, avatar, locale and mode go to onDone.
 */
package com.example.naijawords.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.ui.common.AvatarContent

/**
 * Ids passed to AvatarContent and kept as the chosen avatar; shown in rows of four.
 */
val ONBOARDING_AVATARS = listOf("avatar1", "avatar2", "avatar3", "avatar4", "avatar5", "avatar6", "avatar7", "avatar8")

private const val TUTORIAL_WORD = "NAIJA"

@Composable
fun OnboardingScreen(onDone: (String, String, GameLocale, Boolean) -> Unit) {
    val viewModel: OnboardingViewModel = viewModel()
    // A short alias so each label reads t(key).
    val t = LocalizationManager::translate
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Weight 1f lets the step content take the height left over and scroll, so the buttons
        // below stay visible.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Any step past 2 shows the profile form.
            when (state.step) {
                0 -> {
                    Text(t("ob_welcome_title"), style = MaterialTheme.typography.headlineMedium)
                    Text(t("ob_welcome_sub"))
                    Text(t("ob_welcome"))
                }
                1 -> {
                    Text(t("ob_choose_language"), style = MaterialTheme.typography.titleLarge)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Positional arguments are selected, onClick and label.
                        FilterChip(state.locale == GameLocale.ENGLISH, { viewModel.selectLocale(GameLocale.ENGLISH) }, { Text("English") })
                        FilterChip(state.locale == GameLocale.PIDGIN, { viewModel.selectLocale(GameLocale.PIDGIN) }, { Text("Pidgin") })
                    }
                    Text(t("ob_how_play"), style = MaterialTheme.typography.titleLarge)
                    Text(t("ob_how_play_sub"))
                    // The standard chip is selected whenever heritage mode is off, so exactly one
                    // of the two chips shows as selected.
                    FilterChip(!state.heritageMode, { viewModel.selectMode(false) }, { Text(t("ob_standard_mode")) })
                    Text(t("ob_standard_desc"))
                    FilterChip(state.heritageMode, { viewModel.selectMode(true) }, { Text(t("ob_heritage_mode")) })
                    Text(t("ob_heritage_desc"))
                }
                2 -> {
                    Text(t("ob_howto_title"), style = MaterialTheme.typography.titleLarge)
                    Text(t("ob_howto_desc"))
                    // Each tap places the next letter of the word; the target row is marked.
                    val next = TUTORIAL_WORD[state.tutorialPlaced.size % TUTORIAL_WORD.length]
                    // next is fixed for this composition, so the click places the letter that was
                    // due when the board was drawn.
                    TutorialBoard(state.tutorialPlaced) { r, c -> viewModel.onTutorialCellClick(r, c, next) }
                    if (!state.tutorialDone) TextButton(onClick = viewModel::skipToProfile) { Text(t("ob_played_before")) }
                }
                else -> {
                    Text(t("ob_enter_name"), style = MaterialTheme.typography.titleLarge)
                    OutlinedTextField(state.name, viewModel::setName, placeholder = { Text(t("ob_name_hint")) })
                    Text(t("ob_pick_avatar"), style = MaterialTheme.typography.titleLarge)
                    ONBOARDING_AVATARS.chunked(4).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The chosen avatar gets a primary-colour border; the others get a
                            // transparent one of the same width, so nothing shifts when the choice
                            // changes.
                            row.forEach { id ->
                                Box(
                                    Modifier.border(2.dp, if (id == state.avatar) MaterialTheme.colorScheme.primary else Color.Transparent)
                                        .clickable { viewModel.selectAvatar(id) }.padding(6.dp),
                                ) { AvatarContent(id, 28.sp) }
                            }
                        }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Back is disabled on the first step.
            OutlinedButton(onClick = viewModel::back, enabled = state.step > 0) { Text(t("ob_back")) }
            // onDone gets the name with surrounding spaces trimmed, and its values come from the
            // state read when this button was composed.
            Button(
                enabled = state.canAdvance,
                onClick = { if (viewModel.next()) onDone(state.name.trim(), state.avatar, state.locale, state.heritageMode) },
            ) { Text(t(if (state.step == state.lastStep) "ob_start" else "ob_continue")) }
        }
    }
}

/** The 15 x 15 tutorial board; letters are keyed row * 15 + col as in the state. */
@Composable
private fun TutorialBoard(placed: Map<Int, Char>, onCellClick: (Int, Int) -> Unit) {
    Column(Modifier.fillMaxWidth().border(1.dp, Color.Gray)) {
        for (r in 0 until BoardLayout.SIZE) Row {
            for (c in 0 until BoardLayout.SIZE) {
                // The highlighted target is row 7, columns 5 to 9: five squares for the five
                // letters, centred on the middle square (7, 7).
                val target = r == 7 && c in 5..9
                // Each square has equal weight and a square shape, and is tagged cell_r_c so tests
                // can tap it by position.
                Box(
                    Modifier.weight(1f).aspectRatio(1f).border(0.5.dp, Color.LightGray)
                        .background(if (target) Color(0xFFFFE0A0) else Color.White)
                        .clickable { onCellClick(r, c) }.testTag("cell_${r}_$c"),
                    contentAlignment = Alignment.Center,
                ) { placed[r * BoardLayout.SIZE + c]?.let { Text(it.toString(), fontSize = 10.sp) } }
            }
        }
    }
}
