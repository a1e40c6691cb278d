/*
 * Immutable game summary; opponentOnline is false unless the caller passes it.
 */
package com.example.naijawords.network

data class MyGame(val code: String, val mode: String, val opponent: String, val yourTurn: Boolean, val opponentOnline: Boolean = false)
