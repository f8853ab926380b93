/*
 * Backs a document tree with one temp directory whose file names serve as document ids, so the
 * tree URI in a picker result resolves to real files. query lists the folder for a children URI
 * and otherwise describes one document. call creates an empty file and answers its document URI,
 * and openFile opens the file named by the id. The folder and the tree URI live in the companion,
 * so every test in the process shares them.
 */
package com.dalvatra.voyage

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File

/**
 * A folder the person can pick in the document picker: a documents provider over a directory,
 * enough for DocumentFile's tree calls (list, name, create) and for reading and writing a file.
 */
class FolderProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // Without a projection, only the id and display name columns are returned.
        val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        // A URI ending in "children" gives one row per file name in the folder; any other URI
        // gives a single row for its document id.
        val ids = if (uri.lastPathSegment == "children") folder.list()!!.toList() else listOf(DocumentsContract.getDocumentId(uri))
        for (id in ids) {
            // Every column except the MIME type carries the id, so a file named
            // voyage_unique_id.vui has that as both its id and its display name.
            cursor.addRow(columns.map { if (it == Document.COLUMN_MIME_TYPE) "application/octet-stream" else id })
        }
        return cursor
    }

    /**
     * The method name isn't checked, so every call creates a document: an empty file under the
     * display name, left as it is if it exists. The answer is a URI built from the parent tree URI
     * and that name.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val name = extras!!.getString(Document.COLUMN_DISPLAY_NAME)!!
        File(folder, name).createNewFile()
        @Suppress("DEPRECATION")
        val parent = extras.getParcelable<Uri>("uri")!!
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, name)) }
    }

    /**
     * The document id is the file name inside folder, and a mode string such as "r" or "rw" is
     * converted by parseMode.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(folder, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    /**
     * Type, insert, delete and update aren't served: they answer null or 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Must match the authority under which a test registers the provider with Robolectric.
         */
        const val AUTHORITY = "com.nortenex.heroestdmaze.en.folders"
        /**
         * Created once, when the companion loads.
         */
        val folder: File = java.nio.file.Files.createTempDirectory("picked").toFile()
        /**
         * A tree URI whose root document id is "root"; tests return it as the picker's result
         * data.
         */
        val tree: Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root")
    }
}
