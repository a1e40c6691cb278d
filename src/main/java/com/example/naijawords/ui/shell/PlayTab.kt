/*
 * Builds the Play tab: a custom game form, a join-by-code field, the user's running games with
 * enter and end actions, and the public lobby. The form's choices live in rememberSaveable state
 * and are handed to OnlineGame only when start is pressed. The running games and lobby are fetched
 * by reload on entry and again after each resign or end-all. The two confirm dialogs are driven by
 * the ending and clearing states and placed at the bottom, and Choice is the generic chip row
 * reused for each option group.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import com.example.naijawords.OnlineGame
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.LobbyRoom
import com.example.naijawords.network.MyGame
import kotlinx.coroutines.launch

/** One labelled row of choices, the selected one highlighted. */
@Composable
private fun <T> Choice(label: String, options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Text(label, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection compares by equality, so a selected value not among the options leaves no chip
        // highlighted.
        options.forEach { (v, text) -> FilterChip(v == selected, { onSelect(v) }, label = { Text(text) }) }
    }
}

@Composable
internal fun PlayTab(onNavigate: (NavKey) -> Unit) {
    val scope = rememberCoroutineScope()
    var bot by rememberSaveable { mutableStateOf(true) }
    var level by rememberSaveable { mutableStateOf("medium") }
    var hints by rememberSaveable { mutableStateOf(true) }
    // 0 means no match timer, matching the timer_off option below.
    var matchMinutes by rememberSaveable { mutableStateOf(0) }
    // 90 is one of the turn choices below, so a chip is highlighted from the start.
    var turnSeconds by rememberSaveable { mutableStateOf(90) }
    var code by rememberSaveable { mutableStateOf("") }
    var games by remember { mutableStateOf(emptyList<MyGame>()) }
    var lobby by remember { mutableStateOf(emptyList<LobbyRoom>()) }
    var ending by remember { mutableStateOf<MyGame?>(null) }
    var clearing by remember { mutableStateOf(false) }
    // Count returned by endAllGames; null until an end-all has succeeded.
    var cleared by remember { mutableStateOf<Int?>(null) }
    // Local suspend function that sets the states above; the two calls run one after the other and
    // each list updates only on its own success, so one failing still leaves the other refreshed.
    suspend fun reload() {
        runCatching { ApiClient.myGames() }.onSuccess { games = it }
        runCatching { ApiClient.lobby() }.onSuccess { lobby = it }
    }
    LaunchedEffect(Unit) { reload() }

    Text(tr("custom_game"), style = MaterialTheme.typography.titleMedium)
    Choice(tr("custom_opponent"), listOf(true to tr("opp_bot"), false to tr("opp_padi")), bot) { bot = it }
    // level keeps its value while bot is off and is still passed when starting a friends game.
    if (bot) Choice(tr("bot_difficulty"), listOf("easy", "medium", "hard").map { it to tr("diff_$it") }, level) { level = it }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("allow_hints"), Modifier.weight(1f))
        Switch(hints, { hints = it })
    }
    // Values are minutes, with 0 for off; labels come from translation keys.
    Choice(tr("match_timer"), listOf(0 to tr("timer_off"), 5 to tr("min_5"), 10 to tr("min_10"), 20 to tr("min_20")), matchMinutes) { matchMinutes = it }
    Choice(tr("turn_timer"), listOf(30, 60, 90, 120).map { it to "${it}s" }, turnSeconds) { turnSeconds = it }
    Button({
        // Mode is bot or friends, and the hints switch is sent inverted as noHints.
        onNavigate(OnlineGame(if (bot) "bot" else "friends", noHints = !hints, botLevel = level, matchMinutes = matchMinutes, turnSeconds = turnSeconds))
    }, Modifier.fillMaxWidth()) { Text(tr("start_game")) }

    Text(tr("join_by_code"), style = MaterialTheme.typography.titleMedium)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(code, { code = it }, Modifier.weight(1f), label = { Text(tr("room_code")) }, singleLine = true)
        // Only surrounding whitespace is removed before the code is passed on.
        Button({ onNavigate(OnlineGame("join", joinCode = code.trim())) }, Modifier.padding(start = 8.dp)) { Text(tr("join_room")) }
    }

    Text(tr("games_you_play"), style = MaterialTheme.typography.titleMedium)
    games.forEach { g ->
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(g.opponent, fontWeight = FontWeight.SemiBold)
                    Text(
                        tr(if (g.yourTurn) "your_turn" else "opponent_turn") + if (g.opponentOnline) " · ${tr("presence_online")}" else "",
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Button({ onNavigate(OnlineGame("join", joinCode = g.code)) }) { Text(tr("enter_game")) }
                // Only records the game; the confirm dialog at the bottom does the resign.
                TextButton({ ending = g }) { Text(tr("end_one_btn")) }
            }
        }
    }
    OutlinedButton({ clearing = true }, Modifier.fillMaxWidth()) { Text(tr("end_all_btn")) }
    // Shown after an end-all succeeded; for example, 3 games ended shows the translated label
    // followed by ": 3".
    cleared?.let { Text("${tr("end_all_done")}: $it") }

    Text(tr("open_games"), style = MaterialTheme.typography.titleMedium)
    if (lobby.isEmpty()) Text(tr("no_open_games"))
    lobby.forEach { r ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${r.host} · ${r.language}", Modifier.weight(1f))
            Button({ onNavigate(OnlineGame("join", joinCode = r.code)) }) { Text(tr("join_room")) }
        }
    }

    ending?.let { g ->
        ConfirmDialog(tr("end_one_title"), tr("end_one_msg"), tr("end_one_btn"), { ending = null }) {
            // reload runs whether or not resign succeeds, so both lists are refetched either way;
            // ending is already null because ConfirmDialog calls onDismiss before this block.
            scope.launch { runCatching { ApiClient.resign(g.code) }; reload() }
        }
    }
    if (clearing) {
        ConfirmDialog(tr("end_all_title"), tr("end_all_msg"), tr("end_all_btn"), { clearing = false }) {
            // cleared updates only on success, while the lists are reloaded in every case.
            scope.launch { runCatching { ApiClient.endAllGames() }.onSuccess { cleared = it }; reload() }
        }
    }
}
