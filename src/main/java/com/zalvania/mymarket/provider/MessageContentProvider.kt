/*
 * Serves a MessageQueue table through a content provider with three URI shapes: messages for the
 * whole table, messages/<thread> scoped by messageThread, and messages/entity/<id> for one row by
 * _id. Each method injects mDb from the shared component before use, maps the matched URI to a
 * table-wide, thread-scoped or id-scoped statement, and notifies observers of the URI when the
 * result is positive. A thread insert stamps the thread number into the values. The returned URI
 * uses the entity path, which delete can target.
 */
package com.zalvania.mymarket.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.db.MyMarketDb
import com.zalvania.mymarket.di.MyMarketComponent
import com.selretia.hormuudapp.core.di.InjectorRepo

import javax.inject.Inject

class MessageContentProvider : ContentProvider() {

    /**
     * Filled only by component.inject(this) at the start of each method; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    protected lateinit var mDb: MyMarketDb

    private val sUriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    private val PATH_ALL_MESSAGES = 1
    private val PATH_MESSAGE_THREAD = 2
    private val PATH_ENTITY_ID = 3

    init {
        sUriMatcher.addURI(PROVIDER_URI_STR, "messages", PATH_ALL_MESSAGES)
        sUriMatcher.addURI(PROVIDER_URI_STR, "messages/#", PATH_MESSAGE_THREAD)
        // "entity" fails the numeric # test of messages/#, so messages/entity/5 matches only
        // PATH_ENTITY_ID.
        sUriMatcher.addURI(PROVIDER_URI_STR, "messages/entity/#", PATH_ENTITY_ID)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)

        var id = 0L
        when (sUriMatcher.match(uri)) {
            PATH_ALL_MESSAGES -> {
                id = mDb.replace("MessageQueue", null, values)
            }
            PATH_MESSAGE_THREAD -> {
                val threadNumber = uri.lastPathSegment
                // Null values become an empty set so a thread insert still writes the thread
                // column, e.g. inserting into messages/7 stores messageThread "7".
                val threadValues = values ?: ContentValues()
                threadValues.put("messageThread", threadNumber)
                id = mDb.replace("MessageQueue", null, threadValues)
            }
            else -> {
                // Entity-id URIs and unmatched URIs are rejected for insert with an exception
                // rather than a result.
                throw IllegalArgumentException("Unsupported for insertion")

            }
        }

        // Guards against a missing context or resolver before notifying; a result of 0 or less
        // sends nothing.
        if (id > 0 && context != null && context!!.contentResolver != null) {
            context!!.contentResolver.notifyChange(uri, null)
        }

        return Uri.parse("content://" + PROVIDER_URI_STR + "/messages/entity/" + id)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)

        // A null projection selects every column; otherwise the names are comma-joined into the
        // SELECT list.
        var query = "SELECT " + if (projection != null) TextUtils.join(",", projection) else "*"
        query += " FROM "

        when (sUriMatcher.match(uri)) {
            PATH_ALL_MESSAGES -> {
                query += " " + "MessageQueue" + " "
                if (!TextUtils.isEmpty(selection)) query += " WHERE $selection"
                return mDb.select(query, selectionArgs)
            }

            PATH_MESSAGE_THREAD -> {
                val threadNumber = uri.lastPathSegment

                // The caller's clause comes first, e.g. selection "read=?", args [0], uri
                // messages/7 gives "WHERE read=? AND messageThread=?" with args [0, 7].
                query += " " + "MessageQueue" + " " + " WHERE "
                if (!TextUtils.isEmpty(selection)) query += selection + " AND "
                query += "messageThread=?"

                val list = ArrayList<String>()
                if (selectionArgs != null) {
                    for (s in selectionArgs) {
                        list.add(s)
                    }
                }
                if (threadNumber != null) {
                    list.add(threadNumber)
                }
                return mDb.select(query, list.toTypedArray())

            }
        }
        // Entity-id and unmatched URIs fall through the when and yield no cursor.
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)

        // Holds the number of updated rows, not a row id; unmatched URIs leave it 0.
        var id = 0L
        when (sUriMatcher.match(uri)) {
            PATH_ALL_MESSAGES -> {
                id = mDb.update("MessageQueue", values, selection, selectionArgs).toLong()
            }
            PATH_MESSAGE_THREAD -> {
                val threadNumber = uri.lastPathSegment
                val list = ArrayList<String>()
                if (selectionArgs != null) {
                    for (s in selectionArgs) {
                        list.add(s)
                    }
                }
                if (threadNumber != null) {
                    list.add(threadNumber)
                }
                // The thread number is appended after the caller's args to match messageThread=?
                // at the end of the clause.
                id = mDb.update(
                    "MessageQueue", values,
                    if (!TextUtils.isEmpty(selection)) "$selection AND messageThread=?" else "messageThread=?",
                    list.toTypedArray()
                ).toLong()
            }
            else -> {
                id = 0
            }
        }

        if (id > 0)
            context!!.contentResolver.notifyChange(uri, null)
        return id.toInt()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val component = (InjectorRepo.getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
        component.inject(this)

        var id = 0L
        when (sUriMatcher.match(uri)) {
            PATH_ALL_MESSAGES -> {
                id = mDb.delete("MessageQueue", selection, selectionArgs).toLong()
            }

            PATH_MESSAGE_THREAD -> {
                val threadNumber = uri.lastPathSegment
                // In delete the thread clause leads, so its argument goes first: "messageThread=?
                // AND read=?" takes [7, 0].
                var sel = "messageThread=?"
                if (selection != null) {
                    sel += " AND " + selection
                }

                val selArgs: Array<String?>
                if (selectionArgs != null) {
                    selArgs = arrayOf(threadNumber, *selectionArgs)
                } else {
                    selArgs = arrayOf(threadNumber)
                }
                id = mDb.delete("MessageQueue", sel, selArgs).toLong()
            }

            PATH_ENTITY_ID -> {
                val entityId = uri.lastPathSegment
                // Only the _id from the path is used; any caller selection is not applied to this
                // delete.
                id = mDb.delete("MessageQueue", "_id=?", arrayOf(entityId)).toLong()
            }

        }

        // Unmatched URIs keep the count at 0, so nothing is notified and 0 is returned.
        if (id > 0)
            context!!.contentResolver.notifyChange(uri, null)
        return id.toInt()
    }

    override fun getType(uri: Uri): String? {
        return ""
    }

    override fun onCreate(): Boolean {
        return true
    }

    companion object {

        /**
         * The authority is the contract's package name plus a fixed suffix; the URI built in
         * insert uses the same value.
         */
        val PROVIDER_URI_STR = MyMarketContract::class.java.`package`.name + ".messages.zendara"
    }
}
