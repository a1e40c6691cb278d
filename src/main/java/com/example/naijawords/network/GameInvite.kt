/*
 * An invitation to a game, with its code and who sent it.
 */
package com.example.naijawords.network

data class GameInvite(val id: Int, val code: String, val fromName: String, val fromAvatar: String)
