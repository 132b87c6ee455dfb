/*
 * Lists check-in records, binding each record's structure name, audit status and entry time into
 * rows inflated from the layout resource passed in. The list given to the constructor is kept by
 * reference and feeds both getCount and getView, so rows reflect whatever that list holds when the
 * list view asks. getView takes a recycled row's ViewHolder from its view tag, or makes one for a
 * new row, and hands it to convert, which fills the three text views.
 */
package com.zalbevo.smartlock.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.CheckInRecordBean;

import java.util.List;

public class CheckInRecordListAdapter extends ArrayAdapter<CheckInRecordBean>{

    /**
     * Layout resource id inflated for each new row.
     */
    private int mResource;
    private Context mContext;
    private List<CheckInRecordBean> mDatas;

    public CheckInRecordListAdapter(@NonNull Context context,int resource, List<CheckInRecordBean> datas) {
        super(context,resource);
        mDatas = datas;
        mResource = resource;
        mContext = context;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row is inflated without attaching it to the parent, so the list view can add it
        // itself; its holder is stored as the tag so recycling can skip the findViewById lookups.
        if(convertView==null){
            view= LayoutInflater.from(mContext).inflate(mResource,parent,false);
            holder = new ViewHolder(view);
            convert(holder,mDatas.get(position));
            view.setTag(holder);
        }else{
            // A recycled row already carries the ViewHolder tag set in the first branch; convert
            // sets the text of all three views, so no text from the row's previous record remains.
            view = convertView;
            holder = (ViewHolder) view.getTag();
            convert(holder,mDatas.get(position));
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the held list, not ArrayAdapter's own storage, which the two-argument super
        // constructor leaves empty.
        return mDatas.size();
    }



    /**
     * Status 1, 2 and 3 each set text and colour; any other status shows no status text.
     */
    public void convert(ViewHolder holder, CheckInRecordBean t) {
        holder.mStructureName.setText(t.getStructureName());
        if(t.getAuditStatus()==1){
            holder.mAuditStatus.setText("待审核");
            holder.mAuditStatus.setTextColor(Color.rgb(255,204,20));
        }else if(t.getAuditStatus()==2){
            holder.mAuditStatus.setText("已审核");
            holder.mAuditStatus.setTextColor(Color.rgb(25,151,9));

        }else if(t.getAuditStatus()==3){
            holder.mAuditStatus.setText("已拒绝");
            holder.mAuditStatus.setTextColor(Color.rgb(211,8,8));
        }else{
            holder.mAuditStatus.setText("");
        }
        // A null entry date shows no time; a non-null date shorter than 19 characters makes
        // substring throw.
        if(t.getEntryDate()!=null){
            // Swapping the T separator for a space and keeping the first 19 characters leaves the
            // date and the time to the second, dropping any fraction or zone suffix after it.
            String time=t.getEntryDate().replace("T"," ").substring(0,19);
            holder.mEntryTime.setText(time);
        }else{
            holder.mEntryTime.setText("");
        }
    }

    /**
     * Caches one row's three text views; the private fields are still reachable from the adapter
     * because this class is nested in it.
     */
    public static class ViewHolder{
        private TextView mStructureName,mAuditStatus,mEntryTime;
        public ViewHolder(View parent){
            mStructureName=(TextView) parent.findViewById(R.id.structure_name);
            mAuditStatus=(TextView) parent.findViewById(R.id.audit_status);
            mEntryTime=(TextView) parent.findViewById(R.id.entry_time);
        }

    }
}
