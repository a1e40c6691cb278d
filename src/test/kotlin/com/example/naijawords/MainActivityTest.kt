/*
 * Launches the app signed out through AppRule and checks that the first screen shows a Sign Up
 * button.
 */
package com.example.naijawords

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val app = AppRule(signedIn = false)

    @Test fun signedOutStartShowsSignIn() {
        app.compose.onNodeWithText("Sign Up").assertExists()
    }
}
