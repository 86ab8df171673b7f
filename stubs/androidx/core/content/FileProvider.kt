// Stand-in for androidx.core.content.FileProvider (not served on Maven Central): maps files under
// the roots named in the provider's android.support.FILE_PROVIDER_PATHS XML to content:// Uris, and
// opens them for another app (the system MMS service reads the PDU this way).
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import org.xmlpull.v1.XmlPullParser

open class FileProvider : ContentProvider() {

    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val ctx = context!!
        val root = roots(ctx, uri.authority!!)[uri.pathSegments.first()]
            ?: throw FileNotFoundException("No root for $uri")
        val file = File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile
        if (!isUnder(file, root)) throw SecurityException("$file is outside $root")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Every Uri gets application/octet-stream here. The library's FileProvider derives the type
     * from the file extension.
     */
    override fun getType(uri: Uri): String = "application/octet-stream"

    /**
     * This stub returns null, where the library's FileProvider answers with a cursor of display
     * name and size.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("No inserts")

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int = throw UnsupportedOperationException("No updates")

    /**
     * This stub throws, where the library's FileProvider deletes the file and returns 1 or 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("No deletes")

    companion object {
        private const val META_DATA = "android.support.FILE_PROVIDER_PATHS"

        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val target = file.canonicalFile
            for ((name, root) in roots(context, authority)) {
                if (!isUnder(target, root)) continue
                return Uri.Builder().scheme("content").authority(authority)
                    .appendPath(name)
                    .appendEncodedPath(Uri.encode(target.path.removePrefix(root.path).trimStart('/'), "/"))
                    .build()
            }
            throw IllegalArgumentException("Failed to find configured root that contains $target")
        }

        private fun isUnder(file: File, root: File) =
            file.path == root.path || file.path.startsWith(root.path + File.separator)

        private fun roots(context: Context, authority: String): Map<String, File> {
            val pm = context.packageManager
            val info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("No provider for authority $authority")
            val parser = info.loadXmlMetaData(pm, META_DATA)
                ?: throw IllegalArgumentException("Missing $META_DATA meta-data")
            val roots = LinkedHashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Only cache-path and files-path are read here. The library also maps external and
                // root paths, which this stub skips.
                val base = when (parser.name) {
                    "cache-path" -> context.cacheDir
                    "files-path" -> context.filesDir
                    else -> continue
                }
                val path = parser.getAttributeValue(null, "path").orEmpty()
                roots[parser.getAttributeValue(null, "name")] = File(base, path).canonicalFile
            }
            return roots
        }
    }
}
