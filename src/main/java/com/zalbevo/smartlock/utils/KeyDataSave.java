/*
 * Stores lists in a named, private SharedPreferences file, each list saved as one Gson JSON string
 * under a caller-chosen tag. setDataList serialises any element type. getDataList always parses
 * the stored JSON as a list of KeyBean, whatever T is. Writes use commit, so they finish before
 * the call returns.
 */
package com.zalbevo.smartlock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbevo.smartlock.beans.KeyBean;

import java.util.ArrayList;
import java.util.List;

public class KeyDataSave {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public final static String OFLKEYPATH = "ckeyPopup";

    public KeyDataSave(Context mContext, String tablename) {
        preferences = mContext.getSharedPreferences(
                tablename, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    /**
     * Removes every tag in this preferences file, not just one list.
     */
    public void clearKey(){
        editor.clear();
        editor.commit();
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        // A null list leaves whatever is already stored under the tag unchanged.
        if (null == datalist)
            return;
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        editor.commit();

    }
    public <T> List<KeyBean> getDataList(String tag) {
        List <KeyBean> datalist=new ArrayList<KeyBean>();
        // A missing tag yields the empty default string, which Gson parses to null, so the caller
        // gets an empty list.
        String strJson = preferences.getString(tag, "");
        if (null == strJson) {
            return null;
        }
        Gson gson = new Gson();

        datalist = gson.fromJson(strJson, new TypeToken<List<KeyBean>>() {}.getType());
        if (datalist==null)
            datalist=new ArrayList<KeyBean> ();
        return datalist;

    }


}
