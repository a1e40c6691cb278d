package com.example.naijawords.models

enum class Multiplier { NONE, DOUBLE_LETTER, TRIPLE_LETTER, DOUBLE_WORD, TRIPLE_WORD }

/** One square of the board: its premium and the tile on it, if any. */
data class BoardCell(val multiplier: Multiplier, val tile: LetterTile? = null)
