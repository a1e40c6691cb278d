/*
 * Handles a drag that starts on a rack tile and turns it into either a reorder within the rack or
 * a placement on the board, decided once per gesture. Shared states: draggingIndex follows the
 * tile's current rack slot, dragDx/dragDy hold the total offset, and dragMode holds the decision.
 * While reordering, each half-slot crossing swaps the tile with a neighbour through reorderRack
 * and rebases dragDx. On release in mode 2, the slot centre plus offset is hit-tested against
 * cellBounds and passed to placeFromRack. Both end and cancel reset all four states.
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
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.abs

// Drag handler for a rack tile. Drag mode: 0 = undecided, 1 = horizontal
// reorder within the rack, 2 = upward drag onto the board.
internal class RackDragHandler(
    private val index: Int,
    private val draggingIndex: MutableState<Int?>,
    private val dragDx: MutableState<Float>,
    private val dragDy: MutableState<Float>,
    private val dragMode: MutableState<Int>,
    private val haptics: HapticFeedback,
    private val rackBounds: SnapshotStateMap<Int, Rect>,
    private val cellBounds: SnapshotStateMap<Int, Rect>,
    private val viewModel: OnlineGameViewModel,
    private val clack: () -> Unit,
    private val density: Density,
    private val count: Int,
    private val rackScale: Float,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures(
            onDragStart = {
                draggingIndex.value = index
                dragDx.value = 0f
                dragDy.value = 0f
                dragMode.value = 0
                buzz(haptics, false)
            },
            onDrag = { change, drag ->
                change.consume()
                val idx = draggingIndex.value
                if (idx != null) {
                    // Offsets are totals since drag start, so the mode test below compares the
                    // whole movement rather than single events.
                    dragDx.value = dragDx.value + drag.x
                    dragDy.value = dragDy.value + drag.y
                    // Distance between neighbouring rack tiles: scaled tile width plus gap.
                    val cellPx = density.run { (44.dp * rackScale + 4.dp).toPx() }
                    // Neither mode is chosen until the movement passes this distance.
                    val slop = density.run { 22.dp.toPx() }
                    // The mode is set only once, so a drag that began as a reorder can never
                    // become a board drop.
                    if (dragMode.value == 0) {
                        dragMode.value = when {
                            // Upward and mostly vertical means board; with slop 22px, dx 10 and dy
                            // -30 gives 2, while dx 30 and dy -10 gives 1. A mainly downward drag
                            // stays 0 and does nothing.
                            dragDy.value < -slop && abs(dragDy.value) > abs(dragDx.value) -> 2
                            abs(dragDx.value) > slop -> 1
                            else -> dragMode.value
                        }
                    }
                    when (dragMode.value) {
                        1 -> when {
                            // With scale 1 and density 1, cellPx is 48, so dx 25 swaps right and
                            // dx becomes -23, keeping the tile under the finger relative to its
                            // new slot; at the rack ends no swap happens.
                            dragDx.value > cellPx / 2 && idx < count - 1 -> {
                                viewModel.reorderRack(idx, idx + 1)
                                // draggingIndex moves with the tile, so later swaps and the
                                // release use its new slot.
                                draggingIndex.value = idx + 1
                                dragDx.value = dragDx.value - cellPx
                            }
                            dragDx.value < -cellPx / 2 && idx > 0 -> {
                                viewModel.reorderRack(idx, idx - 1)
                                draggingIndex.value = idx - 1
                                dragDx.value = dragDx.value + cellPx
                            }
                        }
                    }
                }
            },
            onDragEnd = {
                val idx = draggingIndex.value
                if (dragMode.value == 2 && idx != null) {
                    // With no recorded bounds for the slot, the drop is ignored.
                    val rb = rackBounds[idx]
                    if (rb != null) {
                        val center = Offset(
                            rb.center.x + dragDx.value,
                            rb.center.y + dragDy.value,
                        )
                        // A point outside every cell places nothing.
                        val target = cellBounds.entries.firstOrNull { it.value.contains(center) }
                        // Cell keys are row * 15 + column on the 15x15 board.
                        if (target != null) {
                            // This handler does no check on whether the cell is occupied; for
                            // example, key 112 gives row 7 and column 7.
                            viewModel.placeFromRack(idx, target.key / BoardLayout.SIZE, target.key % BoardLayout.SIZE)
                            buzz(haptics, false)
                            clack()
                        }
                    }
                }
                draggingIndex.value = null
                dragDx.value = 0f
                dragDy.value = 0f
                dragMode.value = 0
            },
            onDragCancel = {
                draggingIndex.value = null
                dragDx.value = 0f
                dragDy.value = 0f
                dragMode.value = 0
            },
        )
    }
}
