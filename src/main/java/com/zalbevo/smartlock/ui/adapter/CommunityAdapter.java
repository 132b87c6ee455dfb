/*
 * Shows a list of cities with alphabetical letter headers and reports a tap on a city name to a
 * registered listener, passing the city id and row position. When an AlphabetIndexer has been set,
 * a row shows its letter header only if it is the first position of its section. Every other row
 * is drawn with the header hidden. Recycled rows keep their ViewHolder in the view tag.
 */
package com.zalbevo.smartlock.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.beans.City;
import com.zalbevo.smartlock.utils.MyLogger;

import java.util.List;

public class CommunityAdapter extends ArrayAdapter{
    private List<City> mCites;
    private OnItemClickListener mListener;
    private int resID;
    private MyLogger mLogger=new MyLogger(getClass().getSimpleName());
    /**
     * Stays null until setIndexer is called; until then no row shows a header.
     */
    private AlphabetIndexer mIndexer;
    public CommunityAdapter(@NonNull Context context, int resource, List<City> data, String letters) {
        super(context,resource);
        mCites=data;
        resID=resource;
    }

    public void setIndexer(AlphabetIndexer indexer){
        this.mIndexer=indexer;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if(convertView!=null){
            view=convertView;
            holder=(ViewHolder)view.getTag();
        }else{
            view= LayoutInflater.from(getContext()).inflate(resID,parent,false);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }
        // A recycled row may have shown a header for another position, so the header is hidden
        // first and shown again below only when needed.
        holder.resetView();
        if(mIndexer!=null){
            int section=mIndexer.getSectionForPosition(position );
            mLogger.d("getView position="+position+" section="+section);
            // Example: if sections start at positions 0 and 5, position 5 maps to section 1 whose
            // first position is 5, so it gets a header; position 6 maps to the same section but is
            // not its first row, so it does not.
            if(position==mIndexer.getPositionForSection(section)){
                holder.mLetter.setVisibility(View.VISIBLE);
                holder.mLetter.setText(mCites.get(position).getLetter());
            }
        }
        holder.mCommunity.setText(mCites.get(position).getCity());
        // A new listener is set on every bind and replaces the one from the row's previous
        // position; position is final, so the click reports the row this bind was for.
        holder.mCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is registered are ignored.
                if(mListener!=null){
                    mListener.onItemClick(mCites.get(position).getCity_id(),position);
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return mCites.size();
    }

    public void setOnItemClickListner(OnItemClickListener listner){
        this.mListener=listner;
    }
    public interface OnItemClickListener{
       void onItemClick(int id,int position);
    }

    public static class ViewHolder{
        TextView mLetter,mCommunity;
        public ViewHolder(View view){
            mCommunity=(TextView)view.findViewById(R.id.community);
            mLetter=(TextView)view.findViewById(R.id.letter);
        }
        void resetView(){
            mLetter.setVisibility(View.GONE);
        }
    }
}
