/*
 * A dictionary lookup reply: whether the word is playable, and its meanings by language.
 */
package com.example.naijawords.network

data class DefineEntry(val headword: String, val language: String, val meaning: String, val examples: List<String>)

data class DefineResult(val word: String, val playable: Boolean, val languages: List<String>, val entries: List<DefineEntry>)
