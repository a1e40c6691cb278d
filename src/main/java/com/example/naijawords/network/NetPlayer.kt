/*
 * A player in an online game as listed with scores.
 */
package com.example.naijawords.network

data class NetPlayer(val name: String, val avatar: String, val score: Int, val isBot: Boolean, val isYou: Boolean)
