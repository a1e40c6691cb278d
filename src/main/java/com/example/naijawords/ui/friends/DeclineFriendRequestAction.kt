/*
 * A no-argument function object that, when invoked, launches a coroutine in the given scope to
 * decline one friend request by its id, then hands the shared requests and loaded states to
 * reload.
 */
package com.example.naijawords.ui.friends

import androidx.compose.runtime.MutableState
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.FriendRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeclineFriendRequestAction(
    private val scope: CoroutineScope,
    private val request: FriendRequest,
    private val requests: MutableState<List<FriendRequest>>,
    private val loaded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Any failure is ignored; the list is reloaded either way.
            runCatching { ApiClient.declineFriendRequest(request.id) }
            // Within the coroutine this runs only after the decline call has returned or thrown,
            // so reload never races the request.
            reload(scope, requests, loaded)
        }
    }
}
