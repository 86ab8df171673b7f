// Stand-in for Firebase Authentication (a sign-in service, not served on Maven Central): email and
// password sign-in against the in-memory backend in stubs/backend, one signed-in user at a time.
package com.google.firebase.auth

import backend.CallbackBackend
import com.google.android.gms.tasks.Task

class FirebaseUser(val uid: String, val email: String?)

class AuthResult(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = Task.of {
        val uid = CallbackBackend.signIn(email, password)
        val user = FirebaseUser(uid, email)
        currentUser = user
        AuthResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
