package com.example.naijawords.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import com.example.naijawords.localization.LocalizationManager

/** Tile faces for WOOD and the shop's skins: a plain colour each, with a letter colour that reads on it. */
object TileSkins {
    private val faces = mapOf(
        "WOOD" to (Color(0xFFE8C48A) to Color(0xFF3E2723)),
        "ANKARA" to (Color(0xFFD84315) to Color.White),
        "GWG" to (Color(0xFF008751) to Color.White),
        "NEON" to (Color(0xFF1A1A40) to Color(0xFF39FF14)),
        "GOLD" to (Color(0xFFFFC107) to Color.Black),
    )

    private fun of(skin: String) = faces[skin.uppercase()] ?: faces.getValue("WOOD")

    fun brush(skin: String): Brush = SolidColor(of(skin).first)

    /** A light sheen drawn over the face. */
    val bevel: Brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.25f), Color.Transparent))

    fun face(skin: String): Color = of(skin).second

    fun label(skin: String): String = when (skin.uppercase()) {
        "ANKARA" -> LocalizationManager.translate("skin_ankara")
        "GWG" -> LocalizationManager.translate("skin_gwg")
        "NEON" -> LocalizationManager.translate("skin_neon")
        "GOLD" -> LocalizationManager.translate("skin_gold")
        else -> "Wood"
    }
}
