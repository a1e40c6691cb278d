/*
 * Shows a scrollable reference list of every letter in LetterDistribution.counts with its point
 * value, inside a scaffold whose back arrow calls onBack. The title and the points word are
 * translated through LocalizationManager when the screen composes.
 */
package com.example.naijawords.ui.reference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.ui.online.backIconContent

/** Every letter of the bag with its points; the blank ('*') is shown as a star. */
@Composable
fun TileValuesScreen(onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LocalizationManager.translate("tile_values")) },
                navigationIcon = { IconButton(onClick = onBack) { backIconContent() } }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // sortedBy on a Boolean puts false before true and is stable, so every ordinary letter
            // keeps the iteration order of counts and only the blank moves to the end; the letters
            // are not sorted alphabetically here.
            LetterDistribution.counts.keys.sortedBy { it == '*' }.forEach { letter ->
                // One node per row, so a letter and its points read together.
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp).semantics(mergeDescendants = true) {},
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Only the label is swapped for the blank; the points lookup on the next line
                    // still receives '*' itself.
                    Text(if (letter == '*') "★" else "$letter", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    // The number comes first and the translated unit word follows, so a letter
                    // worth 3 reads as "3 " plus that word.
                    Text("${LetterDistribution.pointsFor(letter)} ${LocalizationManager.translate("points")}")
                }
            }
        }
    }
}
