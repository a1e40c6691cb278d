package com.example.naijawords.ui.online

/** Points scored by a move and whether it was a bingo. */
data class ScorePop(val points: Int, val bingo: Boolean)
