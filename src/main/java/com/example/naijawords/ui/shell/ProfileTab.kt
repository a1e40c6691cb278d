/*
 * Shows the signed-in player's profile page: the profile and the match history are each fetched
 * once from ApiClient through produceState, and each renders whatever has arrived. The header and
 * the six stat rows appear only once the profile has loaded. Each match becomes a card that
 * navigates to BoardReview with that match's room code. Log out calls onLogout directly. Deleting
 * the account first sets `deleting`, which composes a ConfirmDialog, and onLogout runs only after
 * the server confirms the deletion.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation3.runtime.NavKey
import com.example.naijawords.BoardReview
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.MatchRow
import com.example.naijawords.network.MeProfile
import com.example.naijawords.ui.common.AvatarContent
import kotlinx.coroutines.launch

@Composable
internal fun ProfileTab(onNavigate: (NavKey) -> Unit, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts as null, and a failed request leaves it null, so the profile section simply stays
    // hidden rather than showing an error.
    val me by produceState<MeProfile?>(null) { value = runCatching { ApiClient.me() }.getOrNull() }
    // On failure the list stays at its empty initial value, which renders exactly like a player
    // with no matches.
    val matches by produceState(emptyList<MatchRow>()) { runCatching { ApiClient.matches() }.onSuccess { value = it } }
    var deleting by remember { mutableStateOf(false) }

    me?.let { m ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            AvatarContent(m.avatar, 32.sp)
            Spacer(Modifier.size(12.dp))
            Text(m.name, style = MaterialTheme.typography.headlineSmall)
        }
        // Each pair is a translation key and its count; the label takes the row's spare width
        // through weight(1f), so counts line up at the right edge.
        listOf(
            "stat_games" to m.games, "stat_wins" to m.wins, "stat_losses" to m.losses,
            "win_streak" to m.streak, "best_score" to m.bestScore, "words_played" to m.wordsPlayed,
        ).forEach { (key, n) ->
            Row { Text(tr(key), Modifier.weight(1f)); Text("$n") }
        }
    }

    Text(tr("match_history"), style = MaterialTheme.typography.titleMedium)
    // This message also shows while the request is still running and after it fails.
    if (matches.isEmpty()) Text(tr("no_matches"))
    matches.forEach { r ->
        Card({ onNavigate(BoardReview(r.roomCode)) }, Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarContent(r.avatar, 20.sp)
                Text(r.opponent, Modifier.weight(1f).padding(horizontal = 8.dp))
                Text("${r.myScore} - ${r.oppScore} · ${r.result}")
            }
        }
    }

    Button(onLogout, Modifier.fillMaxWidth()) { Text(tr("log_out")) }
    OutlinedButton({ deleting = true }, Modifier.fillMaxWidth()) { Text(tr("delete_account")) }
    // The dialog exists only while `deleting` is true; the dismiss callback sets it back to false.
    if (deleting) {
        ConfirmDialog(tr("delete_account"), tr("delete_account_warn"), tr("delete_account"), { deleting = false }) {
            // getOrDefault(false) folds both a thrown error and a false reply into "not deleted",
            // so onLogout runs only on an explicit true.
            scope.launch { if (runCatching { ApiClient.deleteAccount() }.getOrDefault(false)) onLogout() }
        }
    }
}
