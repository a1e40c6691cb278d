/*
 * A hint reply: whether a move was found, its word and tiles.
 */
package com.example.naijawords.network

data class HintResult(val found: Boolean, val word: String = "", val placements: List<NetPlacement> = emptyList())
