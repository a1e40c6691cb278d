/*
 * Hosts the signed-in hub: a bottom navigation bar picks which tab composable fills one shared
 * scrolling column, and tab bodies call onNavigate with a NavKey to leave the shell. HomeTab loads
 * the profile and pending game invites, offers to resume a stored room code, lets invites be
 * accepted or declined, and lists shortcut buttons to other screens. tr and ConfirmDialog are
 * helpers that the other tab files in this package also use.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation3.runtime.NavKey
import com.example.naijawords.DailyChallenge
import com.example.naijawords.Dictionary
import com.example.naijawords.Game
import com.example.naijawords.Leaderboard
import com.example.naijawords.OnlineGame
import com.example.naijawords.Settings
import com.example.naijawords.TileValues
import com.example.naijawords.Tournaments
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.GameInvite
import com.example.naijawords.network.MeProfile
import com.example.naijawords.ui.common.AvatarContent
import kotlinx.coroutines.launch

/**
 * Short alias used across the tabs; it asks LocalizationManager on every call and keeps no copy of
 * the text.
 */
internal fun tr(key: String): String = LocalizationManager.translate(key)

/** The hub after sign-in: a bottom bar switches between the Home, Play, Friends, Store and Profile tabs. */
@Composable
fun MainShell(onNavigate: (NavKey) -> Unit, onLogout: () -> Unit) {
    // Index into tabs, saved across configuration changes; 0 is Home.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // The position of each pair must match its branch in the when below, since both go by the same
    // index.
    val tabs = listOf(
        "nav_home" to Icons.Default.Home, "nav_play" to Icons.Default.PlayArrow, "nav_friends" to Icons.Default.People,
        "nav_store" to Icons.Default.ShoppingCart, "nav_profile" to Icons.Default.Person,
    )
    Scaffold(bottomBar = {
        NavigationBar {
            tabs.forEachIndexed { i, (key, icon) ->
                NavigationBarItem(selected = tab == i, onClick = { tab = i }, icon = { Icon(icon, null) }, label = { Text(tr(key)) })
            }
        }
    }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Any index outside 0 to 3 falls through to Profile. All tabs share one Column, so
            // their items stack with 10dp spacing and the scroll position carries over when the
            // tab changes.
            when (tab) {
                0 -> HomeTab(onNavigate)
                1 -> PlayTab(onNavigate)
                2 -> FriendsTab(onNavigate)
                3 -> StoreTab()
                else -> ProfileTab(onNavigate, onLogout)
            }
        }
    }
}

@Composable
private fun HomeTab(onNavigate: (NavKey) -> Unit) {
    val scope = rememberCoroutineScope()
    // Null until loaded, or after a failure; either way the profile row is hidden.
    val me by produceState<MeProfile?>(null) { value = runCatching { ApiClient.me() }.getOrNull() }
    var invites by remember { mutableStateOf(emptyList<GameInvite>()) }
    // Loaded once on entry; a failure leaves the list empty.
    LaunchedEffect(Unit) { runCatching { ApiClient.invites() }.onSuccess { invites = it } }

    Text(tr("home_title"), style = MaterialTheme.typography.headlineSmall)
    me?.let { m ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            AvatarContent(m.avatar, 28.sp)
            Spacer(Modifier.size(12.dp))
            Column {
                Text(m.name, fontWeight = FontWeight.Bold)
                Text("🪙 ${m.coins} ${tr("currency_coins")} · 💎 ${m.gems} ${tr("currency_gems")}")
            }
        }
    }
    Text(tr("home_hero_sub"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    val active = UserPreferences.activeRoomCode
    // Only a non-empty stored code shows the resume button, which joins that room.
    if (active.isNotEmpty()) {
        Button({ onNavigate(OnlineGame("join", joinCode = active)) }, Modifier.fillMaxWidth()) { Text(tr("continue_game")) }
    }
    invites.forEach { inv ->
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarContent(inv.fromAvatar, 20.sp)
                Text("${inv.fromName} ${tr("invite_msg")}", Modifier.weight(1f).padding(horizontal = 8.dp))
                TextButton({
                    // The value acceptInvite returns is used as the room code to join; the
                    // accepted invite is not removed from the local list.
                    scope.launch { runCatching { ApiClient.acceptInvite(inv.id) }.onSuccess { onNavigate(OnlineGame("join", joinCode = it)) } }
                }) { Text(tr("accept")) }
                TextButton({
                    // The invite leaves the list only after the decline succeeds; List minus drops
                    // the first element equal to inv.
                    scope.launch { runCatching { ApiClient.declineInvite(inv.id) }.onSuccess { invites = invites - inv } }
                }) { Text(tr("decline")) }
            }
        }
    }
    // Each shortcut pairs a translation key with a destination; quick play opens an online game in
    // bot mode with no further arguments.
    listOf(
        "home_quick" to OnlineGame("bot"), "home_daily" to DailyChallenge, "home_tournament" to Tournaments,
        "leaderboard" to Leaderboard, "play_practice" to Game, "home_tile_values" to TileValues,
        "dictionary" to Dictionary, "settings_title" to Settings,
    ).forEach { (key, dest) ->
        OutlinedButton({ onNavigate(dest) }, Modifier.fillMaxWidth()) { Text(tr(key)) }
    }
}

/** A yes/no question; [onOk] runs after the dialog closes. */
@Composable
internal fun ConfirmDialog(title: String, text: String, ok: String, onDismiss: () -> Unit, onOk: () -> Unit) {
    // Confirm, Cancel and an outside tap all call onDismiss; only confirm then calls onOk, so a
    // caller that launches work there has it run in its own scope after the dialog state is
    // cleared.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton({ onDismiss(); onOk() }) { Text(ok) } },
        dismissButton = { TextButton(onDismiss) { Text(tr("cancel")) } },
    )
}
