/*
 * Starts the app: opens stored preferences, restores the saved language, then shows MainNavigation
 * inside MaterialTheme.
 */
package com.example.naijawords

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come first, because UserPreferences keeps its SharedPreferences in a lateinit
        // field and reading localeName below before init would throw.
        UserPreferences.init(applicationContext)
        // The language chosen earlier is restored before the first screen reads a translation.
        GameLocale.entries.firstOrNull { it.name == UserPreferences.localeName }?.let { LocalizationManager.setLocale(it) }
        setContent { MaterialTheme { MainNavigation() } }
    }
}
