// Stand-in for Firebase Cloud Messaging's client, whose servers cannot be reached here: only the
// members that Push calls, under the real names. The token is made on this device, once per run.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val deviceToken = "stub-fcm:" + UUID.randomUUID()

    val token: Task<String> get() = Task(deviceToken)

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}
