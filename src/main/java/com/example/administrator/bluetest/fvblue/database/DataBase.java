/*
 * Implements Bask on SQLite through a CreateBase helper. Readers map cursor columns by name into
 * Record and Key objects. Writers pass positional arrays whose order must match the columns
 * created in CreateBase. getrows guards getUrl and getAccessToken, and setDataInfo queries for the
 * tenant first to choose between insert and update.
 */
package com.example.administrator.bluetest.fvblue.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.example.administrator.bluetest.fvblue.http.bean.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call opens the writable database, and closes its cursors. Ready is only stored, never
 * checked here.
 */
public class DataBase implements Bask{
    /**
     * Owns the SQLiteOpenHelper that every method opens through; destroy closes it.
     */
    CreateBase helper = null;
    private boolean Ready = true;

    public DataBase(Context context) {
        helper = new CreateBase(context);
    }

    public void setReady(boolean state) {
        Ready = state;
    }

    public boolean getReady() {
        return Ready;
    }

    @Override
    public List<Record> viewPreson(String tenantCode) {
        Log.e("e", "DataBase viewPreson");
        List<Record> RecordList = new ArrayList<>();
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        // LIMIT 50 caps the list, and with no ORDER BY, SQLite decides which 50 rows are returned.
        String sql = "select * from " + Table.RecordTable + " where tenantCode=? LIMIT 50";
        Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{tenantCode});
        // On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Record record = new Record();
            record.EventID = cursor.getInt(cursor.getColumnIndex("Id"));
            // AccessResult is a varchar column read with getInt, which relies on SQLite converting
            // the stored text.
            record.AccessResult = cursor.getInt(cursor.getColumnIndex("AccessResult"));
            record.DeviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
            record.LocalDirectory = cursor.getString(cursor.getColumnIndex("LocalDirectory"));
            record.OpenDoorTime = cursor.getString(cursor.getColumnIndex("OpenDoorTime"));
            record.PersonnelName = cursor.getString(cursor.getColumnIndex("PersonnelName"));
            record.tenantCode = cursor.getString(cursor.getColumnIndex("tenantCode"));
            // AccessWay is set to a fixed value and is not read from the stored column. number is
            // not read here, so Count keeps its default; only getRecord fills it.
            record.AccessWay = 29;
            RecordList.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return RecordList;
    }

    @Override
    public void intoRecord(Record record) {
        Log.e("e", "DataBase intoRecord");
        String sql = "insert into " + Table.RecordTable + " values(?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // toArray must yield nine values in the record table's column order, because the insert
        // names no columns.
        sqLiteDatabase.execSQL(sql, record.toArray());
    }

    @Override
    public void intoKeys(List<Key> keys) {
        Log.e("e", "DataBase intoKeys");
        // Each key is a separate execSQL with no transaction, so an exception partway through
        // leaves the earlier keys stored.
        for (Key key : keys) {
            String sql = "insert into " + Table.KeyTable + " values(?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            sqLiteDatabase.execSQL(sql, key.toArray());

        }
    }

    @Override
    public void delete(String Id) {
        Log.e("e", "DataBase delete");
        // SQLite column names are case-insensitive, so id matches the Id column.
        String sql = "delete from " + Table.RecordTable + " where id=?";
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.execSQL(sql, new Object[]{Id});
    }

    @Override
    public void deleteKeys() {
        Log.e("e", "DataBase deleteKeys");
        String sql = "delete from " + Table.KeyTable;
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * @return the stored keys, or null when there are none
     */
    @Override
    public List<Key> getKeys() {
        Log.e("e", "DataBase getKeys");
        // An empty table returns null, not an empty list, so callers must check for null.
        List<Key> keys = null;
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        String sql = "select * from " + Table.KeyTable;
        Cursor cursor = sqliteDatabase.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            keys = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Key key = new Key();
                // VillageID is stored as varchar but read as an int.
                key.VillageID = cursor.getInt(cursor.getColumnIndex("VillageID"));
                key.VillageName = cursor.getString(cursor.getColumnIndex("VillageName"));
                key.LocalDirectory = cursor.getString(cursor.getColumnIndex("LocalDirectory"));
                key.DeviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                key.DevDigest = cursor.getString(cursor.getColumnIndex("DevDigest"));
                key.AppDigest = cursor.getString(cursor.getColumnIndex("AppDigest"));
                key.TenantCode = cursor.getString(cursor.getColumnIndex("TenantCode"));
                key.Latitude = cursor.getString(cursor.getColumnIndex("Latitude"));
                key.PersonnelName = cursor.getString(cursor.getColumnIndex("PersonnelName"));
                key.Longitude = cursor.getString(cursor.getColumnIndex("Longitude"));
                key.SerialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                keys.add(key);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return keys;
    }

    @Override
    public List<String> group() {
        Log.e("e", "DataBase group");
        List<String> tgroup = new ArrayList<>();
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        // GROUP BY returns one row per distinct tenantCode, with all null codes in a single row.
        String sql = "select tenantCode from " + Table.RecordTable + " GROUP BY tenantCode";
        Cursor cursor = sqliteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tgroup.add(cursor.getString(cursor.getColumnIndex("tenantCode")));
            cursor.moveToNext();
        }
        cursor.close();
        return tgroup;
    }

    @Override
    public int getrows(String table) {
        Log.e("e", "DataBase getrows");
        // The table name is concatenated into the SQL rather than bound, so callers pass one of
        // the names in Table.
        String sql = "SELECT COUNT(*) FROM " + table;
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        // The long count is narrowed to int.
        return (int) count;
    }

    @Override
    public void update(String Id, int count) {
        Log.e("e", "DataBase update");
        String sql = "UPDATE " + Table.RecordTable + " SET number=? WHERE Id=?";
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Id arrives as a String and is compared with the INTEGER Id column through SQLite type
        // affinity. A missing Id updates nothing and raises no error.
        sqLiteDatabase.execSQL(sql, new Object[]{count, Id});
    }


    @Override
    public Record getRecord(String Id) {
        Log.e("e", "DataBase getRecord");
        Record record = null;
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        String sql = "select * from " + Table.RecordTable + " where Id=?";
        Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{Id});
        // Returns null unless exactly one row matches.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            record = new Record();
            record.EventID = cursor.getInt(cursor.getColumnIndex("Id"));
            record.AccessResult = cursor.getInt(cursor.getColumnIndex("AccessResult"));
            record.DeviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
            record.LocalDirectory = cursor.getString(cursor.getColumnIndex("LocalDirectory"));
            record.OpenDoorTime = cursor.getString(cursor.getColumnIndex("OpenDoorTime"));
            record.PersonnelName = cursor.getString(cursor.getColumnIndex("PersonnelName"));
            record.tenantCode = cursor.getString(cursor.getColumnIndex("tenantCode"));
            record.Count = cursor.getInt(cursor.getColumnIndex("number"));
            record.AccessWay = 29;
        }
        cursor.close();
        return record;
    }

    @Override
    public String getAccessToken(String tenancode) {
        Log.e("e", "DataBase getAccessToken");
        // Starts as an empty string, so a missing table row or tenant gives "", whereas getUrl
        // gives null.
        String str = "";
        // The row count is checked first, so an empty table skips the token query.
        if (getrows(Table.DataTable) != 0) {
            SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
            String sql = "select token from " + Table.DataTable + " WHERE tenantCode=?";
            Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{tenancode});
            if (cursor.moveToFirst()) {
                str = cursor.getString(cursor.getColumnIndex("token"));
            }
            cursor.close();
        }
        return str;
    }

    /**
     * Inserts the configuration for the tenant, or updates it when it already exists.
     */
    @Override
    public void setDataInfo(String tenantCode, String url, String accessToken) {
        Log.e("e", "DataBase setDataInfo");
        String sql = "SELECT * FROM " + Table.DataTable + " where tenantCode=?";
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{tenantCode});
        // An existing row for the tenant switches to an update, which keeps a single configuration
        // row per tenantCode when all writes go through this method.
        if (cursor.getCount() == 0) {
            sql = "insert into " + Table.DataTable + " values(?,?,?)";
            sqliteDatabase.execSQL(sql, new Object[]{tenantCode, url, accessToken});
        } else {
            sql = "UPDATE " + Table.DataTable + " SET url=?,token=? WHERE tenantCode=?";
            sqliteDatabase.execSQL(sql, new Object[]{url, accessToken, tenantCode});
        }
        cursor.close();
    }

    @Override
    public String getUrl(String tenantCode) {
        Log.e("e", "DataBase GetURL");
        String str = null;
        if (getrows(Table.DataTable) != 0) {
            SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
            String sql = "select url from " + Table.DataTable + " WHERE tenantCode=?";
            Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{tenantCode});
            // getCount is checked before moveToFirst, so a tenant with no row leaves str null.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                str = cursor.getString(cursor.getColumnIndex("url"));
            }
            cursor.close();
        }
        return str;
    }

    /**
     * Closing the helper also closes the database it opened.
     */
    public void destroy() {
        if (helper != null) {
            helper.close();
        }
    }
}
