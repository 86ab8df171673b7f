/*
 * Tests MMS and SMS sending. A small reader walks the send request PDU one octet, terminated
 * string or uintvar at a time, checks its fixed header octets, and splits the multipart body into
 * header and data pairs. The tests build PDUs directly and check the text part, the image part and
 * their content types. They also send through MmsSender, which hands the PDU to the system as a
 * content Uri, and check that a canceled send result falls back to SMS.
 */
package com.example.callback

import android.app.Activity
import com.example.callback.mms.MmsSender
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Reads the PDU back: headers up to Content-Type, then the multipart body. */
private class Pdu(val b: ByteArray) {
    /**
     * Read cursor that every reader method advances; pduParts checks at the end that it stopped
     * exactly at the last byte.
     */
    var i = 0
    fun octet() = b[i++].toInt() and 0xFF
    /**
     * Reads up to the zero byte. `i++ - s` gives the length and also steps past the terminator.
     */
    fun text(): String { val s = i; while (b[i] != 0.toByte()) i++; return String(b, s, i++ - s, Charsets.UTF_8) }
    /**
     * Seven bits per octet, and a set high bit means more octets follow. For example, 0x81 0x00
     * gives (1 shl 7) or 0 = 128.
     */
    fun uintvar(): Int { var v = 0; while (true) { val o = octet(); v = (v shl 7) or (o and 0x7F); if (o < 0x80) return v } }
    fun bytes(n: Int) = b.copyOfRange(i, i + n).also { i += n }
    /**
     * An octet of 31 means a uintvar length follows. Any other octet is itself the length.
     */
    fun valueLength() = octet().let { if (it == 31) uintvar() else it }
}

fun pduParts(pdu: ByteArray): List<Pair<ByteArray, ByteArray>> {
    val p = Pdu(pdu)
    assertEquals(listOf(0x8C, 0x80, 0x98), listOf(p.octet(), p.octet(), p.octet()))
    assertTrue(p.text().startsWith("T"))
    assertEquals(listOf(0x8D, 0x92, 0x85), listOf(p.octet(), p.octet(), p.octet()))
    // One octet gives the date's length, and that many bytes are skipped unchecked.
    p.bytes(p.octet()) // date
    assertEquals(listOf(0x89, 1, 0x81, 0x97), listOf(p.octet(), p.octet(), p.octet(), p.octet()))
    assertEquals("821012345678/TYPE=PLMN", p.text())
    assertEquals(0x84, p.octet())
    // 36 is the 35 characters of the multipart content type plus its zero terminator.
    assertEquals(36, p.valueLength())
    assertEquals("application/vnd.wap.multipart.mixed", p.text())
    // A uintvar part count comes first. Each part then gives its header length and data length
    // before the header bytes and then the data bytes.
    return List(p.uintvar()) {
        val headerLen = p.uintvar()
        val dataLen = p.uintvar()
        p.bytes(headerLen) to p.bytes(dataLen)
    }.also { assertEquals(pdu.size, p.i) }
}

@RunWith(RobolectricTestRunner::class)
class MmsTest {
    /**
     * The backend and SMS shadow are process-wide, so each test starts from a reset.
     */
    @Before
    fun setUp() = resetAll()

    /**
     * JPEG start and end markers around three filler bytes.
     */
    private val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3, 0xFF.toByte(), 0xD9.toByte())

    @Test
    fun sendReqCarriesTextAndImageParts() {
        // 10 repetitions of a 10-character multibyte string, so the test also checks UTF-8
        // decoding of the text part.
        val text = "통화 감사합니다. ".repeat(10)
        val (textPart, imagePart) = pduParts(MmsPduBuilder.buildSendReqTextImageMixed("+82 10-1234-5678", text, jpeg))
        assertEquals(text, String(textPart.second, Charsets.UTF_8))
        assertArrayEquals(jpeg, imagePart.second)
        val textHeader = Pdu(textPart.first)
        // The left list is built first, so valueLength() consumes the length before the octet()
        // calls read on. size - 11 means the value length plus 11 other bytes make up the whole
        // header.
        assertEquals(listOf(textHeader.valueLength(), 0x83, 0x85), listOf(textPart.first.size - 11, textHeader.octet(), textHeader.octet()))
        assertEquals("text.txt", textHeader.text())
        assertEquals(listOf(0x81, 0xEA, 0x8E), listOf(textHeader.octet(), textHeader.octet(), textHeader.octet()))
        // For JPEG, the byte after the length is a single coded octet. The next test shows that
        // image/png is written as text instead.
        assertEquals(0x9E, imagePart.first[1].toInt() and 0xFF)
    }

    @Test
    fun otherImageTypeIsWrittenAsText() {
        val (_, imagePart) = pduParts(MmsPduBuilder.buildSendReq("+821012345678", "hi", jpeg, "image/png"))
        val header = Pdu(imagePart.first)
        header.valueLength()
        assertEquals("image/png", header.text())
    }

    @Test
    fun mmsGoesOutThroughFileProviderAndFallsBackToSmsOnFailure() {
        val file = File(context.cacheDir, "pic.jpg").apply { writeBytes(jpeg) }
        // The Uri must end in the only file under cacheDir/mms, so the sender leaves exactly one
        // PDU file there.
        assertTrue(MmsSender.sendMms(context, "+821012345678", "hello", file))
        val sent = sms().lastSentMultimediaMessageParams
        assertEquals("content://com.example.callback.fileprovider/mms/" + File(context.cacheDir, "mms").list()!!.single(),
            sent.contentUri.toString())
        // Reading through the content resolver goes through the provider's openFile, as the system
        // would.
        val pdu = context.contentResolver.openInputStream(sent.contentUri)!!.use { it.readBytes() }
        assertArrayEquals(jpeg, pduParts(pdu)[1].second)

        // The system reports the result through the sent PendingIntent: OK sends nothing more.
        shadowOf(sent.sentIntent).savedIntent.let { intent ->
            context.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null)
            // Idling the main looper lets the result receiver run before the check.
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            assertNull(lastSms())
            // A canceled result must make the sender fall back to an SMS with the same address and
            // text.
            context.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_CANCELED, null, null)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
        }
        assertEquals("+821012345678" to "hello", lastSms())
    }

    @Test
    fun emptyOrMissingImageIsRefused() {
        // An empty byte array and a missing file are both refused, and no MMS is recorded.
        assertFalse(MmsSender.sendTextWithJpeg(context, "+821012345678", "hi", ByteArray(0)))
        assertFalse(MmsSender.sendTextWithJpeg(context, "+821012345678", "hi", File(context.cacheDir, "none.jpg")))
        assertNull(sms().lastSentMultimediaMessageParams)
    }

    @Test
    fun smsIsSent() {
        assertTrue(MmsSender.sendSms(context, "+821012345678", "hello"))
        assertEquals("hello", sms().lastSentTextMessageParams.text)
        // 100 characters that are not all GSM characters, which is more than one SMS holds, so
        // this goes out as a multipart message.
        val long = "통화 감사합니다. ".repeat(10)
        assertTrue(MmsSender.sendSms(context, "+821012345678", long))
        assertEquals(long, sms().lastSentMultipartTextMessageParams.parts.joinToString(""))
    }
}
