/*
 * Runs a circle's detail screen: it reads a PlaceBean from the launching Intent, sets the join
 * label and post button from its sub_s and perms flags, and hosts one of two PlaceModeFragment
 * list layouts, swapped by tag with hide and show. Posting a photo is a chain of results through
 * onActivityResult: a source picker, then the camera or gallery, then ImageEditActivity, then
 * PublishPhotoActicity. Confirmation prompts are YKDialogActivity started for a result, so the
 * pending values (key, downPath, clickPhotoId) are saved into fields before the launch and read
 * back when the result arrives. Joining and leaving send async requests and change the label and
 * isJoined only when the reply code is "0"; public methods let other code toggle the overlay
 * views, share through a lazily built OnekeyShare and download images.
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.LoginActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PlaceBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.fragment.PlaceModeFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Must be started with a serializable "PlaceBean" extra: initData dereferences it with no null
 * check, so starting without it throws during onCreate.
 */
public class PlaceDetailActivity extends FragmentActivity {

    public static final String TAG = "PlaceDetailActivity";
    private TextView mJoinPlaceTV;
    private View mCreatePhotoView;
    /**
     * These two values are also what getHuaTiShowMode returns and what setPlaceListMode takes;
     * updataPlaceMode ignores any other value.
     */
    public static final int SINGLE_LIST_MODE = 0;// 单列列表模式
    public static final int FALLS_LIST_MODE = 1;// 瀑布列表模式

    private View mLoadMoreView;
    private View mReturnTopView;
    private TextView mTitleTV;

    /**
     * Shared state read later by sharing (name as title), posting (id as TagId, name as TagName)
     * and the join and exit requests (id).
     */
    public PlaceBean mPlaceBean;
    public PlaceUserListBean placeUserListBean;

    private FragmentManager manager;
    /**
     * Either recovered by tag from the FragmentManager in showUI or created on first use in
     * updataPlaceMode; stays null until one of those runs.
     */
    private Fragment mSingleListFragment;// 一列列表模式
    private Fragment mFallsListFragment;// 二列列表模式(瀑布流)
    /**
     * Null until the first showFragment. It picks the fragment to hide on a switch and the
     * fragment that receives deletePhoto after a confirmed delete.
     */
    public String mCurrentTag;// 当前Fragment标签

    /**
     * Starts from sub_s and is flipped only by a join or exit reply with code "0"; the join
     * label's click handler reads it to choose which request to send.
     */
    private boolean isJoined; // 是否已加入该圈子
    /**
     * Set once from perms and never changed afterwards, so a circle that does not allow posting
     * never shows the post button.
     */
    private boolean isCanCreate; // 是否可以发布
    /**
     * Camera output path, filled on first use with one fixed cache file name, so every capture
     * writes to the same file and onActivityResult can rebuild the path if it is still empty.
     */
    String temp;
    File tempFile = null;
    public String clickPhotoId;
    /**
     * True for a camera image and false for a gallery pick; it is forwarded unchanged to the
     * publish screen as the "IsDelete" extra.
     */
    private boolean isDelete;

