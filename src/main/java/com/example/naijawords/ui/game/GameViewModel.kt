package com.example.naijawords.ui.game

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterTile
import com.example.naijawords.models.Multiplier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

val actionBtnPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp)

fun multiplierColor(m: Multiplier): Color = Color(0xFFF5F0E1)

fun multiplierLabel(m: Multiplier): String? = null

data class PendingPlacement(val index: Int, val tile: LetterTile)

data class GameUiState(
    val board: List<BoardCell> = emptyList(),
    val playerRack: List<LetterTile> = emptyList(),
    val selectedTileIndex: Int? = null,
    val pendingPlacements: List<PendingPlacement> = emptyList(),
    val playerName: String = "",
    val playerAvatar: String = "",
    val playerScore: Int = 0,
    val opponentName: String = "",
    val opponentAvatar: String = "",
    val opponentScore: Int = 0,
    val isPlayerTurn: Boolean = true,
    val tilesInBag: Int = 0,
    val message: String? = null,
) {
    val canSubmit: Boolean get() = isPlayerTurn && pendingPlacements.isNotEmpty()
    val canRecall: Boolean get() = pendingPlacements.isNotEmpty()
}

class GameViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState
    fun consumeMessage() {}
    fun onTileSelected(index: Int) {}
    fun onCellTapped(index: Int) {}
    fun shuffleRack() {}
    fun sortRack() {}
    fun recallTiles() {}
    fun passTurn() {}
    fun submitWord() {}
}
