/*
 * Creates the schema of a local SQLite database with a city table and a community table, each
 * holding an autoincrement id, a name column, a letter column and a city_id column.
 */
package com.zalbevo.smartlock.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MCIDatabaseOpenHelper extends SQLiteOpenHelper {
    private final String CREATE_CITIES_TABLE="create table city(id integer primary key autoincrement,city text,letter text,city_id integer)";
    private final String CREATE_COMMUNITY_TABLE="create table community(id integer primary key autoincrement,community text,letter text,city_id integer)";
    public MCIDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Called only when the database file does not exist yet, so both tables are created together
     * on first open.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CITIES_TABLE);
        db.execSQL(CREATE_COMMUNITY_TABLE);
    }

    /**
     * Left empty, so raising the version passed to the constructor leaves the existing tables
     * unchanged.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
