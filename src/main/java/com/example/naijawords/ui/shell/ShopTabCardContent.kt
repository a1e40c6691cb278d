/*
 * Draws one shop row for a tile skin: a swatch showing the letter A in the skin's colours, the
 * skin's label with a status or price line, a four-tile preview spelling SABI, and a trailing
 * control. The class holds the skin's state as constructor values, and invoking it as a composable
 * picks the control from active and owned. Its equip and unlock buttons pass the info and msg
 * MutableState holders on to equipSkinAction and buySkinAction.
 */
package com.example.naijawords.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.SkinInfo
import com.example.naijawords.theme.TileSkins
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor values are fixed for this instance, so a change in ownership or the equipped
 * skin only shows once a new instance is built with the new values.
 */
class ShopTabCardContent(
    private val skin: String,
    private val active: Boolean,
    private val owned: Boolean,
    private val scope: CoroutineScope,
    private val price: Int,
    private val info: MutableState<SkinInfo?>,
    private val msg: MutableState<String?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(
            Modifier.padding(14.dp).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .background(TileSkins.brush(skin), shape = RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text("A", color = TileSkins.face(skin), fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.size(12.dp))
            // The weight of 1 gives this column all the width the swatch and trailing control
            // leave free, which keeps the control at the right edge.
            Column(Modifier.weight(1f)) {
                Text(TileSkins.label(skin), fontWeight = FontWeight.SemiBold)
                // The status line picks its text from owned and active: owned and active gives the
                // equipped text, owned alone gives the owned text, and otherwise the price, so a
                // price of 250 shows as 💎 250.
                Text(
                    if (owned) if (active) LocalizationManager.translate("equipped") else LocalizationManager.translate("owned") else "💎 $price",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(Modifier.height(8.dp))
                // Each preview tile paints the skin brush first and then the bevel over it, so
                // swapping the two background calls would hide the bevel.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // Sample tiles previewing the skin
                    "SABI".forEach { c ->
                        Box(
                            Modifier
                                .size(28.dp)
                                .background(TileSkins.brush(skin), shape = RoundedCornerShape(4.dp))
                                .background(TileSkins.bevel, shape = RoundedCornerShape(4.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                c.toString(),
                                color = TileSkins.face(skin),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
            when {
                // Active is checked before owned, so the equipped skin shows a label and no
                // button.
                active -> Text(
                    LocalizationManager.translate("equipped"),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )

                owned -> {
                    // The remember keys are scope and skin only, so a different info holder with
                    // the same keys keeps the earlier lambda.
                    val onClick = remember(scope, skin) { equipSkinAction(scope, skin, info) }
                    OutlinedButton(
                        onClick = onClick,
                        content = { Text(LocalizationManager.translate("equip")) }
                    )
                }

                else -> {
                    // As with equip, msg and info are not remember keys, so only a change of scope
                    // or skin rebuilds this lambda.
                    val onClick = remember(scope, skin) { buySkinAction(scope, skin, info, msg) }
                    Button(
                        onClick = onClick,
                        content = { Text(LocalizationManager.translate("unlock")) }
                    )
                }
            }
        }
    }
}
