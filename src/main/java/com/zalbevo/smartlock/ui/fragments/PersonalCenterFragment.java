/*
 * Shows the signed-in user's name, mobile number and app version from the "userinfo" preferences,
 * and routes row clicks to other screens, to sign-out or to a version check. The version check
 * runs CheckVersionThread on a new thread while a wait dialog shows. Its callbacks reach the UI
 * through runOnUiThread, to close the dialog, or through mHandler, which offers an update dialog
 * or an up-to-date toast. onCreate must run before onCreateView, since the view reads mPref.
 */
package com.zalbevo.smartlock.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.thread.CheckVersionThread;
import com.zalbevo.smartlock.ui.AboutUsActivity;
import com.zalbevo.smartlock.ui.CheckInActivity;
import com.zalbevo.smartlock.ui.CheckInRecordActivity;
import com.zalbevo.smartlock.ui.LoginActivity;
import com.zalbevo.smartlock.ui.ModifyPwdActivity;
import com.zalbevo.smartlock.ui.widgets.WaitDialog;
import com.zalbevo.smartlock.utils.ToastUtil;
import com.zalbevo.smartlock.utils.VersionControl;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
    private TextView mTitleTextView;
    private TextView mAccountTextView;
    private TextView mMobileTextView;
    private LinearLayout mModifyPwd;
    private LinearLayout mSetting;
    private String mAccount;
    private String mFullName;
    private String mMobile;
    private String mVersion;
    private TextView mVersionTextView;
    private LinearLayout mCheckIn;
    private LinearLayout mCheckInRecord;
    private View band;
    private ImageView statusLed;
    private RelativeLayout mAppVersion;
    private RelativeLayout mAppExit;
    /**
     * Opened in onCreate from the "userinfo" file; the same file is written by the version row and
     * cleared entirely on sign-out.
     */
    private SharedPreferences mPref;
    private AlertDialog mCheckVersionDialog;
    /**
     * Read once in onCreate; every version the check reports is compared against it in handle.
     */
    private int mLocalVersion;
    private WaitDialog mDiloag;
    private LinearLayout mAboutUs;
    private View cols;
    private View mBackView;
    /**
     * Message 1 carries the download uri in its data bundle under "uri"; message 2 means no newer
     * version. Messages that arrive after the fragment has left its activity are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;// the answer came after the screen was left
            }
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    final String url = bundle.getString("uri");
                    // Choosing update opens the uri with ACTION_VIEW and finishes the hosting
                    // activity; the dialog can also be closed with back because it is cancelable.
                    mCheckVersionDialog = new AlertDialog.Builder(getActivity()).setTitle("版本更新").setMessage("检测到新版本，是否更新？").setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mCheckVersionDialog.dismiss();
                        }
                    }).setCancelable(true).create();
                    mCheckVersionDialog.show();
                    break;
                case 2:
                    ToastUtil.show(getContext(), "当前版本已经是最新", 0);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        mAccountTextView = (TextView) view.findViewById(R.id.account);
        mMobileTextView = (TextView) view.findViewById(R.id.mobile);
        mModifyPwd = (LinearLayout) view.findViewById(R.id.modify_pwd);
        mSetting = (LinearLayout) view.findViewById(R.id.setting);
        mVersionTextView = (TextView) view.findViewById(R.id.version);
        mAppVersion = (RelativeLayout) view.findViewById(R.id.app_version);
        mAppExit = (RelativeLayout) view.findViewById(R.id.app_exit);
        mCheckIn = (LinearLayout) view.findViewById(R.id.check_in);
        mCheckInRecord = (LinearLayout) view.findViewById(R.id.check_in_record);
        statusLed = (ImageView) view.findViewById(R.id.status_led);
        mAboutUs = (LinearLayout) view.findViewById(R.id.about_us);
        cols = view.findViewById(R.id.cols);
        // These texts are overwritten a few lines below by the values stored in the preferences.
        mAccountTextView.setText(mAccount);
        mMobileTextView.setText(mMobile);
        mVersionTextView.setText(mVersion);
        mAboutUs.setOnClickListener(this);

        mModifyPwd.setOnClickListener(this);
        mAppVersion.setOnClickListener(this);
        mAppExit.setOnClickListener(this);
        mSetting.setOnClickListener(this);

        mCheckIn.setOnClickListener(this);
        mCheckInRecord.setOnClickListener(this);

        // Missing keys show as empty text rather than failing.
        mAccountTextView.setText(mPref.getString("username", ""));
        mMobileTextView.setText(mPref.getString("moblie", ""));
        mVersionTextView.setText(VersionControl.getVersionName(getContext()));

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences, the local version code and the wait dialog are needed by onCreateView,
        // handle and startCheckVersion, so they are set up here before any view exists.
        mPref = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        mLocalVersion = VersionControl.getVersionCode(getContext());
        mDiloag = new WaitDialog(getContext());
        mDiloag.setMessage(R.string.checking_version);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; ids with no case here do nothing.
        switch (view.getId()) {
            case R.id.modify_pwd:
                Intent intent = new Intent(getActivity(), ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.app_version:
                SharedPreferences.Editor mVersionEditor = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
                // The flag is committed synchronously before the check thread starts.
                mVersionEditor.putBoolean("shoud show update dialog", true);
                mVersionEditor.commit();
                startCheckVersion();
                break;
            case R.id.app_exit:
                SharedPreferences.Editor mExitEditor = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
                // Sign-out clears every key in "userinfo", including the stored name and mobile,
                // then opens the login screen and finishes the hosting activity so that back does
                // not return here.
                mExitEditor.clear();
                mExitEditor.commit();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;

            case R.id.check_in:
                startActivity(new Intent(getActivity(), CheckInActivity.class));
                break;
            case R.id.check_in_record:
                startActivity(new Intent(getActivity(), CheckInRecordActivity.class));
                break;
            case R.id.about_us:
                Intent aboutUs = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(aboutUs);
                break;
        }
    }

    private void startCheckVersion() {
        // The thread gets the installed version name and code; onUpDate leads to handle, while
        // onSuccess and onError only close the wait dialog.
        CheckVersionThread checkVersionThread = new CheckVersionThread(VersionControl.getVersionName(getActivity()), VersionControl.getVersionCode(getActivity()));
        checkVersionThread.set(new CheckVersionThread.CheckVersionListener() {
            @Override
            public void onForceUpdate(String uri, int newVersion) {

            }

            @Override
            public void onAskForUpdate(String uri) {

            }

            @Override
            public void onUpDate(String uri, int newVersion) {
                handle(uri, newVersion);
            }

            @Override
            public void onSuccess() {
                dismissDialog();
            }

            @Override
            public void onError() {
                dismissDialog();
            }
        });
        // The wait dialog is shown right after the thread starts and closes only through onSuccess
        // or onError.
        new Thread(checkVersionThread).start();
        mDiloag.show();
    }

    private void dismissDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;// the answer came after the screen was left
        }
        // runOnUiThread is used because the listener can be called from the check thread, and the
        // dialog must be closed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDiloag.dismiss();
            }
        });

    }

    private void handle(String uri, int newVersion) {
        // A server version equal to or lower than the local one counts as up to date: with local
        // 12, server 12 gives message 2 and server 13 gives message 1 with the uri.
        if (newVersion <= mLocalVersion) {
            mHandler.sendEmptyMessage(2);
        } else if (mLocalVersion < newVersion) {
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("uri", uri);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }
}
