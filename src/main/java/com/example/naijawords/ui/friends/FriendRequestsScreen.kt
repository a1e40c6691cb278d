/*
 * Shows pending friend requests from ApiClient in a scrollable list under a top bar with a back
 * button. The screen keeps the list and a loaded flag in remembered state. A one-time effect calls
 * reload, which fetches in the screen's coroutine scope and writes both states, and that write
 * triggers recomposition. Each row receives the same scope and states through FriendRequestItem.
 */
package com.example.naijawords.ui.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.FriendRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendRequestsScreen(onBack: () -> Unit) {
    // Starts empty, so nothing is listed until the first fetch succeeds.
    val requests = remember { mutableStateOf<List<FriendRequest>>(emptyList()) }
    // Tells "not fetched yet" apart from "fetched, none pending", so the empty message does not
    // flash before the first response.
    val loaded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The Unit key makes the first fetch run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload(scope, requests, loaded) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Friend requests") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // After a failed first fetch, loaded is true and the list is still empty, so this
            // message shows then too.
            if (loaded.value && requests.value.isEmpty()) {
                item { Text("No pending requests.") }
            }
            // Keying rows by id keeps each row's identity stable when the list is replaced after a
            // reload.
            items(requests.value, key = { it.id }) { req ->
                FriendRequestItem(
                    request = req,
                    scope = scope,
                    requests = requests,
                    loaded = loaded
                )
            }
        }
    }
}

// Keeps the current list when the request fails; marks the screen loaded either way.
internal fun reload(
    scope: CoroutineScope,
    requests: MutableState<List<FriendRequest>>,
    loaded: MutableState<Boolean>
) {
    // The fetch runs in the screen's remembered scope, so it does not block the caller.
    scope.launch {
        runCatching { ApiClient.friendRequests() }.onSuccess { requests.value = it }
        loaded.value = true
    }
}
