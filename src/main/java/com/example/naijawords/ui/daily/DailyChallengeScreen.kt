/*
 * Loads today's challenge once, when the screen enters composition, and shows it. Until the load
 * finishes, or for good if it fails, only the top bar appears. Back and Play now just call the
 * callbacks passed in; after the load, the screen changes no state of its own.
 */
package com.example.naijawords.ui.daily

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.DailyInfo
import com.example.naijawords.ui.online.backIconContent

/** Today's task with its reward and the caller's progress, the top challengers, and Play now. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyChallengeScreen(onHome: () -> Unit, onPlay: () -> Unit) {
    val t = LocalizationManager::translate
    // produceState runs this block once. runCatching turns any failure into null, so no error
    // message is shown and no retry is made.
    val info by produceState<DailyInfo?>(null) { value = runCatching { ApiClient.daily() }.getOrNull() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(t("home_daily")) },
            navigationIcon = { IconButton(onClick = onHome, content = backIconContent) },
        )
    }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            info?.let { d ->
                Text(t("dc_today_task"), style = MaterialTheme.typography.labelLarge)
                // The template gets the target count first and the letter second, for example 5
                // and "A".
                Text(String.format(t("dc_task_tpl"), d.target, d.letter), style = MaterialTheme.typography.titleLarge)
                Text("${t("dc_reward")}: ${d.reward} 💎")
                // The tick appears only when the server marks the challenge completed, not when
                // progress reaches the target.
                Text("${t("dc_progress")}: ${d.progress}/${d.target}" + if (d.completed) " ✅" else "")
                // coerceAtLeast(1) keeps the divisor nonzero: 3 of 5 fills 0.6, and a target of 0
                // divides by 1.
                LinearProgressIndicator({ d.progress.toFloat() / d.target.coerceAtLeast(1) }, Modifier.fillMaxWidth())
                Text("💎 ${d.gems} ${t("gems")}")
                Button(onPlay, Modifier.fillMaxWidth()) { Text(t("dc_play_now")) }
                Text(t("dc_top_challengers"), style = MaterialTheme.typography.titleMedium)
                // Ranks are the list position plus one, in the order the server sent. Every row
                // shows its progress against the same target.
                d.leaderboard.forEachIndexed { i, (name, progress) ->
                    Row {
                        Text("${i + 1}. $name", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        Text("$progress/${d.target}")
                    }
                }
            }
        }
    }
}
