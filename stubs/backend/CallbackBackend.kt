// Stand-in for the app's server (Firebase Authentication's user store and the callable functions
// in region asia-northeast3), which is not to be had here: one small in-memory backend. It keeps
// users (email, password, role, name, phone, memo), each user's push token (the device binding),
// each user's opt-out hashes and template, the default template, and uploaded images as files
// handed back as file: URLs. Only a test's or a try's own call seeds it (addUser, optOut).
package backend

import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64

object CallbackBackend {
    const val REGION = "asia-northeast3"

    class User(
        val uid: String,
        val email: String,
        val password: String,
        val role: String,
        val name: String,
        val phoneE164: String,
        val memo: String
    ) {
        var pushToken: String? = null
        var templateText: String? = null
        var templateImageUrl: String? = null
        val optOutHashes = LinkedHashSet<String>()
    }

    private val users = LinkedHashMap<String, User>()
    private var nextUid = 1
    private var defaultText = ""
    private var defaultImageUrl = ""
    private val imageDir: File by lazy { Files.createTempDirectory("backend-images").toFile() }

    @Synchronized
    fun reset() {
        users.clear()
        nextUid = 1
        defaultText = ""
        defaultImageUrl = ""
    }

    /** Creates a user as an operator would, outside the app; returns its uid. */
    @Synchronized
    fun addUser(email: String, password: String, role: String, name: String, phoneE164: String, memo: String = ""): String {
        require(users.values.none { it.email.equals(email, ignoreCase = true) }) { "already-exists: email $email is taken" }
        val uid = "uid${nextUid++}"
        users[uid] = User(uid, email, password, role, name, phoneE164, memo)
        return uid
    }

    @Synchronized
    fun user(uid: String): User? = users[uid]

    /** The recipient [phoneE164] opted out of [ownerUid]'s messages. */
    @Synchronized
    fun optOut(ownerUid: String, phoneE164: String) {
        users.getValue(ownerUid).optOutHashes.add(sha256Hex(phoneE164))
    }

    @Synchronized
    internal fun signIn(email: String, password: String): String {
        val user = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
            ?: throw Exception("user-not-found: no user with email $email")
        if (user.password != password) throw Exception("wrong-password: the password is invalid")
        return user.uid
    }

    @Synchronized
    internal fun call(name: String, callerUid: String?, data: Map<*, *>): Any? {
        val caller = callerUid?.let { users[it] } ?: throw Exception("unauthenticated: sign in first")
        fun arg(key: String) = data[key]?.toString()?.trim().orEmpty()
        fun required(key: String) = arg(key).ifBlank { throw Exception("invalid-argument: $key is required") }
        if (name.startsWith("admin") && caller.role != "admin") throw Exception("permission-denied: admin only")
        return when (name) {
            "saveMyPushToken" -> { caller.pushToken = required("token"); null }
            "getMyOptOutHashes" -> mapOf("hashes" to caller.optOutHashes.toList())
            "getMyProfile" -> mapOf("role" to caller.role, "email" to caller.email, "name" to caller.name, "phoneE164" to caller.phoneE164)
            "getMyTemplate" -> if (caller.templateText != null) {
                mapOf("text" to caller.templateText, "imageUrl" to caller.templateImageUrl.orEmpty())
            } else {
                mapOf("text" to defaultText, "imageUrl" to defaultImageUrl)
            }
            "adminCreateUser" -> {
                val phone = required("phoneE164")
                if (!phone.matches(Regex("^\\+[1-9][0-9]{7,14}$"))) throw Exception("invalid-argument: phoneE164 must be E.164")
                val uid = try {
                    addUser(required("email"), required("password"), "user", required("name"), phone, arg("memo"))
                } catch (e: IllegalArgumentException) {
                    throw Exception(e.message)
                }
                mapOf("uid" to uid)
            }
            "adminFindUserByPhone" -> {
                val phone = required("phoneE164")
                val u = users.values.firstOrNull { it.phoneE164 == phone } ?: throw Exception("not-found: no user with phone $phone")
                mapOf(
                    "uid" to u.uid, "email" to u.email, "name" to u.name, "phoneE164" to u.phoneE164, "memo" to u.memo,
                    "deviceBound" to (u.pushToken != null),
                    "templateText" to u.templateText.orEmpty(), "templateImageUrl" to u.templateImageUrl.orEmpty()
                )
            }
            "adminSetUserTemplate" -> {
                val u = target(required("uid"))
                u.templateText = arg("text")
                u.templateImageUrl = arg("imageUrl")
                null
            }
            "adminClearDeviceBinding" -> { target(required("uid")).pushToken = null; null }
            "adminSetDefaultTemplate" -> {
                defaultText = arg("text")
                defaultImageUrl = arg("imageUrl")
                null
            }
            "adminUploadTemplateImage" -> {
                val bytes = Base64.getDecoder().decode(required("imageBase64"))
                val file = File(imageDir, "image_${System.nanoTime()}.jpg")
                file.writeBytes(bytes)
                mapOf("imageUrl" to file.toURI().toString())
            }
            else -> throw Exception("not-found: no function $name")
        }
    }

    private fun target(uid: String) = users[uid] ?: throw Exception("not-found: no user $uid")

    private fun sha256Hex(raw: String): String =
        MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
