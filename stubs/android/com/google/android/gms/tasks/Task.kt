// Stand-in for Google Play services' Task, for the stand-in FirebaseMessaging: a task that has
// already succeeded with its result; only the member that Push calls, under the real name.
package com.google.android.gms.tasks

class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> = apply { listener.onSuccess(result) }
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
