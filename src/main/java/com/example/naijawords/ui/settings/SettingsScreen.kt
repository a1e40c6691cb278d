package com.example.naijawords.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun SettingsScreen(onBack: () -> Unit) {}
