/*
 * A friend with online presence, and a user found by search.
 */
package com.example.naijawords.network

data class Friend(val id: Int, val name: String, val avatar: String, val online: Boolean, val presence: String)

data class SearchUser(val id: Int, val name: String, val avatar: String)
