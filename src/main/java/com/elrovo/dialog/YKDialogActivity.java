/*
 * Shows a dialog-style screen whose title, message and buttons are chosen by an integer task code
 * read from the launching intent. onCreate inflates the layout and binds the views in initViews.
 * initData then reads the task code, and either a serialized VersionBean (for the version-update
 * task) or a message string, plus an optional "Id", and calls showUI to fill the texts and wire
 * the click listeners. Most buttons end the screen through _DestorySelf with RESULT_OK or
 * RESULT_CANCELED, and the accept case also returns the "Id" in a result intent. The cancelAble
 * flag is cleared only for a forced update; it makes onKeyDown swallow the back key and is passed
 * on to the download helper.
 */
package com.elrovo.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovo.api.YKDownloadHelper;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.VersionBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;

import java.io.File;

public class YKDialogActivity extends BaseActivity {

    /**
     * Task codes read from the TASK_CODE extra. showUI also takes two YKRequestCode constants as
     * case labels, so a new value equal to one of them would be a duplicate case label.
     */
    public static final int CONFRIM_OR_CANCEL_TASK = 0;
    public static final int VERSION_UPDATA_TASK = 1;
    public static final int PUBLISH_FAIL_TASK = 2;
    public static final int TIP_DIALOG = 3;
    public static final int ACCEPT_CONFRIM = 4;
    public static final int UPATE_USER_ROLE = 5;

    /**
     * Extra keys for the launching intent; the version-update task reads a "VersionBean" extra
     * instead of TASK_MESSAGE.
     */
    public static final String TASK_CODE = "TaskCode";
    public static final String TASK_MESSAGE = "TaskMessage";

    /**
     * message comes from TASK_MESSAGE, or from the VersionBean description for the update task; id
     * is the optional "Id" extra, returned by the accept case.
     */
    private String message,id;
    /**
     * -1 matches none of the task constants, so a missing TASK_CODE falls through showUI's switch
     * and leaves the layout's default texts and buttons.
     */
    private int task = -1;

    private TextView mTitleTV;
    private TextView mMessageTV;
    private Button mCancelBtn;
    private Button mConfrimBtn;
    private Button mDontUpdataBtn;
    private VersionBean mVersionBean;

