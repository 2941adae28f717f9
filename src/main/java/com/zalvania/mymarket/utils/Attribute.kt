/*
 * Reads and writes string values keyed by keyfield in the Attribute table.
 */
package com.zalvania.mymarket.utils

import com.zalvania.mymarket.db.MyMarketDb

object Attribute {
    /**
     * Returns defValue when the query yields a null cursor or no row; otherwise it returns the
     * first row's keyValue.
     */
    fun fetch(key: String, defValue: String, db: MyMarketDb): String {
        var value = defValue
        val cur = db.select("SELECT keyValue FROM Attribute WHERE keyfield=?", arrayOf(key))
        if (cur != null) {
            if (cur.moveToFirst()) {
                value = cur.getString(0)
            }
            cur.close()
        }
        return value
    }

    fun setValue(key: String, value: String, db: MyMarketDb) {
        db.execSQL("REPLACE INTO Attribute(keyfield, keyValue) VALUES(?, ?)", key, value)
    }
}
