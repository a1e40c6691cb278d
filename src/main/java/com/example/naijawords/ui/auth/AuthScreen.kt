package com.example.naijawords.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun AuthScreen(onAuthenticated: () -> Unit) {
    Text("Sign up")
}
