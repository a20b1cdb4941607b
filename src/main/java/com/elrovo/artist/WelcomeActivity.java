/*
 * Shows a splash screen that starts a background init service, reports device and app details to
 * the server, and places the top icon. After three seconds it increments and saves the launch
 * count, opens the welcome login screen and finishes. The delayed task runs on a Handler whose
 * pending callbacks are cleared in onDestroy, so leaving early skips both the count update and the
 * navigation.
 */
package com.elrovo.artist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.bean.PhoneInfo;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.service.YKInitService;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

public class WelcomeActivity extends BaseActivity {

    public static final String TAG = "WelcomeActivity";
    /**
     * Overwritten from the application's stored count in onCreate, then incremented once in the
     * delayed task before it is saved.
     */
    private int launchTimes = 1;
    private Handler mHandler;
    private View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);

        mHandler = new Handler();
        LogUtil.i(TAG, "启动服务:YKInitService");
        startService(new Intent(this, YKInitService.class));
        PhoneInfo info = CommonUtils.PhoneUtil.loadPhoneInfo(this);
        reportLaunch(info);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin is one sixth of the value's y size, less 10dp; for a y of 1920 and 10dp
        // converting to 30px, this gives 320 - 30 = 290px.
        int margin = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y / 6;
        margin = margin - CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
        params.setMargins(0, margin, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topView = findViewById(R.id.top_icon);
        // The icon is only repositioned when the layout contains a view with this id.
        if (topView != null) {
            topView.setLayoutParams(params);
        }

        launchTimes = YKApplication.getInstance().getLaunchTimes();//启动次数
        LogUtil.i(TAG, "第" + launchTimes + "启动应用");
        JPushInterface.init(getApplicationContext());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchTimes++;
                updataLaunchTimes();
                showWelcomeLogin();
            }
        }, 3 * 1000);

    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending callback and message, including the three-second
            // task posted in onCreate.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void reportLaunch(PhoneInfo info) {
        UserInfo mUserInfo = YKApplication.getInstance().getUserInfo();
        // Sends an empty user id when no user info is stored; the result is only logged, so a
        // failed report does not stop the splash flow.
        YKRequesetApi.reportAppLaunch(mUserInfo == null ? "" : mUserInfo.data.id, info.IMEI, info.appVersion, info.androidVersion, info.resolution, info.mCurrentNetType, info.brand,
                new RequestCallback(null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, "reportAppLaunch:" + content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, "reportAppLaunch:" + content);
                    }
                });
    }

    private void updataLaunchTimes() {
        YKApplication.getInstance().updataLaunchTimes(launchTimes);
    }

    private void showWelcomeLogin() {
        Intent mIntent = new Intent(WelcomeActivity.this, WelcomeLoginActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

}