    public Dialog optionDialog; // the works fragment's share sheet, closed once a share or download starts
    /**
     * key and downPath are saved by showConfrimDialog so that, after the user confirms,
     * downloadFile runs again with the same arguments.
     */
    public String key;
    public String downPath;
    /**
     * Built once on the first share and reused; title, text and image are set again on each share,
     * so each call overwrites the previous values.
     */
    private OnekeyShare mOnekeyShare;
    /**
     * Null by default, and the return-to-top click does nothing until setReturnTopListener
     * supplies one.
     */
    private ReturnTopListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_details_layout);

        // initViews must run first: showUI, reached from initData, writes to the views and uses
        // the FragmentManager that initViews looks up.
        initViews();
        initData();
    }

    private void initData() {
        mPlaceBean = (PlaceBean) getIntent().getSerializableExtra("PlaceBean");
        // Only a value of exactly 1 counts as joined; any other value shows the join state.
        isJoined = (mPlaceBean.sub_s == 1);
        isCanCreate = (mPlaceBean.perms == 1);
        showUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name must match the one passed to onPageEnd in onPause so the analytics agent
        // can pair the start and end of this page.
        MobclickAgent.onPageStart("圈子详情"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("圈子详情"); // 统计页面
        MobclickAgent.onPause(this);
    }

    public void toggleReturnTopView(boolean isShow) {
        if (isShow) {
            showReturnTopView();
        } else {
            hideReturnTopView();
        }
    }

    public void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    public void hideLoadMoreView() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    public void showReturnTopView() {
        mReturnTopView.setVisibility(View.VISIBLE);
    }

    public void hideReturnTopView() {
        mReturnTopView.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier listener; passing null turns the return-to-top click into a no-op
     * again.
     */
    public void setReturnTopListener(ReturnTopListener listener) {
        this.listener = listener;
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the activities
     * above it are finished and that instance is brought forward instead of a new one.
     */
    public void showLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void showLoginDialog() {
        // Request code 35 is matched as a literal in onActivityResult, where RESULT_OK opens the
        // login screen.
        startActivityForResult(new Intent(this, YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra("TaskMessage",
                getString(R.string.login_tip)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 35);
    }

    /**
     * The arguments are stored before the prompt starts, because the confirmation comes back later
     * through onActivityResult with only a request code.
     */
    public void showConfrimDialog(String key, String downPath) {
        this.key = key;
        this.downPath = downPath;
        startActivityForResult(new Intent(getBaseContext(), YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra(
                "TaskMessage", "该文件已存在, 是否重新下载?"), YKRequestCode.DOWNLOAD_CONFRIM);
    }

    /**
     * The same constant is used as the dialog's TaskCode and as the request code, and the id waits
     * in clickPhotoId until RESULT_OK comes back.
     */
    public void showDeleteDialog(String id) {
        clickPhotoId = id;
        startActivityForResult(new Intent(this, YKDialogActivity.class).putExtra("TaskCode",
                YKRequestCode.DELETE_PHOTO).putExtra("TaskMessage", getString(R.string.delete_tip)),
                YKRequestCode.DELETE_PHOTO);
    }

    public void showCreatePhotoBtn() {
        // The animation plays only on a GONE to VISIBLE change, so repeated calls do not restart
        // it. A circle that does not allow posting never shows it.
        if (isCanCreate && mCreatePhotoView.getVisibility() == View.GONE) {
            mCreatePhotoView.setVisibility(View.VISIBLE);

            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.image_show_anim);
            mCreatePhotoView.startAnimation(loadAnimation);
        }
    }

    /**
     * Setting GONE re-arms showCreatePhotoBtn, whose entrance animation runs only when the view is
     * currently GONE.
     */
    public void hideCreatePhotoBtn() {
        mCreatePhotoView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 35, 38, 52, 39 and the camera (33) check for RESULT_OK. The gallery (34)
        // branch runs on any result and decides from the returned Uri instead.
        if (resultCode == Activity.RESULT_OK && requestCode == 35) {
            // 登录
            showLoginActivity();
        } else if (resultCode == Activity.RESULT_OK && requestCode == YKRequestCode.DOWNLOAD_CONFRIM) {
            // 重新下载
            downloadFile(key, downPath);
        } else if (resultCode == Activity.RESULT_OK && requestCode == YKRequestCode.DELETE_PHOTO) {
            // 删除
            if ("SingleListFragment".equals(mCurrentTag)) {
                ((PlaceModeFragment) mSingleListFragment).deletePhoto(clickPhotoId);
            } else {
                ((PlaceModeFragment) mFallsListFragment).deletePhoto(clickPhotoId);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == YKRequestCode.REQUEST_CAPTURE) {

            // 处理拍照后的数据
            if (TextUtils.isEmpty(temp)) {
                // Rebuilds the same path showLagerImageByCapture hands the camera, so this branch
                // reads the file the camera was told to write. After RESULT_OK, the file's
                // existence is what decides whether editing starts.
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }

            tempFile = new File(temp);
            if (tempFile != null && tempFile.exists()) {
                // Marks the image as the camera's cache file, which is what the publish screen
                // later receives as "IsDelete".
                isDelete = true;
                showImageEdit(temp);
            } else {
                LogUtil.e(TAG, "拍照返回图片为空");
            }
        } else if (requestCode == YKRequestCode.REQUEST_ALBUM) {

            // 处理图库返回图片
            // 获取到图片地址
            if (data != null) {
                Uri uri = data.getData();

                if (uri == null) {
                    LogUtil.e(TAG, "图库返回图片为空");
                } else {

                    // Turns the gallery's content Uri into a file path; an empty result means the
                    // path could not be resolved, and editing is not started.
                    String path = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
                    if (TextUtils.isEmpty(path)) {
                        UIHelp.showShortToast("图片获取失败");
                    } else {
                        LogUtil.i(TAG, "本地图路径=" + path);
                        // Editing starts only if the resolved path still points at an existing
                        // file; otherwise the user gets a toast and nothing else happens.
                        if ((new File(path)).exists()) {
                            isDelete = false;
                            showImageEdit(path);
                        } else {
                            UIHelp.showShortToast("本地图片不存在");
                        }
                    }
                }
            } else {
                LogUtil.e(TAG, "图库返回图片为空");
            }
        } else if (requestCode == YKRequestCode.EDIT_IMAGE && resultCode == Activity.RESULT_OK) {
            // The editor returns the path of the edited image, which is published to this circle
            // with the circle's name as the tag name.
            String path = data.getStringExtra("ImagePath");
            showPublishPhotoActivity(path, mPlaceBean.name);
        }
    }

    /**
     * Shows the fragment under the given tag and hides the one under the previous tag, in a single
     * transaction. Example: with "SingleListFragment" current and the falls fragment never added,
     * it hides the single fragment and adds the falls fragment to R.id.content under
     * "FallsListFragment"; a later switch back only hides and shows. A null fragment or the tag
     * already current does nothing. commitAllowingStateLoss lets the commit go through even after
     * the state has been saved, at the cost of that change not being kept in the saved state.
     */
    public void showFragment(Fragment mFragment, String tag) {

        if (mFragment != null && !tag.equals(mCurrentTag)) {
            Fragment mCurrFragment = manager.findFragmentByTag(mCurrentTag);

            LogUtil.i(TAG, "CurrentFragment=" + (mCurrFragment == null ? "null" : mCurrentTag));

            mCurrentTag = tag;
            if (mFragment.isAdded()) {
                if (mCurrFragment == null) {
                    manager.beginTransaction().show(mFragment).commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().hide(mCurrFragment).show(mFragment).commitAllowingStateLoss();
                }
            } else {
                if (mCurrFragment == null) {
                    // Adding with the tag is what lets showUI find this instance again by name
                    // after the activity is recreated.
                    manager.beginTransaction().add(R.id.content, mFragment, tag).commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().hide(mCurrFragment).add(R.id.content, mFragment, tag)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private void showPublishPhotoActivity(String bmPath, String title) {
        startActivity(new Intent(this, PublishPhotoActicity.class)
                .putExtra("TaskType", 0)
                .putExtra("Photo", bmPath).putExtra("TagId", mPlaceBean.id).putExtra("IsDelete",isDelete)
                .putExtra("TagName", title).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * The picker starts with no item selected (-1); tapping an item starts that source and then
     * closes the dialog, and the cancel button only closes it.
     */
    private void showImageSelectType() {
        new AlertDialog.Builder(this).setTitle("选择图片来源")
                .setSingleChoiceItems(new String[] { "相册", "拍照" }, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showLagerImageByAlbum();
                        } else if (which == 1) {
                            showLagerImageByCapture();
                        } else if (which==2) {
                            showPublishPhotoActivity(null, mPlaceBean.name);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * The editor's answer returns under EDIT_IMAGE, which leads on to the publish screen.
     */
    private void showImageEdit(String imagePath) {
        startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath),
                YKRequestCode.EDIT_IMAGE);
    }


    /**
     * Runs only when the SD card check passes; otherwise it returns with no message.
     */
    private void showLagerImageByCapture() {
        // 拍照

        boolean isSDCardExit = CommonUtils.PhoneUtil.isSDCardEnable();
        if (isSDCardExit) {
            LogUtil.i(TAG, "打开相机");
            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 照相
            tempFile = new File(temp);
            // EXTRA_OUTPUT makes the camera write the full image into tempFile, which is why the
            // capture branch of onActivityResult reads that file instead of the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

            intent.putExtra("orientation", 0);
            startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
        }
    }

    private void showLagerImageByAlbum() {
        LogUtil.i(TAG, "打开图库");
        // GET_CONTENT with CATEGORY_OPENABLE and an image MIME type asks for a stream-openable
        // image; the chosen Uri comes back under REQUEST_ALBUM.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
    }

    private void initViews() {
        // The FragmentManager must be ready before showUI, which uses it to find and switch the
        // list fragments.
        manager = getSupportFragmentManager();
        mTitleTV = (TextView) findViewById(R.id.title_tv);

        View backIV = findViewById(R.id.back_iv);
        backIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mJoinPlaceTV = (TextView) findViewById(R.id.join_place_tv);
        mCreatePhotoView = findViewById(R.id.create_card_oiv);
        mLoadMoreView = findViewById(R.id.load_more_tip_layout);
        mReturnTopView = findViewById(R.id.return_top_view);

        mReturnTopView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is only forwarded; scrolling back to the top is up to the listener
                // that was set.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        mCreatePhotoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked at click time, so logging in while this screen is open enables
                // posting without reopening it.
                if (YKApplication.getInstance().isLogin()) {
                    // 发布图片
                    showImageSelectType();
                } else {
                    // 弹出登录提示框
                    showLoginDialog();
                }

            }
        });

        mJoinPlaceTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isJoined decides which request goes out, and it changes only after a successful
                // reply, so the same tap toggles between join and exit.
                if (YKApplication.getInstance().isLogin()) {
                    // 加入或退出圈子
                    if (isJoined) {
                        exitPlace(mPlaceBean.id);
                    } else {
                        joinPlace(mPlaceBean.id);
                    }
                } else {
                    // 弹出登录提示框
                    showLoginDialog();
                }
            }
        });
    }

    // 加入圈子
    private void joinPlace(String id) {
        // The loading dialog is opened through an EventBus event and closed in both the failure
        // and success callbacks.
        EventBus.getDefault().post(new ShowLoadingEvent(PlaceDetailActivity.this, "加入中..."));
        YKRequesetApi.addPlace(id, new RequestCallback() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                LogUtil.e(TAG, content);
                // A failed request only logs and closes the dialog; the label and isJoined stay as
                // they were.
                UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);

                LogUtil.i(TAG, content);
                UIHelp.closeLoadingDialog();
                // Only a response whose headers mark it as JSON is parsed; any other reply just
                // closes the dialog.
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean baseBean = new Gson().fromJson(content, BaseBean.class);
                    if (baseBean != null) {
                        // Code "0" means success; any other code shows the server's msg as a toast
                        // and leaves the state unchanged.
                        if ("0".equals(baseBean.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("加入成功"));
                            mJoinPlaceTV.setText("已加入");
                            // Clears the colored background; showUI uses a transparent color for
                            // the same joined state instead.
                            mJoinPlaceTV.setBackgroundDrawable(null);
                            mJoinPlaceTV.setTextColor(getResources().getColor(R.color.black_text_color));
                            isJoined = true;
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(baseBean.msg));
                        }
                    }
                }
            }

        });

    }

    // 退出圈子
    private void exitPlace(String id) {
        // Mirrors joinPlace: loading dialog, async request, and a state change only when the reply
        // code is "0".
        EventBus.getDefault().post(new ShowLoadingEvent(PlaceDetailActivity.this, "退出中..."));
        YKRequesetApi.exitPlace(id, new RequestCallback() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                LogUtil.e(TAG, content);
                UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);

                LogUtil.i(TAG, content);
                UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean baseBean = new Gson().fromJson(content, BaseBean.class);
                    if (baseBean != null) {
                        if ("0".equals(baseBean.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("退出成功"));
                            mJoinPlaceTV.setText("加入");
                            mJoinPlaceTV.setTextColor(Color.WHITE);
                            // Restores the colored background that showUI gives to a circle that
                            // has not been joined.
                            mJoinPlaceTV.setBackgroundColor(getResources().getColor(R.color.fource_color));
                            isJoined = false;
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(baseBean.msg));
                        }
                    }
                }
            }

        });

    }

    // 初始化UI
    private void showUI() {
        mTitleTV.setText("圈子详情");
        // The initial state is set directly with no animation; later reveals go through
        // showCreatePhotoBtn.
        mCreatePhotoView.setVisibility((isCanCreate ? View.VISIBLE : View.GONE));
        mJoinPlaceTV.setText(isJoined ? "已加入" : "加入");
        mJoinPlaceTV.setTextColor(isJoined ? getResources().getColor(R.color.black_text_color) : Color.WHITE);
        mJoinPlaceTV.setBackgroundColor(isJoined ? getResources().getColor(R.color.transprent_color) : getResources()
                .getColor(R.color.fource_color));

        // After recreation the FragmentManager restores the fragments under their tags, so they
        // are looked up here rather than added again, and the list mode is set again on each
        // restored instance so that it matches its tag.
        mSingleListFragment = manager.findFragmentByTag("SingleListFragment");
        mFallsListFragment = manager.findFragmentByTag("FallsListFragment");
        if (mSingleListFragment != null) {
            ((PlaceModeFragment) mSingleListFragment).setPlaceListMode(SINGLE_LIST_MODE);
        }
        if (mFallsListFragment != null) {
            ((PlaceModeFragment) mFallsListFragment).setPlaceListMode(FALLS_LIST_MODE);
        }

        // The saved display mode picks the fragment shown first; updataPlaceMode ignores values
        // other than the two mode constants.
        int mPlageListMode = YKApplication.getInstance().getHuaTiShowMode();
        updataPlaceMode(mPlageListMode);
    }

    /**
     * Creates the fragment for the mode on first use, shows it, then scrolls it to the top.
     * Calling it with the mode already shown leaves the fragments as they are (showFragment skips
     * the current tag) and only scrolls to the top.
     */
    public void updataPlaceMode(int mode) {
        if (mode == SINGLE_LIST_MODE) {
            if (mSingleListFragment == null) {
                mSingleListFragment = (new PlaceModeFragment()).setPlaceListMode(SINGLE_LIST_MODE);// 一列列表模式
            }

            showFragment(mSingleListFragment, "SingleListFragment");
            ((PlaceModeFragment) mSingleListFragment).scrollToTop();
        } else if (mode == FALLS_LIST_MODE) {
            if (mFallsListFragment == null) {
                mFallsListFragment = (new PlaceModeFragment()).setPlaceListMode(FALLS_LIST_MODE);// 瀑布列表模式(瀑布流)
            }

            showFragment(mFallsListFragment, "FallsListFragment");
            ((PlaceModeFragment) mFallsListFragment).scrollToTop();
        }
    }

    /**
     * A no-op base click handler; a useful instance overrides onClick before it is passed to
     * setReturnTopListener.
     */
    public static class ReturnTopListener implements OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Prepares the share for one platform and opens it. The loading event posted here is closed in
     * the customize callback set up in initOnekeyShare. Platforms outside the listed ones get no
     * setText call, so they keep whatever text an earlier share left.
     */
    public void shareToPlat(Platform platform, String webImagePath, String localImagePath) {
        if (platform == null) {
            LogUtil.e(TAG, "平台信息为空");
        } else {

            if (mOnekeyShare == null) {
                initOnekeyShare();
            }

            LogUtil.i(TAG, "网络图片地址:" + webImagePath + ";本地图片地址：" + localImagePath);

            EventBus.getDefault().post(new ShowLoadingEvent(PlaceDetailActivity.this, getString(R.string.shareing)));

            String platName = platform.getName();
            // Replaces the generic title set in initOnekeyShare with the circle's name on every
            // share.
            mOnekeyShare.setTitle(mPlaceBean.name);
            if (QQ.NAME.equals(platName) || QZone.NAME.equals(platName)) {
                mOnekeyShare.setText("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址: http://appsite.example」");
            } else if (WechatMoments.NAME.equals(platName) || Wechat.NAME.equals(platName)) {
                mOnekeyShare.setText("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址: http://appsite.example」");
            } else if (SinaWeibo.NAME.equals(platName)) {
                mOnekeyShare.setText("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址: http://appsite.example」@示例应用");
            } else if (TencentWeibo.NAME.equals(platName)) {
                mOnekeyShare.setText("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址: http://appsite.example」@exampleapp01");
            }

            // 如果网络地址不存在，再使用本地图片
            if (TextUtils.isEmpty(webImagePath)) {
                // The local path is passed without an extension and gets ".jpg" appended here; the
                // web URL is used whenever it is non-empty.
                mOnekeyShare.setImagePath(localImagePath + ".jpg");
            } else {
                // 优先选择使用网络上的图片
                mOnekeyShare.setImageUrl(webImagePath);
            }

            // Sets the target to the caller's chosen platform before show.
            mOnekeyShare.setPlatform(platform.getName());
            mOnekeyShare.show(PlaceDetailActivity.this);
        }
    }

    /**
     * Sets the values shared by every share: notification, links, site, location and silent mode.
     * The per-share fields are filled later in shareToPlat.
     */
    private void initOnekeyShare() {

        mOnekeyShare = new OnekeyShare();
        // 使用通知栏
        mOnekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        mOnekeyShare.setTitle(getString(R.string.share));
        mOnekeyShare.setTitleUrl("http://appsite.example");
        mOnekeyShare.setUrl("http://appsite.example");
        mOnekeyShare.setSite(getString(R.string.app_name));
        mOnekeyShare.setSiteUrl("http://appsite.example");

        // Index 0 is read as latitude and index 1 as longitude; Float.parseFloat throws on a null
        // or non-numeric string, so a missing location aborts the first share.
        String[] lastLocation = YKApplication.getInstance().getLastLocation();

        String lat = lastLocation[0];
        String lon = lastLocation[1];

        mOnekeyShare.setLatitude(Float.parseFloat(lat));
        mOnekeyShare.setLongitude(Float.parseFloat(lon));
        mOnekeyShare.setSilent(true);

        mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Runs when the content is about to be sent, so the share's loading dialog and the
                // caller's option dialog close here.
                UIHelp.closeLoadingDialog();

                if (optionDialog != null) {
                    optionDialog.dismiss();
                }

                String platName = platform.getName();
                // For the two WeChat targets the promotional text replaces the circle-name title.
                if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName)) {
                    paramsToShare.setTitle("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址: http://appsite.example」");
                }
            }

        });

        // 分享结果回调
        mOnekeyShare.setCallback(new PlatformActionListener() {

            // Share results only reach the log; the user gets no toast for an error, success or
            // cancel.
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                LogUtil.e(TAG, platform.getName() + "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                LogUtil.i(TAG, platform.getName() + "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                LogUtil.i(TAG, platform.getName() + "分享取消");
            }
        });

    }

    /**
     * Saves the image as key plus ".jpg" under the download folder; for example, key "abc" becomes
     * "abc.jpg" in APP_DOWNLOAD_PATH. The helper's return code picks the reaction: 0 starts the
     * download and closes the option dialog, -1 asks whether to download again, -2 and -4 show
     * error toasts, and any other code gets no message.
     */
    public void downloadFile(String key, String downLoadPath) {
        String fileSuffix = ".jpg";
        String fileName = key + fileSuffix;

        String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;

        int resCode = YKDownloadHelper.getInstance(PlaceDetailActivity.this).downloadImage(downLoadPath, fileName,
                savePath);
        if (resCode == 0) {

            // 下载文件
            UIHelp.showShortToast("开始下载");
            if (optionDialog != null) {
                optionDialog.dismiss();
            }
        } else if (resCode == -1) {
            // 询问用户重新下载文件
            showConfrimDialog(key, downLoadPath);
        } else if (resCode == -2) {
            // 网络连接出现问题
            UIHelp.showShortToast(R.string.network_disable);
        } else if (resCode == -4) {
            // 未开启第三方下载管理器
            UIHelp.showShortToast(R.string.error_unopen_downloadmanager);
        }
    }

    /**
     * Reply shape with a data object holding a user count and a list of SimpleUser, on top of the
     * code and msg fields that BaseBean supplies.
     */
    public class PlaceUserListBean extends BaseBean {
        public class Data {
            public int count;
            public ArrayList<SimpleUser> list;
        }

        public Data data;
    }

}
