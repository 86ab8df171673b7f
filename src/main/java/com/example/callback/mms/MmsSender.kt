/*
 * Sends an MMS carrying text and a JPEG by building a send-request PDU, writing it to a cache file
 * and passing its FileProvider URI to SmsManager. The sent PendingIntent targets MmsSentReceiver
 * and carries the recipient and text, so a failed MMS can be resent as SMS through sendSmsText.
 * Every public method catches exceptions and returns false, so true means the message was handed
 * to the platform, not that it was delivered.
 */
package com.example.callback.mms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsManager
import android.util.Log
import androidx.core.content.FileProvider
import com.example.callback.MmsPduBuilder
import java.io.File

object MmsSender {

    private const val TAG = "MmsSender"
    private const val ACTION_MMS_SENT = "com.example.callback.ACTION_MMS_SENT"

    /**
     * Reads the whole file into memory and delegates to the byte overload; a read error is logged
     * here and yields false.
     */
    @JvmStatic
    fun sendTextWithJpeg(context: Context, toE164: String, text: String, jpegFile: File): Boolean {
        return runCatching { sendTextWithJpeg(context, toE164, text, jpegFile.readBytes()) }
            .getOrElse {
                Log.e(TAG, "sendTextWithJpeg(file) failed: ${it.javaClass.simpleName}: ${it.message}", it)
                false
            }
    }

    @JvmStatic
    fun sendTextWithJpeg(context: Context, toE164: String, text: String, imageJpegBytes: ByteArray): Boolean {
        return runCatching {
            // Because runCatching is inline, this return false leaves the whole function, so an
            // empty image never reaches the PDU builder.
            if (imageJpegBytes.isEmpty()) {
                Log.d(TAG, "MMS start blocked: empty image bytes")
                return false
            }
            Log.d(TAG, "MMS start to=$toE164 textLen=${text.length} imgBytes=${imageJpegBytes.size}")

            val pduBytes = MmsPduBuilder.buildSendReq(
                toE164,
                text,
                imageJpegBytes,
                "image/jpeg"
            )
            Log.d(TAG, "PDU built bytes=${pduBytes.size}")

            val outDir = File(context.cacheDir, "mms").apply { mkdirs() }
            // Names differ only between sends made in different milliseconds, and the file stays
            // in the cache after sending.
            val outFile = File(outDir, "out_${System.currentTimeMillis()}.pdu")
            outFile.writeBytes(pduBytes)
            Log.d(TAG, "PDU file=${outFile.absolutePath} size=${outFile.length()}")

            // getUriForFile throws when no FileProvider with this authority covers the cache path,
            // which ends the send with false.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", outFile)
            Log.d(TAG, "PDU uri=$uri")
            // The MMS service reads the PDU through this URI, so the grant has to come before
            // sendMultimediaMessage.
            grantUriToMmsComponents(context, uri)

            val sentPi = buildSentPendingIntent(context, toE164, text)
            val smsManager = SmsManager.getDefault()
            smsManager.sendMultimediaMessage(context, uri, null, null, sentPi)

            Log.d(TAG, "sendMultimediaMessage() invoked")
            true
        }.getOrElse {
            Log.e(TAG, "sendTextWithJpeg(bytes) failed: ${it.javaClass.simpleName}: ${it.message}", it)
            false
        }
    }

    /**
     * No sent or delivery intents are passed, so true only means the send call did not throw.
     */
    @JvmStatic
    fun sendSmsText(context: Context, to: String, text: String): Boolean {
        return runCatching {
            Log.d(TAG, "SMS start to=$to textLen=${text.length}")
            val smsManager = SmsManager.getDefault()
            // A text longer than one SMS part only goes out split into parts.
            val parts = smsManager.divideMessage(text)
            if (parts.size > 1) smsManager.sendMultipartTextMessage(to, null, parts, null, null)
            else smsManager.sendTextMessage(to, null, text, null, null)
            Log.d(TAG, "SMS send invoked parts=${parts.size}")
            true
        }.getOrElse {
            Log.e(TAG, "sendSmsText failed: ${it.javaClass.simpleName}: ${it.message}", it)
            false
        }
    }

    @JvmStatic
    fun sendMms(context: Context, to: String, text: String, jpegFile: File): Boolean =
        sendTextWithJpeg(context, to, text, jpegFile)

    @JvmStatic
    fun sendMms(context: Context, to: String, text: String, imageJpegBytes: ByteArray): Boolean =
        sendTextWithJpeg(context, to, text, imageJpegBytes)

    @JvmStatic
    fun sendSms(context: Context, to: String, text: String): Boolean =
        sendSmsText(context, to, text)

    private fun buildSentPendingIntent(context: Context, to: String, text: String): PendingIntent {
        // Masking to 31 bits keeps the code non-negative, and sends in different milliseconds get
        // separate PendingIntents, so FLAG_UPDATE_CURRENT does not overwrite an earlier send's
        // extras.
        val reqCode = (System.currentTimeMillis() and 0x7fffffffL).toInt()
        val intent = Intent(context, MmsSentReceiver::class.java)
            .setAction(ACTION_MMS_SENT)
            .putExtra("reqCode", reqCode)
            .putExtra("fallback_enabled", true)
            .putExtra("fallback_to", to)
            .putExtra("fallback_text", text)

        // On Android 12 and later the intent is mutable, so the platform can add result extras
        // such as the MMS HTTP status.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE)

        return PendingIntent.getBroadcast(context, reqCode, intent, flags)
    }

    private fun grantUriToMmsComponents(context: Context, uri: Uri) {
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val pkgs = linkedSetOf("com.android.mms.service")
        val def = Telephony.Sms.getDefaultSmsPackage(context)
        if (!def.isNullOrBlank()) pkgs.add(def)

        for (pkg in pkgs) {
            // Each grant is tried on its own, and a failure is only logged; it does not stop the
            // other grants or the send.
            runCatching {
                context.grantUriPermission(pkg, uri, flags)
                Log.d(TAG, "grantUriPermission pkg=$pkg uri=$uri")
            }.onFailure {
                Log.d(TAG, "grantUriPermission failed pkg=$pkg: ${it.javaClass.simpleName}: ${it.message}")
            }
        }
    }
}
