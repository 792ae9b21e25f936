/*
 * Opens tsoon.db and creates the tsoonid table, one row per clock: _id as the clock number, the
 * zone display name, and the spinner position.
 */
package com.galsalix.vaba2004.talkingclock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlAbistaja extends SQLiteOpenHelper {

    public SqlAbistaja(Context kontekst, int versioonId) {
        super(kontekst, Constants.andmebaasi_nimi, null, versioonId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tsoonid (_id INTEGER PRIMARY KEY," +
                "aja_tsoon TEXT," +
                "tsooni_koht INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersionId, int newVersionId) {

    }
}
