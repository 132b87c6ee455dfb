/*
 * Shows one news item passed as the Serializable extra "news": its title, its publish date
 * formatted by DateUtil, its content and its picture loaded through Glide. Without that extra,
 * only the title bar and the back button are set up.
 */
package com.zalbevo.smartlock.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbevo.smartlock.BaseActivity;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.NewsListBean;
import com.zalbevo.smartlock.utils.DateUtil;
import com.zalbevo.smartlock.utils.StatusBarUtils;

/**
 * 资讯详情: the NewsListBean passed as "news".
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.title_bar_color);
        ((TextView) findViewById(R.id.title)).setText("资讯详情");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getSerializableExtra returns null when the extra is missing, which the check below
        // handles.
        NewsListBean news = (NewsListBean) getIntent().getSerializableExtra("news");
        if (news != null) {
            ((TextView) findViewById(R.id.news_title)).setText(news.getTitle());
            ((TextView) findViewById(R.id.news_date)).setText(DateUtil.parseTimeInMillis(news.getPublishDate()));
            ((TextView) findViewById(R.id.news_content)).setText(news.getContent());
            // With DiskCacheStrategy.ALL, Glide keeps both the downloaded image and its resized
            // form on disk, so reopening the same item can skip the network.
            Glide.with(this).load(news.getPicture()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.news_picture));
        }
    }
}
