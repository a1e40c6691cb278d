/*
 * Lets the user drag a tile already on the board to another cell. The three MutableStates are
 * shared with the caller: draggingCell holds the cell being dragged, and cellDx/cellDy hold the
 * total finger offset since the drag began. On release, the start cell's centre plus that offset
 * is hit-tested against cellBounds, and a hit on a different cell calls moveTile. Both end and
 * cancel reset the shared state to null and zero.
 */
package com.example.naijawords.ui.online

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import com.example.naijawords.game.BoardLayout
import com.example.naijawords.ui.game.buzz

// Drag handler for a tile already placed on the board grid: dropping it on
// another cell moves it there.
internal class CellDragHandler(
    private val index: Int,
    private val draggingCell: MutableState<Int?>,
    private val cellDx: MutableState<Float>,
    private val cellDy: MutableState<Float>,
    private val haptics: HapticFeedback,
    private val cellBounds: SnapshotStateMap<Int, Rect>,
    private val viewModel: OnlineGameViewModel,
    private val clack: () -> Unit,
) {
    /**
     * Suspends inside detectDragGestures on the given scope, which reports each drag gesture
     * through the four callbacks below.
     */
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures(
            onDragStart = {
                draggingCell.value = index
                cellDx.value = 0f
                cellDy.value = 0f
                buzz(haptics, false)
            },
            onDrag = { change, drag ->
                change.consume()
                cellDx.value = cellDx.value + drag.x
                cellDy.value = cellDy.value + drag.y
            },
            onDragEnd = {
                val from = draggingCell.value
                val rb = from?.let { cellBounds[it] }
                if (rb != null) {
                    // Where the tile is dropped: for example, a cell centred at (100, 200) and
                    // dragged by (+48, -2) gives (148, 198).
                    val center = Offset(
                        rb.center.x + cellDx.value,
                        rb.center.y + cellDy.value,
                    )
                    // The first cell whose rectangle contains that point wins; if the point falls
                    // outside every cell, nothing moves.
                    val target = cellBounds.entries.firstOrNull { it.value.contains(center) }
                    // Cell keys are row * 15 + column on the 15x15 board.
                    if (target != null && target.key != from) {
                        // Dropping back on the source cell is skipped; for example, key 37 gives
                        // row 37 / 15 = 2 and column 37 % 15 = 7.
                        viewModel.moveTile(from, target.key / BoardLayout.SIZE, target.key % BoardLayout.SIZE)
                        buzz(haptics, false)
                        // Haptics and the clack sound play only after a real move.
                        clack()
                    }
                }
                draggingCell.value = null
                cellDx.value = 0f
                cellDy.value = 0f
            },
            onDragCancel = {
                draggingCell.value = null
                cellDx.value = 0f
                cellDy.value = 0f
            },
        )
    }
}
