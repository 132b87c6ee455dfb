/*
 * Lets the user choose which of the current account's keys is active, listing the account's own
 * keys followed by keys shared with it, both read from the "keys" store. The account name is read
 * from "userinfo" before any key list, so both lists and both saved entries belong to the same
 * user. Tapping a row saves that key as JSON, along with its display name, into "userinfo" under
 * names suffixed with the account. It then returns the display name to the caller with result code
 * 21889 and closes.
 */
package com.zalbevo.smartlock.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.ui.adapter.ChooseKeyAdapter;
import com.zalbevo.smartlock.utils.KeyDataSave;

import java.util.List;

public class ChooseKeyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;

    private TextView mTitle;

    private ListView mListView;

    private TextView mChooseKeyInfo;
    /**
     * Own keys come first and shared keys are appended after them, and the row positions index
     * this list directly.
     */
    private List<KeyBean> list;

    private SharedPreferences.Editor mEditor;
    private KeyDataSave mKeySPF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_key);
        this.mBack = (ImageView) findViewById(R.id.back);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mListView = (ListView) findViewById(R.id.list_view);
        this.mChooseKeyInfo = (TextView) findViewById(R.id.choose_key_info);
        SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        this.mEditor = getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
        mKeySPF = new KeyDataSave(this,"keys");
        // If no username is stored this is "", so lookups fall back to the bare prefixes, for
        // example "KeyBean" instead of "KeyBean" plus the account.
        final String account = preferences.getString("username","");
        list = mKeySPF.getDataList("KeyBean" + account);
        List<KeyBean> shareKeys =mKeySPF.getDataList("sharekeylist" + account);
        if(shareKeys.size()>0){
            list.addAll(shareKeys);
        }
        // With no keys at all, the list is hidden and the info text is shown instead; the empty
        // adapter is still attached below.
        if(list.size()==0){
            mChooseKeyInfo.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        mLogger.d("data="+ list.size());
        this.mBack.setOnClickListener(this);
        this.mTitle.setText("选择钥匙");
        ChooseKeyAdapter adapter = new ChooseKeyAdapter(this,R.layout.key_item,list);
        this.mListView.setAdapter(adapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();
                String str = gson.toJson(list.get(position));
                mLogger.d("str="+str);
                // Entries are per account, so account "u1" writes "currentKeyu1" and "keynameu1";
                // commit() writes synchronously before the activity finishes.
                mEditor.putString("currentKey"+account,str);
                mEditor.putString("keyname"+account,list.get(position).getVillageName()+list.get(position).getDeviceName());
                mEditor.commit();
                Intent intent = new Intent();
                // The display name is the village name joined directly to the device name, with no
                // separator.
                intent.putExtra("key",list.get(position).getVillageName()+list.get(position).getDeviceName());
                setResult(21889,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
