/*
 * Holds one player's row of name, avatar, played, wins and diff counts.
 */
package com.example.naijawords.network

data class TGroupRow(val name: String, val avatar: String, val played: Int, val wins: Int, val diff: Int)
