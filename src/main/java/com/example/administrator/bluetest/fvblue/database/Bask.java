/*
 * Storage contract for offline keys, access records and per-tenant URL and token settings,
 * implemented over SQLite by DataBase. Records are addressed by their Id passed as a String, and
 * getrows counts the rows of a named table.
 */
package com.example.administrator.bluetest.fvblue.database;

import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.example.administrator.bluetest.fvblue.http.bean.Record;

import java.util.List;

public interface Bask {
    //keys
    void deleteKeys();
    void intoKeys(List<Key> keys);
    List<Key> getKeys();

    //records
    void delete(String Id);
    List<Record> viewPreson(String tenancode);
    void intoRecord(Record record);
    Record getRecord(String id);
    void update(String Id, int count);
    /**
     * Distinct tenant codes of the stored records.
     * */
    List<String> group();
    int getrows(String table);


    //data configuration
    void setDataInfo(String tenancode, String url, String accessToken);
    String getUrl(String tenancode);
    String getAccessToken(String tenancode);
}
