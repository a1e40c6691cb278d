/*
 * Renders the body of one tournament card: a header row with a trophy badge, the name, the entrant
 * count and status, and a prize pill, then an optional cash note, the entry-fee line and one
 * full-width button. Only row.joined and row.status pick the button. A row not joined in status
 * "open" gets a join handler from joinAction, which receives the scope, snackbar and the shared
 * list, gems and loaded states. Every other row gets a handler from openAction. Each handler is
 * memoised with remember, so a new lambda is built only when its keys change.
 */
package com.example.naijawords.ui.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.naijawords.network.TournamentRow

import kotlinx.coroutines.CoroutineScope

/**
 * list, gems and loaded are never read here. They are only handed to joinAction, so the caller
 * owns them and any change to them happens through that handler.
 */
@Composable
internal fun ColumnScope.TournamentCardContent(
    row: TournamentRow,
    onOpen: (Int) -> Unit,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    list: MutableState<List<TournamentRow>>,
    gems: MutableState<Int>,
    loaded: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(GoldBrush, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.EmojiEvents,
                    null,
                    tint = Color.White,
                    modifier = Modifier.size(20.dp)
                )
            }
            Spacer(Modifier.size(10.dp))
            // weight(1f) gives this column whatever width is left after the fixed 38dp badge, the
            // 10dp spacer and the prize pill. With maxLines = 1, a long name stays on one line and
            // does not push the pill off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    row.name,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                // For example, entrants 12, maxPlayers 16 and status "open" display as "12/16
                // <players label> · OPEN". The upper-casing is for display only; the checks below
                // compare the raw status strings.
                Text(
                    "${row.entrants}/${row.maxPlayers} ${t("tourn_players")} · ${row.status.uppercase()}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // RoundedCornerShape(50) means 50 percent corners, so the prize badge stays a pill
            // whatever the width of its text.
            Box(
                modifier = Modifier
                    .background(
                        MaterialTheme.colorScheme.secondaryContainer,
                        RoundedCornerShape(50)
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            ) {
                Text(
                    "🏆 ${row.prize}💎",
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // isNotBlank hides this line when the note is empty or only whitespace.
        if (row.cashNote.isNotBlank()) {
            Text(
                "💵 ${row.cashNote}",
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            buildString {
                append(t("tourn_entry"))
                append(": ")
                // A fee of 0 or a negative fee reads as free; a fee of 25 shows "25💎".
                if (row.entryFee > 0) append("${row.entryFee}💎") else append(t("tourn_free"))
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Joining is only offered while registration is open and the player is not in yet
        if (!row.joined && row.status == "open") {
            // The keys are scope, row and onOpen only. If the caller passes different snackbar or
            // state objects while these keys stay equal, the cached handler keeps the old ones.
            val joinClick = remember(scope, row, onOpen) {
                joinAction(scope, row, onOpen, snackbar, list, gems, loaded)
            }
            Button(onClick = joinClick, modifier = Modifier.fillMaxWidth()) {
                Text(
                    when {
                        // This uses the same <= 0 test as the fee line, so a zero or negative fee
                        // never shows a gem cost on the button.
                        row.entryFee <= 0 -> t("join_free")
                        else -> "${t("tourn_join")} (${row.entryFee}💎)"
                    }
                )
            }
        } else {
            val openClick = remember(onOpen, row) {
                openAction(onOpen, row)
            }
            Button(onClick = openClick, modifier = Modifier.fillMaxWidth()) {
                // Statuses are matched as exact strings. "done" and "settled" share the results
                // label, and anything else, such as "open" for a player who has already joined,
                // gets the generic view label.
                Text(
                    when (row.status) {
                        "active" -> t("play_tournament")
                        "live" -> t("live")
                        "done", "settled" -> t("view_results")
                        else -> t("tourn_view")
                    }
                )
            }
        }
    }
}
