package com.example.naijawords.ui.dictionary

import androidx.compose.runtime.Composable

@Composable
fun DictionaryScreen(onBack: () -> Unit) {}
