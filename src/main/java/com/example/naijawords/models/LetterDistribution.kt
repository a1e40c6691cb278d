package com.example.naijawords.models

/** How many of each letter the bag holds and what each is worth; '*' is the blank, worth 0. */
object LetterDistribution {
    val counts: Map<Char, Int> = mapOf(
        'A' to 9, 'B' to 2, 'C' to 2, 'D' to 4, 'E' to 12, 'F' to 2, 'G' to 3, 'H' to 2, 'I' to 9,
        'J' to 1, 'K' to 1, 'L' to 4, 'M' to 2, 'N' to 6, 'O' to 8, 'P' to 2, 'Q' to 1, 'R' to 6,
        'S' to 4, 'T' to 6, 'U' to 4, 'V' to 2, 'W' to 2, 'X' to 1, 'Y' to 2, 'Z' to 1, '*' to 2,
    )

    private val points: Map<Char, Int> = mapOf(
        'A' to 1, 'B' to 3, 'C' to 3, 'D' to 2, 'E' to 1, 'F' to 4, 'G' to 2, 'H' to 4, 'I' to 1,
        'J' to 8, 'K' to 5, 'L' to 1, 'M' to 3, 'N' to 1, 'O' to 1, 'P' to 3, 'Q' to 10, 'R' to 1,
        'S' to 1, 'T' to 1, 'U' to 1, 'V' to 4, 'W' to 4, 'X' to 8, 'Y' to 4, 'Z' to 10,
    )

    fun pointsFor(letter: Char): Int = points[letter.uppercaseChar()] ?: 0

    /** A full, shuffled bag. */
    fun newBag(): MutableList<Char> = counts.flatMap { (ch, n) -> List(n) { ch } }.shuffled().toMutableList()
}
