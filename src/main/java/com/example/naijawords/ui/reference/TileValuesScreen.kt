package com.example.naijawords.ui.reference

import androidx.compose.runtime.Composable

@Composable
fun TileValuesScreen(onBack: () -> Unit) {}
