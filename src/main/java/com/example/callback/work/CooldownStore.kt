/*
 * Decides whether a message to a phone number may be sent again, from the last send time that
 * markSent stores per number in private shared preferences. Callers check shouldSendNow before
 * sending and call markSent after.
 */
package com.example.callback.work

import android.content.Context

object CooldownStore {
    private const val PREFS = "callback_cooldown"
    private const val KEY_LAST_PREFIX = "LAST_"

    fun shouldSendNow(context: Context, toE164: String, mode: String): Boolean {
        if (mode == "EVERY") return true

        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val last = prefs.getLong(KEY_LAST_PREFIX + toE164, 0L)
        // A stored time of 0 or less means the number has no recorded send, so sending is allowed.
        if (last <= 0L) return true

        val now = System.currentTimeMillis()
        val diff = now - last

        val day = 24 * 60 * 60 * 1000L
        // MONTH counts as 30 days, and unknown modes allow sending.
        return when (mode) {
            "DAY" -> diff >= day
            "WEEK" -> diff >= 7 * day
            "MONTH" -> diff >= 30 * day
            else -> true
        }
    }

    fun markSent(context: Context, toE164: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.edit().putLong(KEY_LAST_PREFIX + toE164, System.currentTimeMillis()).apply()
    }
}
