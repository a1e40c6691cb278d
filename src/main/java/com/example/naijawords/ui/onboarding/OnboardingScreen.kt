package com.example.naijawords.ui.onboarding

import androidx.compose.runtime.Composable
import com.example.naijawords.localization.GameLocale

val ONBOARDING_AVATARS = listOf("avatar1", "avatar2", "avatar3", "avatar4", "avatar5", "avatar6", "avatar7", "avatar8")

@Composable
fun OnboardingScreen(onDone: (String, String, GameLocale, Boolean) -> Unit) {}
