/*
 * Draws one leaderboard entry as a row with a rank badge, a circular avatar, the player's name,
 * their wins and best score, and a trailing friend-status control. The caller's shared `requested`
 * list of player ids decides that control. A `requested` entry overrides the server's `row.rel`
 * value. Because `requested` is a snapshot list, reading it inside `Content` makes the row
 * recompose when ids are added or removed. For rows that still offer an add button, the list is
 * handed on to `FriendRequestAction` together with the row and coroutine scope.
 */
package com.example.naijawords.ui.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.LeaderRow
import com.example.naijawords.ui.common.AvatarContent

import kotlinx.coroutines.CoroutineScope

/**
 * `Content` is an extension on `ColumnScope`, so it can only be called from inside a `Column`
 * content block, such as a card's body.
 */
internal data class LeaderboardCardContent(
    private val rank: Int,
    private val row: LeaderRow,
    private val medal: Color,
    private val medalEmoji: String?,
    private val requested: SnapshotStateList<Int>,
    private val scope: CoroutineScope
) {
    @Composable
    fun ColumnScope.Content() {
        Row(Modifier.padding(14.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The badge fills with the medal colour at 22% alpha. A non-null `medalEmoji` replaces
            // the number; otherwise rank 4 with a null emoji shows "4" in full medal colour.
            Box(
                Modifier.size(34.dp).background(medal.copy(alpha = 0.22f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (medalEmoji != null) Text(medalEmoji, fontSize = 18.sp)
                else Text("$rank", color = medal, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.size(12.dp))
            // The avatar is clipped to a circle before the border and background are drawn, so the
            // emoji or picture from `AvatarContent` stays inside the round frame.
            Box(
                Modifier.size(44.dp).clip(CircleShape)
                    .border(2.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                AvatarContent(row.avatar, 22.sp)
            }
            Spacer(Modifier.size(12.dp))
            // Weight 1f gives the name all width left over after the fixed-size items, so a long
            // name is cut to one line instead of pushing the stats and action off the row.
            Text(row.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1)
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "${row.wins} ${LocalizationManager.translate("stat_wins")}",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    "${LocalizationManager.translate("best_score")}: ${row.best}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A request sent in this session shows as pending before the server relation updates
            val state = if (requested.contains(row.id)) "pending_out" else row.rel
            // Only the exact strings "self", "friends" and "pending_out" get special handling. Any
            // other `rel` value, including an unexpected one, falls to the add-friend button. A
            // locally requested id shows as pending even if `rel` says "self" or "friends".
            when (state) {
                "self" -> {}
                "friends" -> {
                    Spacer(Modifier.size(6.dp))
                    Icon(
                        Icons.Default.Check, LocalizationManager.translate("friends_label"),
                        Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary
                    )
                }
                "pending_out" -> {
                    Spacer(Modifier.size(6.dp))
                    Icon(
                        Icons.Default.Schedule, LocalizationManager.translate("request_sent"),
                        Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                else -> {
                    // `remember` is keyed on `row` and `scope`, so the same action object is
                    // reused across recompositions until either of them changes.
                    val onAdd = remember(row, scope) { FriendRequestAction(requested, row, scope) }
                    IconButton(onClick = onAdd) {
                        Icon(Icons.Default.PersonAdd, LocalizationManager.translate("add_friend"))
                    }
                }
            }
        }
    }
}
