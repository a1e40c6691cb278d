/*
 * Draws one pending friend request as a card row: the sender's avatar and name, then an accept
 * button and a text-style decline button. It holds no state of its own; the caller's scope and the
 * shared requests and loaded states go to the two action objects, which serve as the buttons'
 * click handlers.
 */
package com.example.naijawords.ui.friends

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.FriendRequest
import com.example.naijawords.ui.common.AvatarContent
import kotlinx.coroutines.CoroutineScope

/** One incoming request: the sender, then Accept and Decline. */
@Composable
internal fun FriendRequestItem(
    request: FriendRequest, scope: CoroutineScope,
    requests: MutableState<List<FriendRequest>>, loaded: MutableState<Boolean>,
) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AvatarContent(request.fromAvatar, 22.sp)
            // Weight 1f gives the name whatever width the avatar and buttons leave, so both
            // buttons sit at the row's end.
            Text(request.fromName, Modifier.weight(1f).padding(horizontal = 12.dp), fontWeight = FontWeight.SemiBold)
            // remember(request) reuses one action object across recompositions and builds a new
            // one only when this item shows a different request.
            Button(remember(request) { AcceptFriendRequestAction(scope, request, requests, loaded) }) {
                Text(LocalizationManager.translate("accept"))
            }
            TextButton(remember(request) { DeclineFriendRequestAction(scope, request, requests, loaded) }) {
                Text(LocalizationManager.translate("decline"))
            }
        }
    }
}
