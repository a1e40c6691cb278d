// Stand-in for androidx.credentials' Credential Manager, which cannot run here (no Google Play
// services). Only the members that AuthScreen calls, under the real names. It signs in the one
// stand-in Google account of this device and hands back the ID token "stub-google:" + email, the
// form the stand-in server's /google-login accepts.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

interface CredentialManager {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    companion object {
        fun create(context: Context): CredentialManager = object : CredentialManager {
            override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
                // Like the real one, a Google option without a server client id gets no token.
                require(request.credentialOptions.any { it is GetGoogleIdOption && it.serverClientId.isNotBlank() })
                val data = Bundle().apply { putString(GoogleIdTokenCredential.ID_TOKEN, "stub-google:$DEVICE_ACCOUNT") }
                return GetCredentialResponse(Credential(data))
            }
        }

        /** The one Google account signed in on this device. */
        const val DEVICE_ACCOUNT = "naija.player@gmail.com"
    }
}

abstract class CredentialOption

class GetCredentialRequest(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = ArrayList<CredentialOption>()
        fun addCredentialOption(option: CredentialOption) = apply { options.add(option) }
        fun build() = GetCredentialRequest(options)
    }
}

class GetCredentialResponse(val credential: Credential)

open class Credential(val data: Bundle)
