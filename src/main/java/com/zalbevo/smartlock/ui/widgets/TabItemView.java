/*
 * One tab cell whose first child is the ImageView that shows its state. Only the two-argument
 * constructor, used when the view is inflated from XML, reads the selected and unselected drawable
 * ids from the TabItemView attributes. With the other constructors, and for any attribute left
 * out, the id stays 0. While a constructor runs no children are attached yet, so getChildAt(0)
 * returns null there. The ImageView is found on the first layout instead, and until then both
 * setters do nothing.
 */
package com.zalbevo.smartlock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.utils.MyLogger;

public class TabItemView extends RelativeLayout implements ITabView{

    private ImageView mImageView;
    private int unSelectedResId;
    private int selectedResId;
    private int mChildCount = -1;
    private MyLogger mLogger = new MyLogger("TabItemView");
    public TabItemView(Context context) {
        super(context);
        init();

    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Reads the two drawable ids, each defaulting to 0 when the attribute is absent, then
        // recycles the TypedArray as required.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.TabItemView);
        unSelectedResId = typedArray.getResourceId(R.styleable.TabItemView_unselectedBitmap, 0);
        selectedResId = typedArray.getResourceId(R.styleable.TabItemView_selectedBitmap, 0);
        typedArray.recycle();
        mLogger.d("bitmap id =" + unSelectedResId);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Captures the image child only once, on the first layout after the children are attached.
        if(mChildCount == -1) {
            mChildCount = getChildCount();
            // Throws ClassCastException if the first child is not an ImageView.
            mImageView = (ImageView)getChildAt(0);
        }
    }

    private void init(){
        mLogger.d("init " + "childCount=" + getChildCount());
        mImageView = (ImageView)getChildAt(0);
        setClickable(true);
    }

    public void setSelectedBitmap(){
        if(mImageView != null) {
            mImageView.setImageResource(selectedResId);
        }
    }

    public void setUnselectedBitmap(){
        if(mImageView != null) { 
            mImageView.setImageResource(unSelectedResId);
        }
    }
}
