package com.zalvania.mymarket.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.jallania.corelib.db.AbsDb

/**
 * Schema version 4: onUpgrade must bring any older database to the same tables onCreate builds.
 */
class MyMarketDb(context: Context)
    : AbsDb(context, "my-market.db", null, 4) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE LongOperation(" +
                    "operationKey   VARCHAR(255) PRIMARY KEY," +
                    "total   INTEGER DEFAULT 0," +
                    "progress   INTEGER DEFAULT 0," +
                    "token   VARCHAR(255) DEFAULT ''," +
                    "message VARCHAR(255) DEFAULT ''," +
                    "finished INTEGER DEFAULT 0" +
                    ")"
        )

        db?.execSQL("CREATE TABLE MessageQueue(_id INTEGER PRIMARY KEY AUTOINCREMENT,message VARCHAR(255) DEFAULT '',messageThread INTEGER NOT NULL,status INTEGER DEFAULT 0" +
                ")")

        // keyfield is the primary key, so each key holds at most one value.
        db?.execSQL("CREATE TABLE Attribute(keyfield   VARCHAR(255) PRIMARY KEY ,keyValue   VARCHAR(255) NOT NULL,UNIQUE(keyfield, keyValue)" +
                ")")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Steps are cumulative, so a version-1 database runs all three blocks in order.
        if (oldVersion < 2) {
            db?.execSQL("CREATE TABLE MessageQueue(_id INTEGER PRIMARY KEY AUTOINCREMENT,message VARCHAR(255) DEFAULT '',messageThread INTEGER NOT NULL,status INTEGER DEFAULT 0" +
                    ")")
        }
        if (oldVersion < 3) {
            // Dropping LongOperation discards its stored rows; it is rebuilt with the same columns
            // as in onCreate.
            db?.execSQL("DROP TABLE LongOperation")

            db?.execSQL(
                "CREATE TABLE LongOperation(" +
                        "operationKey   VARCHAR(255) PRIMARY KEY," +
                        "total   INTEGER DEFAULT 0," +
                        "progress   INTEGER DEFAULT 0," +
                        "token   VARCHAR(255) DEFAULT ''," +
                        "message VARCHAR(255) DEFAULT ''," +
                        "finished INTEGER DEFAULT 0" +
                        ")"
            )
        }
        if (oldVersion < 4) {
            db?.execSQL("CREATE TABLE Attribute(keyfield   VARCHAR(255) PRIMARY KEY ,keyValue   VARCHAR(255) NOT NULL,UNIQUE(keyfield, keyValue)" +
                    ")")
        }
    }

}
