/*
 * Opens the version-1 SQLite file FvOffal.db and, when it is first created, creates the record,
 * data and key tables, each only if sqlTableIsExist does not find it in sqlite_master. DataBase's
 * positional inserts rely on the column order defined here.
 */
package com.example.administrator.bluetest.fvblue.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CreateBase extends SQLiteOpenHelper {

    private Context context;
    public CreateBase(Context context) {
        super(context, "FvOffal.db", null, 1);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 记录表
        if (!sqlTableIsExist(Table.RecordTable,this)) {
            // Nine columns in this order, matching the nine placeholders of DataBase.intoRecord.
            // SQLite assigns Id when the inserted value is null.
            String sql = "create table " + Table.RecordTable + "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "tenantCode varchar(50),LocalDirectory varchar(50),DeviceName varchar(50)," +
                    "PersonnelName varchar(50)," +
                    "OpenDoorTime varchar(50),AccessResult varchar(50)," +
                    "AccessWay varchar(50),number char(1))";
            sqLiteDatabase.execSQL(sql);
        }
        //数据配置表
        if (!sqlTableIsExist(Table.DataTable,this)) {
            // tenantCode has no unique constraint, so one row per tenant depends on
            // DataBase.setDataInfo checking before it inserts.
            String sql="create table " + Table.DataTable + "(tenantCode varchar(50),url varchar(100),token varchar(2000))";
            sqLiteDatabase.execSQL(sql);
        }
        //钥匙表
        if (!sqlTableIsExist(Table.KeyTable,this)) {
            // Eleven columns matching the eleven placeholders of DataBase.intoKeys. Reordering
            // them would shift every inserted value into a different column.
            String sql="create table " + Table.KeyTable + "(VillageID varchar(50),VillageName varchar(100)," +
                    "LocalDirectory varchar(50),DeviceName varchar(50)," +
                    "DevDigest varchar(50),AppDigest varchar(50),TenantCode varchar(50)," +
                    "Latitude varchar(50),PersonnelName varchar(50),Longitude varchar(50),SerialNumber varchar(16))";
            sqLiteDatabase.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     判断某张表是否存在
     * @param tabName 表名
     */
    private boolean sqlTableIsExist(String tabName, SQLiteOpenHelper sqLiteOpenHelper){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        // Any exception, including one thrown while opening the database, leaves result false, and
        // onCreate then creates the table.
        try {
            db = sqLiteOpenHelper.getReadableDatabase();
            // count(*) always returns exactly one row: 1 if the named table exists, otherwise 0.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            c = db.rawQuery(sql, new String[]{tabName.trim()});
            if(c.moveToNext()){
                int count = c.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } catch (Exception e) {
            // treated as not existing
        }
        return result;
    }
}
