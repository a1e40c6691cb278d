package com.example.naijawords.game

import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.Multiplier

/** The 15 x 15 board's premium squares; the layout is symmetric, so one quarter describes it. */
object BoardLayout {
    const val SIZE = 15
    const val CENTER = 7 * SIZE + 7

    private val tripleWord = setOf(0 to 0, 0 to 7)
    private val doubleWord = setOf(1 to 1, 2 to 2, 3 to 3, 4 to 4, 7 to 7)
    private val tripleLetter = setOf(1 to 5, 5 to 5)
    private val doubleLetter = setOf(0 to 3, 2 to 6, 3 to 7, 6 to 6)

    fun multiplierAt(r: Int, c: Int): Multiplier {
        // Fold into the top-left quarter, then below the diagonal.
        val a = minOf(r, SIZE - 1 - r)
        val b = minOf(c, SIZE - 1 - c)
        val key = minOf(a, b) to maxOf(a, b)
        return when (key) {
            in tripleWord -> Multiplier.TRIPLE_WORD
            in doubleWord -> Multiplier.DOUBLE_WORD
            in tripleLetter -> Multiplier.TRIPLE_LETTER
            in doubleLetter -> Multiplier.DOUBLE_LETTER
            else -> Multiplier.NONE
        }
    }

    /** 225 empty cells, row-major. */
    fun emptyBoard(): List<BoardCell> = List(SIZE * SIZE) { BoardCell(multiplierAt(it / SIZE, it % SIZE)) }
}
