package com.example.callback

import java.io.ByteArrayOutputStream

/**
 * MMS SendReq PDU builder
 *
 * Generates a binary "MMS SendReq PDU (ByteArray)" with a multipart/mixed body (text + image).
 *
 * ✅ Can be Java-called
 *     - MmsPduBuilder.buildSendReq(toE164, textUtf8, imageBytes, imageMime)
 *     - MmsPduBuilder.BuildSendReq(toE164, textUtf8, imageBytes, imageMime)  // alias
 *     - MmsPduBuilder.buildSendReqTextImageMixed(toNumber, textUtf8, imageJpegBytes)  // alias
 *
 * Treat PDU as binary. Do NOT convert it to a String.
 */
object MmsPduBuilder {

/**
 * A null ctWellKnown makes the part header carry contentType as text instead.
 */
private data class Part(
    val contentType: String,
    val ctWellKnown: Int?,
    val name: String,
    val charset: Int,
    val contentLocation: String,
    val data: ByteArray
)

    private class WspWriter {
        private val out = ByteArrayOutputStream()

        fun toByteArray(): ByteArray = out.toByteArray()

        fun write(bytes: ByteArray) { out.write(bytes) }

        fun appendOctet(v: Int) { out.write(v and 0xFF) }

        /**
         * Keeps only the low 7 bits and sets the top bit, so callers must pass 0..127, e.g. 3
         * becomes 0x83.
         */
        fun appendShortInteger(v: Int) {
            out.write((v and 0x7F) or 0x80)
        }

        /**
         * A first byte above 127 gets a 127 quote so a reader does not take it as a short integer.
         * The string always ends in a NUL.
         */
        fun appendTextString(text: ByteArray) {
            if (text.isNotEmpty() && (text[0].toInt() and 0xFF) > 127) {
                out.write(127)
            }
            out.write(text)
            out.write(0)
        }

        /**
         * Lengths 0..30 fit in one octet. Longer ones are 0x1F then a uintvar, e.g. 200 becomes
         * 0x1F 0x81 0x48.
         */
        fun appendValueLength(len: Int) {
            // 31 is the Length-quote octet
            if (len < 31) {
                out.write(len)
            } else {
                out.write(31)
                appendUintvarInteger(len)
            }
        }

        /**
         * Big-endian base-128 with the top bit set on every octet but the last, e.g. 300 becomes
         * 0x82 0x2C and 0 becomes 0x00.
         */
        fun appendUintvarInteger(value: Int) {
            var v = value
            val tmp = ByteArray(5)
            var i = 0
            while (true) {
                tmp[i++] = (v and 0x7F).toByte()
                v = v ushr 7
                if (v <= 0) break
            }
            for (j in i - 1 downTo 0) {
                val b = tmp[j].toInt() and 0x7F
                out.write(if (j != 0) (b or 0x80) else b)
            }
        }

        /**
         * Short length, then the minimal big-endian bytes, e.g. 1000 becomes 0x02 0x03 0xE8. Zero
         * still takes one data byte.
         */
        fun appendLongInteger(value: Long) {
            if (value == 0L) {
                out.write(1)
                out.write(0)
                return
            }
            val bytes = ByteArray(8)
            var n = 0
            var v = value
            while (v != 0L && n < 8) {
                bytes[n++] = (v and 0xFF).toByte()
                v = v ushr 8
            }
            out.write(n)
            for (i in n - 1 downTo 0) {
                out.write(bytes[i].toInt() and 0xFF)
            }
        }
    }

    private const val MESSAGE_TYPE = 0x8C

    private const val FROM = 0x89
    private const val TO = 0x97

    private const val MESSAGE_TYPE_SEND_REQ = 0x80

    private const val TRANSACTION_ID = 0x98

    private const val MMS_VERSION = 0x8D

    private const val DATE = 0x85

    private const val CURRENT_MMS_VERSION = 0x12

    private const val FROM_INSERT_ADDRESS_TOKEN = 0x81
    private const val P_CHARSET = 0x81
    private const val P_CONTENT_LOCATION = 0x8E

    private const val CONTENT_TYPE = 0x84

    private const val P_DEP_NAME = 0x85

    private const val ROOT_CT_MULTIPART_MIXED = "application/vnd.wap.multipart.mixed"

    // Well-known content type codes
    private const val CT_TEXT_PLAIN = 0x03
    private const val CT_IMAGE_JPEG = 0x1E

    private const val UTF8_CHARSET_MIBENUM = 106

    private val ASCII = Charsets.US_ASCII
    private val UTF8 = Charsets.UTF_8

    /**
     * Build SendReq PDU.
     *
     * @param toE164 Receiver: recommended E.164; converted to PLMN address: digits + "/TYPE=PLMN"
     * @param textUtf8 Text content
     * @param imageBytes Picture bytes (usually JPEG)
     * @param imageMime MIME for picture; default "image/jpeg"
     */
    @JvmStatic
    fun buildSendReq(
        toE164: String,
        textUtf8: String,
        imageBytes: ByteArray,
        imageMime: String = "image/jpeg"
    ): ByteArray {
        val w = WspWriter()

        // 通用头
        w.appendOctet(MESSAGE_TYPE); w.appendOctet(MESSAGE_TYPE_SEND_REQ)
        // The transaction ID and the date each read the clock separately. The ID is "T" plus the
        // current milliseconds in hex.
        w.appendOctet(TRANSACTION_ID); w.appendTextString(("T" + System.currentTimeMillis().toString(16)).toByteArray(ASCII))
        w.appendOctet(MMS_VERSION); w.appendShortInteger(CURRENT_MMS_VERSION)
        // The date is in seconds, not milliseconds.
        w.appendOctet(DATE); w.appendLongInteger(System.currentTimeMillis() / 1000L)

        // From: Insert-address-token
        w.appendOctet(FROM); w.appendValueLength(1); w.appendOctet(FROM_INSERT_ADDRESS_TOKEN)

        // To:
        w.appendOctet(TO); w.appendTextString(appendPlmnType(toE164).toByteArray(ASCII))

        // Root Content-Type multipart/mixed
        w.appendOctet(CONTENT_TYPE)
        // Content-Type is the last header because everything written after it is the body. The
        // body begins with the root type's value length, so the header value and the multipart
        // data follow each other directly.
        w.write(buildMinimalMixedBody(textUtf8, imageBytes, imageMime))

        return w.toByteArray()
    }

