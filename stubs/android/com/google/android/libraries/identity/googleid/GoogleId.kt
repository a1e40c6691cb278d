// Stand-in for the Google ID token library (com.google.android.libraries.identity.googleid),
// which cannot run here: only the members that AuthScreen calls, under the real names. The stand-in
// CredentialManager (androidx/credentials) fills in the token.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetGoogleIdOption(val serverClientId: String) : CredentialOption() {
    class Builder {
        private var serverClientId = ""
        fun setServerClientId(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GetGoogleIdOption(serverClientId)
    }
}

class GoogleIdTokenCredential(val idToken: String) {
    companion object {
        internal const val ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"
        fun createFrom(data: Bundle) = GoogleIdTokenCredential(data.getString(ID_TOKEN).orEmpty())
    }
}
