/*
 * Draws the tournament list and the detail screens on a shared TournamentScaffold: a top bar with
 * back, title and right-hand text, an optional snackbar, and a LazyColumn body. The list screen
 * keeps list, gems and loaded as MutableState holders and passes them to load, joinAction and each
 * TournamentCardContent. That way a join reloads into the very state the screen reads. The detail
 * screen fetches one tournament by id, then lists its facts, your pending matches with play
 * buttons, the group tables and the knockout results.
 */
package com.example.naijawords.ui.tournament

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.TournamentDetail
import com.example.naijawords.network.TournamentRow
import com.example.naijawords.ui.common.AvatarContent
import com.example.naijawords.ui.online.backIconContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A two-color linear gradient; with no start or end given, Brush.linearGradient spans the drawn
 * area diagonally.
 */
internal val GoldBrush: Brush = Brush.linearGradient(listOf(Color(0xFFFFD54F), Color(0xFFFFA000)))

/**
 * Short alias for LocalizationManager.translate, used for every label in these screens.
 */
internal fun t(key: String): String = LocalizationManager.translate(key)

// Keeps the current list when the request fails; marks the screen loaded either way.
private suspend fun load(list: MutableState<List<TournamentRow>>, gems: MutableState<Int>, loaded: MutableState<Boolean>) {
    // The list and the gem balance change together, and only on success.
    runCatching { ApiClient.listTournaments() }.onSuccess { list.value = it.items; gems.value = it.gems }
    // Set after the request so the "none" placeholder cannot show before the first reply; a failed
    // first load still ends with that placeholder.
    loaded.value = true
}

/** Joins [row], reloads the list and gems, and shows a failure (such as too few gems) in the snackbar. */
internal fun joinAction(
    scope: CoroutineScope, row: TournamentRow, onOpen: (Int) -> Unit, snackbar: SnackbarHostState,
    list: MutableState<List<TournamentRow>>, gems: MutableState<Int>, loaded: MutableState<Boolean>,
): () -> Unit = {
    scope.launch {
        // The result is held instead of thrown, so the reload below runs whether the join worked
        // or not.
        val result = runCatching { ApiClient.joinTournament(row.id) }
        // The reload comes before the snackbar because showSnackbar suspends until the snackbar is
        // dismissed; the new list and gems appear at once.
        load(list, gems, loaded)
        result.onFailure { snackbar.showSnackbar(it.message ?: t("err_network")) }
    }
}

/**
 * Adapts a row into a click handler that passes only its id.
 */
internal fun openAction(onOpen: (Int) -> Unit, row: TournamentRow): () -> Unit = { onOpen(row.id) }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TournamentScaffold(title: String, onBack: () -> Unit, snackbar: SnackbarHostState?, actions: String, content: LazyListScope.() -> Unit) {
    // With a null snackbar state the host slot stays empty; the detail screen passes null.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onClick = onBack, content = backIconContent) },
                actions = { Text(actions, Modifier.padding(end = 16.dp), fontWeight = FontWeight.Bold) },
            )
        },
        snackbarHost = { snackbar?.let { SnackbarHost(it) } },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

@Composable
fun TournamentsScreen(onBack: () -> Unit, onOpen: (Int) -> Unit) {
    // All three holders are remembered, so they survive recomposition and are shared by reference
    // with load and each card.
    val list = remember { mutableStateOf<List<TournamentRow>>(emptyList()) }
    val gems = remember { mutableStateOf(0) }
    val loaded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // One fetch per entry into composition; later refreshes come only from joins.
    LaunchedEffect(Unit) { load(list, gems, loaded) }
    // The balance shows in the top bar, for example 100 gems as "💎 100", and it updates when a
    // join reloads the gems.
    TournamentScaffold(t("home_tournament"), onBack, snackbar, "💎 ${gems.value}") {
        item { Text(t("tourn_hero_sub"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // The loaded check keeps "no tournaments" hidden during the first fetch.
        if (loaded.value && list.value.isEmpty()) item { Text(t("tourn_none")) }
        // Rows are keyed by tournament id, so items keep their identity when a reload changes the
        // list.
        items(list.value, key = { it.id }) { row ->
            Card(Modifier.fillMaxWidth()) { TournamentCardContent(row, onOpen, scope, snackbar, list, gems, loaded) }
        }
    }
}

/** The tournament's facts, your matches to play, the group tables and the knockout rounds. */
@Composable
fun TournamentDetailScreen(tournamentId: Int, onBack: () -> Unit, onPlayMatch: (String) -> Unit) {
    // tournamentId is a key, so a different id restarts the fetch. A failure leaves the value
    // null.
    val detail by produceState<TournamentDetail?>(null, tournamentId) {
        value = runCatching { ApiClient.getTournament(tournamentId) }.getOrNull()
    }
    // Copied into a local val so the null check below smart-casts inside the scaffold's lambda,
    // which a delegated property cannot.
    val d = detail
    // Title and gem text stay empty until the detail arrives.
    TournamentScaffold(d?.name.orEmpty(), onBack, null, d?.let { "💎 ${it.yourGems}" }.orEmpty()) {
        // Returning from the content lambda leaves the list empty while loading or after a failed
        // fetch.
        if (d == null) return@TournamentScaffold
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A status of "active" renders as "ACTIVE".
                Text("${t("tourn_status")}: ${d.status.uppercase()}")
                // A fee of 0 or less shows the translated free label instead of a gem amount.
                Text("${t("tourn_entry")}: " + if (d.entryFee > 0) "${d.entryFee}💎" else t("tourn_free"))
                Text("${t("tourn_prize")}: ${d.prize}💎")
                // Blank cash notes are hidden.
                if (d.cashNote.isNotBlank()) Text("💵 ${d.cashNote}", color = MaterialTheme.colorScheme.secondary)
                d.winner?.let { Text("🏆 ${t("tourn_winner")}: $it", fontWeight = FontWeight.Bold) }
            }
        }
        items(d.yourMatches) { m ->
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    AvatarContent(m.opponentAvatar, 20.sp)
                    Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                        Text(m.opponent, fontWeight = FontWeight.SemiBold)
                        Text(m.stage, style = MaterialTheme.typography.labelSmall)
                    }
                    Button({ onPlayMatch(m.roomCode) }) { Text(t("tourn_your_match")) }
                }
            }
        }
        items(d.groups) { g ->
            Column {
                Text("${t("tourn_group")} ${g.group}", style = MaterialTheme.typography.titleMedium)
                // Column headers for played, wins and difference, matching the order of each row's
                // values.
                Row { Text(t("tourn_player"), Modifier.weight(1f)); Text("P  W  +/-") }
                g.rows.forEach { r ->
                    Row { Text(r.name, Modifier.weight(1f)); Text("${r.played}  ${r.wins}  ${r.diff}") }
                }
            }
        }
        // The knockout heading appears only when there is at least one knockout match.
        if (d.knockout.isNotEmpty()) item { Text(t("tourn_knockout"), style = MaterialTheme.typography.titleMedium) }
        items(d.knockout) { k ->
            Text("R${k.round}: ${k.p1} ${k.p1Score} – ${k.p2Score} ${k.p2} · ${k.status}")
        }
    }
}
