/*
 * Receives the MMS sent result from MmsSender and, when the send did not succeed, resends the
 * carried text as a plain SMS through MmsSender.sendSmsText. The image itself is not retried.
 */
package com.example.callback.mms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager
import android.util.Log

class MmsSentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val rc = resultCode
        val rcLabel = when (rc) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> "RC_$rc"
        }
        // A value of -1 marks an absent HTTP status.
        val http = intent.getIntExtra(SmsManager.EXTRA_MMS_HTTP_STATUS, -1)
        val fallbackEnabled = intent.getBooleanExtra("fallback_enabled", false)
        val fallbackTo = intent.getStringExtra("fallback_to").orEmpty()
        val fallbackText = intent.getStringExtra("fallback_text").orEmpty()

        Log.d(TAG, "MMS_RESULT rc=$rcLabel($rc) httpStatus=$http")

        // Any code other than RESULT_OK counts as a failure and goes on to the fallback checks,
        // including RESULT_CANCELED and platform error codes.
        if (rc == Activity.RESULT_OK) return
        if (!fallbackEnabled) {
            Log.d(TAG, "FALLBACK skip reason=disabled")
            return
        }
        if (fallbackTo.isBlank() || fallbackText.isBlank()) {
            Log.d(TAG, "FALLBACK skip reason=missing_payload")
            return
        }

        val ok = MmsSender.sendSmsText(context, fallbackTo, fallbackText)
        Log.d(TAG, "FALLBACK sms_result=$ok to=$fallbackTo")
    }

    companion object {
        private const val TAG = "MmsSentReceiver"
    }
}
