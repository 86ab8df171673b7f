package com.example.callback

import android.content.Context
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.telephony.SmsManager
import backend.CallbackBackend
import com.google.firebase.auth.FirebaseAuth
import com.example.callback.databinding.ActivityMainBinding
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSmsManager

val context: Context get() = RuntimeEnvironment.getApplication()

fun prefs() = context.getSharedPreferences("callback_prefs", Context.MODE_PRIVATE)

fun sms(): ShadowSmsManager = shadowOf(SmsManager.getDefault())

/** A fresh backend, no signed-in user and no message sent, as on a new install. */
fun resetAll() {
    FirebaseAuth.getInstance().signOut()
    CallbackBackend.reset()
    clearSms()
    sms().clearLastSentMultimediaMessageParams()
    installSmsService()
}

fun clearSms() {
    sms().clearLastSentTextMessageParams()
    sms().clearLastSentMultipartTextMessageParams()
}

/** The last SMS sent, whole or in parts, as its address and text. */
fun lastSms(): Pair<String, String>? =
    sms().lastSentMultipartTextMessageParams?.let { it.destinationAddress to it.parts.joinToString("") }
        ?: sms().lastSentTextMessageParams?.let { it.destinationAddress to it.text }

/** The phone's SMS service, which SmsManager asks for the subscription when it divides a text. */
private fun installSmsService() {
    val isms = Class.forName("com.android.internal.telephony.ISms")
    val service = java.lang.reflect.Proxy.newProxyInstance(isms.classLoader, arrayOf(isms)) { _, method, _ ->
        when (method.returnType) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 1
            IBinder::class.java -> Binder()
            else -> null
        }
    }
    @Suppress("UNCHECKED_CAST")
    ShadowServiceManager.addBinderService("isms", isms as Class<IInterface>, service as IInterface)
}

/** Waits for work done off the main thread, running what it posts back to the main thread. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Opens the screen as the launcher does and binds its views. */
fun openScreen(): Pair<MainActivity, ActivityMainBinding> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    return activity to ActivityMainBinding.bind(activity.findViewById(R.id.rootScroll))
}

fun ActivityMainBinding.signIn(email: String, password: String) {
    etEmail.setText(email)
    etPassword.setText(password)
    btnLogin.performClick()
}

/** Answers the image picker the screen opened with [bytes] as the chosen image. */
fun MainActivity.pickImage(bytes: ByteArray) {
    val started = shadowOf(this).nextStartedActivityForResult
    val file = java.io.File.createTempFile("picked", ".jpg").apply { writeBytes(bytes) }
    shadowOf(this).receiveResult(started.intent, android.app.Activity.RESULT_OK,
        android.content.Intent().setData(android.net.Uri.fromFile(file)))
}