    /**
     * Set to false only when the update action is "2". While it is false, the back key is
     * swallowed and the download helper receives false.
     */
    private boolean cancelAble = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        // The views must be bound before initData, because showUI writes into them at once.
        initViews();
        initData();
    }

    /**
     * Each branch sets the title, the message and the button listeners for one task; a code with
     * no matching case changes nothing.
     */
    private void showUI() {
        switch (task) {
            // Codes 67 and 52 are not among the task constants above; callers pass the request
            // codes YKRequestCode.EM_CONFICT_LOGIN and YKRequestCode.DELETE_PHOTO as the task.
            case YKRequestCode.EM_CONFICT_LOGIN:
                setDialogTitle("登录异常");
                setMessage("检测到帐号在其他客户端登录!");
                String live_confrim_message = "重新登录";
                setConfrimBtn(live_confrim_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoginActivity();
                        finish();
                    }
                });
                setCancelBtn(getString(R.string.cancel), new CancelListener());
                break;
            case CONFRIM_OR_CANCEL_TASK:
                setDialogTitle(R.string.wen_xin_tip);
                setMessage(message);
                setConfrimBtn(R.string.confrim, new ConfrimListener());
                setCancelBtn(R.string.cancel, new CancelListener());
                break;
            case VERSION_UPDATA_TASK:
                setDialogTitle(R.string.wen_xin_tip);
                // The update message is the server description, or has_new_version when that is
                // empty or null. mVersionBean must be non-null here; initData sets it only from
                // the "VersionBean" extra.
                message = mVersionBean.data.desc;
                String action = mVersionBean.data.action;
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.has_new_version);
                }
                setMessage(message);
                setConfrimBtn(R.string.do_updata, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doVersionUpdata(mVersionBean.data);
                    }
                });
                // When the action is "2", cancel is hidden, confirm is stretched to full width at
                // 36dp high, and back is disabled. Any other action, null included, shows the
                // "don't install" button and a cancel button.
                if ("2".equals(action)) {
                    mCancelBtn.setVisibility(View.GONE);
                    mConfrimBtn.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.while_no_corner_bg));
                    mConfrimBtn.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.PhoneUtil.dpToPx(
                            getResources(), 36)));
                    cancelAble = false;
                } else {
                    mDontUpdataBtn.setVisibility(View.VISIBLE);
                    mDontUpdataBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The work is posted rather than run in the click: it records the
                            // version code through hideVersionTip and then closes with
                            // RESULT_CANCELED.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    YKApplication.getInstance().hideVersionTip(
                                            mVersionBean.data.vercode);
                                    _DestorySelf(Activity.RESULT_CANCELED);
                                }
                            });

                        }
                    });
                    setCancelBtn(R.string.cancel, new CancelListener());
                }
                break;
            case PUBLISH_FAIL_TASK:
                setDialogTitle(R.string.publish_fail);
                setMessage(message);
                setConfrimBtn(R.string.republish, new ConfrimListener());
                setCancelBtn(R.string.cancel, new CancelListener());
                break;
            case TIP_DIALOG:
                setDialogTitle(R.string.wen_xin_tip);
                setMessage(message);
                setConfrimBtn(getString(R.string.i_know), new ConfrimListener());
                hideCancelBtn();
                break;
            case ACCEPT_CONFRIM:
                setDialogTitle(R.string.wen_xin_tip);
                setMessage(message);
                setConfrimBtn("采纳", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result carries the "Id" received at launch, which is null if the
                        // launching intent had none.
                        Intent intent = new Intent();
                        intent.putExtra("Id",id);
                        _DestorySelf(Activity.RESULT_OK,intent);
                    }
                });
                setCancelBtn(R.string.cancel, new CancelListener());
                break;
            case UPATE_USER_ROLE:
                setDialogTitle(R.string.wen_xin_tip);
                setMessage(message);
                setCancelBtn(R.string.cancel, new CancelListener());
                setConfrimBtn("完善资料", new ConfrimListener());
                break;
            case YKRequestCode.DELETE_PHOTO:
                setDialogTitle("下手么?");
                setMessage(message);
                setConfrimBtn("再见", new ConfrimListener());
                setCancelBtn("取消", new CancelListener());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 版本升级时强制升级无法取消
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelAble) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 连接版本更新的下载
    private void doVersionUpdata(VersionBean.Data data) {
        String apkName = "ykb_" + mVersionBean.data.vername + ".apk";
        File downloadFile = new File(YKConstance.APK_PATH);
        if(!downloadFile.exists()){
            downloadFile.mkdirs();
        }
        String path = YKConstance.APK_PATH + apkName;

        int status = YKDownloadHelper.getInstance(getBaseContext()).downloadApk(
                data.url, apkName, path, cancelAble);
        if (status == -1) {
            CommonUtils.UIHelp.showLongToast(R.string.repear_download_tip);
            _DestorySelf(Activity.RESULT_CANCELED);
        } else if (status == -2) {
            CommonUtils.UIHelp.showLongToast(R.string.network_disable);
            _DestorySelf(Activity.RESULT_CANCELED);
        } else if (status == -4) {
            CommonUtils.UIHelp.showShortToast(R.string.error_unopen_downloadmanager);
            _DestorySelf(Activity.RESULT_CANCELED);
        } else {
            _DestorySelf(Activity.RESULT_OK);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // With a null intent nothing is read and showUI never runs, so the layout keeps its
        // defaults.
        if (intent != null) {
            task = intent.getIntExtra(TASK_CODE, -1);
            // Only the update task reads the serialized bean, so message stays null for it until
            // showUI derives one.
            if (task == VERSION_UPDATA_TASK) {
                mVersionBean = (VersionBean) intent.getSerializableExtra("VersionBean");
            } else {
                message = intent.getStringExtra(TASK_MESSAGE);
            }
            if(intent.hasExtra("Id")){
                id = intent.getStringExtra("Id");
            }
            showUI();
        }
    }

    public void setDialogTitle(int resId) {
        mTitleTV.setText(resId);
    }

    public void setDialogTitle(String title) {
        mTitleTV.setText(title);
    }

    public void setMessage(int resId) {
        mMessageTV.setText(resId);
    }

    public void setMessage(String message) {
        mMessageTV.setText(message);
    }

    /**
     * Each button setter makes its button visible again if it was GONE, then replaces the text and
     * the listener; the int overloads take string resource ids.
     */
    public void setConfrimBtn(int resId, View.OnClickListener lis) {
        if (mConfrimBtn.getVisibility() == View.GONE) {
            mConfrimBtn.setVisibility(View.VISIBLE);
        }
        mConfrimBtn.setText(resId);
        mConfrimBtn.setOnClickListener(lis);
    }

    public void setConfrimBtn(String confrim, View.OnClickListener lis) {
        if (mConfrimBtn.getVisibility() == View.GONE) {
            mConfrimBtn.setVisibility(View.VISIBLE);
        }
        mConfrimBtn.setText(confrim);
        mConfrimBtn.setOnClickListener(lis);
    }

    public void setCancelBtn(int resId, View.OnClickListener lis) {
        if (mCancelBtn.getVisibility() == View.GONE) {
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        mCancelBtn.setText(resId);
        mCancelBtn.setOnClickListener(lis);
    }

    public void setCancelBtn(String confrim, View.OnClickListener lis) {
        if (mCancelBtn.getVisibility() == View.GONE) {
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        mCancelBtn.setText(confrim);
        mCancelBtn.setOnClickListener(lis);
    }

    public void hideConfrimBtn() {
        mConfrimBtn.setVisibility(View.GONE);
    }

    public void hideCancelBtn() {
        mCancelBtn.setVisibility(View.GONE);
    }

    /**
     * Ids come from common_dialog_layout. mDontUpdataBtn is made visible only by the update branch
     * that allows cancelling.
     */
    private void initViews() {
        mTitleTV = (TextView) findViewById(R.id.dialog_title_tv);
        mMessageTV = (TextView) findViewById(R.id.dialog_message_tv);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mConfrimBtn = (Button) findViewById(R.id.confrim_btn);
        mDontUpdataBtn = (Button) findViewById(R.id.not_install_btn);
    }

    /**
     * Confirm closes with RESULT_OK and cancel with RESULT_CANCELED; most tasks share these two
     * listeners.
     */
    class ConfrimListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            _DestorySelf(Activity.RESULT_OK);
        }

    }

    class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            _DestorySelf(Activity.RESULT_CANCELED);
        }

    }

}
