package com.example.naijawords.ui.friends

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.naijawords.network.FriendRequest
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun FriendRequestItem(
    request: FriendRequest, scope: CoroutineScope,
    requests: MutableState<List<FriendRequest>>, loaded: MutableState<Boolean>,
) {}
