package com.example.naijawords.models

/** A tile: its letter ('*' is the blank) and its points. */
data class LetterTile(val letter: Char, val score: Int)
