/*
 * Renders the Friends tab body: the user's friend list with invite buttons, a link to pending
 * requests, and a username search whose results can be sent friend requests. The friend list is
 * loaded once by produceState, while search and add run in the tab's coroutine scope when their
 * buttons are pressed. Network errors are swallowed by runCatching, leaving the previous values in
 * place. The items are emitted straight into the caller's layout, so stacking and scrolling come
 * from MainShell's column.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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
import com.example.naijawords.FriendRequests
import com.example.naijawords.OnlineGame
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.Friend
import com.example.naijawords.network.SearchUser
import com.example.naijawords.ui.common.AvatarContent
import kotlinx.coroutines.launch

@Composable
internal fun FriendsTab(onNavigate: (NavKey) -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts empty and is replaced only on success, so a failed load looks the same as having no
    // friends and the empty message shows.
    val friends by produceState(emptyList<Friend>()) { runCatching { ApiClient.friends() }.onSuccess { value = it } }
    var query by rememberSaveable { mutableStateOf("") }
    // Plain remember, unlike the saved query, so results are lost on a configuration change and
    // the search must be run again.
    var found by remember { mutableStateOf(emptyList<SearchUser>()) }
    // Ids that a request went to while this tab is composed; a state list, so adding an id swaps
    // that row's button for the sent label.
    val sent = remember { mutableStateListOf<Int>() }

    Text(tr("friends_title"), style = MaterialTheme.typography.titleMedium)
    OutlinedButton({ onNavigate(FriendRequests) }, Modifier.fillMaxWidth()) { Text(tr("friend_requests")) }
    if (friends.isEmpty()) Text(tr("no_padi_yet"))
    friends.forEach { f ->
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarContent(f.avatar, 20.sp)
                Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text(f.name, fontWeight = FontWeight.SemiBold)
                    // The translation key is built from presence, so each presence value needs a
                    // matching presence_ key.
                    Text(tr("presence_${f.presence}"), style = MaterialTheme.typography.labelSmall)
                }
                // Opens an online game in friends mode with this friend's id as the one to invite.
                Button({ onNavigate(OnlineGame("friends", inviteFriendId = f.id)) }) { Text(tr("invite_padi")) }
            }
        }
    }

    Text(tr("find_padi"), style = MaterialTheme.typography.titleMedium)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(query, { query = it }, Modifier.weight(1f), label = { Text(tr("username")) }, singleLine = true)
        // The query is trimmed before sending; each press starts a new request, and found is
        // replaced only on success, so a failed search keeps the old results.
        Button({ scope.launch { runCatching { ApiClient.searchFriends(query.trim()) }.onSuccess { found = it } } }, Modifier.padding(start = 8.dp)) {
            Text(tr("search"))
        }
    }
    found.forEach { u ->
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarContent(u.avatar, 20.sp)
                Text(u.name, Modifier.weight(1f).padding(horizontal = 8.dp))
                // Only ids recorded after a successful addFriend count, so a failed request leaves
                // the button in place to try again.
                if (u.id in sent) Text(tr("request_sent"))
                else Button({ scope.launch { runCatching { ApiClient.addFriend(u.id) }.onSuccess { sent += u.id } } }) { Text(tr("add_friend")) }
            }
        }
    }
}
