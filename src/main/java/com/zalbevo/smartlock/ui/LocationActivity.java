/*
 * A two-level picker for an access-control address: it first lists cities from the "city" table of
 * the local mci.db, and tapping a city reloads the same list with that city's communities from the
 * "community" table. Both levels share mData, the mLetter set and one adapter.
 * queryCoummunityFromDatabase refills them and installs a fresh AlphabetIndexer, after which
 * callers attach or notify the adapter. mCurrentLocationLevel records which level is shown, so a
 * tap either drills down or returns a community name with result code 325, and Back climbs from
 * communities to cities before leaving. A side letter strip scrolls the list to the first row for
 * the pressed letter when that letter has rows.
 */
package com.zalbevo.smartlock.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.City;
import com.zalbevo.smartlock.ui.adapter.CommunityAdapter;
import com.zalbevo.smartlock.ui.widgets.LetterView;
import com.zalbevo.smartlock.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationActivity extends BaseActivity implements View.OnClickListener,LetterView.OnLetterPressedListener,CommunityAdapter.OnItemClickListener{


    private LetterView mLetterView;
    private ListView mListView;

    private TextView mLetterBox;

    /**
     * Each row, city or community, is held as a City; for a community the name goes in the city
     * field and city_id is its parent city.
     */
    private List<City> mData;
    /**
     * The distinct letters present at the current level, used by onPressed to skip letters that
     * have no rows.
     */
    private Set<String> mLetter;
    private CommunityAdapter mAdapter;

    private AlphabetIndexer mAlphabetIndexer;

    private ImageView mBack;

    private TextView mTitle;

    private final int CITY_LEVEL = 1;
    private final int COMMUNITY_LEVEL = 2;
    private final int  TYPE_LOAD_DATA_DELAY = 0x123;

    private int mCurrentLocationLevel = CITY_LEVEL;
    /**
     * The section alphabet shared by the strip, the adapter and the indexer: index 0 is "#" and 1
     * is "A", so strip index i maps to character i.
     */
    private String mLetters= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";;
    private int mCurrPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        //修改状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this,R.color.title_bar_color);
        initViews();
        mData = new ArrayList<>();
        mLetter = new HashSet<>();
        mAdapter = new CommunityAdapter(this,R.layout.community_item,mData,mLetters);
        mAdapter.setOnItemClickListner(this);
        queryCoummunityFromDatabase("city",null,null,null,null,null,"letter ASC");
        mListView.setAdapter(mAdapter);
    }



    private void initViews() {
           this.mBack= findViewById(R.id.back);
            this.mTitle = findViewById(R.id.title);
            this.mLetterBox = findViewById(R.id.letter_box);
            this.mLetterView = findViewById(R.id.letter_view);
            this.mLetterView.setListener(this);
            mBack.setOnClickListener(this);
            this.mTitle.setText("门禁地址");
            this.mListView = findViewById(R.id.cites);
    }



    /**
     * The AlphabetIndexer built at the end reads this cursor on later position lookups, so the
     * cursor has to stay open while this level is shown.
     */
    private void queryCoummunityFromDatabase(String tableName, String[] args, String cols, String[] values, String rowKey, String param, String order) {
        MCIDatabaseOpenHelper mMCIDatabaseOpenHelper = new MCIDatabaseOpenHelper(this, "mci.db", null, 1);
        SQLiteDatabase db = mMCIDatabaseOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(tableName, args, cols, values, rowKey, param, order);  //表名 ，第二三个参数：列名,第二个：查询列是谁；第三个：列的值
        mData.clear();
        mLetter.clear();
        String select_label;
        // City rows keep their name in a "city" column and community rows in a "community" column.
        if(tableName=="city"){
            select_label = "city";
        }else{
            select_label = "community";
        }
        // An empty result leaves mData and mLetter empty, but an indexer is still built on the
        // empty cursor.
        if(cursor.moveToFirst()){
            do{
                String name = cursor.getString(cursor.getColumnIndex(select_label));
                String letter = cursor.getString(cursor.getColumnIndex("letter"));
                int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
                City city = new City();
                city.setCity(name);
                city.setLetter(letter);
                city.setCity_id(city_id);
                mLogger.d("city name="+name);
                mData.add(city);
                mLetter.add(letter);
            }while(cursor.moveToNext());
            mLogger.d("city list size="+mData.size()+" letter kind ="+mLetter.size());
        }
        // Column 2 is the indexer's sort column; in the community query's projection (id,
        // community, letter, city_id) it is letter, which matches the "letter ASC" order the
        // indexer depends on.
        mAlphabetIndexer = new AlphabetIndexer(cursor,2,mLetters);
        mAdapter.setIndexer(mAlphabetIndexer);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPressed(int index) {
        mLetterBox.setVisibility(View.VISIBLE);
        // For example, index 3 gives "C", which is lowercased before the set lookup, so only rows
        // stored with lowercase letters match.
        String letter= mLetters.substring(index,index+1);
        mLetterBox.setText(letter);
        if(mLetter.contains(letter.toLowerCase())){
            // The section index equals the strip index because both come from mLetters, and the
            // indexer returns the first row at or after that letter.
            int position = mAlphabetIndexer.getPositionForSection(index);
            mLogger.d("letter view position="+position);
            mListView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onRelease() {
        mLetterBox.setVisibility(View.INVISIBLE);
        mLetterBox.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(int cityId,int position) {
        // cityId comes from the tapped row, and the query keeps only communities whose city_id
        // equals it.
        if(mCurrentLocationLevel==CITY_LEVEL){
            queryCoummunityFromDatabase("community",new String[]{"id","community","letter","city_id"},"city_id=?",new String[]{String.valueOf(cityId)},null,null,"letter ASC");
            mCurrentLocationLevel = COMMUNITY_LEVEL;
            mAdapter.notifyDataSetChanged();
            mTitle.setText("选择小区");
        }else{
            Intent intent = new Intent();
            // At this level mData holds communities, so position selects the community name that
            // is returned.
            intent.putExtra("community",mData.get(position).getCity());
            setResult(325,intent);
            mLogger.d("community for mainactivity ="+mData.get(position).getCity());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // At community level, Back reloads the cities instead of leaving; the title-bar back
        // button also arrives here through onClick.
        if (mCurrentLocationLevel == COMMUNITY_LEVEL){
            queryCoummunityFromDatabase("city",null,null,null,null,null,"letter ASC");
            this.mCurrentLocationLevel = CITY_LEVEL;
            this.mTitle.setText("门禁地址");
            mAdapter.notifyDataSetChanged();
        }else{
            super.onBackPressed();
        }
    }
}
