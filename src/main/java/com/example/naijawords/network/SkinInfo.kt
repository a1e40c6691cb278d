package com.example.naijawords.network

/** The skins owned, the active one, the gem balance and the catalogue as skin to price. */
data class SkinInfo(val owned: List<String>, val active: String, val gems: Int, val catalog: List<Pair<String, Int>>)
