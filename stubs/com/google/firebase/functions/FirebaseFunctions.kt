// Stand-in for Firebase callable functions (the app's server, not served on Maven Central): each
// call runs the named callable of the in-memory backend in stubs/backend as the signed-in user.
package com.google.firebase.functions

import backend.CallbackBackend
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

class HttpsCallableResult internal constructor(val data: Any?)

class HttpsCallableReference internal constructor(private val region: String, private val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> = Task.of {
        if (region != CallbackBackend.REGION) throw Exception("NOT_FOUND: no function $name in $region")
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        HttpsCallableResult(CallbackBackend.call(name, uid, data as? Map<*, *> ?: emptyMap<String, Any>()))
    }
}

class FirebaseFunctions private constructor(private val region: String) {
    fun getHttpsCallable(name: String) = HttpsCallableReference(region, name)

    companion object {
        @JvmStatic
        fun getInstance(region: String) = FirebaseFunctions(region)
    }
}
