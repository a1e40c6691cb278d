package com.example.naijawords.messaging

import com.example.naijawords.network.ApiClient
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Push {
    /** Sends this device's push token to the signed-in account; registerFcmToken ignores failures. */
    fun registerToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            CoroutineScope(Dispatchers.IO).launch { ApiClient.registerFcmToken(token) }
        }
    }
}
