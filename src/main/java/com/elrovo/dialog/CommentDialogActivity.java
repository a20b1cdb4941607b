/*
 * Shows a two-button dialog screen whose content is chosen by the TaskCode intent extra: either a
 * version update prompt or a generic confirm/cancel prompt. onCreate binds the views first, then
 * initData reads the extras and the remote "must" config value and calls showUI, which fills in
 * the title, message and buttons. Each button ends the screen through _DestorySelf with RESULT_OK
 * or RESULT_CANCELED. For an already downloaded package, confirm instead starts the install and
 * exits the app. When the update is marked mandatory, cancelAble turns false and the back key is
 * swallowed.
 */
package com.elrovo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovo.artist.R;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * @Describe: 任务提示对话框-Activity
 */
public class CommentDialogActivity extends BaseActivity {

    /**
     * Only VERSION_UPDATA_TASK and CONFRIM_OR_CANCEL_TASK are handled in showUI.
     * PUBLISH_FAIL_TASK, TIP_DIALOG and CONTINU_COMMENT_CONFRIM fall to the default branch, which
     * leaves the layout as inflated.
     */
    public static final int CONFRIM_OR_CANCEL_TASK = 0;
    public static final int VERSION_UPDATA_TASK = 1;
    public static final int PUBLISH_FAIL_TASK = 2;
    public static final int TIP_DIALOG = 3;
    public static final int CONTINU_COMMENT_CONFRIM = 4;

    /**
     * Intent extra keys. Callers put TASK_CODE plus either TASK_MESSAGE or, for the update task,
     * an UpdateResponse under "VersionBean".
     */
    public static final String TASK_CODE = "TaskCode";
    public static final String TASK_MESSAGE = "TaskMessage";
    public static final String CONFRIM_TEXT = "ConfrimText";
    public static final String CANCEL_TEXT = "CancelText";
    public static final int INTENT_CODE = 666;

    private TextView mTitleTV; //对话框标题
    private TextView mMessageTV; //对话框消息内容
    private Button mCancelBtn; //取消按钮
    private Button mConfrimBtn; //确定按钮
    private Button mDontUpdataBtn; //不再提示
    /**
     * Set only for VERSION_UPDATA_TASK. showUI dereferences it in that branch, so the
     * "VersionBean" extra is required for that task.
     */
    private UpdateResponse mVersionBean;
    /**
     * Raw string from the analytics online config; only the exact value "true" makes the update
     * mandatory.
     */
    private String must;

