/*
 * Decides whether to send an automatic text after a phone call, and sends it. doWork reads every
 * setting from one SharedPreferences file and takes the call type and number from input data, or
 * from the newest call-log row when either is missing. It then passes a fixed series of gates:
 * master switch, per-type trigger, nonzero duration, quiet hours, number normalization, hashed
 * opt-out list and CooldownStore. Only a call that passes every gate gets a message, which is
 * built from the template plus optional legal wrapping. The message goes by MMS with an image when
 * one is usable, and by plain SMS otherwise.
 */
package com.example.callback.work

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.CallLog
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.callback.mms.MmsSender
import java.io.File
import java.security.MessageDigest
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

class AfterCallWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "AfterCallWorker"
        /**
         * Name for enqueueUniqueWork, so only one run of this worker is live at a time.
         */
        private const val UNIQUE_WORK_NAME = "after_call_work"
        /**
         * Call-log rows older than two minutes before the query time are ignored.
         */
        private const val LOOKBACK_MS = 120_000L

        const val PREFS_NAME = "callback_prefs"
        const val KEY_AUTO_SEND_ENABLED = "AUTO_SEND_ENABLED"
        const val KEY_SEND_INCOMING = "SEND_INCOMING"
        const val KEY_SEND_OUTGOING = "SEND_OUTGOING"
        const val KEY_SEND_MISSED = "SEND_MISSED"
        const val KEY_COOLDOWN = "COOLDOWN_MODE"
        const val KEY_TEMPLATE_TEXT = "TEMPLATE_TEXT"
        const val KEY_AUTO_MMS_IMAGE_FILE = "AUTO_MMS_IMAGE_FILE"
        const val KEY_OPT_OUT_PHONE_HASHES = "OPT_OUT_PHONE_HASHES"
        const val KEY_QUIET_HOURS_ENABLED = "QUIET_HOURS_ENABLED"
        const val KEY_QUIET_HOURS_BLOCKS = "QUIET_HOURS_BLOCKS"
        const val KEY_MESSAGE_CLASSIFICATION = "MESSAGE_CLASSIFICATION"
        const val KEY_LEGAL_AD_PREFIX = "LEGAL_AD_PREFIX"
        const val KEY_LEGAL_OPT_OUT_SUFFIX = "LEGAL_OPT_OUT_SUFFIX"

        /**
         * Input-data keys; when either value is blank, doWork falls back to the call log.
         */
        const val IN_PHONE_NUMBER = "PHONE_NUMBER"
        const val IN_CALL_TYPE = "CALL_TYPE"

        private const val DEFAULT_TEMPLATE_BODY = "통화 감사합니다. 확인 후 회신드리겠습니다."
        private const val DEFAULT_MESSAGE_CLASSIFICATION = "ADVERTISING"
        private const val DEFAULT_LEGAL_AD_PREFIX = "(광고)"
        private const val DEFAULT_LEGAL_OPT_OUT_SUFFIX = "무료수신거부: https://optout-portal.example/dnc/set"

        /**
         * The request sets no input data, so runs started here always resolve the call from the
         * call log. REPLACE cancels any pending or running instance, so a burst of calls collapses
         * into the latest run.
         */
        fun enqueue(context: Context) {
            val req = OneTimeWorkRequest.Builder(AfterCallWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10L, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                req
            )
        }
    }

    /**
     * One call-log row, with fields in the same order as the projection in queryLatestCall.
     */
    private data class CallRow(
        val id: Long,
        val number: String,
        val type: Int,
        val dateMs: Long,
        val durationSec: Long
    )

    /**
     * Minutes since midnight, 0..1439. A start greater than the end means the block spans
     * midnight.
     */
    private data class QuietBlock(val startMinutes: Int, val endMinutes: Int)

    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val autoSendEnabled = prefs.getBoolean(KEY_AUTO_SEND_ENABLED, false)
        val sendIncoming = prefs.getBoolean(KEY_SEND_INCOMING, true)
        val sendOutgoing = prefs.getBoolean(KEY_SEND_OUTGOING, false)
        val sendMissed = prefs.getBoolean(KEY_SEND_MISSED, true)
        val cooldownMode = prefs.getString(KEY_COOLDOWN, "EVERY") ?: "EVERY"
        val templateText = prefs.getString(KEY_TEMPLATE_TEXT, "") ?: ""
        val autoMmsImageFile = prefs.getString(KEY_AUTO_MMS_IMAGE_FILE, "") ?: ""
        /**
         * Upper-cased so stored values in any case match the "ADVERTISING" check in
         * composeFinalOutboundText.
         */
        val classification = (prefs.getString(KEY_MESSAGE_CLASSIFICATION, DEFAULT_MESSAGE_CLASSIFICATION) ?: "")
            .uppercase()
        val legalAdPrefix = prefs.getString(KEY_LEGAL_AD_PREFIX, DEFAULT_LEGAL_AD_PREFIX) ?: ""
        val legalOptOutSuffix = prefs.getString(KEY_LEGAL_OPT_OUT_SUFFIX, DEFAULT_LEGAL_OPT_OUT_SUFFIX) ?: ""
        val quietHoursEnabled = prefs.getBoolean(KEY_QUIET_HOURS_ENABLED, false)
        val quietHoursBlocks = prefs.getString(KEY_QUIET_HOURS_BLOCKS, "") ?: ""

        Log.d(
            TAG,
            "START auto=$autoSendEnabled in=$sendIncoming out=$sendOutgoing missed=$sendMissed cooldown=$cooldownMode quietEnabled=$quietHoursEnabled quietBlocks=$quietHoursBlocks hasImage=${autoMmsImageFile.isNotBlank()} classification=$classification"
        )

        /**
         * Every exit below returns success, including skips and send failures, so WorkManager
         * never retries a run.
         */
        if (!autoSendEnabled) {
            Log.d(TAG, "SKIP auto_off")
            return Result.success()
        }

        var callType = inputData.getString(IN_CALL_TYPE).orEmpty()
        var rawNumber = inputData.getString(IN_PHONE_NUMBER).orEmpty()
        /**
         * A value of -1 marks the duration as unknown. It stays that way when the call came from
         * input data rather than the call log.
         */
        var durationSec = -1L

        Log.d(TAG, "INPUT type=$callType hasNumber=${rawNumber.isNotBlank()}")

        if (callType.isBlank() || rawNumber.isBlank()) {
            val latest = queryLatestCallWithRetry()
            if (latest == null) {
                Log.d(TAG, "[skip] no recent call log row (within ${LOOKBACK_MS}ms) or permission missing")
                return Result.success()
            }
            rawNumber = latest.number
            durationSec = latest.durationSec
            // An unsupported raw type maps to an empty string and is rejected just below.
            callType = mapCallTypeToString(latest.type)
            val ageMs = System.currentTimeMillis() - latest.dateMs
            Log.d(TAG, "CALLLOG type=$callType dur=$durationSec ageMs=$ageMs")
            if (callType.isBlank()) {
                Log.d(TAG, "SKIP unsupported_call_type raw=${latest.type}")
                return Result.success()
            }
        }

        val triggerEnabled = when (callType) {
            "INCOMING" -> sendIncoming
            "OUTGOING" -> sendOutgoing
            "MISSED" -> sendMissed
            else -> false
        }
        if (!triggerEnabled) {
            Log.d(TAG, "SKIP trigger_off type=$callType")
            return Result.success()
        }

        /**
         * Missed calls never need a duration. Other types must show a connected call: a duration
         * of 0 or an unreadable call log skips the send.
         */
        if (callType != "MISSED") {
            if (durationSec < 0L) {
                // Only reached on the input-data path. The newest call-log row is read once, with
                // no retry, and is assumed to be this call.
                durationSec = queryLatestCall()?.durationSec ?: 0L
                Log.d(TAG, "[duration] from calllog durationSec=$durationSec")
            }
            if (durationSec <= 0L) {
                Log.d(TAG, "SKIP duration_zero type=$callType")
                return Result.success()
            }
        }

        if (isQuietHoursNow(quietHoursEnabled, quietHoursBlocks)) {
            Log.d(TAG, "SKIP quiet_hours blocks=$quietHoursBlocks")
            return Result.success()
        }

        /**
         * The normalized E.164 form is the one key used for the opt-out hash, the cooldown and the
         * recipient address.
         */
        val toE164 = normalizeToE164KR(rawNumber) ?: run {
            Log.d(TAG, "SKIP invalid_number")
            return Result.success()
        }

        if (isOptedOutNumber(prefs, toE164)) {
            Log.d(TAG, "SKIP opt_out to=$toE164")
            return Result.success()
        }

        val canSend = CooldownStore.shouldSendNow(applicationContext, toE164, cooldownMode)
        if (!canSend) {
            Log.d(TAG, "SKIP cooldown to=$toE164 mode=$cooldownMode")
            return Result.success()
        }

        val finalText = composeFinalOutboundText(
            templateBodyRaw = templateText,
            messageClassification = classification,
            legalAdPrefixRaw = legalAdPrefix,
            legalOptOutSuffixRaw = legalOptOutSuffix
        )
        Log.d(TAG, "COMPOSE finalTextLen=${finalText.length} preview=${finalText.replace("\n", " / ").take(120)}")

        val ok = sendAutoReplyWithFallback(toE164, finalText, autoMmsImageFile)
        if (ok) {
            // Cooldown is recorded only on success, so a failed send does not block the next
            // attempt to this number.
            CooldownStore.markSent(applicationContext, toE164)
            Log.d(TAG, "DONE success type=$callType to=$toE164")
        } else {
            Log.d(TAG, "DONE failed type=$callType to=$toE164")
        }

        return Result.success()
    }

    /**
     * Non-advertising messages get only the cleaned body. Advertising messages become prefix, body
     * and suffix, one per line. A blank stored prefix or suffix falls back to its default.
     * Example: body "Thanks" with defaults gives three lines: the ad prefix, "Thanks", then the
     * opt-out line.
     */
    private fun composeFinalOutboundText(
        templateBodyRaw: String,
        messageClassification: String,
        legalAdPrefixRaw: String,
        legalOptOutSuffixRaw: String
    ): String {
        val body = normalizeTemplateBody(
            templateBodyRaw = templateBodyRaw
        )
        if (messageClassification != "ADVERTISING") {
            return body
        }

        val adPrefix = legalAdPrefixRaw.trim().ifBlank { DEFAULT_LEGAL_AD_PREFIX }
        val optOutSuffix = legalOptOutSuffixRaw.trim().ifBlank { DEFAULT_LEGAL_OPT_OUT_SUFFIX }

        val parts = ArrayList<String>()
        if (adPrefix.isNotBlank()) parts.add(adPrefix)
        parts.add(body)
        if (optOutSuffix.isNotBlank()) parts.add(optOutSuffix)
        return parts.joinToString("\n")
    }

    /**
     * Strips any ad prefix and opt-out tail the user typed into the template, so the wrapping is
     * not doubled. A template that becomes empty after stripping is replaced by the default body.
     */
    private fun normalizeTemplateBody(
        templateBodyRaw: String
    ): String {
        var body = templateBodyRaw.trim().ifBlank { DEFAULT_TEMPLATE_BODY }
        body = stripAdvertisingPrefix(body)
        body = stripOptOutSuffix(body).ifBlank { DEFAULT_TEMPLATE_BODY }
        return body
    }

    private fun stripAdvertisingPrefix(raw: String): String {
        // Removes one leading parenthesized ad marker, allowing spaces inside and after the
        // parentheses.
        return Regex("^\\(\\s*광고\\s*\\)\\s*").replaceFirst(raw, "").trim()
    }

    /**
     * Works from the bottom up, dropping blank lines and lines that start with an opt-out phrase
     * once spaces are ignored. It stops at the first line that is neither. Earlier lines are never
     * touched, even if they match.
     */
    private fun stripOptOutSuffix(raw: String): String {
        val lines = raw.lines().map { it.trimEnd() }.toMutableList()
        while (lines.isNotEmpty()) {
            val last = lines.last().trim()
            if (last.isBlank()) {
                lines.removeAt(lines.lastIndex)
                continue
            }
            val normalized = last.replace(" ", "")
            val isOptOut = normalized.startsWith("무료수신거부") ||
                normalized.startsWith("수신거부") ||
                normalized.startsWith("무료거부")
            if (!isOptOut) break
            lines.removeAt(lines.lastIndex)
        }
        return lines.joinToString("\n").trim()
    }

    private fun isOptedOutNumber(prefs: SharedPreferences, toE164: String): Boolean {
        // The set holds SHA-256 hex digests of E.164 numbers, so a stored hash matches only if it
        // was made from the same normalized form.
        val optOutHashes = prefs.getStringSet(KEY_OPT_OUT_PHONE_HASHES, emptySet()).orEmpty()
        if (optOutHashes.isEmpty()) return false
        val hash = sha256Hex(toE164)
        return optOutHashes.contains(hash)
    }

    private fun sha256Hex(raw: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Lowercase hex, two characters per byte, 64 characters in all.
        return bytes.joinToString(separator = "") { "%02x".format(it) }
    }

    /**
     * Uses MMS only when the named file in internal storage exists and is non-empty. Each other
     * case, including MMS not being accepted, ends in a plain SMS of the same text.
     */
    private fun sendAutoReplyWithFallback(toE164: String, text: String, imageFileName: String): Boolean {
        if (imageFileName.isBlank()) {
            Log.d(TAG, "SEND sms_direct reason=image_blank")
            return MmsSender.sendSmsText(applicationContext, toE164, text)
        }

        val imageFile = File(applicationContext.filesDir, imageFileName)
        if (!imageFile.exists()) {
            Log.d(TAG, "SEND sms_direct reason=image_missing")
            return MmsSender.sendSmsText(applicationContext, toE164, text)
        }
        if (imageFile.length() <= 0L) {
            Log.d(TAG, "SEND sms_direct reason=image_empty")
            return MmsSender.sendSmsText(applicationContext, toE164, text)
        }

        Log.d(TAG, "SEND mms_try size=${imageFile.length()}")
        val accepted = MmsSender.sendTextWithJpeg(applicationContext, toE164, text, imageFile)
        // Success here means MmsSender accepted the send, so no SMS fallback is attempted.
        if (accepted) {
            Log.d(TAG, "SEND mms_accepted_async")
            return true
        }

        Log.d(TAG, "FALLBACK mms_immediate_to_sms")
        return MmsSender.sendSmsText(applicationContext, toE164, text)
    }

    private fun isQuietHoursNow(enabled: Boolean, blocksRaw: String): Boolean {
        if (!enabled) return false
        val blocks = parseQuietBlocks(blocksRaw)
        if (blocks.isEmpty()) {
            Log.d(TAG, "[quiet] enabled but no valid blocks -> ignore")
            return false
        }

        val now = Calendar.getInstance()
        // Local time in minutes. Example: 23:30 gives 1410.
        val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        // Example: "22:00~07:00" parses to 1320..420. Since start > end, the wrap branch applies:
        // 1410 >= 1320 is quiet, and so is 300 (05:00) < 420. The end minute itself is never
        // quiet.
        return blocks.any { block ->
            if (block.startMinutes < block.endMinutes) {
                nowMinutes in block.startMinutes until block.endMinutes
            } else {
                // Block wraps past midnight
                nowMinutes >= block.startMinutes || nowMinutes < block.endMinutes
            }
        }
    }

    private fun parseQuietBlocks(raw: String): List<QuietBlock> {
        // Newlines, semicolons and slashes all act as separators. Tokens that fail to parse are
        // dropped one by one rather than rejecting the whole setting.
        val tokens = raw
            .replace("\r", "")
            .replace("\n", ",")
            .replace(";", ",")
            .replace("/", ",")
            .split(",")

        return tokens.mapNotNull { parseQuietBlock(it) }
    }

    private fun parseQuietBlock(tokenRaw: String): QuietBlock? {
        val token = tokenRaw.trim().replace(" ", "")
        if (token.isBlank()) return null

        // The tilde is checked first, so "09:00~18:00" splits on it. A hyphen or en dash is used
        // only when no tilde is present.
        val delimiter = when {
            token.contains("~") -> "~"
            token.contains("-") -> "-"
            token.contains("–") -> "–"
            else -> return null
        }
        val parts = token.split(delimiter, limit = 2)
        if (parts.size != 2) return null

        val start = parseHmTokenToMinutes(parts[0]) ?: return null
        val end = parseHmTokenToMinutes(parts[1]) ?: return null
        // A block that starts and ends at the same minute is rejected, since it would be ambiguous
        // between empty and all day.
        if (start == end) return null
        return QuietBlock(start, end)
    }

    /**
     * All-or-nothing: if any non-blank token fails, the result is an empty string. Valid input is
     * rewritten as "HHMM~HHMM" joined by commas, such as "9:00-18:00" becoming "0900~1800".
     */
    private fun normalizeQuietBlocksOrEmpty(raw: String): String {
        val tokens = raw
            .replace("\r", "")
            .replace("\n", ",")
            .replace(";", ",")
            .replace("/", ",")
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
        if (tokens.isEmpty()) return ""

        val normalized = tokens.mapNotNull { normalizeQuietBlockOrNull(it) }
        if (normalized.size != tokens.size) return ""
        return normalized.joinToString(",")
    }

    private fun normalizeQuietBlockOrNull(tokenRaw: String): String? {
        val token = tokenRaw.replace(" ", "")
        val delimiter = when {
            token.contains("~") -> "~"
            token.contains("-") -> "-"
            token.contains("–") -> "–"
            else -> return null
        }
        val parts = token.split(delimiter, limit = 2)
        if (parts.size != 2) return null

        val start = normalizeHmDigits(parts[0].filter { it.isDigit() }) ?: return null
        val end = normalizeHmDigits(parts[1].filter { it.isDigit() }) ?: return null
        if (start == end) return null
        return "$start~$end"
    }

    /**
     * Keeps only the digits, so "9:30" becomes "930", then "0930", then 9*60+30 = 570.
     */
    private fun parseHmTokenToMinutes(raw: String): Int? {
        val digits = raw.filter { it.isDigit() }
        val hhmm = normalizeHmDigits(digits) ?: return null
        val hh = hhmm.substring(0, 2).toIntOrNull() ?: return null
        val mm = hhmm.substring(2, 4).toIntOrNull() ?: return null
        return hh * 60 + mm
    }

    private fun normalizeHmDigits(digitsRaw: String): String? {
        // Three digits are read as H:MM with a zero in front. Any length other than three or four
        // is rejected.
        val hhmm = when (digitsRaw.length) {
            3 -> "0$digitsRaw"
            4 -> digitsRaw
            else -> return null
        }
        val hh = hhmm.substring(0, 2).toIntOrNull() ?: return null
        val mm = hhmm.substring(2, 4).toIntOrNull() ?: return null
        if (hh !in 0..23 || mm !in 0..59) return null
        return hhmm
    }

    /**
     * At most 10 tries, with 300 ms between tries, about 3 s in all. This covers the delay before
     * a just-ended call appears in the call log. A missing permission also returns null each time,
     * so it uses up all tries.
     */
    private suspend fun queryLatestCallWithRetry(maxTries: Int = 10, gapMs: Long = 300L): CallRow? {
        repeat(maxTries) { i ->
            val latest = queryLatestCall()
            if (latest != null) {
                Log.d(TAG, "[calllog] found on try=${i + 1}/${maxTries}")
                return latest
            }
            Log.d(TAG, "[calllog] empty on try=${i + 1}/${maxTries} -> delay ${gapMs}ms")
            delay(gapMs)
        }
        return null
    }

    private fun queryLatestCall(): CallRow? {
        val ctx = applicationContext

        val granted = ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            Log.d(TAG, "READ_CALL_LOG not granted -> skip calllog query")
            return null
        }

        val now = System.currentTimeMillis()
        val minDate = now - LOOKBACK_MS
        Log.d(TAG, "[calllog] query since=$minDate (LOOKBACK_MS=$LOOKBACK_MS)")

        val projection = arrayOf(
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION
        )
        val sel = "${CallLog.Calls.DATE} >= ?"
        val args = arrayOf(minDate.toString())
        val sort = "${CallLog.Calls.DATE} DESC"

        // The date filter and descending sort make the first row the newest call within the
        // lookback window. An empty cursor or a null query result gives null.
        ctx.contentResolver.query(CallLog.Calls.CONTENT_URI, projection, sel, args, sort)?.use { c ->
            if (!c.moveToFirst()) return null

            val id = c.getLong(0)
            val number = c.getString(1) ?: ""
            val type = c.getInt(2)
            val date = c.getLong(3)
            val duration = c.getLong(4)

            // A row without a number cannot be addressed, so it counts as not found, and the retry
            // loop tries again.
            if (number.isBlank()) {
                Log.d(TAG, "[calllog] latest row has blank number -> null")
                return null
            }

            val ageMs = System.currentTimeMillis() - date
            Log.d(TAG, "[calllog] latest id=$id num=$number type=$type date=$date ageMs=$ageMs dur=$duration")
            return CallRow(id, number, type, date, duration)
        }
        return null
    }

    private fun mapCallTypeToString(callType: Int): String {
        return when (callType) {
            CallLog.Calls.INCOMING_TYPE -> "INCOMING"
            CallLog.Calls.OUTGOING_TYPE -> "OUTGOING"
            // Rejected, blocked and answered-elsewhere calls count as missed. Any other type, for
            // example voicemail, maps to empty and is skipped.
            CallLog.Calls.MISSED_TYPE,
            CallLog.Calls.REJECTED_TYPE,
            CallLog.Calls.BLOCKED_TYPE,
            CallLog.Calls.ANSWERED_EXTERNALLY_TYPE -> "MISSED"
            else -> ""
        }
    }

    /**
     * Spaces and hyphens are removed first. Example: "010-1234-5678" becomes "01012345678", which
     * has a leading 0 and at least 9 digits, giving "+821012345678". A "+82" or "82" prefix has
     * zeros after it removed, so "+82010…" becomes "+8210…". Other "+" numbers pass through
     * unchanged, and anything else is rejected.
     */
    private fun normalizeToE164KR(raw: String): String? {
        val s = raw.trim().replace(" ", "").replace("-", "")
        if (s.isBlank()) return null

        if (s.startsWith("+82")) return "+82" + s.removePrefix("+82").trimStart('0')
        if (s.startsWith("82")) return "+82" + s.removePrefix("82").trimStart('0')
        if (s.startsWith("0") && s.length >= 9) return "+82" + s.removePrefix("0")
        if (s.startsWith("+")) return s

        return null
    }
}
