/*
 * Loads one room's game state over the network once and draws a read-only snapshot of it: a score
 * header for each player, then the whole square board with placed tiles or empty multiplier
 * squares. The effect writes into two remembered holders, loading and state, and the Scaffold body
 * picks a spinner, an error message or the board from their values. Board cells arrive as a list
 * and are re-keyed by flattened position so each grid item can look up its own square by index.
 */
package com.example.naijawords.ui.online

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.NetState
import com.example.naijawords.theme.TileSkins
import com.example.naijawords.ui.common.AvatarContent
import com.example.naijawords.ui.game.multiplierColor
import com.example.naijawords.ui.game.multiplierLabel

/**
 * roomCode selects the room to fetch and keys all local state; onBack is wired only to the top
 * bar's back button.
 */
@Composable
fun BoardReviewScreen(roomCode: String, onBack: () -> Unit) {
    // Null means no usable result; it stays null when the fetch returns null or throws, which
    // later selects the error message.
    var state by remember(roomCode) { mutableStateOf<NetState?>(null) }
    // Starts true so the first frames show the spinner rather than the error branch, since state
    // is also null while the fetch is pending.
    var loading by remember(roomCode) { mutableStateOf(true) }

    // Keyed on roomCode, so a new code cancels the old fetch and starts a new one from a fresh
    // state.
    LaunchedEffect(roomCode) {
        try {
            // The call suspends inside the effect; a null result leaves state untouched, so the
            // screen falls through to the error text.
            val result = ApiClient.state(roomCode, -1)
            if (result != null) state = result
            // State is assigned before loading is cleared, so by the time the spinner branch is
            // left, the board data is already in place.
            loading = false
        } catch (e: Exception) {
            // Any exception is swallowed, and clearing loading here is the only thing that moves
            // the screen from the spinner to the error message.
            loading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Game Review: $roomCode") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                }
            )
        }
    ) { p ->
        Box(Modifier.padding(p).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The order of branches matters: loading is checked first because state is also null
            // during the fetch.
            if (loading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else if (state == null) {
                Text("Could not load board.", Modifier.align(Alignment.Center))
            } else {
                Column(
                    Modifier.fillMaxSize().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Score Header
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The non-null assertion relies on the enclosing else branch having seen a
                        // non-null state; a delegated var cannot be smart-cast.
                        state!!.players.forEach { player ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Box(
                                    Modifier
                                        .size(40.dp)
                                        .clip(CircleShape)
                                        .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    AvatarContent(player.avatar, 20.sp)
                                }
                                Text(player.name, style = MaterialTheme.typography.labelMedium)
                                Text(
                                    text = player.score.toString(),
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    // GRID
                    val cells = state!!.board.associateBy { it.r * BoardLayout.SIZE + it.c }
                    // weight(1f) gives this box whatever height is left after the header, spacers
                    // and heading, which makes those siblings fixed and the board flexible.
                    BoxWithConstraints(
                        Modifier.fillMaxWidth().weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // Takes the smaller dimension so the square board fits both ways; for
                        // example, 360dp wide by 500dp tall yields a 360dp side.
                        val side = if (maxWidth < maxHeight) maxWidth else maxHeight
                        // Fixed columns of SIZE split the side evenly, and aspectRatio(1f) on each
                        // cell makes the rows the same height, so the grid fills the square.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(BoardLayout.SIZE),
                            modifier = Modifier
                                .size(side)
                                .border(1.dp, MaterialTheme.colorScheme.primary)
                        ) {
                            // One item per square; the index is turned back into row and column by
                            // division and remainder, the inverse of the cells key. With N = 15, i
                            // = 33 gives row 2, column 3.
                            items(BoardLayout.SIZE * BoardLayout.SIZE) { i ->
                                val r = i / BoardLayout.SIZE; val c = i % BoardLayout.SIZE
                                val placed = cells[i]
                                // The multiplier is looked up for every square but is only used
                                // when the square is empty; a covered square gets a transparent
                                // background under its tile.
                                val mult = BoardLayout.multiplierAt(r, c)
                                Box(
                                    Modifier
                                        .aspectRatio(1f)
                                        .border(0.5.dp, Color(0x33000000))
                                        .background(
                                            if (placed == null) multiplierColor(mult) else Color.Transparent
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The tile body layers the skin brush first and the bevel over
                                    // it, both clipped to the same rounded shape, on a 1dp shadow.
                                    if (placed != null) {
                                        Box(
                                            Modifier
                                                .fillMaxSize()
                                                .padding(0.5.dp)
                                                .shadow(1.dp, RoundedCornerShape(2.dp))
                                                .background(TileSkins.brush(placed.skin), RoundedCornerShape(2.dp))
                                                .background(TileSkins.bevel, RoundedCornerShape(2.dp)),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text(
                                                text = placed.letter.toString(),
                                                color = TileSkins.face(placed.skin),
                                                fontSize = 10.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            // Blank tiles show their letter but no point value;
                                            // other tiles show the value from the letter
                                            // distribution in the bottom-right corner.
                                            if (!placed.blank) {
                                                Text(
                                                    text = LetterDistribution.pointsFor(placed.letter).toString(),
                                                    color = TileSkins.face(placed.skin),
                                                    fontSize = 5.sp,
                                                    modifier = Modifier.align(Alignment.BottomEnd).padding(1.dp)
                                                )
                                            }
                                        }
                                    } else {
                                        // A null label leaves an empty square showing only its
                                        // multiplier colour.
                                        multiplierLabel(mult)?.let {
                                            Text(
                                                it,
                                                color = Color.White,
                                                fontSize = 6.sp,
                                                fontWeight = FontWeight.Bold,
                                                textAlign = TextAlign.Center
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    // The heading sits below the board because the board box takes the remaining
                    // height through its weight.
                    Text("Words played in this game:", style = MaterialTheme.typography.titleSmall)
                }
            }
        }
    }
}
