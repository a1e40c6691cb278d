/*
 * Avatar shop data: each option's image, price and ownership, plus gems.
 */
package com.example.naijawords.network

data class AvatarOpt(val id: String, val url: String, val price: Int, val owned: Boolean)

data class AvatarCatalog(val avatars: List<AvatarOpt>, val gems: Int, val active: String)
