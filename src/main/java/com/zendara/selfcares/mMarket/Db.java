/*
 * Defines the SQLite schema for an account store: accounts with per-account key/value attributes,
 * cached data, operation progress and conversation totals, plus global key/value attributes.
 * onCreate writes the version-8 schema in one pass, while onUpgrade receives the stored version
 * and brings older files forward through cumulative version-gated blocks. The two methods must
 * stay in step, since each path has to end at the same tables.
 */
package com.zendara.selfcares.mMarket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jallania.corelib.db.AbsDb;

public class Db extends AbsDb {
    /**
     * Raising this number needs a matching oldVersion check in onUpgrade and the same table change
     * in onCreate.
     */
    private static final int VERSION = 8;
    private static final String DB_NAME = "somnet.db";

    public Db(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every child table references Account(_id) with cascades, so when SQLite foreign-key
        // enforcement is on, deleting or renumbering an account also removes or updates its
        // attributes, cache, operations and conversations.
        db.execSQL("CREATE TABLE Account(_id INTEGER PRIMARY KEY AUTOINCREMENT,account    VARCHAR(255) NOT NULL,active INTEGER DEFAULT 0)");
        // UNIQUE(account_id, keyfield) allows one value per key per account; inserting the same
        // pair twice fails unless the statement carries a conflict clause.
        db.execSQL("CREATE TABLE AccountAttribute(account_id INTEGER NOT NULL,keyfield   VARCHAR(255) NOT NULL,keyValue   VARCHAR(255) NOT NULL,UNIQUE(account_id, keyfield),FOREIGN KEY(account_id) REFERENCES Account(_id) ON UPDATE CASCADE ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE AccountCache(account_id INTEGER NOT NULL,dataAttribute  VARCHAR(255)    NOT NULL,data   TEXT NOT NULL,UNIQUE(account_id, dataAttribute),FOREIGN KEY(account_id) REFERENCES Account(_id) ON UPDATE CASCADE ON DELETE CASCADE)");
        // keyfield is the primary key, so each global key holds exactly one value.
        db.execSQL("CREATE TABLE GeneralAttribute(keyfield   VARCHAR(255) PRIMARY KEY,keyValue   TEXT NOT NULL,UNIQUE(keyValue, keyfield))");

        //account_id => account, progress, total
        db.execSQL("CREATE TABLE Operation(operationKey   VARCHAR(255) PRIMARY KEY,total   INTEGER DEFAULT 0,progress   INTEGER DEFAULT 0,account_id INTEGER NOT NULL,FOREIGN KEY(account_id) REFERENCES Account(_id) ON UPDATE CASCADE ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE Conversation(_id   INTEGER PRIMARY KEY,total   INTEGER DEFAULT 0,account_id INTEGER NOT NULL,FOREIGN KEY(account_id) REFERENCES Account(_id) ON UPDATE CASCADE ON DELETE CASCADE)");
    }

    /**
     * Neither Account nor AccountAttribute is created here, so an upgrade only works on a file
     * that already has both.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative and run in order, so a version-2 database passes through every
        // one of them.
        if (oldVersion < 3) {
            // Plain CREATE TABLE without IF NOT EXISTS, so execSQL throws if a file below version
            // 3 already contains AccountCache.
            String[] cmds = new String[]{
                    "CREATE TABLE AccountCache(account_id INTEGER NOT NULL," +
                            "dataAttribute  VARCHAR(255)    NOT NULL," +
                            "data   TEXT NOT NULL," +
                            "UNIQUE(account_id, dataAttribute)," +
                            "FOREIGN KEY(account_id) REFERENCES Account(_id)" +
                            " ON UPDATE CASCADE ON DELETE CASCADE)"
            };
            for (String cmd : cmds) {
                db.execSQL(cmd);
            }
        }
        // This intermediate GeneralAttribute has no primary key; any file below 5 also passes the
        // version-8 step, which drops it again and ends with the onCreate definition.
        if (oldVersion < 5) {
            String[] cmds = new String[]{
                    "DROP TABLE IF EXISTS GeneralAttribute",
                    "CREATE TABLE GeneralAttribute(keyfield   VARCHAR(255) NOT NULL," +
                            "keyValue   TEXT NOT NULL," +
                            "UNIQUE(keyValue, keyfield))"
            };
            for (String cmd : cmds) {
                db.execSQL(cmd);
            }
        }

        // A file at version 5 or below gains Operation here, and one at version 6 or below gains
        // Conversation at the next step.
        if (oldVersion < 6) {
            String[] cmds = new String[]{
                    //account_id => account, progress, total
                    "CREATE TABLE Operation(operationKey   VARCHAR(255) PRIMARY KEY,total   INTEGER DEFAULT 0,progress   INTEGER DEFAULT 0,account_id INTEGER NOT NULL,FOREIGN KEY(account_id) REFERENCES Account(_id) ON UPDATE CASCADE ON DELETE CASCADE)"
            };
            for (String cmd : cmds) {
                db.execSQL(cmd);
            }
        }
        if (oldVersion < 7) {
            String[] cmds = new String[]{
                    "CREATE TABLE Conversation(_id   INTEGER PRIMARY KEY,total   INTEGER DEFAULT 0,account_id INTEGER NOT NULL,FOREIGN KEY(account_id) REFERENCES Account(_id) ON UPDATE CASCADE ON DELETE CASCADE)"
            };
            for (String cmd : cmds) {
                db.execSQL(cmd);
            }
        }
        // Dropping discards every stored global attribute: a version-7 file, for example, loses
        // its GeneralAttribute rows and gets an empty table keyed on keyfield, matching onCreate.
        if (oldVersion < 8) {
            String[] cmds = new String[]{
                    "DROP TABLE IF EXISTS GeneralAttribute",
                    "CREATE TABLE GeneralAttribute(keyfield   VARCHAR(255) PRIMARY KEY," +
                            "keyValue   TEXT NOT NULL," +
                            "UNIQUE(keyValue, keyfield))"
            };
            for (String cmd : cmds) {
                db.execSQL(cmd);
            }
        }

    }
}
