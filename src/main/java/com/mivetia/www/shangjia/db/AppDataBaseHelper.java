/*
 * Creates the local SQLite schema. When the named database is first opened, onCreate builds the
 * Things table with six text columns and the FENLEI table with a single name column.
 */
package com.mivetia.www.shangjia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDataBaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_THINGS = "create table Things ("
            + "things_name text, "
            + "things_price text, "
            + "things_jifen text, "
            + "things_belong text, "
            + "thing_tiaoxingma text, "
            + "thing_id text)";

    private static final String CREATE_FENLEI = "create table FENLEI ("
            + "name text)";

    public AppDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_THINGS);
        db.execSQL(CREATE_FENLEI);
    }

    /**
     * Empty, so raising the version passed to the constructor leaves existing tables and rows
     * exactly as they were and adds no columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
