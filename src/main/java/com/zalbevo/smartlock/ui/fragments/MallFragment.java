/*
 * Hosts a web shop page inside a pager page. While that page is visible it hides the activity's
 * top and indicator bars, stops pager swiping and floats a draggable button over the window; a
 * quick tap on the button moves the pager to page 1. The WebView is created once in onCreate,
 * added to each new view hierarchy in onCreateView and removed in onDestroyView, so the loaded
 * page lives on across view recreation until onDestroy destroys it. The first time the fragment
 * becomes visible it posts the stored access token and mobile number from the userinfo preferences
 * as form data; later visibility changes only toggle the surrounding UI.
 */
package com.zalbevo.smartlock.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.ui.widgets.BottomIndicatorLayout;
import com.zalbevo.smartlock.ui.widgets.MCIViewPager;
import com.zalbevo.smartlock.utils.DensityUtil;
import com.zalbevo.smartlock.utils.MyLogger;

public class MallFragment extends Fragment {
    private WebView mWebView;
    private FrameLayout mTopLayout;
    private BottomIndicatorLayout mIndicatorLayout;
    private ViewGroup mParent;
    private MCIViewPager mViewPager;
    /**
     * True while the floating button is shown, so hiding or destruction removes it once for each
     * show.
     */
    private boolean mCurrentVisualableState;
    private Activity mActivity;
    private boolean hasLoadMallPage=false,hasRecreate=false;
    private final String MALL_LINCK="https://mall.example/mobile/access.php";
    private MyLogger mLogger=new MyLogger(getClass().getSimpleName());

    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private Button mFloatingBt;
    /**
     * Raw touch coordinates and press time kept between touch events on the floating button, used
     * for drag offsets and tap duration.
     */
    private int mLastX,mLastY,mCurrentX,mCurrentY;
    private long mLastTime,mCurrentTime;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Views are found in the host activity because the bars and the pager belong to its
        // layout; later code checks mTopLayout and mViewPager for null before using them.
        mActivity=(Activity)context;
        mTopLayout=(FrameLayout)mActivity.findViewById(R.id.top_layout);
        mIndicatorLayout=(BottomIndicatorLayout)mActivity.findViewById(R.id.indicator_layout);
        mViewPager=(MCIViewPager)mActivity.findViewById(R.id.view_pager);
        mManager = mActivity.getWindowManager();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mLogger.d("visible="+isVisibleToUser);
        if(isVisibleToUser){
            mCurrentVisualableState=true;
            showBackButton();
            if(! hasRecreate){
                // Missing keys default to empty strings, so the post still goes out with empty
                // values; the body is form fields named token and mobile, turned into bytes with
                // the platform default charset.
                SharedPreferences sharedPreferences=getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                String token=sharedPreferences.getString("accessToken","");
                String moblie=sharedPreferences.getString("moblie","");
                mLogger.d("moblie="+moblie);
                String data="token="+token+"&mobile="+moblie;
                mWebView.postUrl(MALL_LINCK,data.getBytes());
            }
            // Set whether or not the post ran, so every later visible callback skips reloading the
            // page.
            hasRecreate=true;
            if(mViewPager!=null){
                mViewPager.setCanScroll(false);
            }
            if(mTopLayout!=null){
                mIndicatorLayout.setVisibility(View.GONE);
                mTopLayout.setVisibility(View.GONE);
            }
        }
        else{
            if(mCurrentVisualableState){
                cancelBackButton();
                mCurrentVisualableState=false;
            }
            if(mTopLayout!=null){
                mTopLayout.setVisibility(View.VISIBLE);
                mIndicatorLayout.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)mTopLayout.getLayoutParams();
                // Puts the top bar's top margin back to zero when the shop page is left.
                params.topMargin=0;
                mTopLayout.setLayoutParams(params);
            }
            if(mViewPager!=null){
                mViewPager.setCanScroll(true);
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, not in onCreateView, because the WebView has to outlast single view
        // hierarchies.
        mWebView=new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mLogger.d("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent=(ViewGroup)inflater.inflate(R.layout.fragment_mall,container,false);
        // Added as the last child of the inflated layout; without the removal in onDestroyView,
        // adding it again on recreation would throw because the WebView would still have a parent.
        mParent.addView(mWebView);
        mLogger.d("onCreateView");
        return mParent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mParent!=null){
            mParent.removeView(mWebView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the floating button if the fragment is torn down while still visible, because it
        // was added straight to the activity's window manager.
        if(mCurrentVisualableState){
            cancelBackButton();
            mCurrentVisualableState=false;
        }
        mWebView.destroy();
    }

    private void showBackButton(){
        if (mFloatingBt == null) {
            mFloatingBt=new Button(mActivity);
            mFloatingBt.setText("开锁");
            mFloatingBt.setTextColor(Color.WHITE);
            mFloatingBt.setTextSize(17);
            mFloatingBt.setBackground(mActivity.getResources().getDrawable(R.drawable.round_bg));
            mFloatingBt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            mLastX=(int)motionEvent.getRawX();
                            mLastY=(int)motionEvent.getRawY();
                            mLastTime=System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mCurrentY=(int)motionEvent.getRawY();
                            mCurrentX=(int)motionEvent.getRawX();
                            // Each move adds the finger's offset since the last event to the
                            // window position, then makes the current point the new reference;
                            // moving from raw x 100 to 130 shifts the button 30 px right.
                            params.x += mCurrentX-mLastX;
                            params.y += mCurrentY-mLastY;
                            mLastX=mCurrentX;
                            mLastY=mCurrentY;
                            mManager.updateViewLayout(mFloatingBt,params);
                            break;
                        case MotionEvent.ACTION_UP:
                            mCurrentTime=System.currentTimeMillis();
                            new MyLogger("TAG").d(""+(mCurrentTime-mLastTime));
                            // a short press counts as a tap and switches to the unlock page
                            if(mCurrentTime-mLastTime<250){
                                mViewPager.setCurrentItem(1);
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        // A new 50 dp square layout is built on each show, so the button comes back 50 px from the
        // top-left corner however far it was dragged before; the touch listener reads this field,
        // so drags move the latest layout.
        params = new WindowManager.LayoutParams(DensityUtil.dip2px(mActivity,50), DensityUtil.dip2px(mActivity,50), 0, 0, PixelFormat.TRANSLUCENT);
        params.x=50;
        params.y=50;
        params.gravity = Gravity.LEFT|Gravity.TOP;
        // These flags let key input, and touches outside the button, reach the activity window
        // underneath.
        params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        mManager.addView(mFloatingBt,params);
    }

    private void cancelBackButton(){
        if(mManager!=null&&mFloatingBt!=null){
            // Detaches the button at once; the Button object stays in mFloatingBt and is reused on
            // the next show.
            mManager.removeViewImmediate(mFloatingBt);
        }
    }
}
