package com.example.naijawords.game

import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ScoreCalculatorTest {
    private lateinit var cells: MutableList<BoardCell>

    // Lays [word] from (r, c) and returns the squares it covered.
    private fun lay(word: String, r: Int, c: Int) = word.mapIndexed { k, ch ->
        val i = r * BoardLayout.SIZE + c + k
        cells[i] = cells[i].copy(tile = LetterTile(ch, LetterDistribution.pointsFor(ch)))
        i
    }

    // A fresh board (with CAT already across the centre when [cat]) and the move's result.
    private fun play(cat: Boolean = false, move: () -> List<Int>): MoveScore? {
        cells = BoardLayout.emptyBoard().toMutableList()
        if (cat) lay("CAT", 7, 6)
        return ScoreCalculator.evaluate(cells, move())
    }

    @Test fun illegalMovesAreRefused() {
        assertNull("first move off the centre", play { lay("CAT", 0, 0) })
        assertNull("a gap", play { lay("C", 7, 7) + lay("T", 7, 9) })
        assertNull("not in one line", play { lay("C", 7, 7) + lay("A", 8, 8) })
        assertNull("no word of two letters", play { lay("A", 7, 7) })
        assertNull("touching no tile", play(cat = true) { lay("DOG", 0, 0) })
    }

    @Test fun premiumSquaresCrossWordsAndTheBonus() {
        // H on a double letter (7,3), E on the double-word centre: (4 * 2 + 4) * 2.
        assertEquals(MoveScore(24, listOf("HOUSE")), play { lay("HOUSE", 7, 3) })
        // The centre's double word counted only for the move that covered it.
        assertEquals(MoveScore(6, listOf("CATS")), play(cat = true) { lay("S", 7, 9) })
        // DOG under AT also makes AD and TO; its O on a double letter counts in DOG and in TO.
        assertEquals(MoveScore(12, listOf("DOG", "AD", "TO")), play(cat = true) { lay("DOG", 8, 7) })
        // All seven tiles: 7 * 2 + 50.
        assertEquals(64, play { lay("AAAAAAA", 7, 4) }?.score)
    }
}