    /**
     * Builds a SendReq with a multipart/mixed body (text + JPEG image)
     */
    @JvmStatic
    fun buildSendReqTextImageMixed(
        toNumber: String,
        textUtf8: String,
        imageJpegBytes: ByteArray
    ): ByteArray {
        // The image MIME is fixed to image/jpeg, so the well-known JPEG code is used.
        return buildSendReq(toNumber, textUtf8, imageJpegBytes, "image/jpeg")
    }

    /** Alias of buildSendReq */
    @JvmStatic
    fun buildSendReqTextImageMixed(
        toE164: String,
        textUtf8: String,
        imageBytes: ByteArray,
        imageMime: String = "image/jpeg"
    ): ByteArray = buildSendReq(toE164, textUtf8, imageBytes, imageMime)

    /** Alias of buildSendReq */
    @JvmStatic
    fun BuildSendReq(
        toE164: String,
        textUtf8: String,
        imageBytes: ByteArray,
        imageMime: String = "image/jpeg"
    ): ByteArray = buildSendReq(toE164, textUtf8, imageBytes, imageMime)

    /**
     * Build multipart/mixed body:
     *  ValueLen(rootCt), rootCt (multipart/mixed), PartCount(UintVar),
     *  then per part: HeaderLen(UintVar), DataLen(UintVar), Header, Data
     * Parts: text/plain + image
     */
    private fun buildMinimalMixedBody(
        textUtf8: String,
        imageBytes: ByteArray,
        imageMime: String
    ): ByteArray {
        // Parts
        val parts = listOf(
            Part(
                contentType = "text/plain",
                ctWellKnown = CT_TEXT_PLAIN,
                name = "text.txt",
                charset = UTF8_CHARSET_MIBENUM,
                contentLocation = "text.txt",
                data = textUtf8.toByteArray(UTF8)
            ),
            Part(
                contentType = imageMime,
                ctWellKnown = if (imageMime.equals("image/jpeg", true)) CT_IMAGE_JPEG else null,
                name = "image.jpg",
                charset = 0, // N/A for binary
                contentLocation = "image.jpg",
                data = imageBytes
            )
        )

        // Plain writer to build actual body
        val body = WspWriter()

        // Root CT value
        val rootCt = WspWriter().let {
            it.appendTextString(ROOT_CT_MULTIPART_MIXED.toByteArray(ASCII))
            it.toByteArray()
        }
        // The root type string is 35 characters plus its NUL, 36 bytes, which is over 30, so its
        // length goes out as 0x1F then uintvar 0x24.
        body.appendValueLength(rootCt.size)
        body.write(rootCt)

        // Part list
        body.appendUintvarInteger(parts.size)
        for (p in parts) {
            // The header is built first because its size must come before it.
            val header = buildMinimalPartHeader(p)
            // Part entry:
            //  - UintVar(HeaderLen)
            //  - UintVar(DataLen)
            body.appendUintvarInteger(header.size)
            // The size is in encoded bytes, so UTF-8 text counts its bytes, not its characters.
            body.appendUintvarInteger(p.data.size)
            body.write(header)
            body.write(p.data)
        }
        return body.toByteArray()
    }

    /**
     * PartHeader = ValueLen(ctBlock) + ctBlock + Content-Location
     * ctBlock: ContentType(short/well-known or text) + Content-Name(0x85) [+ Charset(0x81)]
     */
    private fun buildMinimalPartHeader(p: Part): ByteArray {
        // ctBlock
        val ct = WspWriter().apply {
            if (p.ctWellKnown != null) {
                appendShortInteger(p.ctWellKnown)
            } else {
                appendTextString(p.contentType.toByteArray(ASCII))
            }
            // Content-Name
            appendOctet(P_DEP_NAME)
            appendTextString(p.name.toByteArray(ASCII))
            // Charset（仅当非 0 时写入）
            if (p.charset != 0) {
                appendOctet(P_CHARSET)
                // charset 用 short-integer（带高位）
                appendShortInteger(p.charset)
            }
        }.toByteArray()

        return WspWriter().apply {
            // This length covers the type, the name and the charset, not Content-Location.
            appendValueLength(ct.size)
            write(ct)
            // Content-Location
            appendOctet(P_CONTENT_LOCATION)
            appendTextString(p.contentLocation.toByteArray(ASCII))
        }.toByteArray()
    }

    // ------- Tool functions -------

    /** Simple "/TYPE=PLMN" conversion (keeps digits only). */
    private fun appendPlmnType(addr: String): String {
        // Every non-digit is dropped, leading '+' included, so "+12 34" becomes "1234/TYPE=PLMN".
        // Input with no digits gives "/TYPE=PLMN".
        val cleaned = addr.filter { it.isDigit() }
        return "$cleaned/TYPE=PLMN"
    }
}
