/*
 * Shows another user's profile page. The SimpleUser passed in the intent under V_USER_INFO
 * supplies the id, and each onResume fetches counts and profile details from the server and writes
 * them into the views. Taps on the count rows, follow button, chat view and avatar open further
 * screens or send follow requests. The fields data, headKey and defaultImage are shared by the
 * callbacks: showUI sets headKey, and the avatar tap does nothing until the image loader has
 * delivered a bitmap into defaultImage. Chat needs a login, and when data.name is empty it also
 * needs a nickname entered in a dialog.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.artist.fragment.SelfFragment;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

public class UserCenterActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the SimpleUser to display. When it is
     * missing, initIntentData logs an error and finishes the activity.
     */
    public static final String V_USER_INFO = "VUserInfo";
    // 头像加载
    Bitmap defaultImage = null;

    // our components
    private OvalImageView mUserHeadOV;
    /**
     * Shows a box-blurred copy of the current avatar behind the oval head image.
     */
    private ImageView mUserHeadBackgroundIV;
    private TextView mUserNameTV;
    private TextView mUserRoleTV;
    private TextView mUserLvTV;
    private AutoMarqueeTextView mUserAddressTV;
    private TextView mMockCountTV;
    private TextView mCommentCountTV;
    private TextView mHuatiCountTV;
    private TextView mCollectCountTV;
    private TextView mYidouTV;
    private TextView mFollowedTV;
    private TextView mFansTV;
    private TextView mDoFollowTV;
    private View mChatView;

    // our data
    private SimpleUser data;
    /**
     * Avatar value from the latest showUI: either a full http URL or a relative key. It is passed
     * unchanged as "ImageKey" to the large-image screen, not the thumbnail path built from it.
     */
    private String headKey;
    private View mUserActionlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout);
        // Must run before initViews, which reads data.id to decide whether the chat view is shown.
        initIntentData();
        initViews();
    }

    /**
     * 恢复intent数据,必须先初始化
     */
    private void initIntentData() {
        // An absent intent or a missing V_USER_INFO extra logs an error and finishes the activity.
        if (getIntent() == null || !getIntent().hasExtra(V_USER_INFO)) {
            LogUtil.e(TAG, "V_USER_INFO==null");
            finish();
        }
        data = (SimpleUser) getIntent().getSerializableExtra(V_USER_INFO);
    }

    @Override
    protected void onResume() {
        this.title = "TA的用户中心";
        super.onResume();
        // Counts, follow state and profile text are fetched again on every resume, so returning
        // from a screen opened here shows current values.
        updataPhotoCount();
    }

    /**
     * 更新数量
     */
    private void updataPhotoCount() {
        // Queries with the viewed user's id. The response is parsed as SelfFragment.SelfBean,
        // where code "0" means success.
        YKRequesetApi.querySelfHomeInfo(data.id, new RequestCallback(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                SelfFragment.SelfBean bean = new Gson().fromJson(content, SelfFragment.SelfBean.class);
                if ("0".equals(bean.code)) {
                    showMessageCount(bean.data);
                    showUI(bean.data);
                } else {
                    LogUtil.e(TAG, bean.msg);
                }
            }

        });
    }

    /**
     * 展示各个照片数量
     * 
     * @param data
     */
    private void showMessageCount(SelfFragment.SelfBean.Data data) {
        if (data != null) {
            // Appending "" turns each field into a String. For a numeric field, this makes setText
            // display the number instead of treating it as a resource id.
            mMockCountTV.setText(data.review1_n + "");
            mCommentCountTV.setText(data.review2_n + "");
            mHuatiCountTV.setText(data.artwork_n + "");
            mCollectCountTV.setText(data.fav_n + "");
            mFansTV.setText(data.fans_n + "");
            mFollowedTV.setText(data.follow_n + "");
            mYidouTV.setText(data.ybean + "");
            // Only follow_s == 1 counts as already following; every other value shows the follow
            // label. The button's selected state stores this flag, and its click listener reads it
            // to choose the request.
            final boolean isFollowed = data.follow_s == 1;

            mDoFollowTV.setSelected(isFollowed);
            mDoFollowTV.setText(isFollowed ? R.string.cancel_follow : R.string.follow);
        }
    }

    /**
     * 展示头像、昵称、角色、等级和地址
     * 
     * @param data
     */
    private void showUI(SelfFragment.SelfBean.Data data) {
        if (data != null) {
            headKey = data.avatar;
            // relative keys are loaded as thumbnails from the QiNiu host
            String headPath = headKey;
            // A relative key such as "abc" becomes YKConstance.QiNiu.HOST + "abc-AvatarThumb". A
            // value that starts with "http" is used as is, and an empty or null key is passed to
            // the loader unchanged.
            if (!TextUtils.isEmpty(headKey) && !headKey.startsWith("http")) {
                headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
            }
            // loadImage has no target view, so the listener places the bitmap itself: raw on the
            // oval view and blurred on the background.
            ImageLoader.getInstance().loadImage(headPath, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // A null bitmap leaves the default head and its blur from initViews in place,
                    // and defaultImage stays null, so avatar taps are still ignored.
                    if (loadedImage != null) {
                        defaultImage = loadedImage;
                        mUserHeadOV.setImageBitmap(defaultImage);
                        mUserHeadBackgroundIV.setImageDrawable(CommonUtils.UIHelp.BoxBlurFilter(defaultImage, getBaseContext()));
                    }
                }
            });
            mUserNameTV.setText(data.name);
            if (!TextUtils.isEmpty(data.role)) {
                // A role of "teacher" is shown as "(teacher)". An empty or null role uses the
                // default_role string.
                mUserRoleTV.setText(String.format("(%s)", data.role));
            } else {
                mUserRoleTV.setText(R.string.default_role);
            }
            final String studio = TextUtils.isEmpty(data.studio) ? "" : data.studio;
            // Because an empty address is replaced by the fixed placeholder, address is never
            // empty below, and the separator depends only on school and studio.
            final String address = TextUtils.isEmpty(data.address) ? "暂居地球" : data.address;
            mUserLvTV.setText(String.format("Lv.%d", data.lv));
            final String school = (data.school == null) ? "" : data.school;

            // The separator goes between the address and whatever follows, but only when a school
            // or a studio exists.
            final String sign = (!TextUtils.isEmpty(address) && (!TextUtils.isEmpty(school) || !TextUtils
                    .isEmpty(studio))) ? "·" : "";
            // School gets its own leading "·" only when a studio comes before it.
            final String schoolName = (!TextUtils.isEmpty(school) && !TextUtils.isEmpty(studio)) ? "·" + school : school;
            // For address "A", studio "S" and school "B", the text is "A·S·B". With studio empty
            // it is "A·B", and with both empty it is just "A".
            final String temp = address + sign + studio + schoolName;
            mUserAddressTV.setText(temp);
            // A new listener is installed on each showUI call and replaces the old one. It opens
            // the large image only after a bitmap has loaded.
            mUserHeadOV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (defaultImage != null) {
                        showLagerHead();
                    }
                }
            });

        }
    }

    /**
     * 关注用户,act为0取消关注
     * 
     * @param act
     */
    private void toggleFollow(final String act) {
        // The act "1" follows and "0" unfollows, as chosen from the button's selected state. Only
        // a parsed response with code "0" flips the button, so failures and other codes leave it
        // unchanged.
        YKRequesetApi.doFollowUser(data.id, act, new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if ((bean != null) && "0".equals(bean.code)) {
                    if (act.equals("1")) {
                        mDoFollowTV.setSelected(true);
                        mDoFollowTV.setText(R.string.cancel_follow);
                    } else if (act.equals("0")) {
                        mDoFollowTV.setSelected(false);
                        mDoFollowTV.setText(R.string.follow);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and results are ignored.
        if (requestCode == 35 && resultCode == RESULT_OK) {
            showLoginActivity();
        }
    }

    private void initViews() {
        findViews();

        // The default head and its blurred background give the page an avatar before the network
        // image arrives.
        mUserHeadOV.setImageResource(R.drawable.default_head);
        mUserHeadBackgroundIV.setImageDrawable(CommonUtils.UIHelp.BoxBlurFilter(mUserHeadOV.getSrcImage(), this));
        mChatView.setVisibility(View.VISIBLE);
        // The chat view is hidden only when a logged-in user views their own profile. A logged-out
        // user still sees it, and tapping it asks them to log in.
        if (YKApplication.getInstance().isLogin()) {
            if (YKApplication.getInstance().getUserInfo().data.id.equals(data.id)) {
                mChatView.setVisibility(View.GONE);
            }
        }
        mChatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    showChatActivity();
                } else {
                    showLoginDialog();
                }
            }
        });
    }

    private void showLagerHead() {
        startActivity(new Intent(this, LagerImageActivity.class).putExtra("ImageKey", headKey)
                .putExtra("ShowHead", true));
        overridePendingTransition(R.anim.activity_on, -1);
    }

    private void findViews() {

        // The edit button from the shared layout is hidden on this screen.
        findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
        findViewById(R.id.edit_ib).setVisibility(View.GONE);
        mUserActionlayout = findViewById(R.id.user_action_layout);
        mUserHeadOV = (OvalImageView) findViewById(R.id.user_head_iv);
        mUserNameTV = (TextView) findViewById(R.id.user_name_tv);
        mUserRoleTV = (TextView) findViewById(R.id.user_role_tv);
        mChatView = findViewById(R.id.chat_view);
        mUserAddressTV = (AutoMarqueeTextView) findViewById(R.id.user_add_tv);
        mUserHeadBackgroundIV = (ImageView) findViewById(R.id.user_head_bg_iv);
        mUserLvTV = (TextView) findViewById(R.id.user_lv_tv);

        mMockCountTV = (TextView) findViewById(R.id.mock_count_tv);
        mCommentCountTV = (TextView) findViewById(R.id.public_comment_count_tv);
        mCollectCountTV = (TextView) findViewById(R.id.collect_count_tv);
        mHuatiCountTV = (TextView) findViewById(R.id.huati_count_tv);

        mYidouTV = (TextView) findViewById(R.id.user_yidou_tv);
        mFollowedTV = (TextView) findViewById(R.id.my_followed_count);
        ((TextView) findViewById(R.id.user_follow_tip)).setText("TA关注的");
        ((TextView) findViewById(R.id.user_fans_tip)).setText("TA的粉丝");
        mFansTV = (TextView) findViewById(R.id.my_fans_count);
        mDoFollowTV = (TextView) findViewById(R.id.do_follow_tv);
        mDoFollowTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    // Selected means already following, so a tap sends "0" to unfollow; otherwise
                    // it sends "1".
                    toggleFollow(v.isSelected() ? "0" : "1");
                } else {
                    showLoginDialog();
                }
            }
        });

        mYidouTV.setVisibility(View.GONE);
        CustomOnClickListener l = new CustomOnClickListener();

        findViewById(R.id.mock_photo_item).setOnClickListener(l);
        findViewById(R.id.public_photo_item).setOnClickListener(l);

        findViewById(R.id.my_huati_item).setOnClickListener(l);
        findViewById(R.id.my_collect_item).setOnClickListener(l);
        // Rows this screen does not use are hidden. Only the four count rows routed by
        // CustomOnClickListener and the follow and fans views respond to taps.
        findViewById(R.id.ask_frient_item).setVisibility(View.GONE);
        findViewById(R.id.task_box_item).setVisibility(View.GONE);
        findViewById(R.id.my_setting_item).setVisibility(View.GONE);
        findViewById(R.id.bind_invite_code_item).setVisibility(View.GONE);
        findViewById(R.id.user_follow_touch_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFollowedActivity(data.id);
            }
        });
        findViewById(R.id.user_fans_touch_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFansActivity(data.id);
            }
        });
    }

    /**
     * Created on first use by showEditNickDialog and then reused for later shows.
     */
    private Dialog mEditNickDialog;

    private void showEditNickDialog() {
        if (mEditNickDialog == null) {
            mEditNickDialog = createEditNickDialog();
        }

        // A dialog that is already showing is dismissed first, then shown again.
        if (mEditNickDialog.isShowing()) {
            mEditNickDialog.dismiss();
        }
        mEditNickDialog.show();
    }

    /**
     * 生成默认的Dialog
     * 
     * @return
     */
    private Dialog createEditNickDialog() {
        // Builds a titleless, full-width dialog with a transparent background. Confirming with a
        // non-empty nickname sets it through EMChatManager, closes the dialog and opens the
        // private chat with data. An empty nickname only shows a toast and leaves the dialog open.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View contentView = dialog.getLayoutInflater().inflate(R.layout.edit_nick_name_layout, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        final EditText nickET = (EditText) contentView.findViewById(R.id.nick_name_et);
        contentView.findViewById(R.id.confrim_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Click handlers already run on the UI thread, and there runOnUiThread executes
                // the Runnable immediately.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String nickName = nickET.getText().toString();
                        if (TextUtils.isEmpty(nickName)) {
                            CommonUtils.UIHelp.showShortToast("昵称不能为空");
                        } else {
                            EMChatManager.getInstance().updateCurrentUserNick(nickName);
                            dialog.dismiss();
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing PrivateChatActivity in the
                            // task is brought forward, and the activities above it are closed.
                            startActivity(new Intent(UserCenterActivity.this, PrivateChatActivity.class).putExtra("SimpleUser", data)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                });
            }
        });

        final Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        win.setWindowAnimations(-1);

        return dialog;
    }

    /**
     * 开启聊天界面
     */
    private void showChatActivity() {
        // Chat opens at once when data.name is non-empty. Otherwise the nickname dialog is shown
        // first, and the chat opens once a nickname is confirmed there.
        String nickName = (data.name);
        if (TextUtils.isEmpty(nickName)) {
            showEditNickDialog();
        } else {
            startActivity(new Intent(this, PrivateChatActivity.class).putExtra("SimpleUser", data)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

    }

    private void showFollowedActivity(String id) {
        // The extra keys differ in spelling between these launchers ("Vuid", "VuId", "IsOther",
        // "Is_Other"). Each must match what its target activity reads, so check the receivers
        // before changing any of them.
        startActivity(new Intent(this, UserFollowedActivity.class).putExtra("IsOther", true)
                .putExtra("Vuid", id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showFansActivity(String id) {
        startActivity(new Intent(this, UserFansActivity.class).putExtra("IsOther", true)
                .putExtra("Vuid", id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showMyHuatiPhoto() {
        startActivity(new Intent(this, SelfHuatiPhotoActivity.class).putExtra("IsOther", true)
                .putExtra("LoadType", 10)
                .putExtra("VuId", data.id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    private void showMyCollect() {
        startActivity(new Intent(this, UserCollectActivity.class).putExtra(UserCollectActivity.VUID, data.id)
                .putExtra(UserCollectActivity.IS_OTHER, true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showMockTestActivity(String vuid) {
        startActivity(new Intent(this, UserMockTestActivity.class).putExtra("VuId", vuid)
                .putExtra("IsOther", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showPublicCommentActivity(String vuid) {
        startActivity(new Intent(this, UserPublicCommentActivity.class)
                .putExtra("Vuid", vuid).putExtra("Is_Other", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Routes taps on the four count rows by view id, each using the viewed user's id. Any other id
     * falls through and does nothing.
     */
    class CustomOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.mock_photo_item:
                    showMockTestActivity(data.id);
                    break;
                case R.id.public_photo_item:
                    showPublicCommentActivity(data.id);
                    break;
                case R.id.my_huati_item:
                    showMyHuatiPhoto();
                    break;
                case R.id.my_collect_item:
                    showMyCollect();
                    break;
            }
        }

    }
}
