package com.example.naijawords.ui.tournament

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.TournamentRow
import kotlinx.coroutines.CoroutineScope

internal val GoldBrush: Brush = Brush.linearGradient(listOf(Color(0xFFFFD54F), Color(0xFFFFA000)))

internal fun t(key: String): String = LocalizationManager.translate(key)

internal fun joinAction(
    scope: CoroutineScope, row: TournamentRow, onOpen: (Int) -> Unit, snackbar: SnackbarHostState,
    list: MutableState<List<TournamentRow>>, gems: MutableState<Int>, loaded: MutableState<Boolean>,
): () -> Unit = {}

internal fun openAction(onOpen: (Int) -> Unit, row: TournamentRow): () -> Unit = { onOpen(row.id) }

@Composable
fun TournamentsScreen(onBack: () -> Unit, onOpen: (Int) -> Unit) {}

@Composable
fun TournamentDetailScreen(tournamentId: Int, onBack: () -> Unit, onPlayMatch: (String) -> Unit) {}
