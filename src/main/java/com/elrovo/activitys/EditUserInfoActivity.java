/*
 * Lets the signed-in user edit nickname, avatar, gender, role, area, studio, school and intro,
 * prefilled from the user info held by YKApplication. Role, area and school pickers run as
 * separate activities and report back through onActivityResult, which fills the matching labels.
 * The avatar comes from the camera or the gallery, passes through ImageEditActivity, and is
 * decoded downsampled into bm. On finish, a new avatar is JPEG-compressed, a Qiniu upload token is
 * requested, the bytes are uploaded, and the returned key becomes headKey before doCommit sends
 * every field. Without a new avatar, doCommit runs only when isInfoChanged finds a difference.
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息界面
 *
 */
public class EditUserInfoActivity extends BaseActivity {
    /**
     * Stored into ERROR_STATU when the token request or the upload fails; the finish handler tests
     * for this value to send the next tap down the avatar upload path again.
     */
    private static final int HEAD_UPDATA_FAIL =  0;//头像提交失败状态码
    /**
     * Stored into ERROR_STATU when the profile submit fails; the finish handler does not test for
     * it.
     */
    private static final int INFO_COMMIT_FAIL =  1;//注册信息提交失败状态码
    /**
     * Intent extra key read in initData; a false value makes a successful submit finish this
     * screen instead of opening MainActivity.
     */
    public static final String SHOW_MAIN = "ShowMain";
    /**
     * 填写昵称的输入框
     */
    private EditText mNickNameET;

    private TextView mSexTV;

    private TextView mSelectRoleTV;

    private TextView mAreaTV;

    private EditText mStudioET;

    private TextView mSchoolTV;

    private EditText mUserWordET;

    private OvalImageView mSelectUserPhotoIV;

    private UserInfo mUserInfo = null;

    /**
     * Last avatar decoded from the edited image, downsampled by loadImageBitmap; it is null until
     * an edit result arrives or if decoding fails.
     */
    private Bitmap bm;

    /**
     * Defaults to true and keeps that value when no user info is stored, because the intent is
     * only read inside initData's non-null branch.
     */
    private boolean isShowMain = true;

    /**
     * Role-dependent value set by initSchoolType and by the role picker's result; 13 makes the
     * school label open the university picker, and other values are forwarded to
     * LocationSelectActivity as "StudengType".
     */
    private int schoolType = 13;

    /**
     * Avatar key sent by doCommit: starts as the stored avatar and is replaced by the key returned
     * after a successful upload.
     */
    private String headKey;

    /**
     * Starts at -1, matching neither failure constant, until a token request, upload or submit
     * fails.
     */
    private int ERROR_STATU = -1;

    /**
     * Set by showPhotoImage once an edited image comes back, even if decoding gave no bitmap.
     */
    private boolean isHeadChanged = false;

    /**
     * Index into genders checked when the gender dialog is first built; -1 leaves no choice
     * preselected.
     */
    private int posi = -1;

    /**
     * Gender code "0" or "1" sent by doCommit, matching the index order of genders; it is set from
     * stored info, the dialog, or the label after an upload.
     */
    private String genderIndex;

    /**
     * Views must be bound before initData runs, because showUI writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compale_user_info_layout);
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i(TAG,"onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.i(TAG,"onRestoreInstanceState");
    }
    /**
     * Fills the form only when YKApplication holds user info; otherwise every view keeps its
     * layout default and the stored avatar key stays null.
     */
    private void initData() {
        mUserInfo = YKApplication.getInstance().getUserInfo();
        if(mUserInfo != null){
            headKey = mUserInfo.data.avatar;
            isShowMain = getIntent().getBooleanExtra(SHOW_MAIN,true);
            showUI();
        }
    }

