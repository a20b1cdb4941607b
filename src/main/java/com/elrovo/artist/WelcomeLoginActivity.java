/*
 * Runs the entry screen. On the first launch of a version code it pages through three guide views;
 * otherwise it shows the login panel straight away, with QQ-zone, Sina Weibo, account,
 * registration and guest buttons. Social logins run checkAccessToken, then either a cached token
 * or showPlatLogin, then platLogin, which posts the platform open id and token with lat/lon to the
 * server. Stored credentials run autoLogin, then checkAccessToken or officialLogin. Both server
 * paths save the returned UserInfo in the application singleton, bind the push id, and open the
 * role screen for new users or the main screen otherwise.
 */
package com.elrovo.artist;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrovo.activitys.RegeditAccountRoleActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Uses mHandler, TAG and title from BaseActivity; UI changes made from platform and network
 * callbacks are posted through mHandler.
 */
public class WelcomeLoginActivity extends BaseActivity {

    private GuidePagerAdapter adapter;
    private ViewPager mViewPager;// 引导界面ViewPager
    private LinearLayout mIndicatorLL;// 横向指示点容器
    /**
     * Children of mIndicatorLL in layout order, so index i is the dot for guide page i; positions
     * beyond its size are ignored by setSelectedIndicator.
     */
    private ArrayList<View> mIndicatorViews;
    /**
     * The three inflated guide pages in display order; GuidePagerAdapter serves these exact
     * instances, and onPageSelected treats the last index as the end of the guide.
     */
    private ArrayList<View> mGuideViews;

    private View mLoginFromQQView;
    private View mLoginFromSinaView;
    private TextView mLoginFromEmailTV;
    private TextView mRegeditNowTV;
    private TextView mWalkSeeTV;

    /**
     * Kept INVISIBLE rather than GONE while the guide shows, because onPageSelected uses that
     * INVISIBLE state to reveal, animate and auto-login just once.
     */
    private View mLoginView;

    /**
     * Shown with the login panel on a returning launch and hidden while the guide pages are up.
     */
    private View lastView;

    private TextView mLoginTipTV;

    /**
     * Set by checkAccessToken and showPlatLogin before any platform login, because platLogin's
     * code "-3" branch calls removeAccount on it.
     */
    private Platform currPlat;// 第三方平台

    /**
     * Server result code that platLogin and officialLogin treat as success; any other code, or a
     * null parse result, takes the failure branch.
     */
    private static final String OFFICIAL = "0";

    /**
     * Sent to the server as the login type and stored as auth_type; autoLogin and the "-3" retry
     * compare against the literals "1" and "2", so these values and those literals must change
     * together.
     */
    public static final String QQ = "1";
    public static final String SINA = "2";
    /**
     * Stay 0 when no provider or cached fix exists, and are sent as strings with every login
     * request, so a missing location goes out as "0.0".
     */
    double lat = 0;
    double lon = 0;

    // 是否验证过一次
    private boolean isChekced = true;

    /**
     * An OutOfMemoryError while inflating or building the guide pages jumps to the main screen
     * instead of crashing. The order matters: initData reads views bound in initViews, and
     * autoLogin, reachable from initData, sends the lat/lon that initLocation fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.welcome_login_layout);
            initLocation();
            initViews();
            initData();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            showMain();
        }
    }

    /**
     * On a first launch of this version code, the version is recorded before the guide is shown,
     * so the guide appears at most once per version even if the user leaves midway.
     */
    private void initData() {
        // 初始化放置横向指示点的容器
        mIndicatorViews = new ArrayList<View>();
        for (int i = 0; i < mIndicatorLL.getChildCount(); i++) {
            mIndicatorViews.add(mIndicatorLL.getChildAt(i));
        }
        setSelectedIndicator(0);

        mGuideViews = new ArrayList<View>();

        // Lifts each guide's text image above the view with id icon by one eleventh of the
        // getPICSize height. For example, a height of 1920 gives 1920 / 11 = 174 pixels after
        // integer division.
        int marginBottom = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y / 11;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This single LayoutParams instance is applied to all three text images, so any later
        // change to it affects every page.
        params.addRule(RelativeLayout.ABOVE, R.id.icon);
        params.setMargins(0, 0, 0, marginBottom);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        View guide1 = LayoutInflater.from(this).inflate(R.layout.app_guide_one, null);
        guide1.findViewById(R.id.text_iv).setLayoutParams(params);
        View guide2 = LayoutInflater.from(this).inflate(R.layout.app_guide_two, null);
        guide2.findViewById(R.id.text_iv).setLayoutParams(params);
        View guide3 = LayoutInflater.from(this).inflate(R.layout.app_guide_three, null);
        guide3.findViewById(R.id.text_iv).setLayoutParams(params);
        mGuideViews.add(guide1);
        mGuideViews.add(guide2);
        mGuideViews.add(guide3);

        // Created after mGuideViews is filled, because getCount and instantiateItem read that
        // list.
        adapter = new GuidePagerAdapter();
        mViewPager.setAdapter(adapter);

        int versionCode = YKApplication.getInstance().VERSION_CODE;
        if (YKApplication.getInstance().isFirstLaunchVersion(versionCode)) {
            YKApplication.getInstance().setLaunchedVersion(versionCode);
            mLoginView.setVisibility(View.INVISIBLE);
            lastView.setVisibility(View.GONE);
            mIndicatorLL.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        } else {
            mLoginView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mIndicatorLL.setVisibility(View.GONE);
            lastView.setVisibility(View.VISIBLE);
            UserInfo mUserInfo = YKApplication.getInstance().getUserInfo();
            if (mUserInfo != null && mUserInfo.isAutoLogin) {
                autoLogin(mUserInfo);
            }
        }
    }

