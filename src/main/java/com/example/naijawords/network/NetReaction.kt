/*
 * Immutable record of a reaction's text, sender id and at value.
 */
package com.example.naijawords.network

data class NetReaction(val text: String, val fromUserId: Int, val at: Long)