    /**
     * Stays -1 until initData reads the extra; -1 matches no case in showUI.
     */
    private int task = -1;
    /**
     * Cleared only in the mandatory update branch and read by onKeyDown.
     */
    private boolean cancelAble = true;
    private String message;
    /**
     * Filled from intent extras, but the update branch overwrites confrimText and cancelText with
     * its own labels.
     */
    private String confrimText;
    private String cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_two_layout);
        initViews();
        initData();
    }

    /**
     *  根据action类型,显示不同的UI界面
     */
    private void showUI(){
        switch (task) {
            case VERSION_UPDATA_TASK:
                setDialogTitle(R.string.has_new_version);
                cancelText = "下次再说";
                final String updataTip = "";
                // Looks up a package already fetched for this version. A null or missing file
                // means it still has to be downloaded.
                final File apkFile = UmengUpdateAgent.downloadedFile(this.getBaseContext(), mVersionBean);
                String size = mVersionBean.target_size;
                // An empty target_size leaves the size at 0 bytes. A non-numeric value makes
                // parseLong throw NumberFormatException.
                long verSize = 0;
                if(!TextUtils.isEmpty(size)){
                    verSize = Long.parseLong(size);
                }
                final boolean downloaded = apkFile != null && apkFile.exists();
                // The message is built in order: the version line, then either the install prompt
                // or the download size, then a newline and the update log. For example,
                // target_size "2048000" with no file on disk gives the confirm label "立即更新" and a
                // size line built from formatFileSize(2048000).
                StringBuffer updataText = new StringBuffer();
                updataText.append("最新版本: ").append(mVersionBean.version).append("\n");
                if(downloaded){
                    confrimText = "立即安装";
                    updataText.append(updataTip).append("安装包已经下载完成,是否立即安装?").append("\n");
                } else {
                    confrimText = "立即更新";
                    updataText.append("本次更新: ").append(CommonUtils.FileUtil.formatFileSize(verSize));
                }
                updataText.append("\n");
                updataText.append("更新内容:\n").append(mVersionBean.updateLog);
                setMessage(updataText.toString());
                setConfrimBtn(confrimText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // downloaded was captured when the dialog was built, so the click acts on
                        // the file state seen at that moment.
                        if (downloaded) {
                            UmengUpdateAgent.startInstall(CommentDialogActivity.this.getBaseContext(), apkFile);
                            YKApplication.getInstance().exitApp();
                        } else {
                            // Nothing is downloaded here; the screen only ends with RESULT_OK.
                            _DestorySelf(RESULT_OK);
                        }
                    }
                });
                LogUtil.i("CommentDialogActivity", "Must="+must);
                setCancelBtn("稍后更新", new CancelListener());
                // Mandatory update: the confirm button gets width 0, weight 1 and 36dp height, so
                // it fills the row alone. Cancel is hidden and back is blocked, which leaves
                // install or update as the only way out. The margins of 20 are raw pixels, not dp.
                if("true".equals(must)){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,CommonUtils.PhoneUtil.dpToPx(getResources(), 36),1);
                    params.setMargins(20, 0, 20, 0);
                    mConfrimBtn.setLayoutParams(params);
                    mCancelBtn.setVisibility(View.GONE);
                    cancelAble = false;
                } else {
                    // The don't-remind button is hidden when isIgnore reports this version as
                    // ignored; ignoreUpdate below is the matching call.
                    if(UmengUpdateAgent.isIgnore(getBaseContext(),mVersionBean)){
                        mDontUpdataBtn.setVisibility(View.GONE);
                    } else {
                        mDontUpdataBtn.setVisibility(View.VISIBLE);
                    }
                    mDontUpdataBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengUpdateAgent.ignoreUpdate(CommentDialogActivity.this.getBaseContext(),mVersionBean);
                            _DestorySelf(RESULT_CANCELED);
                            finish();
                        }
                    });
                }
                break;
            case CONFRIM_OR_CANCEL_TASK:
                // The title is fixed. Empty confirm or cancel text falls back to the string
                // resources R.string.confrim and R.string.cancel.
                setDialogTitle(R.string.wen_xin_tip);
                setMessage(message);
                if(TextUtils.isEmpty(confrimText)){
                    setConfrimBtn(R.string.confrim, new ConfrimListener());
                } else {
                    setConfrimBtn(confrimText, new ConfrimListener());
                }
                if(TextUtils.isEmpty(cancelText)){
                    setCancelBtn(R.string.cancel,new CancelListener());
                } else {
                    setCancelBtn(cancelText,new CancelListener());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only when cancelAble is false, which happens only in the mandatory
        // update case. Otherwise normal back handling closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && !cancelAble){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Read before the task branch so showUI can see it. It is fetched for every task, though
        // only the update branch uses it.
        must = MobclickAgent.getConfigParams(this, "must");
        if (intent != null) {
            task = intent.getIntExtra(TASK_CODE, -1);
            // The update task reads the serialized UpdateResponse and leaves message null; other
            // tasks read the text message.
            if(task == VERSION_UPDATA_TASK){
                mVersionBean = (UpdateResponse) intent.getSerializableExtra("VersionBean");
            } else {
                message = intent.getStringExtra(TASK_MESSAGE);
            }
            confrimText = intent.getStringExtra(CONFRIM_TEXT);
            cancelText = intent.getStringExtra(CANCEL_TEXT);
            // Runs only when an intent is present; without one, the views keep their layout
            // defaults.
            showUI();
        }
    }

    /**
     * 配置对话框标题内容
     *
     * @param title
     */
    public void setDialogTitle(int title) {
        mTitleTV.setText(title);
    }

    /**
     * 配置对话框标题内容
     *
     * @param title
     */
    public void setDialogTitle(String title) {
        mTitleTV.setText(title);
    }

    /**
     * 配置对话框消息内容
     *
     * @param message
     */
    public void setMessage(int message) {
        mMessageTV.setText(message);
    }

    /**
     * 配置对话框消息内容
     *
     * @param message
     */
    public void setMessage(String message) {
        mMessageTV.setText(message);
    }

    /**
     * 配置对话框确定按钮样式
     *
     */
    public void setConfrimBtn(int resid, View.OnClickListener lis) {
        // Re-shows the button if it was hidden, so setting a label always makes the button visible
        // again.
        if(mConfrimBtn.getVisibility() == View.GONE){
            mConfrimBtn.setVisibility(View.VISIBLE);
        }
        mConfrimBtn.setText(resid);
        mConfrimBtn.setOnClickListener(lis);
    }

    /**
     * 配置对话框确定按钮样式
     *
     */
    public void setConfrimBtn(String confrim, View.OnClickListener lis) {
        if(mConfrimBtn.getVisibility() == View.GONE){
            mConfrimBtn.setVisibility(View.VISIBLE);
        }
        mConfrimBtn.setText(confrim);
        mConfrimBtn.setOnClickListener(lis);
    }

    /**
     * 配置对话框取消按钮样式
     *
     */
    public void setCancelBtn(int resid, View.OnClickListener lis) {
        // Like setConfrimBtn, this re-shows a hidden cancel button before setting its label.
        if(mCancelBtn.getVisibility() == View.GONE){
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        mCancelBtn.setText(resid);
        mCancelBtn.setOnClickListener(lis);
    }

    /**
     * 配置对话框取消按钮样式
     *
     */
    public void setCancelBtn(String confrim, View.OnClickListener lis) {
        if(mCancelBtn.getVisibility() == View.GONE){
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        mCancelBtn.setText(confrim);
        mCancelBtn.setOnClickListener(lis);
    }

    /**
     * 隐藏确定按钮
     */
    public void hideConfrimBtn() {
        mConfrimBtn.setVisibility(View.GONE);
    }

    /**
     * 隐藏取消按钮
     */
    public void hideCancelBtn() {
        mCancelBtn.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView and before initData, because the setters dereference these
     * fields.
     */
    private void initViews() {
        mTitleTV = (TextView) findViewById(R.id.dialog_title_tv);
        mMessageTV = (TextView) findViewById(R.id.dialog_message_tv);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mConfrimBtn = (Button) findViewById(R.id.confrim_btn);
        mDontUpdataBtn = (Button) findViewById(R.id.not_install_btn);
    }

    /**
     * @Describe:   取消按钮监听器
     */
    class CancelListener implements View.OnClickListener {

        /**
         * Cancel always ends with RESULT_CANCELED, whatever label the button shows.
         */
        @Override
        public void onClick(View v) {
            _DestorySelf(RESULT_CANCELED);
        }
    }

    /**
     * @Describe:  确定按钮监听器
     */
    class ConfrimListener implements View.OnClickListener {

        /**
         * Confirm ends with RESULT_OK; the update branch uses its own listener instead.
         */
        @Override
        public void onClick(View arg0) {
            _DestorySelf(RESULT_OK);
        }

    }

}
