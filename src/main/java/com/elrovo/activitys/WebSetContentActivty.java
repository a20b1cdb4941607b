/*
 * Shows a web page passed in through the launching Intent inside a WebView, with a title bar, an
 * optional exit bar and, for four specific titles, a share button. onCreate binds the views first
 * and then reads the Intent extras, because initData writes to views that initViews looks up.
 * Tapping share builds a bottom-anchored dialog on first use, and its platform buttons go through
 * ShareOnClickListener into shareToPlat. shareToPlat fills in a single OnekeyShare instance,
 * created once and reused afterwards. Share results come back through CusPlatSharaListener, which
 * switches to the UI thread to close the loading dialog and the share panel.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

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

import com.elrovo.artist.R;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class WebSetContentActivty extends BaseActivity {
    /**
     * Intent extra keys that initData reads; a caller launching this activity has to put its
     * values under these names.
     */
    public final static String WEB_SET = "WebSet";
    public final static String TITLE = "Title";
    public final static String IS_SHOW_EXIT = "IsShowExit";
    public final static String SHARE_CONTENT = "ShareContent";
    public final static String IMAGE_URL = "ImageUrl";
    /**
     * IS holds the same key string as IS_SHOW_EXIT, so either constant addresses the same extra.
     */
    public final static String IS = "IsShowExit";
    public static final String COMMENT_SITE = "http://www.app-site.example/mobile/review_standard.html";
    public static final String YKB_AGREENMENT_SITE = "http://www.app-site.example/mobile/term.html";
    public static final String YIDOU_SITE = "http://www.app-site.example/mobile/ybean";

    private String webSet;
    private View mBackView;
    private WebView mWebView;
    /**
     * Stays false when there is no Intent or the extra is absent, because getBooleanExtra is given
     * false as its default.
     */
    private boolean isShowExit = false;
    private boolean isShowShare;
    private ExceptionView mExceptionView;
    private View mBottmView;
    private Button mExitBtn;
    private View mShareView;
    private OnekeyShare mOnekeyShare;
    private String mShareContent;
    private String imageUrl;
    private TextView mTitleTV;
    /**
     * Built once by showShareLayout and reused, so the share callbacks dismiss the same dialog the
     * user opened.
     */
    private Dialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview_layout);
        // Views must be bound before initData runs, since initData sets visibility and title text
        // on them and loads the URL into the WebView.
        initViews();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            webSet = intent.getStringExtra(WEB_SET);
            title = intent.getStringExtra(TITLE);
            isShowExit = intent.getBooleanExtra(IS_SHOW_EXIT, false);
            mShareContent = intent.getStringExtra(SHARE_CONTENT);
            imageUrl = intent.getStringExtra(IMAGE_URL);
            LogUtil.i(TAG, "Title:" + title + ";WebSite:" + webSet);
        }
        // Share is offered only when the title exactly equals one of four string resources.
        // Calling equals on the resource string means a null title simply fails every test: title
        // null gives isShowShare false and the share view GONE.
        isShowShare = getString(R.string.study_one_day).equals(title) ||
                getString(R.string.artist_news).equals(title) ||
                getString(R.string.score_check).equals(title) ||
                getString(R.string.applying_guide).equals(title);
        mShareView.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
        // The bottom bar is only ever made visible here; when the flag is false it keeps whatever
        // visibility the layout gives it.
        if (isShowExit) {
            mBottmView.setVisibility(View.VISIBLE);
        }
        mTitleTV.setText(title);
        // The same webSet address is reused later as the shared link, title link and site link.
        mWebView.loadUrl(webSet);
    }

    private void initViews() {
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mBackView = findViewById(R.id.back_iv);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon walks the WebView history first and closes the activity only once
                // there is no earlier page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    _DestorySelf(RESULT_OK);
                }
            }
        });
        mShareView = findViewById(R.id.share_tv);
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareLayout();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        // Network images stay blocked until onPageFinished unblocks them for the first time.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.setVisibility(View.GONE);
                mExceptionView.setVisibility(View.VISIBLE);
                mExceptionView.showLoadingView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once unblocked, images stay allowed for all later pages, since nothing blocks
                // them again.
                mWebView.getSettings().setBlockNetworkImage(false);
                mWebView.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
            }
        });
        mBottmView = findViewById(R.id.bottom_layout);
        mExitBtn = (Button) findViewById(R.id.exit_btn);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _DestorySelf(RESULT_OK);
            }
        });
        mTitleTV = (TextView) findViewById(R.id.title_tv);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back mirrors the back icon. With history it goes back and consumes the event.
        // Without history it calls _DestorySelf and still passes the event on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                _DestorySelf(RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showShareLayout() {
        if(shareDialog == null) {
            shareDialog = createShareDialog();
        }
        shareDialog.show();
    }

    private Dialog createShareDialog(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 設置無标题
        // Inflated with a null parent because the view is attached to the dialog by setContentView
        // on the next line.
        View contentView = dialog.getLayoutInflater().inflate(R.layout.share_option_layout,null);
        dialog.setContentView(contentView);
        // One listener serves all six platform buttons and tells them apart by view id.
        ShareOnClickListener l = new ShareOnClickListener(mHandler);
        contentView.findViewById(R.id.weixin_view).setOnClickListener(l);
        contentView.findViewById(R.id.friend_view).setOnClickListener(l);
        contentView.findViewById(R.id.qq_view).setOnClickListener(l);
        contentView.findViewById(R.id.QZone_view).setOnClickListener(l);
        contentView.findViewById(R.id.sina_view).setOnClickListener(l);
        contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(l);
        contentView.findViewById(R.id.bottom_view).setVisibility(android.view.View.GONE);
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // 設置dialog的大小
        win.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_in_out_animation);
        return dialog;
    }

    private void shareToPlat(final Platform targetPlat,Handler mHandler) {
        // A null platform logs an error and returns before the loading indicator is posted, so no
        // loading dialog is left open.
        if (targetPlat == null) {
            LogUtil.e(TAG, "平台信息为空");
            return;
        }
        // The loading indicator goes out as an EventBus event; CusPlatSharaListener closes it when
        // the share ends.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "分享中..."));
        LogUtil.i(TAG, "分享到:"+targetPlat.getName() + ";text=" + mShareContent+";ShareUrl="+webSet);
        // The OnekeyShare object is built once, with the handler from the first call, and later
        // calls reuse it.
        if (mOnekeyShare == null) {
            initOnekeyShare(mHandler);
        }
        // Text, links, image and target platform are reset on every share; title, location and
        // callbacks are set only at initialization.
        mOnekeyShare.setText(mShareContent);
        mOnekeyShare.setUrl(webSet);
        mOnekeyShare.setTitleUrl(webSet);
        mOnekeyShare.setSiteUrl(webSet);
        mOnekeyShare.setImageUrl(imageUrl);
        mOnekeyShare.setPlatform(targetPlat.getName());
        mOnekeyShare.show(this);
    }

    private void initOnekeyShare(final Handler mHandler) {
        mOnekeyShare = new OnekeyShare();
        mOnekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        //正文标题
        mOnekeyShare.setTitle(mShareContent);
        mOnekeyShare.setSite(getString(R.string.app_name));
        // Index 0 of the last location is used as latitude and index 1 as longitude, each parsed
        // from its string form.
        String lat = YKApplication.getInstance().getLastLocation()[0];
        String lon = YKApplication.getInstance().getLastLocation()[1];
        mOnekeyShare.setLatitude(Float.parseFloat(lat));
        mOnekeyShare.setLongitude(Float.parseFloat(lon));
        mOnekeyShare.setSilent(true);
        //分享前按平台调整分享参数,并关闭分享面板
        mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                LogUtil.i(TAG, platform.getName()+":onShare()");
                String platName = platform.getName();
                if (Wechat.NAME.equals(platName) ||
                        WechatMoments.NAME.equals(platName)) {
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);

                }else if(TencentWeibo.NAME.equals(platName) ||
                        SinaWeibo.NAME.equals(platName)){
                    shareParams.setText(mShareContent + webSet);
                }
                // Dismissal is posted through the handler rather than done inline, so it runs on
                // the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareDialog.dismiss();
                    }
                });

            }
        });
        mOnekeyShare.setCallback(new CusPlatSharaListener());
    }

    /**
     * Error, complete and cancel all do the same cleanup on the UI thread: close the loading
     * dialog opened by shareToPlat and dismiss the share panel. They differ only in what they log.
     */
    class CusPlatSharaListener implements PlatformActionListener{

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtil.e(TAG, platform.getName()+"分享失败:"+throwable.toString());
            throwable.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.UIHelp.closeLoadingDialog();
                    shareDialog.dismiss();
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            LogUtil.i(TAG, platform.getName()+"分享成功");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.UIHelp.closeLoadingDialog();
                    shareDialog.dismiss();
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtil.i(TAG, platform.getName()+"分享取消");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.UIHelp.closeLoadingDialog();
                    shareDialog.dismiss();
                }
            });
        }
    }

    /**
     * 分享面板中各平台按钮的点击处理.
     */
    public class ShareOnClickListener implements View.OnClickListener{
        /**
         * The handler passed in here is handed to shareToPlat; the customize callback then uses it
         * to dismiss the panel.
         */
        private Handler mHandler;
        public ShareOnClickListener(Handler mHandler){
            this.mHandler = mHandler;
        }
        @Override
        public void onClick(View v) {
        // Maps each button id to its ShareSDK platform name; any other id does nothing.
        switch (v.getId()){
            case R.id.weixin_view:
                shareToPlat(ShareSDK.getPlatform(Wechat.NAME),mHandler);
                break;
            case R.id.friend_view:
                shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME),mHandler);
                break;
            case R.id.qq_view:
                shareToPlat(ShareSDK.getPlatform(QQ.NAME),mHandler);
                break;
            case R.id.QZone_view:
                shareToPlat(ShareSDK.getPlatform(QZone.NAME),mHandler);
                break;
            case R.id.sina_view:
                shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME),mHandler);
                break;
            case R.id.tengx_weibo_view:
                shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME),mHandler);
                break;
            default:break;
        }
    }
    }
}
