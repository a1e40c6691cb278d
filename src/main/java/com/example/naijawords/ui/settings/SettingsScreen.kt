/*
 * Lets the user toggle sound and haptics, scale the board, switch language and see their gems and
 * active skin. Each control keeps a local Compose state seeded from UserPreferences and writes
 * both that state and the preference on every change, so the screen redraws at once while the
 * stored value persists. The language comes from LocalizationManager.locale as a flow, and the
 * whole body is keyed on it so that translated labels are rebuilt. The profile is fetched once
 * from ApiClient.me when the screen enters composition, and its lines stay hidden if that fails.
 */
package com.example.naijawords.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.MeProfile

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    // A function reference rather than cached text, so each t(key) call reads the current
    // translation at the moment it runs.
    val t = LocalizationManager::translate
    // translate() is read once per composition, so the screen is rebuilt when the language changes.
    val locale by LocalizationManager.locale.collectAsState()
    // remember seeds from the preference only on first composition; UserPreferences is not read
    // again while the screen stays composed.
    var sound by remember { mutableStateOf(UserPreferences.soundEnabled) }
    var haptics by remember { mutableStateOf(UserPreferences.hapticsEnabled) }
    var scale by remember { mutableStateOf(UserPreferences.boardScale) }
    // Null means either not loaded yet or the request failed; both cases hide the gems and skin
    // lines below.
    var profile by remember { mutableStateOf<MeProfile?>(null) }
    // Keyed on Unit, so the request runs once each time the screen enters composition; runCatching
    // turns any thrown exception into null instead of letting it escape.
    LaunchedEffect(Unit) { profile = runCatching { ApiClient.me() }.getOrNull() }

    // key(locale) discards and recreates everything inside when the language changes, so every t()
    // call runs again and the scroll position restarts at the top; the remembered states above sit
    // outside the key and keep their values.
    key(locale) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(t("settings_title")) },
                    navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) } },
                )
            },
        ) { padding ->
            Column(
                Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(t("settings_feedback"), style = MaterialTheme.typography.titleMedium)
                SwitchRow(t("settings_sound"), sound) { sound = it; UserPreferences.soundEnabled = it }
                SwitchRow(t("settings_haptics"), haptics) { haptics = it; UserPreferences.hapticsEnabled = it }

                Text(t("settings_board_size"), style = MaterialTheme.typography.titleMedium)
                Text(t("settings_board_hint"))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(t("size_small"))
                    // Board scale is limited to 0.8 to 1.6, with 1f the value the reset button
                    // restores; every drag step writes the preference, not only the final value.
                    Slider(scale, { scale = it; UserPreferences.boardScale = it }, Modifier.weight(1f).padding(horizontal = 8.dp), valueRange = 0.8f..1.6f)
                    Text(t("size_large"))
                }
                TextButton(onClick = { scale = 1f; UserPreferences.boardScale = 1f }) { Text(t("reset_default")) }

                Text(t("ob_choose_language"), style = MaterialTheme.typography.titleMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chip selection follows the collected locale rather than local state, so it
                    // changes only when LocalizationManager.locale emits the new value.
                    FilterChip(locale == GameLocale.ENGLISH, { LocalizationManager.setLocale(GameLocale.ENGLISH) }, { Text("English") })
                    FilterChip(locale == GameLocale.PIDGIN, { LocalizationManager.setLocale(GameLocale.PIDGIN) }, { Text("Pidgin") })
                }

                Text(t("gems_credits"), style = MaterialTheme.typography.titleMedium)
                // Shown only once the profile request has succeeded.
                profile?.let {
                    Text("💎 ${it.gems} ${t("gems")}")
                    Text("${t("active_skin")}: ${it.activeSkin}")
                }
                Text(t("earn_gems_hint"))
            }
        }
    }
}

/**
 * A label that takes all spare width with a switch at the end; the switch shows whatever checked
 * the caller passes and only reports the new value to onChange, so the caller must store it for
 * the toggle to stick.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange)
    }
}
