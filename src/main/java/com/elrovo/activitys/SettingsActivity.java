/*
 * Runs a settings screen. On every resume a background thread adds up the size of the app cache
 * folder and the image loader's disk cache, and posts the total to the clear-cache button;
 * clearing deletes both caches on another thread. Click listeners route each item by view id to
 * web pages, the about screen, the app market, an update check, a share dialog, or login and
 * logout. Logout and the update prompt are activities started for a result, and onActivityResult
 * picks the follow-up by request code. Fields such as totalSize, response and total carry state
 * between these callbacks.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.CustomSwitchView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.CommentDialogActivity;
import com.elrovo.dialog.StickyProgressDialog;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

public class SettingsActivity extends BaseActivity {

    private Button mLoginOrOutBtn;
    private CustomSwitchView mSwitchView;
    private View mShareYKBView;
    private Button mClearCacheBtn;
    /**
     * Combined size in bytes of both caches. It is written on background threads in onResume and
     * clearAppChache and read on the UI side. Zero means nothing to clear, and clearAppChache then
     * does nothing.
     */
    private long totalSize;
    /**
     * Built on the first showOptionDialog call and reused after that. The share customize callback
     * dismisses it.
     */
    private Dialog optionDialog;
    /**
     * Built on the first share and then reused. Each later share changes only the text, image and
     * platform.
     */
    private OnekeyShare mOnekeyShare;
    private TextView mCheckTV;
    /**
     * Last result handed to the update listener. When the version dialog comes back with RESULT_OK
     * under request code 1, it is passed to startDownload; it stays null until a check has
     * returned.
     */
    UpdateResponse response;
    /**
     * Target size parsed from the update response, or 0 when that string is empty. It is sent with
     * every progress broadcast.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Login state is read from the application each time, so the button text is refreshed on
        // returning to this screen.
        updataLoginBtnStatu();
    }

    @Override
    protected void onResume() {
        title = "设置";
        super.onResume();
        // The cache is sized again on a new thread at each resume. The result reaches the button
        // through mHandler, not directly from this thread; for example, 3 MB plus 2 MB gives 5 MB,
        // which formatFileSize renders and clear_cache formats into the label.
        new Thread() {
            public void run() {
                long coreCacheSize = CommonUtils.FileUtil.getFolderSpaceSize(YKConstance.APP_CACHE_PATH);
                String imageCachePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
                long imageCacheSize = CommonUtils.FileUtil.getFolderSpaceSize(imageCachePath);
                totalSize = coreCacheSize + imageCacheSize;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty cache shows cache_null instead of a size. The same zero total
                        // makes a later clearAppChache call do nothing.
                        if (totalSize == 0) {
                            mClearCacheBtn.setText(getString(R.string.cache_null));
                        } else {
                            String cacheSize = CommonUtils.FileUtil.formatFileSize(totalSize);
                            mClearCacheBtn.setText(String.format(getString(R.string.clear_cache), cacheSize));
                        }
                    }
                });
            }

        }.start();
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("设置");

        // A single listener serves all these items and dispatches on view id. The update item is
        // also kept as mCheckTV so its text can show the checking state.
        SettingOnClickListener l = new SettingOnClickListener();
        findViewById(R.id.sync_share_item).setOnClickListener(l);
        findViewById(R.id.nice_app_item).setOnClickListener(l);
        findViewById(R.id.about_item).setOnClickListener(l);
        findViewById(R.id.right_item).setOnClickListener(l);
        findViewById(R.id.comment_doc_item).setOnClickListener(l);
        findViewById(R.id.check_updata_item).setOnClickListener(l);
        findViewById(R.id.markt_comment_item).setOnClickListener(l);
        mCheckTV = (TextView) findViewById(R.id.check_updata_item);

        mLoginOrOutBtn = (Button) findViewById(R.id.exit_login);
        mLoginOrOutBtn.setOnClickListener(l);

        mSwitchView = (CustomSwitchView) findViewById(R.id.is_load_bigimage_switch);
        // Each toggle writes the new state to the application. The starting position comes from
        // isLoadLagerImageJustInWIFI(): open when it returns true, closed otherwise.
        mSwitchView.setOnChangedListener(new CustomSwitchView.OnSwitchChangedListener() {
            @Override
            public void onChanged(boolean statu) {
                YKApplication.getInstance().setIsLoadLagerImageNoWIFI(statu);
            }

        });
        if (YKApplication.getInstance().isLoadLagerImageJustInWIFI()) {
            mSwitchView.open();
        } else {
            mSwitchView.close();
        }
        updataLoginBtnStatu();

        // "分享一亿艺考帮给朋友"
        mShareYKBView = findViewById(R.id.share_app_item);
        // The share item and the clear-cache button use a separate listener from the settings
        // items.
        ItemOnClickListener mItemOnClickListener = new ItemOnClickListener();
        mClearCacheBtn = (Button) findViewById(R.id.clear_memery_btn);
        mShareYKBView.setOnClickListener(mItemOnClickListener);
        mClearCacheBtn.setOnClickListener(mItemOnClickListener);

    }

    /**
     * The dialog is created lazily, so its views and listeners are set up once per activity
     * instance.
     */
    private void showOptionDialog() {
        if (optionDialog == null) {
            optionDialog = createOptionDialog();
        }
        optionDialog.show();
    }

    /**
     * Builds a bottom sheet whose six platform views share one ShareOnClickListener, with
     * bottom_view hidden. The window is made full width, as tall as its content, anchored to the
     * bottom, with a transparent background and the in/out animation style.
     */
    private Dialog createOptionDialog() {
        Dialog bottomDialog = new Dialog(this);
        bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = bottomDialog.getLayoutInflater().inflate(R.layout.share_option_layout, null);
        bottomDialog.setContentView(view);

        ShareOnClickListener l = new ShareOnClickListener();
        view.findViewById(R.id.weixin_view).setOnClickListener(l);
        view.findViewById(R.id.friend_view).setOnClickListener(l);
        view.findViewById(R.id.qq_view).setOnClickListener(l);
        view.findViewById(R.id.QZone_view).setOnClickListener(l);
        view.findViewById(R.id.sina_view).setOnClickListener(l);
        view.findViewById(R.id.tengx_weibo_view).setOnClickListener(l);
        view.findViewById(R.id.bottom_view).setVisibility(View.GONE);

        Window win = bottomDialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_in_out_animation);
        return bottomDialog;
    }

    private void updataLoginBtnStatu() {
        if (YKApplication.getInstance().isLogin()) {
            mLoginOrOutBtn.setText(R.string.logout_current_account);
        } else {
            mLoginOrOutBtn.setText(R.string.login);
        }
    }

    /**
     * Opens a confirm-or-cancel dialog activity under REQUEST_LOGOUT. The actual logout runs only
     * when onActivityResult receives RESULT_OK for that code.
     */
    private void showExitDialog() {
        startActivityForResult(
                new Intent(this, YKDialogActivity.class)
                        .putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra("TaskMessage", getString(R.string.exit_confrim))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                YKRequestCode.REQUEST_LOGOUT);
    }

    /**
     * A fresh UserInfo is built that keeps only the current user object, with isAutoLogin set to
     * false. It reads info.data from the application's user info, which this path expects to exist
     * because the logout dialog opens only when isLogin() is true.
     */
    public void exitLogin() {

        UserInfo user = new UserInfo();
        UserInfo info = YKApplication.getInstance().getUserInfo();
        user.isAutoLogin = false;
        user.data.user = info.data.user;

        // When the stored access token is non-empty, the QZone and SinaWeibo authorizations are
        // removed, each only if ShareSDK reports it valid. An empty token skips both.
        String qqToken = info.data.access_token;
        if (!TextUtils.isEmpty(qqToken)) {
            LogUtil.i(TAG, "注销QQ授权");
            Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
            if (qzone.isValid()) {
                qzone.removeAccount();
            }
            LogUtil.i(TAG, "注销新浪微博授权");
            Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            if (sina.isValid()) {
                sina.removeAccount();
            }
        }

        // Push unbinding and the application's exitLogin run before the stripped record is saved,
        // and the toast comes last.
        unbindJPush();
        YKApplication.getInstance().exitLogin();
        YKApplication.getInstance().saveUserInfo(user);
        CommonUtils.UIHelp.showShortToast(getString(R.string.logout_success));
    }

    /**
     * 解除推送ID绑定
     */
    private void unbindJPush() {
        LogUtil.i(TAG, "解除用户映射绑定");
        String jPushRegID = JPushInterface.getRegistrationID(getApplicationContext());
        // Sends bindPushId with an empty first argument and this device's push registration ID.
        // The response content is only logged.
        YKRequesetApi.bindPushId("", jPushRegID, new RequestCallback(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(BaseActivity.TAG, content);
            }
        });// end post request
    }

    private void clearAppChache() {
        // With a zero total nothing happens, not even the loading dialog; otherwise the loading
        // dialog is shown before the delete thread starts.
        if (totalSize != 0) {
            CommonUtils.UIHelp.showLoadingDialog(this, getString(R.string.clearing));
            new Thread() {
                public void run() {
                    File cachFile = new File(YKConstance.APP_CACHE_PATH);
                    // The image loader clears its own disk cache, and then each direct child of
                    // the app cache folder is deleted. File.delete() removes a subdirectory only
                    // when it is empty.
                    ImageLoader.getInstance().getDiskCache().clear();
                    // listFiles() returns null when the cache folder does not exist
                    File[] files = cachFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String name = file.getName();
                            LogUtil.i(TAG, "删除" + name + "文件");
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // The total is reset before the UI update, so another click does nothing until
                    // the next resume measures the caches again.
                    totalSize = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the UI thread, the loading dialog is shown with the success text,
                            // the button label is set to cache_null, updataMeidaInfo is called for
                            // the cache path, and then the loading dialog is closed.
                            CommonUtils.UIHelp.showLoadingDialog(SettingsActivity.this,
                                    getString(R.string.clear_success));
                            mClearCacheBtn.setText(getString(R.string.cache_null));
                            CommonUtils.FileUtil.updataMeidaInfo(getBaseContext(), YKConstance.APP_CACHE_PATH);
                            CommonUtils.UIHelp.closeLoadingDialog();
                        }
                    });
                }

            }.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three cases are handled. A confirmed logout signs out and refreshes the button. Request
        // code 35 refreshes the button whatever the result. Request code 1 with RESULT_OK starts
        // the update download from the stored response.
        if (requestCode == YKRequestCode.REQUEST_LOGOUT && resultCode == RESULT_OK) {
            exitLogin();
            updataLoginBtnStatu();
        } else if (requestCode == 35) {
            updataLoginBtnStatu();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            UmengUpdateAgent.startDownload(getApplicationContext(), response);
        }
    }

    /**
     * Returns true when logged in. Otherwise it shows the login dialog and returns false.
     */
    private boolean checkLogin() {
        if (YKApplication.getInstance().isLogin()) {
            return true;
        }
        showLoginDialog();
        return false;
    }

    // 分享到指定平台
    private void shareToPlat(Platform plat, String shareText) {
        // A null platform is logged and ignored, and no loading indicator is posted for it.
        if (plat == null) {
            LogUtil.e(TAG, "平台信息为空");
            return;
        }
        // A ShowLoadingEvent is posted before the share starts. The customize callback set in
        // initOnekeyShare closes the loading dialog once sharing proceeds.
        EventBus.getDefault().post(new ShowLoadingEvent(SettingsActivity.this, getString(R.string.shareing)));
        if (mOnekeyShare == null) {
            initOnekeyShare();
        }
        mOnekeyShare.setText(shareText);
        mOnekeyShare.setImageUrl("http://app.example/image_0/qr.png");
        // setPlatform limits the share to the one platform that was tapped, so no platform picker
        // is shown.
        mOnekeyShare.setPlatform(plat.getName());
        mOnekeyShare.show(this);
    }

    private void initOnekeyShare() {
        mOnekeyShare = new OnekeyShare();
        mOnekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        mOnekeyShare.setTitle(getString(R.string.share));
        mOnekeyShare.setTitleUrl("http://app.example");
        mOnekeyShare.setUrl("http://app.example");
        mOnekeyShare.setSite(getString(R.string.app_name));
        mOnekeyShare.setSiteUrl("http://app.example");
        // The last location array is read as index 0 latitude and index 1 longitude, both strings
        // parsed to floats. This runs only once, because initialization happens on the first
        // share.
        String latitude = YKApplication.getInstance().getLastLocation()[0];
        String longitude = YKApplication.getInstance().getLastLocation()[1];
        mOnekeyShare.setLatitude(Float.parseFloat(latitude));
        mOnekeyShare.setLongitude(Float.parseFloat(longitude));
        // Silent mode is set once here and applies to every later share through this instance.
        mOnekeyShare.setSilent(true);

        // Runs before content goes to a platform. It closes the loading dialog and dismisses
        // optionDialog, which exists by then because shares start only from that dialog's buttons.
        mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                CommonUtils.UIHelp.closeLoadingDialog();
                optionDialog.dismiss();
            }
        });
        // Error, completion and cancel results are only logged with the platform name.
        mOnekeyShare.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int actionType, Throwable t) {
                LogUtil.e(TAG, platform.getName() + "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int actionType, HashMap<String, Object> analyticsData) {
                LogUtil.i(TAG, platform.getName() + "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int actionType) {
                LogUtil.i(TAG, platform.getName() + "分享取消");
            }
        });
    }

    /**
     * Opens the web content screen with the given title and URL extras, using
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void showSimpleWebView(String title, String url) {
        startActivity(
                new Intent(this, WebSetContentActivty.class).putExtra("Title", title)
                        .putExtra("WebSet", url).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showAboutUsActivity() {
        startActivity(new Intent(this, AboutUsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Opens the same web screen as showSimpleWebView, but from the base context and without
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void showCommentDoc() {
        startActivity(
                new Intent(getBaseContext(), WebSetContentActivty.class)
                        .putExtra("WebSet", "http://www.app.example/mobile/review_standard.html")
                        .putExtra("Title", getString(R.string.comment_right)));
    }

    /**
     * Dispatches the settings items by view id. The account button signs out through the confirm
     * dialog when logged in, and otherwise opens the login activity.
     */
    class SettingOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_doc_item:
                    showCommentDoc();
                    break;
                case R.id.about_item:
                    showAboutUsActivity();
                    break;
                case R.id.right_item:
                    showSimpleWebView("免责声明", "http://app.example/mobile/disclaimer.html");
                    break;
                case R.id.nice_app_item:
                    showSimpleWebView("精品应用", "http://app.example/mobile/bestapps.html");
                    break;
                case R.id.markt_comment_item:
                    // The market launch is posted to mHandler. A toast appears when
                    // callApplicationMarkt reports that no market could be opened.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isCall = CommonUtils.UIHelp.callApplicationMarkt(getBaseContext());
                            if (!isCall) {
                                CommonUtils.UIHelp.showShortToast("未检测到应用市场!");
                            }
                        }
                    });
                    break;
                case R.id.check_updata_item:
                    umCheckAppVersion();
                    break;
                case R.id.exit_login:
                    if (YKApplication.getInstance().isLogin()) {
                        showExitDialog();
                    } else {
                        showLoginActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each platform button calls shareToPlat through runOnUiThread, with the platform looked up by
     * name from ShareSDK. The two weibo cases append a mention to the same share text.
     */
    class ShareOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.weixin_view:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareToPlat(ShareSDK.getPlatform(Wechat.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
                        }
                    });
                    break;
                case R.id.friend_view:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
                        }
                    });
                    break;
                case R.id.qq_view:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareToPlat(ShareSDK.getPlatform(QQ.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
                        }
                    });
                    break;
                case R.id.QZone_view:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareToPlat(ShareSDK.getPlatform(QZone.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
                        }
                    });
                    break;
                case R.id.sina_view:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」@demo_weibo");
                        }
                    });
                    break;
                case R.id.tengx_weibo_view:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」@demo_account01");
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the two items outside SettingOnClickListener: the share dialog and cache clearing.
     */
    class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_app_item:
                    showOptionDialog();
                    break;
                case R.id.clear_memery_btn:
                    clearAppChache();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Starts the progress dialog activity under request code 18 with the broadcast action it
     * listens on. Download progress and completion are sent later as broadcasts with that same
     * action.
     */
    private void showProgressDialog() {
        startActivityForResult(
                new Intent(this, StickyProgressDialog.class)
                        .putExtra("ProgressAction", "com.elrovo.artist.ProgressAction")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                18);
    }

    /**
     * Passes the update response to the dialog under request code 1. A RESULT_OK answer makes
     * onActivityResult start the download.
     */
    private void showVersionDialog(UpdateResponse updateInfo) {
        startActivityForResult(
                new Intent(this, CommentDialogActivity.class).putExtra("TaskCode", CommentDialogActivity.VERSION_UPDATA_TASK)
                        .putExtra("VersionBean", updateInfo),
                1);
    }

    /** 检测当前版本 **/
    private void umCheckAppVersion() {
        // The agent is set to check on any network, use delta updates and not pop up its own
        // dialog, so the listener below decides what is shown.
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi环境下也检测更新
        UmengUpdateAgent.setDeltaUpdate(true); // 设置为增量更新
        UmengUpdateAgent.setUpdateAutoPopup(false); // 返回结果将不会自动弹窗
        // Download start opens the progress dialog. Each progress tick is broadcast with the total
        // size, and download end broadcasts ProgressStatu 1.
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadUpdate(int progress) {
                updataProgressDialog(progress);
            }

            @Override
            public void OnDownloadStart() {
                showProgressDialog();
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                sendBroadcast(new Intent("com.elrovo.artist.ProgressAction").putExtra("ProgressStatu", 1));
            }
        });

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The response is stored before the switch so onActivityResult can start the
                // download later.
                response = updateInfo;
                LogUtil.i(TAG, "updateStatus= " + updateStatus);
                switch (updateStatus) {
                    case 0: // has update
                        // An empty target_size gives 0; for example "1048576" gives total 1048576,
                        // which is then sent with each progress broadcast.
                        total = TextUtils.isEmpty(updateInfo.target_size) ? 0 : Integer
                                .parseInt(updateInfo.target_size);
                        showVersionDialog(updateInfo);
                        break;
                    case 1: // has no update
                        CommonUtils.UIHelp.showShortToast("已经是最新版本");
                        break;
                    case 3: // time out
                        CommonUtils.UIHelp.showShortToast("请求超时");
                        break;
                    default:
                        break;
                }
                // Every returned status, including the ones the switch ignores, restores the
                // item's color and label and closes the loading dialog.
                mCheckTV.setTextColor(getResources().getColor(R.color.setting_item_color));
                mCheckTV.setText(R.string.check_updata);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

        });

        // The item shows a highlighted checking label until the update listener resets it.
        mCheckTV.setTextColor(getResources().getColor(R.color.fource_color));
        mCheckTV.setText("检测中...");
        UmengUpdateAgent.update(getApplicationContext());
    }

    private void updataProgressDialog(int progress) {
        // Broadcasts the current progress and the stored total, for example Progress 40 with Total
        // 1048576, on the action the progress dialog was started with.
        sendBroadcast(new Intent("com.elrovo.artist.ProgressAction").putExtra("Progress", progress).putExtra("Total", total));
    }
}