    /**
     * Copies the stored profile into the views, maps the gender code to a label, loads the avatar,
     * and hides sections depending on data.itr.
     */
    private void showUI() {
        String nickName = mUserInfo.data.name;

        // A nickname stored as the literal text "null" is shown as an empty field.
        if("null".equals(nickName)){
            mNickNameET.setText("");
        }else{
            mNickNameET.setText(nickName);
        }

        String sex = "";
        genderIndex = mUserInfo.data.gender;
        // Codes other than "0" or "1" leave sex empty, so no entry of genders matches and posi
        // stays -1.
        if("0".equals(genderIndex)){
            sex = "男";
        }else if("1".equals(genderIndex)){
            sex = "女";
        }

        // genders is an instance field initialised at construction, so it is filled before this
        // loop runs even though it is declared further down.
        for(int i = 0; i<genders.length; i++){
            if(genders[i].equals(sex)){
                posi = i;
            }
        }


        String headPath = mUserInfo.data.avatar;
        if(!TextUtils.isEmpty(headPath)){
            findViewById(R.id.head_tip).setVisibility(View.INVISIBLE);
            // A relative avatar key is turned into a thumbnail URL by prefixing the Qiniu host and
            // appending "-AvatarThumb"; full http or https URLs are used as they are.
            if(!headPath.startsWith("http")){
                headPath = YKConstance.QiNiu.HOST+headPath+"-AvatarThumb";
            }
            ImageLoader.getInstance().displayImage(headPath,mSelectUserPhotoIV);
        }

        // itr 1 hides only the intro section; itr 2 also hides the school and studio sections; any
        // other value keeps every section visible.
        if (mUserInfo.data.itr == 1) {
            findViewById(R.id.word_layout).setVisibility(View.GONE);
            mUserWordET.setVisibility(View.GONE);
        } else if(mUserInfo.data.itr == 2){
            findViewById(R.id.word_layout).setVisibility(View.GONE);
            findViewById(R.id.school_layout).setVisibility(View.GONE);
            findViewById(R.id.studio_layout).setVisibility(View.GONE);
        }

        mSexTV.setText(sex);

        String role = mUserInfo.data.role;
        String studio = mUserInfo.data.studio;
        String address = mUserInfo.data.address;
        String school = mUserInfo.data.school;
        String intro = mUserInfo.data.intro;

        if(!TextUtils.isEmpty(role)){
            mSelectRoleTV.setText(role);
        }
        // schoolType is derived from the stored role so the school picker opens in the right mode
        // before the user touches the role.
        if(!TextUtils.isEmpty(role)){
            initSchoolType(role);
        }
        if(!TextUtils.isEmpty(address)){
            mAreaTV.setText(address);
        }
        if(!TextUtils.isEmpty(studio)){
            mStudioET.setText(studio);
        }
        if(!TextUtils.isEmpty(school)){
            mSchoolTV.setText(school);
        }
        if(!TextUtils.isEmpty(intro)){
            mUserWordET.setText(intro);
        }

    }

    /**
     * Example: "高二" gives 10, "初中生" gives 7, and any other text, including a university role,
     * gives 13.
     */
    private void initSchoolType(String role) {
        if(role.equals("高一")||role.equals("高二")||role.equals("高三")||role.equals("高中老师")||role.equals("高中生")){
            schoolType = 10;
        }else if(role.equals("初中生")) {
            schoolType = 7;
        }else{
            schoolType = 13;
        }
    }

    /**
     * The title is assigned before super.onResume(), so it is already set when the base class's
     * onResume runs.
     */
    @Override
    protected void onResume() {
        title = "完善个人信息";
        super.onResume();
    }

