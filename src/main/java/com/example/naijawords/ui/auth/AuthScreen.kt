/*
 * Shows a sign-up or log-in form and a Google button, and calls onAuthenticated once one of these
 * requests succeeds. A single signUp flag switches the same fields between the two forms. In
 * sign-up, the first field is the new name and an optional email field appears; in log-in, that
 * first field takes an email or a username. Every request goes through signIn, which marks the
 * screen busy, clears the old error, runs the call in the composition's coroutine scope and turns
 * a failure into a message. The Google path first asks Credential Manager for an ID token, then
 * passes it to ApiClient.googleLogin.
 */
package com.example.naijawords.ui.auth

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.network.ApiException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.launch

@Composable
fun AuthScreen(onAuthenticated: () -> Unit) {
    val t = LocalizationManager::translate
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The screen starts on sign-up. The text button at the bottom flips this flag and clears any
    // error.
    var signUp by remember { mutableStateOf(true) }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // While busy is true, both request buttons are disabled, so a second request can't start until
    // the first one ends.
    var busy by remember { mutableStateOf(false) }

    // A server error shows its own message; a failed connection shows the network text.
    fun signIn(call: suspend () -> Unit) {
        busy = true
        error = null
        scope.launch {
            try {
                call()
                // This runs only after call returns without throwing.
                onAuthenticated()
            } catch (e: Exception) {
                error = if (e is ApiException) e.message else t("err_network")
            }
            // Busy is reset after both success and failure, so the buttons come back after a
            // failed call.
            busy = false
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(t("home_title"), style = MaterialTheme.typography.headlineMedium)
        Text(t("auth_tagline"))
        Text(t(if (signUp) "sign_up" else "log_in"), style = MaterialTheme.typography.titleLarge)
        Text(t(if (signUp) "signup_hint" else "login_hint"))
        OutlinedTextField(username, { username = it }, label = { Text(t(if (signUp) "your_name" else "email_or_username")) })
        if (signUp) OutlinedTextField(email, { email = it }, label = { Text(t("email_optional")) })
        OutlinedTextField(
            password, { password = it }, label = { Text(t("secret_password")) },
            visualTransformation = PasswordVisualTransformation(),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // A blank name or password is caught here, before any request is made; the email may stay
        // blank.
        Button(enabled = !busy, onClick = {
            if (username.isBlank() || password.isBlank()) error = t("auth_fill_in")
            else signIn {
                // The name and email are trimmed, but the password is sent exactly as typed.
                if (signUp) ApiClient.signup(username.trim(), password, email.trim())
                else ApiClient.login(username.trim(), password)
            }
        }) { Text(t(if (signUp) "create_account" else "enter_house")) }
        Text(t("or_join_with"))
        // The token is fetched inside signIn. A cancelled or failed credential request throws
        // something other than ApiException, so it shows the network text.
        OutlinedButton(enabled = !busy, onClick = { signIn { ApiClient.googleLogin(googleIdToken(context)) } }) {
            Text(t("continue_google"))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(t(if (signUp) "have_account_q" else "new_padi_q"))
            TextButton(onClick = { signUp = !signUp; error = null }) { Text(t(if (signUp) "log_in" else "sign_up")) }
        }
    }
}

/** The ID token of the Google account on this device, asked for on behalf of the game's server. */
private suspend fun googleIdToken(context: Context): String {
    // The server client id makes Google issue the ID token for the game's server, which then
    // receives it through googleLogin.
    val option = GetGoogleIdOption.Builder().setServerClientId(ApiClient.GOOGLE_WEB_CLIENT_ID).build()
    val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
    // This suspends while the system account picker is shown. It throws if the user cancels or no
    // credential is available.
    val credential = CredentialManager.create(context).getCredential(context, request).credential
    return GoogleIdTokenCredential.createFrom(credential.data).idToken
}
