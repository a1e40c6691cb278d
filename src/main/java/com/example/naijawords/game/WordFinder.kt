package com.example.naijawords.game

import com.example.naijawords.game.BoardLayout.SIZE
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile

/** A word that a rack can play: the new tiles by board index, which of them are blanks, and the score. */
data class FoundMove(val word: String, val tiles: Map<Int, LetterTile>, val blanks: Set<Int>, val score: Int)

/** Finds the best-scoring legal move from a word list, for bots and hints. */
object WordFinder {
    /**
     * Every word of [words] is tried across and down at every start square; a move counts when
     * ScoreCalculator accepts it and every word it forms is in [words]. A missing letter may be
     * taken by a blank ('*' on the rack), which scores 0.
     */
    fun best(cells: List<BoardCell>, rack: List<Char>, words: Set<String>): FoundMove? {
        var best: FoundMove? = null
        for (word in words) {
            if (word.length < 2 || word.length > SIZE) continue
            for (across in listOf(true, false)) {
                for (start in cells.indices) {
                    val r = start / SIZE; val c = start % SIZE
                    if ((if (across) c else r) + word.length > SIZE) continue
                    val step = if (across) 1 else SIZE
                    val (tiles, blanks) = place(cells, rack, word, start, step) ?: continue
                    val board = cells.toMutableList()
                    tiles.forEach { (i, t) -> board[i] = board[i].copy(tile = t) }
                    val move = ScoreCalculator.evaluate(board, tiles.keys) ?: continue
                    if (move.words.any { it !in words }) continue
                    if (best == null || move.score > best.score) best = FoundMove(word, tiles, blanks, move.score)
                }
            }
        }
        return best
    }

    // The tiles that lay [word] from [start] and the blanks among them, or null when the squares
    // or the rack don't allow it.
    private fun place(cells: List<BoardCell>, rack: List<Char>, word: String, start: Int, step: Int): Pair<Map<Int, LetterTile>, Set<Int>>? {
        val left = rack.toMutableList()
        val tiles = LinkedHashMap<Int, LetterTile>()
        val blanks = HashSet<Int>()
        word.forEachIndexed { k, ch ->
            val i = start + k * step
            val onBoard = cells[i].tile
            when {
                onBoard != null -> if (onBoard.letter != ch) return null
                left.remove(ch) -> tiles[i] = LetterTile(ch, LetterDistribution.pointsFor(ch))
                left.remove('*') -> { tiles[i] = LetterTile(ch, 0); blanks += i }
                else -> return null
            }
        }
        return if (tiles.isEmpty()) null else tiles to blanks
    }
}
