/*
 * Keeps a unique id string in a file named by uniqueIdFileName, in a location the user picked
 * through the Storage Access Framework. Each public read or write first searches the app's
 * persisted URI grants for that file. When the file is not found, getUniqueId and setUniqueId open
 * the folder picker through ShareFilePick. TreeUriCallback then takes a persistable grant on the
 * chosen tree, finds or creates the file there, and hands it back to continue the request.
 * flushUniqueId never prompts and only writes when the file is already reachable. Outcomes are
 * reported through ICallback.respond with a BusinessCode.
 */
package com.dalvatra.voyage.utils

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.log.ILogger
import com.dalvatra.voyage.enums.BoomMime
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.extend.respond
import com.dalvatra.voyage.view.ShareFilePick
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.InputStreamReader

object UniqueIdStore {
    private const val uniqueIdFileName = "voyage_unique_id.vui"
    private const val uniqueIdFileExtension = "vui"

    /**
     * Returns the object itself.
     */
    val instance: UniqueIdStore
        get() = this

    fun flushUniqueId(uniqueId: String) {
        val application = Utils.getApp()
        val documentFile = findUniqueIdDocument(uniqueIdFileName)
        // No picker is shown here, so a missing grant only produces a warning log and the id is
        // not written.
        if (documentFile != null) {
            writeUniqueIdToDocument(application, uniqueId, documentFile)
            ILogger.getLogger("VOYAGE").info("flush unique id success")
        } else {
            ILogger.getLogger("VOYAGE").warn("flush unique id failed")
        }
    }

    fun getUniqueId(callback: ICallback<String>) {
        val application = Utils.getApp()
        // When the file is found, the callback runs before getUniqueId returns; otherwise it runs
        // later, from the picker result.
        findUniqueIdDocument(uniqueIdFileName)?.let {
            val uniqueId = readUniqueIdFromDocument(application, it)
            callback.respond(BusinessCode.SUCCESS, uniqueId)
            return
        }

        ILogger.getLogger("VOYAGE").warn("read unique id but no persist document, select")
        requestTreeThen { code: BusinessCode, documentFile: DocumentFile? ->
            if (code !== BusinessCode.SUCCESS) {
                callback.respond(code)
                return@requestTreeThen
            }

            // TreeUriCallback only reports SUCCESS together with a non-null document, which is
            // what makes the !! hold.
            var uniqueId = readUniqueIdFromDocument(application, documentFile!!)
            // A newly created file is empty, so it gets the runtime uuid, which is written
            // straight away so that later reads return the same value.
            if (uniqueId.isEmpty()) {
                uniqueId = IRuntimeConfig.require().uuid
                writeUniqueIdToDocument(application, uniqueId, documentFile)
            }
            callback.respond(BusinessCode.SUCCESS, uniqueId)
        }
    }

    fun setUniqueId(uniqueId: String, callback: ICallback<Unit>) {
        val application = Utils.getApp()
        findUniqueIdDocument(uniqueIdFileName)?.let {
            writeUniqueIdToDocument(application, uniqueId, it)
            ILogger.getLogger("VOYAGE").info("write unique id success")
            callback.respond(BusinessCode.SUCCESS)
            return
        }

        ILogger.getLogger("VOYAGE").warn("write unique id but no persist document, select")
        requestTreeThen { code: BusinessCode, documentFile: DocumentFile? ->
            if (code === BusinessCode.SUCCESS) {
                writeUniqueIdToDocument(application, uniqueId, documentFile!!)
            }
            callback.respond(code)
        }
    }

