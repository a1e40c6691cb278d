package com.example.naijawords.network

/** A room of another player that waits for an opponent. */
data class LobbyRoom(val code: String, val host: String, val avatar: String, val language: String, val players: Int)