    /**
     * 定位
     */
    private void initLocation() {
        // Reads only the last known fix from the best enabled provider that matches fine accuracy,
        // no altitude, no bearing, no cost and low power; no updates are requested. If no provider
        // is enabled, nothing is read, not even the saved location.
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (!TextUtils.isEmpty(provider)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
                // Stores the fix so a later launch without a cached fix can fall back to it.
                YKApplication.getInstance().setLastLocation(String.valueOf(lat), String.valueOf(lon));
                LogUtil.i(TAG, "当前地理位置:LAT=" + lat + ";LON=" + lon);
            } else {
                LogUtil.e(TAG, "获取地理位置失败");
                // Element 0 is read as latitude and element 1 as longitude, the order in which
                // setLastLocation receives them.
                String[] localPosi = YKApplication.getInstance().getLastLocation();
                if (localPosi != null) {
                    lat = Double.parseDouble(localPosi[0]);
                    lon = Double.parseDouble(localPosi[1]);
                }
            }
        }
    }

    /**
     * 设置选中的游标
     *
     * @param position
     */
    private void setSelectedIndicator(int position) {
        // Out-of-range positions are ignored rather than throwing.
        if (position < 0 || position >= mIndicatorViews.size())
            return;

        // 全部重置
        for (View view : mIndicatorViews) {
            view.setSelected(false);
        }

        // 选中当前
        mIndicatorViews.get(position).setSelected(true);

    }

    /**
     * A single instance is shared by all five entry buttons and dispatches on the view id; ids not
     * listed do nothing.
     */
    class OnViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_from_qq:
                    qqLogin();
                    break;
                case R.id.login_from_sina:
                    sinaLogin();
                    break;
                case R.id.login_from_email_tv:
                    emailLogin();
                    break;
                case R.id.regedit_now_tv:
                    toRegedit();
                    break;
                case R.id.walk_and_see_tv:
                    toSee();
                    break;
            }
        }
    }

    /**
     * A fresh QZone instance on every tap, so the platform listener set later belongs to this
     * attempt only.
     */
    private void qqLogin() {
        Platform qq = new QZone(this);
        checkAccessToken(qq, QQ);
    }

    private void sinaLogin() {
        Platform sina = new SinaWeibo(this);
        checkAccessToken(sina, SINA);
    }

    /**
     * Touches the view directly, so it must run on the UI thread; every caller here is a click,
     * the onCreate path or a page-change callback.
     */
    private void showLoginView(String tip) {
        mLoginTipTV.setVisibility(View.VISIBLE);
        mLoginTipTV.setText(tip);
    }

    /**
     * Posted through mHandler so that platform and network callbacks, and onDestroy, can all call
     * it.
     */
    private void hideLoginView() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mLoginTipTV.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Links the push registration id to the server user id; the response is only logged, so a
     * failed binding does not affect login or navigation.
     */
    private void bindJPush(String uid) {
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        YKRequesetApi.bindPushId(uid, rid, new RequestCallback(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
            }

        });
    }

    /**
     * 检测第三方登录是否存在授权信息,存在则自动登录
     *
     * @param plat
     * @param loginType
     */
    private void checkAccessToken(final Platform plat, final String loginType) {
        // Reuses the cached platform session only if the platform reports valid authorization,
        // isChekced is still true and a user id is stored. Otherwise it shows a tip, waits 1000 ms
        // and opens the platform login through showPlatLogin.
        currPlat = plat;
        if (plat.isAuthValid() && isChekced) {// 是否已经授权
            // 已授权第一次尝试验证
            final String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                LogUtil.i(TAG, "自动登录");
                showLoginView("用户信息已存在，自动登录中...");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Copied into fields because platLogin's success handler reads gender from
                        // the field rather than from its parameters.
                        access_token = plat.getDb().getToken();
                        openId = plat.getDb().getUserId();
                        gender = plat.getDb().getUserGender();
                        LogUtil.i(TAG, "性别：" + gender);
                        platLogin(openId, access_token, loginType);
                    }
                }, 1000);

                return;
            }
        }
        showLoginView("登录中...");
        // 进入第三方登录界面
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showPlatLogin(plat, loginType);
            }
        }, 1000);
    }

    /**
     * The listener is set before showUser(null) starts the platform flow. Error and cancel only
     * close the dialog and tip. Completion copies token, user id and gender, then posts platLogin
     * to the handler.
     */
    private void showPlatLogin(final Platform plat, final String loginType) {
        currPlat = plat;
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int arg1, Throwable throwable) {
                LogUtil.e(TAG, plat.getName() + "登录失败:" + throwable.getMessage());
                CommonUtils.UIHelp.closeLoadingDialog();
                hideLoginView();
            }

            @Override
            public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
                LogUtil.i(TAG, plat.getName() + "登录成功");
                access_token = plat.getDb().getToken();
                openId = plat.getDb().getUserId();
                gender = plat.getDb().getUserGender();
                LogUtil.i(TAG, "性别：" + gender);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A Sina completion also asks the platform to follow a fixed account
                        // before the server login; that result is only logged.
                        if (loginType.equals(SINA)) {
                            followSina();
                        }
                        platLogin(openId, access_token, loginType);
                    }
                });
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                LogUtil.i(TAG, plat.getName() + "登录取消");
                CommonUtils.UIHelp.closeLoadingDialog();
                hideLoginView();
            }
        });
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Uses the shared SinaWeibo platform from ShareSDK rather than the login instance, and
     * replaces its listener; success, error and cancel are only logged.
     */
    private void followSina() {
        String ykbName = "艺考帮微博";
        Platform plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                LogUtil.e(TAG, "关注失败");
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                LogUtil.i(TAG, "关注成功");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                LogUtil.i(TAG, "取消关注");
            }
        });
        plat.followFriend(ykbName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the tip through the handler so that no pending login text remains.
        hideLoginView();
    }

    /**
     * Filled from the platform database on a cached or fresh login; gender is read later inside
     * platLogin's success handler.
     */
    private String access_token = "", openId = "", gender = "";

    // 自动登录保存用户信息
    private void platLogin(final String openId, final String accessToken, final String loginType) {
        if (!TextUtils.isEmpty(openId)) {
            LogUtil.i(TAG, "第三方帐号登录到艺考帮");
            YKRequesetApi.userLogin(openId, "", loginType, accessToken, String.valueOf(lat), String.valueOf(lon),
                    new RequestCallback(this) {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            LogUtil.e(TAG, content);
                            hideLoginView();
                        }

                        @Override
                        public void onSuccess(int paramInt, Header[] paramArrayOfHeader, final String content) {
                            super.onSuccess(paramInt, paramArrayOfHeader, content);
                            LogUtil.i(TAG, "platUserLogin:" + content.toString());
                            // A response whose headers are not JSON skips both branches and only
                            // hides the tip.
                            if (YKRequesetApi.isJsonResult(paramArrayOfHeader)) {
                                final UserInfo mInfo = new Gson().fromJson(content, UserInfo.class);
                                if (mInfo != null && OFFICIAL.equals(mInfo.code)) {
                                    // 成功
                                    mInfo.data.auth_type = loginType;
                                    // Platform gender "m" becomes "0"; anything else, including an
                                    // empty value, becomes "1".
                                    if ("m".equals(gender)) {
                                        mInfo.data.gender = "0";
                                    } else {
                                        mInfo.data.gender = "1";
                                    }
                                    mInfo.data.user = openId;
                                    mInfo.data.access_token = accessToken;
                                    mInfo.isAutoLogin = true;
                                    YKApplication.getInstance().setLogin(true);
                                    YKApplication.getInstance().saveUserInfo(mInfo);
                                    bindJPush(mInfo.data.id);
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            CommonUtils.UIHelp.showShortToast("登录成功");
                                            if ("1".equals(mInfo.data.is_new)) {
                                                // 第一次登陆
                                                showUserDetailInfo(mInfo);
                                            } else {
                                                // 非第一次登录
                                                showMain();
                                            }
                                        }
                                    });
                                } else {
                                    // 失败
                                    isChekced = false;
                                    // Failure replaces the stored info with a blank UserInfo that
                                    // keeps only the previous user value and has auto-login off,
                                    // so the next launch does not retry automatically.
                                    CommonUtils.UIHelp.showTopTost(mInfo != null ? mInfo.msg : "登录失败!");
                                    UserInfo info = new UserInfo();
                                    info.isAutoLogin = false;
                                    info.data.user = YKApplication.getInstance().getUserInfo().data.user;
                                    YKApplication.getInstance().setLogin(false);
                                    YKApplication.getInstance().saveUserInfo(info);
                                    // Code "-3" clears the platform's stored authorization and
                                    // reopens the login page for the same type, using a new
                                    // instance built from the base context.
                                    if (mInfo != null && "-3".equals(mInfo.code)) {
                                        currPlat.removeAccount();
                                        if ("1".equals(loginType)) {
                                            showPlatLogin(new QZone(getBaseContext()), loginType);
                                        } else if ("2".equals(loginType)) {
                                            showPlatLogin(new SinaWeibo(getBaseContext()), loginType);
                                        }
                                    }
                                }
                            }
                            // Runs after every branch of the success callback, including the
                            // non-JSON case.
                            hideLoginView();
                        }

                    });
        } else {
            LogUtil.e(TAG, "第三方账户为空");
        }
    }

    /**
     * 自动登录保存用户信息
     *
     * @param mInfo
     */
    private void autoLogin(UserInfo mInfo) {
        // Routes stored credentials. Types "1" and "2" go through checkAccessToken with a new
        // platform instance; any other auth_type, such as "0" or null, needs a stored pwd and
        // calls officialLogin after 1000 ms.
        if (mInfo == null || TextUtils.isEmpty(mInfo.data.user)) {
            LogUtil.e(TAG, "用户信息为空");
            return;
        }

        final String account = mInfo.data.user;
        final String auth_type = mInfo.data.auth_type;

        if ("1".equals(auth_type)) {
            LogUtil.i(TAG, "QQ账号登录");
            checkAccessToken(new QZone(this), QQ);
        } else if ("2".equals(auth_type)) {
            LogUtil.i(TAG, "新浪微博账号登录");
            checkAccessToken(new SinaWeibo(this), SINA);
        } else {
            if (TextUtils.isEmpty(mInfo.data.pwd)) {
                LogUtil.e(TAG, "自动登录密码为空");
            } else {
                LogUtil.i(TAG, "默认官方账号登录");
                showLoginView("用户信息已存在，自动登录中...");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // An empty access token is passed because password logins have none, and
                        // the same empty value is saved into the returned data.
                        officialLogin(account, "", mInfo.data.pwd, auth_type);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Posts account, password and type with lat/lon and navigates like platLogin on success.
     * Unlike platLogin, the response headers are not checked, a failure keeps the stored user
     * info, and a toast appears only for a null parse or code "-3". A malformed body is caught and
     * logged, after which the tip is still hidden.
     */
    private void officialLogin(final String account, final String accessToken, String pwd, final String auth_type) {
        YKRequesetApi.autoLogin(account, pwd, auth_type, accessToken, String.valueOf(lat), String.valueOf(lon),
                new RequestCallback(this) {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);

                        YKApplication.getInstance().setLogin(false);
                        LogUtil.e(TAG, "自动登录失败，" + (content != null ? content : "null"));
                        hideLoginView();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);
                        try {
                            final UserInfo mInfo = new Gson().fromJson(content, UserInfo.class);
                            if (mInfo != null && OFFICIAL.equals(mInfo.code)) {
                                // 成功
                                YKApplication.getInstance().setLogin(true);
                                mInfo.data.auth_type = auth_type;
                                mInfo.data.user = account;
                                mInfo.data.access_token = accessToken;
                                mInfo.isAutoLogin = true;
                                YKApplication.getInstance().setLogin(true);
                                YKApplication.getInstance().saveUserInfo(mInfo);
                                bindJPush(mInfo.data.id);
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        CommonUtils.UIHelp.showShortToast("自动登录成功");
                                        if ("1".equals(mInfo.data.is_new)) {
                                            showUserDetailInfo(mInfo);
                                        } else {
                                            showMain();
                                        }
                                    }
                                });

                            } else {
                                // 失败
                                YKApplication.getInstance().setLogin(false);
                                if (mInfo == null || "-3".equals(mInfo.code)) {
                                    CommonUtils.UIHelp.showLongToast("登录失败!");
                                }
                                LogUtil.e(TAG, "自动登录失败，" + (mInfo != null ? mInfo.msg : "null"));
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, "自动登录数据解析异常");
                        }
                        hideLoginView();
                    }
                });

    }

    private void showMain() {
        LogUtil.i(TAG, "showMain()");
        CommonUtils.UIHelp.closeLoadingDialog();
        // CLEAR_TOP plus finish removes this screen from the back stack, so Back from the main
        // screen does not return here.
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private void showUserDetailInfo(UserInfo info) {
        CommonUtils.UIHelp.closeLoadingDialog();
        // UserInfo travels as the extra "UserInfo", so it has to be Serializable or Parcelable;
        // unlike showMain, this activity is not finished.
        startActivity(new Intent(this, RegeditAccountRoleActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("UserInfo", info));
    }

    private void emailLogin() {
        showLoginOrRegedit();
    }

    private void toRegedit() {
        showRegeditActivity();
    }

    /**
     * Set on the first guest tap and never reset, so repeated taps cannot start the main screen
     * twice; guest mode saves no user info.
     */
    boolean isClick = false;

    // 游客登陆不保存用户信息
    private void toSee() {
        if (!isClick) {
            isClick = true;
            showMain();
        }
    }

    private void showLoginOrRegedit() {
        // Opens LoginActivity with IsShowMain set to true; this screen stays open underneath.
        startActivity(new Intent(this, LoginActivity.class).putExtra("IsShowMain", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showRegeditActivity() {
        startActivity(new Intent(this, RegeditAccountRoleActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onResume() {
        // Assigned before super.onResume, so anything that runs inside the base onResume already
        // sees this value.
        title = "登录/注册/逛逛页面";
        super.onResume();
    }

    /**
     * Must run before initData. It pins the dot row to the top center with a top margin of one
     * tenth of the getPICSize height, so a height of 1920 gives 192.
     */
    private void initViews() {
        lastView = findViewById(R.id.last_view);

        mLoginTipTV = (TextView) findViewById(R.id.login_tip_tv);

        mLoginView = findViewById(R.id.login_layout);

        mViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        mIndicatorLL = (LinearLayout) findViewById(R.id.horizontal_indicator_ll);

        int marginBottom = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y / 10;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, marginBottom, 0, 0);
        mIndicatorLL.setLayoutParams(params);

        // Selecting the last guide page hides the dots. The login panel is revealed with dialog_in
        // only while it is still INVISIBLE, so moving back and forth over the last page triggers
        // the animation and auto-login at most once.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {// 索引position从0开始
                UserInfo mUserInfo = YKApplication.getInstance().getUserInfo();
                setSelectedIndicator(position);
                int size = mGuideViews.size();
                if (position == size - 1) {
                    mIndicatorLL.setVisibility(View.GONE);// 隐藏最后一页的横向指示点
                    if (mLoginView.getVisibility() == View.INVISIBLE) {
                        mLoginView.setVisibility(View.VISIBLE);
                        mLoginView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.dialog_in));
                        if (mUserInfo != null && mUserInfo.isAutoLogin) {
                            autoLogin(mUserInfo);
                        } else {
                            LogUtil.e(TAG, "用户信息为空");
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // One shared listener for all five entry buttons; each button's id must match a case in
        // OnViewClickListener.
        OnViewClickListener l = new OnViewClickListener();
        mLoginFromQQView = findViewById(R.id.login_from_qq);
        mLoginFromSinaView = findViewById(R.id.login_from_sina);
        mLoginFromEmailTV = (TextView) findViewById(R.id.login_from_email_tv);
        mRegeditNowTV = (TextView) findViewById(R.id.regedit_now_tv);
        mWalkSeeTV = (TextView) findViewById(R.id.walk_and_see_tv);

        mLoginFromQQView.setOnClickListener(l);
        mLoginFromSinaView.setOnClickListener(l);
        mLoginFromEmailTV.setOnClickListener(l);
        mRegeditNowTV.setOnClickListener(l);
        mWalkSeeTV.setOnClickListener(l);

    }

    // 定义适配器GuidePagerAdapter
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 while mGuideViews is null, so the pager shows nothing instead of throwing.
            return mGuideViews == null ? 0 : mGuideViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison, because instantiateItem returns the page view itself as the
            // key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view without checking for an existing parent, so it relies on
            // destroyItem having removed it first.
            View child = mGuideViews.get(position);
            ((ViewPager) container).addView(child);
            return child;
        }
    }
}
