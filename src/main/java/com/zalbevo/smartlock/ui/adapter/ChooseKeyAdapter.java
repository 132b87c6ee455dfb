/*
 * Renders each key as one text line made of its village name and device name. For a shared key, a
 * grey HTML note follows with the remaining share count and a validity window formatted from the
 * start and end millisecond times. getView inflates a fresh row for every position and does not
 * reuse convertView.
 */
package com.zalbevo.smartlock.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.KeyBean;
import com.zalbevo.smartlock.utils.TimeUtil;

import java.util.List;

public class ChooseKeyAdapter extends ArrayAdapter {
    private List<KeyBean> mData;
    private int mRes;
    private Context mContext;

    public ChooseKeyAdapter(@NonNull Context context, int resource, List<KeyBean> list) {
        super(context, resource);
        mData = list;
        this.mRes = resource;
        this.mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(mRes, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.key_tv);
        KeyBean keyBean = mData.get(position);
        String text = keyBean.getVillageName() + keyBean.getDeviceName();
        // Stays empty for keys that are not shared, so the later append adds nothing.
        String shareInfo ="";
        if (keyBean.isShare()) {
            String timeAvailable = "有效期" + TimeUtil.millisToDate("yyyy年MM月dd日 HH时mm分ss秒", keyBean.getStartTime()) +
                    "至" + TimeUtil.millisToDate("yyyy年MM月dd日 HH时mm分ss秒", keyBean.getEndTime());
            shareInfo = "<font color='#8A8A8A'>(剩余"+keyBean.getShareTimes()+"次," + timeAvailable + "）</font>";
        }
        tv.setText(text);
        // setText replaces earlier content first, then the parsed HTML is appended, so only the
        // share note takes the grey font colour.
        tv.append(Html.fromHtml(shareInfo));
        return view;
    }

    @Override
    public int getCount() {
        // Counts the held list, because the super constructor is given no data.
        return mData.size();
    }
}
