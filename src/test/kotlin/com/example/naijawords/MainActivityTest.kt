package com.example.naijawords

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    init { System.setProperty("naijawords.server", "http://127.0.0.1:9") }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun signedOutStartShowsSignIn() {
        rule.onNodeWithText("Sign up").assertExists()
    }
}
