/*
 * Fetches the current Firebase instance ID token and stores it with a refresh flag in the
 * GeneralAttribute table of the AbsDb passed in. dispatchToken only starts the request; the
 * listener runs later, skips failed tasks and null tokens, and writes inside one transaction
 * whenever the token differs from the stored pending one or no pending token is present.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.jallania.corelib.db.AbsDb;
import com.zendara.selfcares.PushNotificationService;

public class FirebaseTokenDispatcher extends AbsTokenDispatcher {

    /**
     * Every read and write of the token and its flag goes through this database.
     */
    AbsDb mDb;

    public FirebaseTokenDispatcher(AbsDb db) {
        this.mDb = db;
    }

    @Override
    public void dispatchToken() {
        // Returns at once; the listener receives the token once the Firebase task completes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() == false) {
                        return;
                    }
                    if(task.getResult().getToken() == null){
                        return;
                    }
                    // Returns the TOKEN row only when a TOKEN_REFRESH row with keyValue '1' also
                    // exists, that is while the stored token waits to be dispatched.
                    Cursor cursor = mDb.select("SELECT keyValue FROM GeneralAttribute" +
                            " WHERE keyfield=?" +
                            " AND EXISTS(SELECT 1 FROM GeneralAttribute" +
                            " WHERE keyfield=? AND keyValue='1')", new String[]{PushNotificationService.Companion.getTOKEN(),
                            PushNotificationService.Companion.getTOKEN_REFRESH()});
                    try {
                        ContentValues cv = new ContentValues();
                        // Both rows are written in one transaction so token and flag change
                        // together; endTransaction in finally rolls back if anything throws before
                        // setTransactionSuccessful.
                        mDb.beginTransaction();
                        // A new or changed token is stored and flagged for dispatch; replace
                        // writes each row whether or not it already exists.
                        if(!cursor.moveToFirst() || !task.getResult().getToken().equals(cursor.getString(0))) {
                            cv.put("keyfield", PushNotificationService.Companion.getTOKEN());
                            cv.put("keyValue", task.getResult().getToken());
                            mDb.replace("GeneralAttribute", null, cv);
                            cv.put("keyfield", PushNotificationService.Companion.getTOKEN_REFRESH());
                            cv.put("keyValue", "1");
                            mDb.replace("GeneralAttribute", null, cv);
                        }
                        cursor.close();
                        mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }

                });
    }
}
