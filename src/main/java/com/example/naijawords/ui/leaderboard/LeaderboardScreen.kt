/*
 * Shows the server's ranking as a scrolling list of cards, fetched once when the screen enters
 * composition. The screen owns the list of already-requested player ids and a coroutine scope, and
 * passes both to each card's content. FriendRequestAction is the click handler that records an id
 * there and sends the request.
 */
package com.example.naijawords.ui.leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.LeaderRow
import com.example.naijawords.ui.online.backIconContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Gold, silver and bronze colours, each with its medal emoji, for ranks 1 to 3.
 */
private val medals = listOf(Color(0xFFFFC107) to "🥇", Color(0xFF9E9E9E) to "🥈", Color(0xFFCD7F32) to "🥉")

/** The server's ranking, best first; the top three get medals. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaderboardScreen(onHome: () -> Unit) {
    // A failed fetch is dropped, leaving the list empty.
    val rows by produceState(emptyList<LeaderRow>()) { runCatching { ApiClient.leaderboard() }.onSuccess { value = it } }
    // Kept across recompositions but not past the screen, so the marks reset when it is left.
    val requested = remember { mutableStateListOf<Int>() }
    val scope = rememberCoroutineScope()
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(LocalizationManager.translate("leaderboard")) },
            navigationIcon = { IconButton(onClick = onHome, content = backIconContent) },
        )
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying by row.id keeps each card's state with its player if the order changes.
            itemsIndexed(rows, key = { _, row -> row.id }) { i, row ->
                val (medal, emoji) = medals.getOrNull(i) ?: (MaterialTheme.colorScheme.primary to null)
                Card(Modifier.fillMaxWidth()) {
                    // Ranks start at 1.
                    with(LeaderboardCardContent(i + 1, row, medal, emoji, requested, scope)) { Content() }
                }
            }
        }
    }
}

/** Marks [row] as requested at once, then sends the padi request. */
internal class FriendRequestAction(
    private val requested: SnapshotStateList<Int>,
    private val row: LeaderRow,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // The id is added before the call so the card changes at once; runCatching drops any
        // failure and the id stays marked.
        requested.add(row.id)
        scope.launch { runCatching { ApiClient.addFriend(row.id) } }
    }
}
