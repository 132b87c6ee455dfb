/*
 * Lists news items starting from the second element of the given list, loading each row's image
 * with Glide and showing its title and a formatted publish date. List-view row i shows item i+1,
 * so getCount is one less than the list size. Recycled rows keep their ViewHolder in the view tag.
 */
package com.zalbevo.smartlock.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.NewsListBean;
import com.zalbevo.smartlock.utils.DateUtil;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter {

    private int mResource;
    private Context mContext;
    private List<NewsListBean> mNews;

    public NewsListAdapter(@NonNull Context context, int resource, List<NewsListBean> datas) {
        super(context, resource);
        this.mNews = datas;
        this.mResource = resource;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // One fewer row than items because the first item is skipped; an empty list gives 0.
        return Math.max(0, mNews.size() - 1);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d("TAG", "position=" + position);
        View root;
        ViewHolder holder;
        if (convertView != null) {
            root = convertView;
            holder = (ViewHolder) root.getTag();
        } else {
            root = LayoutInflater.from(mContext).inflate(mResource, parent, false);
            holder = new ViewHolder(root);
            root.setTag(holder);
        }
        // The offset matches getCount: row 0 shows item 1 and the last row shows the last item, so
        // the index never passes the end of the list.
        NewsListBean bean = mNews.get(position + 1);
        // The first shown row loads the item's picture field and every other row loads its banner
        // field, into the same image view; DiskCacheStrategy.ALL keeps images on disk, so rows
        // scrolled back into view can load from the cache.
        if (position == 0) {
            Glide.with(mContext).load(bean.getPicture())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mNewsListBanner);
        } else {
            Glide.with(mContext).load(bean.getBanner())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mNewsListBanner);
        }
        holder.mNewsListTitle.setText(bean.getTitle());
        holder.mNewsListPublishDate.setText(DateUtil.parseTimeInMillis(bean.getPublishDate()));
        return root;
    }

    /**
     * Holds one row's title, date and image views so recycled rows skip the lookups.
     */
    static class ViewHolder {
        public TextView mNewsListTitle;
        public TextView mNewsListPublishDate;
        public ImageView mNewsListBanner;
        public ViewHolder(View parent){
            mNewsListTitle=(TextView) parent.findViewById(R.id.news_list_title);
            mNewsListPublishDate=(TextView) parent.findViewById(R.id.news_list_publish_date);
            mNewsListBanner=(ImageView) parent.findViewById(R.id.news_list_banner);
        }
    }
}
