package com.example.callback

import android.content.Context
import android.os.Looper
import android.telephony.SmsManager
import backend.CallbackBackend
import com.google.firebase.auth.FirebaseAuth
import com.example.callback.databinding.ActivityMainBinding
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSmsManager

val context: Context get() = RuntimeEnvironment.getApplication()

fun prefs() = context.getSharedPreferences("callback_prefs", Context.MODE_PRIVATE)

fun sms(): ShadowSmsManager = shadowOf(SmsManager.getDefault())

/** A fresh backend, no signed-in user and no message sent, as on a new install. */
fun resetAll() {
    FirebaseAuth.getInstance().signOut()
    CallbackBackend.reset()
    sms().clearLastSentTextMessageParams()
    sms().clearLastSentMultimediaMessageParams()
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
