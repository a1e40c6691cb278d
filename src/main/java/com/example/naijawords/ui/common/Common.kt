/*
 * Shared UI helpers. One reads the installed version code, one is a full-screen notice that sends
 * the player to an update link, and one draws an avatar as one of eight bundled drawables, falling
 * back to text.
 */
package com.example.naijawords.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.example.naijawords.R
import com.example.naijawords.localization.LocalizationManager

/** The manifest's versionCode; 0 when it can't be read. */
@Suppress("DEPRECATION")
fun currentVersionCode(context: Context): Int =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionCode }.getOrDefault(0)

/**
 * The screen offers one action, opening url; it has no other button.
 */
@Composable
fun UpdateRequiredScreen(url: String) {
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(LocalizationManager.translate("update_required_title"), style = MaterialTheme.typography.headlineSmall)
        Text(LocalizationManager.translate("update_required_msg"), textAlign = TextAlign.Center)
        // NEW_TASK lets the view intent start from whatever context LocalContext supplies; any app
        // that handles ACTION_VIEW for the url opens it.
        Button(onClick = {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }) { Text(LocalizationManager.translate("update_now")) }
    }
}

/**
 * Index n-1 holds avatarN, so the order of this list must match the names.
 */
private val avatarDrawables = listOf(
    R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4,
    R.drawable.avatar5, R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8,
)

/** "avatarN" keys show the drawable avatarN; anything else, such as an emoji, is shown as text. */
@Composable
fun AvatarContent(avatarId: String, fontSize: TextUnit) {
    // The id is trimmed first. "avatar3" gives 3, while "avatar" or "avatarX" give null.
    val n = Regex("""^avatar(\d+)$""").matchEntire(avatarId.trim())?.groupValues?.get(1)?.toInt()
    // "avatar0" or "avatar9" fall outside the eight entries and give null, so they show as text.
    val res = n?.let { avatarDrawables.getOrNull(it - 1) }
    if (res != null) {
        // The side is 1.6 times fontSize in dp; with font scale 1, 20.sp gives 32.dp.
        val side = with(LocalDensity.current) { (fontSize * 1.6f).toDp() }
        Image(painterResource(res), contentDescription = avatarId, modifier = Modifier.size(side))
    } else {
        Text(avatarId, fontSize = fontSize)
    }
}
