/*
 * Runs the store: it loads the skin info (gems, catalog, owned, active) and the avatar catalog
 * once on entry, then lists both with equip or unlock controls. Skin state lives in the
 * MutableState `info`, which is passed to equipSkinAction, buySkinAction and ShopTabCardContent.
 * Those helpers patch `info` locally after a successful call instead of refetching. Avatars
 * instead refetch through reloadAvatars after every equip or unlock. `msg` holds the most recent
 * outcome text, success or failure, and shows it in the error color.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.AvatarCatalog
import com.example.naijawords.network.AvatarOpt
import com.example.naijawords.network.SkinInfo
import com.example.naijawords.ui.common.AvatarContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Makes an owned skin active on the server and for the practice board. */
fun equipSkinAction(scope: CoroutineScope, skin: String, info: MutableState<SkinInfo?>): () -> Unit = {
    scope.launch {
        // Only a true reply counts. An exception or a false reply leaves both the stored
        // preference and the screen state unchanged.
        if (runCatching { ApiClient.setActiveSkin(skin) }.getOrDefault(false)) {
            UserPreferences.activeSkin = skin
            // copy changes only `active`; if the skin info never loaded, the value stays null.
            info.value = info.value?.copy(active = skin)
        }
    }
}

/** Unlocks a skin; [msg] gets the outcome, the server's error on failure. */
fun buySkinAction(scope: CoroutineScope, skin: String, info: MutableState<SkinInfo?>, msg: MutableState<String?>): () -> Unit = {
    scope.launch {
        // The returned value is taken as the new gem balance. On failure, `msg` gets the
        // exception's message, or the translated network error when there is none.
        runCatching { ApiClient.unlockSkin(skin) }
            .onSuccess { gems ->
                info.value = info.value?.let { it.copy(owned = it.owned + skin, gems = gems) }
                // Success also goes through `msg`, so it is drawn in the same error color as
                // failures.
                msg.value = tr("unlocked")
            }
            .onFailure { msg.value = it.message ?: tr("err_network") }
    }
}

@Composable
internal fun StoreTab() {
    val scope = rememberCoroutineScope()
    // Kept as MutableState objects rather than delegated vars, so the same holders can be passed
    // to the action helpers and written from their coroutines.
    val info = remember { mutableStateOf<SkinInfo?>(null) }
    val msg = remember { mutableStateOf<String?>(null) }
    var avatars by remember { mutableStateOf<AvatarCatalog?>(null) }
    var unlocking by remember { mutableStateOf<AvatarOpt?>(null) }
    // A failed fetch keeps the previous catalog on screen.
    suspend fun reloadAvatars() = runCatching { ApiClient.avatars() }.onSuccess { avatars = it }
    // The Unit key runs this once per entry into composition; skins load first, then avatars, one
    // after the other.
    LaunchedEffect(Unit) {
        runCatching { ApiClient.skins() }.onSuccess { info.value = it }
        reloadAvatars()
    }

    Text(tr("store_title"), style = MaterialTheme.typography.headlineSmall)
    // The gem line is absent until the skin info arrives.
    info.value?.let { Text("💎 ${it.gems} ${tr("currency_gems")}") }
    msg.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Text(tr("store_skins"), style = MaterialTheme.typography.titleMedium)
    // Each catalog entry destructures into a skin name and its price. ShopTabCardContent returns a
    // lambda that is invoked with the Card's content scope as `this`.
    info.value?.let { i ->
        i.catalog.forEach { (skin, price) ->
            Card(Modifier.fillMaxWidth()) { ShopTabCardContent(skin, i.active == skin, skin in i.owned, scope, price, info, msg)(this) }
        }
    }
    avatars?.avatars?.forEach { a ->
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AvatarContent(a.id, 24.sp)
                Text(if (a.owned) tr("owned") else "💎 ${a.price}", Modifier.weight(1f).padding(horizontal = 12.dp))
                // The equipped check comes first, so the active avatar shows its label rather than
                // an equip button even though it is also owned.
                when {
                    a.id == avatars?.active -> Text(tr("equipped"), color = MaterialTheme.colorScheme.primary)
                    a.owned -> OutlinedButton({
                        // A failed setAvatar is ignored; the reload then shows whatever the server
                        // reports as active.
                        scope.launch { runCatching { ApiClient.setAvatar(a.id) }; reloadAvatars() }
                    }) { Text(tr("equip")) }
                    else -> Button({ unlocking = a }) { Text(tr("unlock")) }
                }
            }
        }
    }
    // Non-null `unlocking` composes the confirm dialog, and dismiss clears it. The `{n}`
    // placeholder takes the price, so a price of 50 reads as 50 in the question.
    unlocking?.let { a ->
        ConfirmDialog(tr("unlock"), tr("unlock_avatar_q").replace("{n}", "${a.price}"), tr("unlock"), { unlocking = null }) {
            scope.launch {
                // Only the gem balance is patched here. The avatar's owned state comes from the
                // reload below, which runs after success and after failure alike.
                runCatching { ApiClient.unlockAvatar(a.id) }
                    .onSuccess { gems -> info.value = info.value?.copy(gems = gems); msg.value = tr("unlocked") }
                    .onFailure { msg.value = it.message ?: tr("err_network") }
                reloadAvatars()
            }
        }
    }
}