    /**
     * Only grants with both read and write access are considered. Tree URIs are searched for a
     * child named fileName, while single-document URIs must be a file with exactly that name. The
     * first match wins; the result is null when nothing matches.
     */
    fun findUniqueIdDocument(fileName: String): DocumentFile? {
        val application = Utils.getApp()
        val persistedUriPermissions = application.contentResolver.persistedUriPermissions
        ILogger.getLogger("VOYAGE").info("persisted uris size: " + persistedUriPermissions.size)
        if (persistedUriPermissions.isEmpty()) {
            return null
        }

        for (uriPermission in persistedUriPermissions) {
            if (uriPermission.isReadPermission && uriPermission.isWritePermission) {
                ILogger.getLogger("VOYAGE").info("persisted uri: " + uriPermission.uri)
                if (isTreeUri(uriPermission.uri)) {
                    val documentFile = DocumentFile.fromTreeUri(application, uriPermission.uri)
                    documentFile?.let {
                        it.findFile(fileName)?.let {
                            ILogger.getLogger("VOYAGE")
                                .info("found file with tree uri: " + uriPermission.uri)
                            return it
                        }
                    }
                } else if (DocumentsContract.isDocumentUri(application, uriPermission.uri)) {
                    val documentFile = DocumentFile.fromSingleUri(application, uriPermission.uri)
                    documentFile?.let {
                        if (it.isFile && fileName == it.getName()) {
                            ILogger.getLogger("VOYAGE")
                                .info("found file with single uri: " + uriPermission.uri)
                            return it
                        }
                    }
                }

                // This skips the log line below, which is meant only for grants missing read or
                // write access.
                continue
            }
            ILogger.getLogger("VOYAGE").info("not read and write permission uri: " + uriPermission.uri)
        }
        return null
    }

    private fun requestTreeThen(fn: (BusinessCode, DocumentFile?) -> Unit) {
        requestTreePermission(TreeUriCallback(fn))
    }

    private const val treeSegment = "tree"

    /**
     * Answers the folder picker: the chosen tree is kept with a persistable grant, its unique id
     * file is found or created there, and [fn] gets that file. A failed pick passes its code on.
     */
    private class TreeUriCallback(private val fn: (BusinessCode, DocumentFile?) -> Unit) : ICallback<Uri> {
        override fun onCallback(apiCode: Int, message: String, result: Uri?) {
            if (apiCode != BusinessCode.SUCCESS.code || result == null) {
                // The numeric apiCode is mapped back to its BusinessCode, and an unknown code
                // becomes RETURN_DATA_ERROR.
                fn(BusinessCode.values().firstOrNull { it.code == apiCode } ?: BusinessCode.RETURN_DATA_ERROR, null)
                return
            }
            // The grant is taken before the file lookup so that later calls to
            // findUniqueIdDocument find this tree among persistedUriPermissions and skip the
            // picker.
            takePersistablePermission(result)
            IRuntimeConfig.require().externalDocumentSelected = true
            val tree = DocumentFile.fromTreeUri(Utils.getApp(), result)
            // An existing file is reused, so choosing the same folder again keeps the id already
            // stored there.
            val document = tree?.findFile(uniqueIdFileName)
                ?: tree?.createFile(BoomMime.NONE_TYPE.content, uniqueIdFileName)
            if (document == null) {
                ILogger.getLogger("VOYAGE").warn("can't create unique id file in $result")
                fn(BusinessCode.RETURN_DATA_ERROR, null)
                return
            }
            fn(BusinessCode.SUCCESS, document)
        }
    }

    private fun takePersistablePermission(uri: Uri) {
        Utils.getApp().contentResolver.takePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    private fun readUniqueIdFromDocument(application: Application, documentFile: DocumentFile): String {
        val sb = StringBuilder()
        // Lines are joined with no separator, and a null stream gives "".
        application.contentResolver.openInputStream(documentFile.uri)?.use { inputStream ->
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                var s = reader.readLine()
                while (s != null) {
                    sb.append(s)
                    s = reader.readLine()
                }
            }
        }
        return sb.toString()
    }

    private fun writeUniqueIdToDocument(
        application: Application,
        uniqueId: String,
        documentFile: DocumentFile
    ) {
        val openFileDescriptor = application
            .contentResolver.openFileDescriptor(documentFile.uri, "wt")
        openFileDescriptor?.use {
            val fileOutputStream = FileOutputStream(it.fileDescriptor)
            fileOutputStream.use { outputStream ->
                outputStream.write(uniqueId.toByteArray())
                outputStream.flush()
            }
        }
    }

    private fun isTreeUri(uri: Uri): Boolean {
        val pathSegments = uri.pathSegments
        // For example, a path of /tree/abc has the segments ["tree", "abc"], so it is treated as a
        // tree URI; a path of /document/abc is not.
        return pathSegments.size >= 2 && treeSegment == pathSegments[0]
    }

    fun requestTreePermission(callback: ICallback<Uri>) {
        // This flag asks for a grant that can be persisted, which takePersistablePermission needs
        // when the picker returns a tree.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )

        // The URI the user chose, or a failure code, is delivered to callback.
        ShareFilePick.start(intent, callback)
    }
}
