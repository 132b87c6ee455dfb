/*
 * A horizontal bar of tab views kept in step with a ViewPager. On layout it gathers its children,
 * each of which must implement ITabView, and sets their images. A touch released over the bar is
 * mapped to a tab index and sent to the pager with setCurrentItem. The pager's page-change
 * callback then calls refreshItems, which swaps the two tab images and moves mCurrentIndex.
 * setmCurrentIndex should be called before the first layout to preselect a tab, and setViewPager
 * before any touch arrives, since the touch path uses mViewPager.
 */
package com.zalbevo.smartlock.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalbevo.smartlock.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class BottomIndicatorLayout extends LinearLayout{

    /**
     * -1 means the children have not been gathered into mTabs yet.
     */
    private int mChildCount = -1;
    private List<ITabView> mTabs = new ArrayList<>();

    private ViewPager mViewPager;
    /**
     * Index of the tab showing its selected image; -1 means none.
     */
    private int mCurrentIndex = -1;

    private MyLogger mLogger = new MyLogger(getClass().getSimpleName());
    public BottomIndicatorLayout(Context context) {
        super(context);
        init();
    }

    public BottomIndicatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomIndicatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BottomIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);

    }

    private boolean mIsFirstLayout = true;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Gathers the tabs again on the first layout and whenever the bounds change, so mTabs and
        // mChildCount follow the children.
        if(mChildCount == -1 || changed) {
            mChildCount = getChildCount();
            mLogger.d("onLayout child count =" + mChildCount);
            mTabs.clear();
            for(int i = 0; i < mChildCount; i ++) {
                // Throws ClassCastException if a child does not implement ITabView.
                ITabView tabView = (ITabView) getChildAt(i);
                if(mCurrentIndex == i && mIsFirstLayout) {
                    tabView.setSelectedBitmap();
                } else {
                    tabView.setUnselectedBitmap();
                }
                mTabs.add(tabView);
            }
        }
    }

    public void setViewPager(ViewPager viewPager){
        this.mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Skips the refresh when the page already matches the highlighted tab.
                if(mCurrentIndex != position) {
                    refreshItems(position);
                    mLogger.d("onPageSelected position =" + position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
    public void setmCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mLogger.d("dispatchTouchEvent x=" + ev.getX() + " y=" + ev.getY());
        // Only the release of a touch inside the bar's top-left bounds picks a tab; for example, a
        // width of 1000 with 4 tabs and x = 620 gives 620 / 1000 * 4 = 2.48, truncated to tab 2.
        if(ev.getAction() == MotionEvent.ACTION_UP
                && ev.getX() > 0 && ev.getY() > 0) {
            // tabs share the width equally, so the touched tab follows from the x position
            int position = (int) (ev.getX() / getWidth() * mChildCount );

            // Tapping the tab that is already current does not move the pager, but the event still
            // goes on to the children.
            if(mCurrentIndex == position) return super.dispatchTouchEvent(ev);
            mViewPager.setCurrentItem(position);
            mLogger.d("onTab position=" + position);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshItems(int position){
        // Ignores positions past the last gathered tab, e.g. a pager page with no matching tab.
        if(mTabs.size() >= position + 1) {
            mTabs.get(position).setSelectedBitmap();
            mTabs.get(mCurrentIndex).setUnselectedBitmap();
            mCurrentIndex = position;
            mLogger.d("refreshItems");
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


}
