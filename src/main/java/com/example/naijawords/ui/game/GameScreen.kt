/*
 * Draws the game screen for a word board game, with both players' badges, the count of tiles left
 * in the bag, a square board grid, the player's rack, and the action buttons. State comes from
 * GameViewModel's uiState flow, and every change recomposes the screen. Each tap calls back into
 * the view model, which sends the new state back through the same flow. Haptics go through buzz
 * and beeps through one ToneGenerator, and each is gated by its UserPreferences flag. Messages
 * from the view model appear in a snackbar and are cleared after they are shown.
 */
package com.example.naijawords.ui.game

import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterTile
import com.example.naijawords.theme.TileSkins
import com.example.naijawords.ui.common.AvatarContent

/**
 * Does nothing when haptics are off in UserPreferences. strong picks a long-press pulse (used for
 * submitting a word), and otherwise a lighter text-handle tick is used for taps on cells, rack
 * tiles and recall.
 */
fun buzz(haptics: HapticFeedback, strong: Boolean) {
    if (UserPreferences.hapticsEnabled) {
        haptics.performHapticFeedback(if (strong) HapticFeedbackType.LongPress else HapticFeedbackType.TextHandleMove)
    }
}

/**
 * The view model defaults to the one scoped to the current ViewModelStoreOwner, so callers
 * normally pass only onBack. The layout is a Scaffold whose body is a Column: a fixed header, a
 * board that takes all leftover height, then a fixed rack and button rows.
 */
