package com.example.naijawords.network

/** An incoming friend request. */
data class FriendRequest(val id: Int, val fromId: Int, val fromName: String, val fromAvatar: String)
