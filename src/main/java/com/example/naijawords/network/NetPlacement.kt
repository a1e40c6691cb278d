package com.example.naijawords.network

/** One tile on the board; a blank carries its chosen letter but scores 0. */
data class NetPlacement(val r: Int, val c: Int, val letter: Char, val blank: Boolean = false, val skin: String = "WOOD")