@Composable
fun GameScreen(
    onBack: () -> Unit,
    viewModel: GameViewModel = viewModel()
) {
    // collectAsState turns the flow into Compose state, so each emission recomposes the readers of
    // uiState below.
    val uiState by viewModel.uiState.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val haptics = LocalHapticFeedback.current
    // remember keeps a single generator across recompositions, on the music stream at volume 90 of
    // a 0–100 range.
    val tone = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 90) }
    // Keyed on Unit, so it runs once when the screen enters composition. onDispose frees the
    // generator's native resources when the screen leaves, which is needed because remember alone
    // never releases it.
    DisposableEffect(Unit) { onDispose { tone.release() } }

    // The parameter shadows the outer tone of the same name. The 50 ms beep plays only when sound
    // is enabled.
    fun clack(tone: ToneGenerator) {
        if (UserPreferences.soundEnabled) tone.startTone(ToneGenerator.TONE_PROP_BEEP, 50)
    }

    // Keyed on the message, so the effect restarts whenever it changes. showSnackbar suspends
    // until the snackbar is dismissed, and only then is the message consumed. Consuming it sets
    // the key to null, which makes the effect run again and do nothing. That null step lets an
    // identical later message show again.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The two badges get opposite values of isPlayerTurn, so exactly one of them
                // pulses at any time.
                PlayerBadge(
                    name = uiState.playerName,
                    avatar = uiState.playerAvatar,
                    score = uiState.playerScore,
                    active = uiState.isPlayerTurn
                )
                Text(
                    "VS",
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                PlayerBadge(
                    name = uiState.opponentName,
                    avatar = uiState.opponentAvatar,
                    score = uiState.opponentScore,
                    active = !uiState.isPlayerTurn
                )
            }

            Spacer(Modifier.height(8.dp))
            // The label text comes from LocalizationManager by key, and the number is appended
            // after a colon.
            Text(
                text = "${LocalizationManager.translate("tiles_left")}: ${uiState.tilesInBag}",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
            Spacer(Modifier.height(8.dp))

            // weight(1f) hands the board box whatever height the header, rack and buttons leave,
            // so the board shrinks on short screens instead of pushing the buttons off.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Taking the smaller side keeps the grid square and fully visible. For example, a
                // 360×500 dp box gives a 360×360 dp board.
                val availableSize = minOf(maxWidth, maxHeight)
                // The flat board list wraps into rows of BoardSize cells. Each cell is forced
                // square by aspectRatio, so the rows fill the square when the list holds BoardSize
                // × BoardSize cells.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(BoardSize),
                    modifier = Modifier
                        .size(availableSize)
                        .border(1.dp, MaterialTheme.colorScheme.primary)
                ) {
                    // index is the cell's position in the flat board list, and pendingPlacements
                    // are matched against it by index. This scans the pending list once per cell,
                    // so tiles placed this turn get the highlighted face.
                    itemsIndexed(uiState.board) { index, cell ->
                        val isPlacedThisTurn = uiState.pendingPlacements.any { it.index == index }
                        BoardCellItem(
                            cell = cell,
                            isPlacedThisTurn = isPlacedThisTurn,
                            onClick = {
                                buzz(haptics, false)
                                clack(tone)
                                viewModel.onCellTapped(index)
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // Rack
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A tile shows as selected when its position in the rack equals selectedTileIndex.
                // Tapping a rack tile gives only haptic feedback, with no beep.
                uiState.playerRack.forEachIndexed { index, tile ->
                    RackTile(
                        tile = tile,
                        isSelected = uiState.selectedTileIndex == index,
                        onClick = {
                            buzz(haptics, false)
                            viewModel.onTileSelected(index)
                        }
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
            // Action buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // When sound is on, three 30 ms beeps are started back to back before the rack is
                // reordered. The sort button below does the same.
                OutlinedButton(
                    onClick = {
                        if (UserPreferences.soundEnabled) repeat(3) { tone.startTone(ToneGenerator.TONE_PROP_BEEP, 30) }
                        viewModel.shuffleRack()
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = actionBtnPadding
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Filled.Shuffle,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Text(LocalizationManager.translate("btn_shuffle"), style = MaterialTheme.typography.labelSmall)
                    }
                }
                OutlinedButton(
                    onClick = {
                        if (UserPreferences.soundEnabled) repeat(3) { tone.startTone(ToneGenerator.TONE_PROP_BEEP, 30) }
                        viewModel.sortRack()
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = actionBtnPadding
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Filled.Sort,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Text(LocalizationManager.translate("btn_sort"), style = MaterialTheme.typography.labelSmall)
                    }
                }
                // Enabled state comes from canRecall, so the view model decides when tiles can be
                // taken back off the board.
                OutlinedButton(
                    onClick = {
                        buzz(haptics, false)
                        viewModel.recallTiles()
                    },
                    modifier = Modifier.weight(1f),
                    enabled = uiState.canRecall,
                    contentPadding = actionBtnPadding
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Filled.Undo,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Text(LocalizationManager.translate("btn_recall"), style = MaterialTheme.typography.labelSmall)
                    }
                }
                // The method reference is passed straight through, so passing gives no haptic or
                // sound feedback. The button is usable only during the player's turn.
                OutlinedButton(
                    onClick = viewModel::passTurn,
                    modifier = Modifier.weight(1f),
                    enabled = uiState.isPlayerTurn,
                    contentPadding = actionBtnPadding
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Filled.SkipNext,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Text(LocalizationManager.translate("btn_pass"), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            // This is the only action that uses the strong haptic, and canSubmit controls whether
            // it can be pressed.
            Button(
                onClick = {
                    buzz(haptics, true)
                    viewModel.submitWord()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.canSubmit
            ) {
                Icon(Icons.Filled.Check, contentDescription = null)
                Spacer(Modifier.size(4.dp))
                Text(LocalizationManager.translate("btn_play"))
            }
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * The infinite transition runs even for the inactive badge, but its value is applied only when
 * active is true. Alpha moves from 0.35 to 1 over 1000 ms and back again, so one full pulse takes
 * 2 s.
 */
@Composable
private fun PlayerBadge(name: String, avatar: String, score: Int, active: Boolean) {
    val turnPulse = rememberInfiniteTransition(label = "turn")
    val glowAlpha by turnPulse.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse),
        label = "glow"
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(48.dp)
                .alpha(if (active) glowAlpha else 1f)
                .border(3.dp, if (active) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
        ) {
            AvatarContent(avatarId = avatar, fontSize = 24.sp)
        }
        Text(name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium, maxLines = 1)
        // The score is drawn as plain digits, with no localized label.
        Text("$score", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Taken from BoardLayout so the grid's column count and the board data share one size.
 */
private const val BoardSize = BoardLayout.SIZE

/**
 * An empty cell shows its multiplier colour and an optional label. An occupied cell gets a
 * transparent background so the tile's own skin shows through. Every cell stays clickable,
 * occupied ones included, and the view model decides what a tap on a filled cell does.
 */
@Composable
private fun BoardCellItem(cell: BoardCell, isPlacedThisTurn: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .border(0.5.dp, Color(0x33000000))
            .background(if (cell.tile != null) Color.Transparent else multiplierColor(cell.multiplier))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (cell.tile != null) {
            BoardTile(cell.tile, isPlacedThisTurn)
        } else {
            // A null label leaves the cell as a plain coloured square. The 7 sp text with an 8 sp
            // line height keeps a label readable inside a small cell.
            multiplierLabel(cell.multiplier)?.let {
                Text(
                    text = it,
                    fontSize = 7.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    lineHeight = 8.sp
                )
            }
        }
    }
}

/** Placed board tile — uses the active TileSkin. */
@Composable
private fun BoardTile(tile: LetterTile, highlighted: Boolean) {
    // The blank tile is the one whose letter is '*'. On the board it shows a space and no score,
    // while on the rack it shows a star.
    val skin = UserPreferences.activeSkin
    val isBlank = tile.letter == '*'
    // A tile placed this turn is drawn in the theme's secondary colour instead of the skin brush,
    // with dark grey text, so pending tiles stand apart from committed ones.
    val faceBrush = if (highlighted) {
        SolidColor(MaterialTheme.colorScheme.secondary)
    } else {
        TileSkins.brush(skin)
    }
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxSize()
            .padding(0.5.dp)
            .shadow(1.5.dp, RoundedCornerShape(2.dp))
            .background(faceBrush, RoundedCornerShape(2.dp))
            .background(TileSkins.bevel, RoundedCornerShape(2.dp))
    ) {
        val mark = if (highlighted) Color.DarkGray else TileSkins.face(skin)
        Text(
            text = if (isBlank) " " else tile.letter.toString(),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            color = mark
        )
        if (!isBlank) {
            Text(
                text = "${tile.score}",
                fontSize = 6.sp,
                lineHeight = 7.sp,
                color = mark,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 1.dp)
            )
        }
    }
}

/** Player rack tile — skinned, softly elevated, grows when selected. */
@Composable
private fun RackTile(tile: LetterTile, isSelected: Boolean, onClick: () -> Unit) {
    // Selection is shown by size, elevation and colour together: 44→48 dp, 3→6 dp shadow, and a
    // secondary-colour face. The 48 dp size still fits inside the rack row's 56 dp height.
    val skin = UserPreferences.activeSkin
    val isBlank = tile.letter == '*'
    val size = if (isSelected) 48.dp else 44.dp
    val elevation = if (isSelected) 6.dp else 3.dp
    val faceBrush = if (isSelected) {
        SolidColor(MaterialTheme.colorScheme.secondary)
    } else {
        TileSkins.brush(skin)
    }
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(size)
            .shadow(elevation, RoundedCornerShape(6.dp), spotColor = Color.Black.copy(alpha = 0.5f))
            .background(faceBrush, RoundedCornerShape(6.dp))
            .background(TileSkins.bevel, RoundedCornerShape(6.dp))
            .border(1.dp, Color(0x33000000), RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
    ) {
        // Text colour follows the face, dark grey on the selected secondary face and otherwise the
        // skin's own face colour, so the letter stays readable on either background.
        val mark = if (isSelected) Color.DarkGray else TileSkins.face(skin)
        Text(
            text = if (isBlank) "★" else tile.letter.toString(),
            color = mark,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp
        )
        // Blanks carry no score, so the corner number is left out for them, as it is on the board.
        if (!isBlank) {
            Text(
                text = "${tile.score}",
                fontSize = 9.sp,
                color = mark,
                modifier = Modifier.align(Alignment.BottomEnd).padding(2.dp)
            )
        }
    }
}
