/*
 * Serves a LongOperation table through a content provider with two URI forms: longoperation for
 * the whole table and longoperation/<key> for rows whose operationKey equals the last segment.
 * Each method first injects mDb from the shared component. It then turns the matched URI into SQL,
 * merging the caller's selection with the key clause, runs it on mDb and notifies observers of the
 * URI when rows change. Key arguments are placed so they line up with where operationKey=? sits in
 * the built clause.
 */
package com.zalvania.mymarket.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.db.MyMarketDb
import com.zalvania.mymarket.di.MyMarketComponent
import com.selretia.hormuudapp.core.di.InjectorRepo

import javax.inject.Inject

class LongOperationContentProvider : ContentProvider() {

    /**
     * Filled only by component.inject(this), so every method injects before touching it; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    protected lateinit var mDb: MyMarketDb

    private val sUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    init {
        Log.d("provider", PROVIDER_URI_STR)
        // The "*" pattern matches exactly one segment, so longoperation/abc gives
        // CODE_OPERATION_WITH_KEY while longoperation/a/b matches nothing.
        sUriMatcher.addURI(PROVIDER_URI_STR, "longoperation", CODE_LATEST_OPERATION)
        sUriMatcher.addURI(PROVIDER_URI_STR, "longoperation" + "/*", CODE_OPERATION_WITH_KEY)
    }

    /**
     * Only the bare path writes, through mDb.replace; any other URI yields 0, writes nothing and
     * triggers no notification, and the caller's own uri is returned either way.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        initInjected()
        val insertedRowId = when (sUriMatcher.match(uri)) {
            CODE_LATEST_OPERATION -> {
                mDb.replace("LongOperation", null, values)
            }
            else -> {
                0L
            }
        }
        if (insertedRowId > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }

        return uri
    }

    /**
     * Looks up the injector registered under BASE_INJECTOR_ID; the cast fails if that injector is
     * not a MyMarketComponent.
     */
    private fun initInjected() {
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        initInjected()
        // Projection columns are comma-joined, e.g. [state, operationKey] gives "SELECT
        // state,operationKey FROM ", and a null projection selects every column.
        var query = "SELECT " + if (projection != null) TextUtils.join(",", projection) else "*"
        query += " FROM "

        when (sUriMatcher.match(uri)) {

            CODE_OPERATION_WITH_KEY -> {
                // The caller's clause comes first and the key last, e.g. selection "state=?", args
                // [1], uri longoperation/abc gives "WHERE state=? AND operationKey=?" with args
                // [1, abc].
                query += " " + "LongOperation" + " " + " WHERE "
                if (!TextUtils.isEmpty(selection)) query += "$selection AND "
                query += "operationKey=?"
                val operationKey = uri.lastPathSegment

                // Process input arguments
                val list = ArrayList<String>()
                selectionArgs?.let {
                    for (s in selectionArgs) {
                        list.add(s)
                    }
                }

                operationKey?.let {
                    list.add(operationKey)
                }

                return mDb.select(query, list.toTypedArray())
            }

            CODE_LATEST_OPERATION -> {
                query += " " + "LongOperation" + " "
                if (!TextUtils.isEmpty(selection)) query += " WHERE $selection"
                // Without a key the selection and its args pass through unchanged; an empty
                // selection means no WHERE clause.
                return mDb.select(query, selectionArgs)
            }

            else -> {
                return null
            }
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // Same injection as initInjected, done inline.
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)

        val updatedCount = when (sUriMatcher.match(uri)) {

            CODE_LATEST_OPERATION -> {
                mDb.update("LongOperation", values, selection, selectionArgs)
                    .toLong()
            }

            CODE_OPERATION_WITH_KEY -> {
                val operationKey = uri.lastPathSegment

                // Process input arguments
                val list = ArrayList<String>()
                selectionArgs?.let {
                    for (s in selectionArgs) {
                        list.add(s)
                    }
                }

                operationKey?.let {
                    list.add(operationKey)
                }

                // The key is appended after the caller's args because its placeholder comes after
                // the caller's clause.
                mDb.update(
                    "LongOperation", values,
                    if (!TextUtils.isEmpty(selection)) "$selection AND operationKey=?" else "operationKey=?",
                    list.toTypedArray()
                ).toLong()
            }

            else -> {
                0L
            }
        }

        if (updatedCount > 0)
            context!!.contentResolver.notifyChange(uri, null)
        return updatedCount.toInt()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)

        val deletedCount = when (sUriMatcher.match(uri)) {

            CODE_LATEST_OPERATION ->
                mDb.delete("LongOperation", selection, selectionArgs).toLong()

            CODE_OPERATION_WITH_KEY -> {
                val operationKey = uri.lastPathSegment
                // Here the key clause comes first, so the key leads the args: "operationKey=? AND
                // state=?" takes [abc, 1].
                val keySelection =
                    if (selection != null) "operationKey=? AND $selection" else "operationKey=?"
                mDb.delete(
                    "LongOperation", keySelection,
                    arrayOf(operationKey, *(selectionArgs ?: arrayOf()))
                ).toLong()
            }
            else -> {
                0L
            }
        }

        if (deletedCount > 0)
            context!!.contentResolver.notifyChange(uri, null)
        return deletedCount.toInt()
    }

    override fun getType(uri: Uri): String? {
        return ""
    }

    override fun onCreate(): Boolean {
        return true
    }

    companion object {

        val PROVIDER_URI_STR = MyMarketContract::class.java.`package`.name + ".operation.zendara"

        private const val CODE_LATEST_OPERATION = 1
        private const val CODE_OPERATION_WITH_KEY = 2

        const val OPERATION_STARTED = 1
        const val OPERATION_FINISHED_WITH_ERROR = 2
        const val OPERATION_FINISHED_WITH_ERROR_CANCEL_DIS = 3
        const val OPERATION_FINISHED = 4
    }
}
