/*
 * Holds a reusable composable lambda that draws a back arrow, which flips in right-to-left
 * layouts, labeled "Back" for screen readers.
 */
package com.example.naijawords.ui.online

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Being a value rather than a function, it can be passed directly wherever a composable lambda
 * parameter is expected.
 */
val backIconContent: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}
