package com.example.naijawords.ui.leaderboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.naijawords.network.LeaderRow
import kotlinx.coroutines.CoroutineScope

@Composable
fun LeaderboardScreen(onHome: () -> Unit) {}

internal class FriendRequestAction(
    private val requested: SnapshotStateList<Int>,
    private val row: LeaderRow,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {}
}
