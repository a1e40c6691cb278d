package com.example.naijawords.stub

/** Placeholder: the stand-in game server is written by the network issue. */
class GameServer {
    var minVersionCode = 0
    val nextRacks = ArrayDeque<String>()
    var offline = false
    fun start(): Int = 9
    fun stop() {}
}
