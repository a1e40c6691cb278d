/*
 * Bundles a list of tournament rows with a single gems count.
 */
package com.example.naijawords.network

data class TournamentList(val items: List<TournamentRow>, val gems: Int)
