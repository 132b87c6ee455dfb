/*
 * Lists the signed-in account's check-in records for its tenant. The adapter is bound once to
 * mRecords, and the response handler refills that same list, sorts it by CheckInRecordBean's own
 * ordering and notifies the adapter. An info view shows when no records come back or the request
 * fails.
 */
package com.zalbevo.smartlock.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.CheckInRecordBean;
import com.zalbevo.smartlock.ui.adapter.CheckInRecordListAdapter;
import com.zalbevo.smartlock.utils.StringUtils;
import com.zalbevo.smartlock.utils.ToastUtil;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 入住记录: the account's check-ins in its tenant, in their natural order.
 */
public class CheckInRecordActivity extends BaseActivity {

    /**
     * This list is shared with the adapter. It is cleared and refilled in place and never
     * replaced, so the adapter always sees the current data.
     */
    private final List<CheckInRecordBean> mRecords = new ArrayList<>();
    private CheckInRecordListAdapter mAdapter;
    private TextView mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_record);
        ((TextView) findViewById(R.id.title)).setText("入住记录");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mInfo = (TextView) findViewById(R.id.check_in_record_info);
        mAdapter = new CheckInRecordListAdapter(this, R.layout.check_in_record_item, mRecords);
        ((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
        SharedPreferences pref = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The tenant code and access token come from "userinfo", and a missing value is sent as an
        // empty string.
        RemoteWebApi.getPersonnelStructuresByTenement(pref.getString("tenantcode", ""), pref.getString("accessToken", ""), mRecordHandler);
    }

    private final AsyncHttpResponseHandler mRecordHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is parsed as a JSON array; a JSON null gives a null list, which the check
            // below handles.
            List<CheckInRecordBean> records = new Gson().fromJson(StringUtils.byte2String(responseBody),
                    new TypeToken<List<CheckInRecordBean>>() {
                    }.getType());
            // The list is cleared before adding, so a repeated response replaces the rows instead
            // of doubling them.
            mRecords.clear();
            if (records != null) {
                mRecords.addAll(records);
            }
            // Collections.sort uses CheckInRecordBean's compareTo. The sort is stable, so records
            // that compare equal keep the server's order.
            Collections.sort(mRecords);
            // For example, zero records show the info view, while three records hide it and show
            // the list.
            mInfo.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The list is left as it is, so rows from an earlier success stay visible under the
            // info view.
            mInfo.setVisibility(View.VISIBLE);
            ToastUtil.show(CheckInRecordActivity.this, "获取入住记录失败", Toast.LENGTH_SHORT);
        }
    };
}
