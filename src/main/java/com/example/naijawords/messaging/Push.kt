package com.example.naijawords.messaging

object Push {
    fun registerToken() {}
}
