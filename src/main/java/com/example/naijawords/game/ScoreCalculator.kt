package com.example.naijawords.game

import com.example.naijawords.game.BoardLayout.SIZE
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.Multiplier

/** A legal move's points and the words it forms, the main word first. */
data class MoveScore(val score: Int, val words: List<String>)

object ScoreCalculator {
    const val BINGO = 50

    /**
     * [cells] already hold the new tiles at the indices in [placed]. Null when the placement is
     * not a legal move: not in one line, a gap, a first move off the centre, a later move that
     * touches no tile, or no word of two letters or more.
     */
    fun evaluate(cells: List<BoardCell>, placed: Collection<Int>): MoveScore? {
        if (placed.isEmpty() || placed.any { cells[it].tile == null }) return null
        val rows = placed.map { it / SIZE }.toSet()
        val cols = placed.map { it % SIZE }.toSet()
        val across = rows.size == 1
        if (!across && cols.size != 1) return null
        // Every square between the first and last new tile must hold a tile.
        val step = if (across) 1 else SIZE
        if ((placed.min()..placed.max() step step).any { cells[it].tile == null }) return null
        val firstMove = cells.indices.none { cells[it].tile != null && it !in placed }
        if (firstMove && BoardLayout.CENTER !in placed) return null
        if (!firstMove && placed.none { i -> neighbours(i).any { cells[it].tile != null && it !in placed } }) return null

        // The main word runs along the line; each new tile may also make a cross word.
        val runs = LinkedHashSet<List<Int>>()
        val mainAcross = if (placed.size > 1) across else run(cells, placed.first(), true).size > 1
        runs += run(cells, placed.first(), mainAcross)
        placed.forEach { runs += run(cells, it, !mainAcross) }
        val words = runs.filter { it.size > 1 }
        if (words.isEmpty()) return null
        var total = words.sumOf { score(cells, it, placed) }
        if (placed.size == 7) total += BINGO
        return MoveScore(total, words.map { w -> w.map { cells[it].tile!!.letter }.joinToString("") })
    }

    private fun neighbours(i: Int): List<Int> {
        val r = i / SIZE; val c = i % SIZE
        return listOfNotNull(
            if (r > 0) i - SIZE else null, if (r < SIZE - 1) i + SIZE else null,
            if (c > 0) i - 1 else null, if (c < SIZE - 1) i + 1 else null,
        )
    }

    /** The indices of the tiles in an unbroken line through [i]. */
    private fun run(cells: List<BoardCell>, i: Int, across: Boolean): List<Int> {
        val step = if (across) 1 else SIZE
        fun ok(j: Int, from: Int) = j in cells.indices && cells[j].tile != null && (!across || j / SIZE == from / SIZE)
        var start = i
        while (ok(start - step, start)) start -= step
        var end = i
        while (ok(end + step, end)) end += step
        return (start..end step step).toList()
    }

    // Premium squares count only under tiles placed in this move.
    private fun score(cells: List<BoardCell>, word: List<Int>, placed: Collection<Int>): Int {
        var sum = 0
        var wordMul = 1
        for (i in word) {
            val points = cells[i].tile!!.score
            val m = if (i in placed) cells[i].multiplier else Multiplier.NONE
            sum += points * when (m) { Multiplier.DOUBLE_LETTER -> 2; Multiplier.TRIPLE_LETTER -> 3; else -> 1 }
            wordMul *= when (m) { Multiplier.DOUBLE_WORD -> 2; Multiplier.TRIPLE_WORD -> 3; else -> 1 }
        }
        return sum * wordMul
    }
}
