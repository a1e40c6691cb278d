/*
 * Two separate forms share one scrolling screen. The first looks up a word and shows whether it is
 * playable, its languages and its entries; the second sends a new word with its meaning. Both run
 * their request in the composition's coroutine scope and pass failures through errorText, so a
 * server error shows its own message and anything else shows the network text. The last good
 * lookup stays on screen after a failed search. The suggestion form shows one message line, which
 * each send replaces, and picks its language from the app's current locale.
 */
package com.example.naijawords.ui.dictionary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import com.example.naijawords.network.DefineResult
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DictionaryScreen(onBack: () -> Unit) {
    val t = LocalizationManager::translate
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    // The result is kept after a failed lookup, so the error line and the previous word's entries
    // can show together.
    var result by remember { mutableStateOf<DefineResult?>(null) }
    // This is cleared only by a later successful lookup.
    var lookupError by remember { mutableStateOf<String?>(null) }
    var word by remember { mutableStateOf("") }
    var meaning by remember { mutableStateOf("") }
    var suggestMessage by remember { mutableStateOf<String?>(null) }
    // A server error shows its message; a failed connection the network text.
    val errorText = { e: Throwable -> (e as? ApiException)?.message ?: t("err_network") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(t("dictionary")) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) } },
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(t("dict_subtitle"))
            OutlinedTextField(query, { query = it }, label = { Text(t("dict_search_hint")) }, singleLine = true)
            // A blank query does nothing. The query is trimmed, so "  word " is looked up as
            // "word".
            Button(onClick = {
                if (query.isNotBlank()) scope.launch {
                    runCatching { ApiClient.define(query.trim()) }
                        .onSuccess { result = it; lookupError = null }
                        .onFailure { lookupError = errorText(it) }
                }
            }) { Text(t("look_up")) }
            lookupError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            result?.let { r ->
                Text(r.word, style = MaterialTheme.typography.titleLarge)
                // The playable flag chooses between two fixed texts; the word above is shown as
                // the server returned it.
                Text(t(if (r.playable) "playable_word" else "not_playable"))
                if (r.languages.isNotEmpty()) Text(r.languages.joinToString(", "))
                // An empty entries list shows the no-meaning text, though languages may still be
                // listed above it.
                if (r.entries.isEmpty()) Text(t("no_meaning"))
                r.entries.forEach { e ->
                    Text("${e.headword} (${e.language})", fontWeight = FontWeight.Bold)
                    Text(e.meaning)
                    // The examples label appears only for entries that have examples.
                    if (e.examples.isNotEmpty()) Text(t("examples"), style = MaterialTheme.typography.labelLarge)
                    e.examples.forEach { Text("• $it") }
                }
            }
            HorizontalDivider()
            OutlinedTextField(word, { word = it }, label = { Text(t("suggest_word")) }, singleLine = true)
            OutlinedTextField(meaning, { meaning = it }, label = { Text(t("definition_hint")) })
            Button(onClick = {
                val language = if (LocalizationManager.locale.value == GameLocale.PIDGIN) "pcm" else "en"
                if (word.isNotBlank()) scope.launch {
                    // A true reply shows the suggest_already text, a false reply the suggest_sent
                    // text, and a failure errorText's message.
                    suggestMessage = runCatching { ApiClient.suggestWord(word.trim(), language, meaning.trim()) }
                        .fold({ t(if (it) "suggest_already" else "suggest_sent") }, errorText)
                }
            }) { Text(t("send")) }
            // The message stays until the next send replaces it; editing the fields doesn't clear
            // it.
            suggestMessage?.let { Text(it) }
        }
    }
}