    /**
     * Role, gender, avatar and finish share one BtnOnClickListener that dispatches on view id;
     * area and school get their own listeners.
     */
    private void initViews() {
        title = "完善个人信息";
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        mSelectUserPhotoIV = (OvalImageView) findViewById(R.id.user_photo_iv);
        mNickNameET = (EditText) findViewById(R.id.nick_name_et);
        mSexTV = (TextView) findViewById(R.id.sex_tv);
        mSelectRoleTV = (TextView) findViewById(R.id.select_rank_tv);
        mAreaTV = (TextView) findViewById(R.id.address_tv);
        mAreaTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationSelect();
            }
        });
        mStudioET = (EditText) findViewById(R.id.studio_et);
        mSchoolTV = (TextView) findViewById(R.id.school_tv);
        mSchoolTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             showSchoolSelect();
            }
        });

        mUserWordET = (EditText) findViewById(R.id.word_et);
        BtnOnClickListener l = new BtnOnClickListener();
        findViewById(R.id.finish_tv).setOnClickListener(l);
        mSelectRoleTV.setOnClickListener(l);
        mSexTV.setOnClickListener(l);
        mSelectUserPhotoIV.setOnClickListener(l);
    }

    /**
     * With schoolType 13 the university list opens and answers with SELECT_UNIV; otherwise the
     * location picker runs in school mode (SelectType 1) and answers with SELECT_LOCATION, which
     * may carry a "School" extra.
     */
    private void showSchoolSelect() {
        if(schoolType == 13){
            startActivityForResult(new Intent(this,UnivSelectActivity.class), YKRequestCode.SELECT_UNIV);
        }else {
            startActivityForResult(new Intent(this,LocationSelectActivity.class)
                    .putExtra("SelectType",1)
                    .putExtra("StudengType",schoolType)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),YKRequestCode.SELECT_LOCATION);
        }
        overridePendingTransition(-1,-1);
    }

    /**
     * SelectType 0 asks the location picker for province and city, which onActivityResult joins
     * into the area label.
     */
    private void showLocationSelect() {
        startActivityForResult(new Intent(this,LocationSelectActivity.class)
                .putExtra("SelectType",0)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),YKRequestCode.SELECT_LOCATION);
        overridePendingTransition(-1,-1);
    }
    /**
     * Built once and reused, so the preselected item is the posi value at the first opening; later
     * openings keep the dialog's own checked state.
     */
    private AlertDialog mGenderDialog;
    String[] genders = {"男","女"};
    private void showGenderSelectDialog() {
        if(mGenderDialog == null){
            mGenderDialog = new AlertDialog.Builder(this)
                    .setTitle("请选择性别")
                    .setSingleChoiceItems(genders, posi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is 0 for "男" and 1 for "女", so String.valueOf(which) yields
                            // the same codes showUI decodes.
                            posi = which;
                            genderIndex = String.valueOf(which);
                            mSexTV.setText(genders[which]);
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        mGenderDialog.show();
    }



    /**
     * The role picker gets the stored itr and returns "Role" and "StudengType", handled in
     * onActivityResult under SELECT_ROLE.
     */
    private void showRoleSelectDialog() {
        if(YKApplication.getInstance().getUserInfo().data.itr ==0){
        }
        int itr = YKApplication.getInstance().getUserInfo().data.itr;
        startActivityForResult(new Intent(this,
                        RegeditAccountRoleActivity.class)
                        .putExtra("IsUpdateRole",true)
                        .putExtra("Itr",itr),
                YKRequestCode.SELECT_ROLE);
    }

    /**
     * 检查用户输入的信息
     *
     * @return true输入正确，false输入错误
     */
    private boolean checkInputInfo() {
        // Checks run in order and only the first failing one posts a toast: empty nickname, then
        // more than 10 characters, then empty role.
        boolean isCorrect = false;
        String name = mNickNameET.getText().toString();
        String role = mSelectRoleTV.getText().toString();

        if(TextUtils.isEmpty(name)){
           EventBus.getDefault().post(new ShowToastEvent("请填写您的昵称"));
        }else if(name.length() > 10){
            EventBus.getDefault().post(new ShowToastEvent(String.format("昵称不能超过%d个字符",10)));
        }else if(TextUtils.isEmpty(role)){
            EventBus.getDefault().post(new ShowToastEvent("请选择身份"));
        }else{
            isCorrect =true;
        }
        return isCorrect;
    }

    /**
     * Validates the form before any network work, so an invalid form never uploads an avatar; the
     * loading dialog posted here is closed by whichever callback ends the chain.
     */
    private void commitHead(final Bitmap bm) {
        if(!checkInputInfo() || bm == null) return;
        LogUtil.i(TAG,"上传头像");
        EventBus.getDefault().post(new ShowLoadingEvent(this,getString(R.string.waite_while)));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 80 into memory; the byte array is the upload body.
        bm.compress(Bitmap.CompressFormat.JPEG,80,baos);
        byte[] bytes = baos.toByteArray();
        updataImageToQiNiu(bytes);
    }

    String token = "";
    ByteArrayOutputStream out = null;
    /**
     * Requests an upload token from the app server; only a response whose "code" is "0" continues,
     * taking the token from "data" and passing it straight to doUpload.
     */
    private void updataImageToQiNiu(final byte[] bytes) {
        LogUtil.i(TAG,"开始请求七牛token");
        // An empty byte array stops here without closing the loading dialog that commitHead
        // already posted.
        if(bytes == null || bytes.length == 0) return;
        YKRequesetApi.requestQiNiuToken("", new RequestCallback(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG,content);
                try {
                    JSONObject obj = new JSONObject(content);
                    if("0".equals(obj.getString("code"))){
                        String qiNiuToken = obj.getString("data");
                        LogUtil.i(TAG,"token获取成功:token= "+qiNiuToken);
                        doUpload(bytes, qiNiuToken);
                    }else{
                        // Every failure branch of the token step closes the dialog and sets
                        // HEAD_UPDATA_FAIL, so the next finish tap tries the whole upload again.
                        CommonUtils.UIHelp.closeLoadingDialog();
                        CommonUtils.UIHelp.showShortToast("头像上传失败,请重试");
                        LogUtil.e(TAG,"图片上传失败");
                        ERROR_STATU = HEAD_UPDATA_FAIL;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.UIHelp.closeLoadingDialog();
                    CommonUtils.UIHelp.showShortToast("头像上传失败,请重试");
                    ERROR_STATU = HEAD_UPDATA_FAIL;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG,"获取七牛token失败："+content);
                CommonUtils.UIHelp.closeLoadingDialog();
                CommonUtils.UIHelp.showShortToast("头像上传失败,请重试");
                LogUtil.e(TAG,"图片上传失败");
                ERROR_STATU = HEAD_UPDATA_FAIL;
            }
        });

    }

    /**
     * Created on first upload and reused for later ones.
     */
    UploadManager uploadManager;

    /**
     * Uploads the avatar bytes with a null key, so the key to store is read from the response JSON
     * rather than chosen here.
     */
    private void doUpload(final byte[] data, final String qiNiuToken) {
        LogUtil.writeDebugLogToFile("开始上传图片到七牛");
        if(uploadManager == null) uploadManager = new UploadManager();
        uploadManager.put(data,null,qiNiuToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // A missing response, a non-OK status or a missing JSON body all count as
                        // failure and leave headKey unchanged.
                        if (responseInfo == null || !responseInfo.isOK() || jsonObject == null) {
                            CommonUtils.UIHelp.closeLoadingDialog();
                            CommonUtils.UIHelp.showShortToast("头像上传失败,请重试");
                            LogUtil.e(TAG, "图片上传失败");
                            ERROR_STATU = HEAD_UPDATA_FAIL;
                            return;
                        }
                        try {
                            String mKey = jsonObject.getString("key");
                            LogUtil.i(TAG, "图片上传成功:key= " + mKey);
                            // Form values are read when the upload completes, not when finish was
                            // tapped, so edits made during the upload are what gets sent.
                            String nickName = mNickNameET.getText().toString();
                            String role = mSelectRoleTV.getText().toString();
                            String area = mAreaTV.getText().toString();
                            String studio = mStudioET.getText().toString();
                            String school = mSchoolTV.getText().toString();
                            String intro = mUserWordET.getText().toString();

                            String gender = mSexTV.getText().toString();
                            headKey = mKey;

                            // genderIndex is rebuilt from the label text; a label matching neither
                            // gender keeps the previous code.
                            if("女".equals(gender)){
                                genderIndex = "1";
                            }else if("男".equals(gender)){
                                genderIndex = "0";
                            }

                            doCommit(nickName, school, intro, role, area, studio);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.UIHelp.closeLoadingDialog();
                            CommonUtils.UIHelp.showShortToast("头像上传失败,请重试");
                            ERROR_STATU = HEAD_UPDATA_FAIL;
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    // Only logs progress; the returned percentage is not shown to the user.
                    @Override
                    public void progress(String key, double percent) {
                        LogUtil.i(TAG, "图片上传: " + "key=" + key + ";progress = " + percent);
                    }
                }, new UpCancellationSignal() {
                    // Always returns false, so the upload is never cancelled from this side.
                    @Override
                    public boolean isCancelled() {
                        LogUtil.e(TAG, "图片上传失败");
                        return false;
                    }
                })
        );
    }

    /**
     * 隐藏软键盘
     */
    private void hideInputKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Submits the profile with the user id from the stored info, the trimmed nickname, the current
     * headKey and the genderIndex field; the empty strings and null fill parameters this screen
     * does not edit.
     */
    private void doCommit(String nickName, String school, String intro, String role, String area, String studio) {
        UserInfo mInfo = YKApplication.getInstance().getUserInfo();
        YKRequesetApi.compaleUserInfo(mInfo.data.id,nickName.trim(),headKey, genderIndex,
                role, area, studio, school, "", intro,"",null, new RequestCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG,content);
                        CommonUtils.UIHelp.closeLoadingDialog();
                        // When the response headers do not mark JSON, nothing further happens
                        // beyond the dialog already closed above.
                        if (YKRequesetApi.isJsonResult(headers)) {
                            UserInfo mInfo = new Gson().fromJson(content,UserInfo.class);
                            // A parsed body with code "0" is the only success case; any other code
                            // sets INFO_COMMIT_FAIL and shows the server's msg when the body
                            // parsed.
                            if(mInfo != null && "0".equals(mInfo.code)){
                                hideInputKeyBoard();
                                // The fresh UserInfo from the server replaces the stored one, so
                                // the auto-login flag is copied over first to survive the save.
                                mInfo.isAutoLogin = YKApplication.getInstance().getUserInfo().isAutoLogin;
                                YKApplication.getInstance().saveUserInfo(mInfo);
                                CommonUtils.UIHelp.showLongToast("修改成功");
                                // Opening MainActivity with FLAG_ACTIVITY_CLEAR_TOP drops
                                // activities above an existing MainActivity in the task.
                                if(isShowMain){
                                    showMainUI();
                                }else{
                                    finish();
                                }
                            }else{
                                ERROR_STATU = INFO_COMMIT_FAIL;
                                if(mInfo != null){
                                    CommonUtils.UIHelp.showShortToast(mInfo.msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG,content);
                        CommonUtils.UIHelp.showShortToast("数据提交失败,请重试");
                        CommonUtils.UIHelp.closeLoadingDialog();
                        ERROR_STATU = INFO_COMMIT_FAIL;
                    }
                });
    }


    /**
     * Does not call finish itself; leaving this screen depends on the clear-top flag.
     */
    private void showMainUI() {
        startActivity(new Intent(this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * No item is preselected (-1); index 0 opens the gallery and index 1 the camera, and the
     * dialog closes after either choice.
     */
    private void selectPhoto() {
        new AlertDialog.Builder(this).setTitle("选择图片来源")
                .setSingleChoiceItems(new String[]{"相册", "拍照"}, -1, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showLagerImageByAlbum();
                        } else if (which == 1) {
                            showImageSelectByCapture();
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
     * Path of the capture file; it is not written in onSaveInstanceState, so after the activity is
     * recreated it can be null, which onActivityResult covers.
     */
    private String imagePath;

    /**
     * Only runs when CommonUtils reports the SD card as enabled; otherwise the tap does nothing.
     */
    public void showImageSelectByCapture() {
        if(CommonUtils.PhoneUtil.isSDCardEnable()){
            LogUtil.i(TAG,"打开相机");
            imagePath = YKConstance.APP_CACHE_PATH + "Capture.jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("noFaceDetection", true);
            // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
            // a thumbnail, and REQUEST_CAPTURE then reads it from imagePath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
            startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);//拍照返回码
        }
    }

    /*
      打开图库获取头像图片
     */
    private void showLagerImageByAlbum() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened as a stream;
        // the result Uri is resolved to a file path in onActivityResult.
        LogUtil.i(TAG,"打开图库");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);//打开相册返回码
    }
    /**
     * Target edge in pixels used by calculateInSampleSize.
     */
    private final int IMAGE_MAX_SIZE = 400;

    /**
     * 计算缩放比例
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Expects options already filled by a bounds-only decode; the factor comes from the
        // shorter side divided by IMAGE_MAX_SIZE and rounded.
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: 1200 x 800 takes height because width is larger, 800/400 = 2, so every second
        // pixel is kept; 500 x 300 gives 300/400 = 0.75, rounded to 1.
        if (height > IMAGE_MAX_SIZE || width > IMAGE_MAX_SIZE) {
            if (width > height) {
                // A long thin image like 1000 x 100 rounds 100/400 to 0, which BitmapFactory
                // handles the same as 1.
                inSampleSize = Math.round((float) height / (float) IMAGE_MAX_SIZE);
            } else {
                inSampleSize = Math.round((float) width / (float) IMAGE_MAX_SIZE);
            }
        }
        LogUtil.i(TAG, "压缩比:" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first only reads the dimensions, the second decodes with the
     * computed inSampleSize.
     */
    private Bitmap loadImageBitmap(String imagePath) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // With inJustDecodeBounds true, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        op.inJustDecodeBounds = true;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(imagePath, op);// 获取尺寸信息
        long imageSize = op.outWidth * op.outHeight;//加载的图片大小
        LogUtil.i(TAG, "加载的图片大小=" + CommonUtils.FileUtil.formatFileSize(imageSize));
        op.inSampleSize = calculateInSampleSize(op);
        // Must be switched off before the second decode, otherwise no bitmap is returned.
        op.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, op);
    }

    /**
     * IsRecCrop asks the editor for a crop; its result comes back as EDIT_IMAGE with the edited
     * file's path in "ImagePath".
     */
    private void showImageEdit(String imagePath) {
        startActivityForResult(new Intent(this,
                        ImageEditActivity.class)
                        .putExtra("ImagePath",
                                imagePath).putExtra("IsRecCrop", true),
                YKRequestCode.EDIT_IMAGE);//打开编辑框的返回码
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG,"requestCode="+requestCode+"resultCode="+resultCode);

        // Every branch needs RESULT_OK, so a cancelled picker or camera leaves the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YKRequestCode.REQUEST_CAPTURE) {//拍照图片正常回调
               // Falls back to the fixed capture path when imagePath was lost, which matches what
               // showImageSelectByCapture would have set.
               if(TextUtils.isEmpty(imagePath)) imagePath = YKConstance.APP_CACHE_PATH + "Capture.jpg";
               showImageEdit(imagePath);
            } else if (requestCode == YKRequestCode.REQUEST_ALBUM) {//打开相册返回码
                String picturePath;
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        LogUtil.e(TAG, "图库返回图片为空");
                    } else {
                        // The content Uri is turned into a file path because ImageEditActivity
                        // receives a path; an empty path or a missing file stops with a toast.
                        picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
                        if(TextUtils.isEmpty(picturePath)){
                            CommonUtils.UIHelp.showShortToast("图片获取失败");
                        }else {
                            LogUtil.i(TAG, "本地图路径=" + picturePath);
                            File tempFile = new File(picturePath);
                            if (tempFile != null && tempFile.exists()) {
                                showImageEdit(picturePath);
                            } else {
                                CommonUtils.UIHelp.showShortToast("本地图片不存在");
                            }
                        }
                    }

                } else {
                    LogUtil.e(TAG, "图库返回图片为空");
                }
            } else if (requestCode == YKRequestCode.EDIT_IMAGE) {
                String path;
                // The edited file is decoded downsampled into bm and shown, which also sets
                // isHeadChanged so the next finish uploads it.
                if(data!= null){
                    path = data.getStringExtra("ImagePath");
                    bm = loadImageBitmap(path);
                    showPhotoImage();
                }

            } else if (requestCode == YKRequestCode.SELECT_ROLE) {
                // The role picker also returns its school type, defaulting to 13, so the school
                // picker opens in the matching mode from then on.
                String role = data.getStringExtra("Role");
                schoolType = data.getIntExtra("StudengType",13);
                mSelectRoleTV.setText(role);
            }else if(requestCode == YKRequestCode.SELECT_LOCATION){
                // The "Province" and "City" extras become the area label, joined by a space;
                // either missing name is replaced by an empty string.
                LocationBean.Data city = (LocationBean.Data) data.getSerializableExtra("Province");
                LocationBean.Data area = (LocationBean.Data) data.getSerializableExtra("City");
                String mCity = "";
                String mArea = "";

                mCity = city == null ? mCity : city.name;
                mArea = area == null ? mArea : area.name;

                String address = mCity+" "+mArea;
                if(!TextUtils.isEmpty(address)){
                    mAreaTV.setText(address);
                }
                // In school mode the same result can also carry a "School" entry, which updates
                // the school label only when it has a name.
                LocationBean.Data school = (LocationBean.Data) data.getSerializableExtra("School");
                if(school != null && !TextUtils.isEmpty(school.name)){
                    mSchoolTV.setText(school.name);
                }
            }else if(requestCode == YKRequestCode.SELECT_UNIV){
                LocationBean.Data school = (LocationBean.Data) data.getSerializableExtra("UnivBean");
                if(school != null && !TextUtils.isEmpty(school.name)){
                    mSchoolTV.setText(school.name);
                }
            }
        }
    }

    /**
     * 显示头像
     */
    private void showPhotoImage() {
        // The flag is set before the null check, so it stays true even when decoding failed; the
        // finish handler also requires bm to be non-null.
        isHeadChanged = true;
        if (mSelectUserPhotoIV == null) {
            mSelectUserPhotoIV = (OvalImageView) findViewById(R.id.user_photo_iv);
        }
        if (bm == null) {
            LogUtil.e(TAG, "图片被系统回收了!!!");
        } else {
            LogUtil.i(TAG, "显示图片正常");
            mSelectUserPhotoIV.setImageBitmap(bm);
        }
    }



    /**
     * Starts the system crop action with a 1:1 aspect ratio and asks for the result bitmap in the
     * returned data; recycled or null bitmaps are ignored.
     */
    private void showImageCrop(Bitmap photo) {
        if (photo == null || photo.isRecycled()) return;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.putExtra("data", photo);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, YKRequestCode.CROP_IMAGE);
    }

    class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.finish_tv:
                    // A tap on finish takes the avatar path whenever a decoded avatar is held and
                    // the head was changed or the last avatar upload failed; commitHead then
                    // uploads and, only on upload success, calls doCommit. ERROR_STATU starts at
                    // -1, which matches neither failure code.
                    if((ERROR_STATU == HEAD_UPDATA_FAIL||isHeadChanged) && bm != null){
                        commitHead(bm);
                    }else if(checkInputInfo()){
                        String nickName = mNickNameET.getText().toString();
                        String role = mSelectRoleTV.getText().toString();
                        String area = mAreaTV.getText().toString();
                        String studio = mStudioET.getText().toString();
                        String school = mSchoolTV.getText().toString();
                        String intro = mUserWordET.getText().toString();

                        String gender = mSexTV.getText().toString();
                        // This local genderIndex is used only for the change check; doCommit sends
                        // the field of the same name, set from stored info or the gender dialog.
                        String genderIndex = "0";

                        if("女".equals(gender)){
                            genderIndex = "1";
                        }else if("男".equals(gender)){
                            genderIndex = "0";
                        }
                        // Compares against the stored profile so an unchanged form sends no
                        // request.
                        if(isInfoChanged(nickName.trim(), role, area, studio, school, intro,genderIndex)){
                            doCommit(nickName.trim(), school, intro, role, area, studio);
                        }else{
                            // With nothing changed, _DestorySelf(0) is called and no request is
                            // sent.
                            _DestorySelf(0);
                        }
                    }
                    break;
                case R.id.user_photo_iv:
                    selectPhoto();
                    break;
                case R.id.sex_tv:
                    showGenderSelectDialog();
                    break;
                case R.id.select_rank_tv:
                    showRoleSelectDialog();
                    break;
            }

        }
    }

    /**
     * Returns true when no user info is stored or any field differs. A stored field that is null
     * never equals the form text, so for example a stored intro of null and an empty intro field
     * count as a change.
     */
    private boolean isInfoChanged(String nickName, String role, String area, String studio, String school, String intro,String genderIndex) {
        UserInfo mInfo = YKApplication.getInstance().getUserInfo();
        return (mInfo == null)
                ||      !(nickName.equals(mInfo.data.name))
                        || !(role.equals(mInfo.data.role))
                        || !(area.equals(mInfo.data.address))
                        || !(studio.equals(mInfo.data.studio))
                        || ! (school.equals(mInfo.data.school))
                        || !(intro.equals(mInfo.data.intro))
                        || !(genderIndex.equals(mInfo.data.gender));
    }
}
