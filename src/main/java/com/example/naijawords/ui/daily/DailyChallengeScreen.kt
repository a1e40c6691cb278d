package com.example.naijawords.ui.daily

import androidx.compose.runtime.Composable

@Composable
fun DailyChallengeScreen(onHome: () -> Unit, onPlay: () -> Unit) {}
