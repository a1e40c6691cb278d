/*
 * Immutable pairing of an integer group number with its TGroupRow list.
 */
package com.example.naijawords.network

data class TGroup(val group: Int, val rows: List<TGroupRow>)
