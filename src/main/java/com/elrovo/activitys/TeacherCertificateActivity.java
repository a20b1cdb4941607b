/*
 * Shows the review status of up to three certification items (identity, education, seniority) and
 * lets the user upload an image for an item that is not under review or approved. Status comes
 * from a Cert passed in the launching Intent. updateCertifityStatu writes it into that item's
 * TextView. A tap stores the item in certifitycateType, and the chosen image goes from album or
 * camera through ImageEditActivity to the upload helper. The returned key is sent by the matching
 * commit method. A successful commit marks that item as under review and sets its checking flag,
 * which blocks further uploads for it in this activity.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.Cert;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.File;

import org.apache.http.Header;

public class TeacherCertificateActivity extends BaseActivity {

    /**
     * Item keys used by certifitycateType, updateCertifityStatu, setCeritiStatuText and the upload
     * dispatch in onActivityResult; any other value is ignored by all three switches.
     */
    private static final int IDENITY = 0;

    private static final int EDUCATION = 1;

    private static final int SENIORITY = 2;

    /**
     * Status codes matched in updateCertifityStatu; a value outside 0 to 3 leaves the status text
     * unchanged.
     */
    public static final int UN_CERTIFY = 0;

    public static final int CERTIFYING = 1;

    public static final int CERTIFYED = 2;

    public static final int CERTIFY_FAIL = 3;

    /**
     * Set by a row tap before the image picker opens and read only when the edited image's upload
     * finishes, so it is a single slot: if another row is tapped in between, the key goes to that
     * later item.
     */
    private int certifitycateType;

    private View mConfrimView;

    private TextView mIdentityStatuTV;

    private TextView mEducationStatuTV;

    private TextView mSeniorityStatuTV;

    private TextView mSeniotityNameTV;

    private TextView mSeniorityTipTV;

    private TextView mIdntityTipTV;

    /**
     * Set to true only after the server accepts an identity submission in this activity instance;
     * certBean is not updated, so this flag is what blocks repeated uploads for the rest of the
     * session.
     */
    private boolean idenChecking;

    private boolean eduChecking;

    private boolean sentiChecking;

    /**
     * Null when the Intent carries no "Cert" extra; initData and every tap handler check for null
     * before reading its items.
     */
    private Cert certBean;

    private File tempFile = null;

    /**
     * Capture file path, filled lazily with the cache path plus a fixed name, so every capture
     * writes to and reads from the same file and overwrites the previous photo.
     */
    private String temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_cert_layout);
        // initViews must run first because updateCertifityStatu and the text changes in initData
        // write to TextViews that initViews looks up.
        initViews();
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            certBean = (Cert)getIntent().getSerializableExtra("Cert");
        }
        // A missing Cert or a missing item is shown as UN_CERTIFY, and an item's s value is passed
        // straight through as the status code; for example, edu.s of 3 shows the failed text in
        // the education row.
        if (certBean != null) {
            if (certBean.identity != null) {
                updateCertifityStatu(IDENITY, certBean.identity.s);
            } else {
                updateCertifityStatu(IDENITY, UN_CERTIFY);
            }
            if (certBean.edu != null) {
                updateCertifityStatu(EDUCATION, certBean.edu.s);
            } else {
                updateCertifityStatu(EDUCATION, UN_CERTIFY);
            }
            if (certBean.seniority != null) {
                updateCertifityStatu(SENIORITY, certBean.seniority.s);
            } else {
                updateCertifityStatu(SENIORITY, UN_CERTIFY);
            }
        } else {
            updateCertifityStatu(IDENITY, UN_CERTIFY);
            updateCertifityStatu(EDUCATION, UN_CERTIFY);
            updateCertifityStatu(SENIORITY, UN_CERTIFY);
        }

        // The user must be logged in with non-null data, since itr is read without a null check;
        // itr 1 and 2 change the tip and label texts, and any other value keeps the layout
        // defaults.
        UserInfo loginUser = YKApplication.getInstance().getUserInfo();
        if (loginUser.data.itr == 1) {
            mIdntityTipTV.setText("*请上传本人手持身份证的图片");
            mSeniotityNameTV.setText("资质认证");
            mSeniorityTipTV.setText("*请上传教学资格证");
        } else if (loginUser.data.itr == 2) {
            // For itr 2 the education row and its tips are hidden, so only the identity and
            // seniority rows can be tapped.
            findViewById(R.id.other_tip).setVisibility(View.GONE);
            findViewById(R.id.must_tip).setVisibility(View.GONE);
            findViewById(R.id.edu_tip).setVisibility(View.GONE);
            findViewById(R.id.education_view).setVisibility(View.GONE);
            mIdntityTipTV.setText("*请上传机构法人手持身份证正面的图片");
            mSeniotityNameTV.setText("营业执照");
            mSeniorityTipTV.setText("*请上传机构的营业执照");
        }
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("认证信息");
        mConfrimView = findViewById(R.id.confrim_tv);
        mIdentityStatuTV = (TextView) findViewById(R.id.identity_statu_tv);
        mEducationStatuTV = (TextView) findViewById(R.id.education_statu_tv);
        mSeniorityStatuTV = (TextView) findViewById(R.id.seniority_statu_tv);
        mSeniorityTipTV = (TextView) findViewById(R.id.seniority_tip_tv);
        mIdntityTipTV = (TextView) findViewById(R.id.identity_tip_tv);
        mSeniotityNameTV = (TextView) findViewById(R.id.seniority_name_tv);
        // Resource default shown until initData overrides it; it also stays if an item's s value
        // has no matching case.
        mIdentityStatuTV.setText(R.string.un_cert);
        mEducationStatuTV.setText(R.string.un_cert);
        mSeniorityStatuTV.setText(R.string.un_cert);
        // Confirm only closes the screen; each upload is committed as soon as it finishes, so
        // nothing is left to submit here.
        mConfrimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.identity_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-session flag is checked first because certBean still holds the status it
                // had at launch and would not block a second upload.
                if (idenChecking) {
                    CommonUtils.UIHelp.showShortToast("认证信息正在审核中,请勿重复上传");
                } else {
                    certifitycateType = IDENITY;
                    if (certBean != null && certBean.identity != null) {
                        if (certBean.identity.s == CERTIFYING) {
                            CommonUtils.UIHelp.showShortToast("认证信息正在审核中,请勿重复上传");
                        } else if (certBean.identity.s == CERTIFYED) {
                            // An approved item disables its row, so later taps do nothing; a
                            // failed, unapplied or unknown status falls through to the picker.
                            v.setEnabled(false);
                        } else {
                            showImageSelectType();
                        }
                    } else {
                        showImageSelectType();
                    }
                }
            }
        });
        findViewById(R.id.education_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the identity row, against eduChecking and certBean.edu.
                if (eduChecking) {
                    CommonUtils.UIHelp.showShortToast("认证信息正在审核中,请勿重复上传");
                } else {
                    certifitycateType = EDUCATION;
                    if (certBean != null && certBean.edu != null) {
                        if (certBean.edu.s == CERTIFYING) {
                            CommonUtils.UIHelp.showShortToast("认证信息正在审核中,请勿重复上传");
                        } else if (certBean.edu.s == CERTIFYED) {
                            v.setEnabled(false);
                        } else {
                            showImageSelectType();
                        }
                    } else {
                        showImageSelectType();
                    }
                }
            }
        });
        findViewById(R.id.seniority_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the identity row, against sentiChecking and certBean.seniority.
                if (sentiChecking) {
                    CommonUtils.UIHelp.showShortToast("认证信息正在审核中,请勿重复上传");
                } else {
                    certifitycateType = SENIORITY;
                    if (certBean != null && certBean.seniority != null) {
                        if (certBean.seniority.s == CERTIFYING) {
                            CommonUtils.UIHelp.showShortToast("认证信息正在审核中,请勿重复上传");
                        } else if (certBean.seniority.s == CERTIFYED) {
                            v.setEnabled(false);
                        } else {
                            showImageSelectType();
                        }
                    } else {
                        showImageSelectType();
                    }
                }
            }
        });
    }

    private void showImageSelectType() {
        // Passing -1 means no option starts selected; choosing one starts the album or camera flow
        // and closes the dialog at once.
        new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource).setSingleChoiceItems(new String[] {
                "相册", "拍照"
        }, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showLagerImageByAlbum();
                } else if (which == 1) {
                    showLagerImageByCapture();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Maps a status code to display text, and setCeritiStatuText picks the row by item key; for
     * example, (SENIORITY, CERTIFYING) sets the under-review text on mSeniorityStatuTV.
     */
    private void updateCertifityStatu(int certifyType, int statu) {
        switch (statu) {
        case UN_CERTIFY:
            setCeritiStatuText(certifyType, "未申请");
            break;
        case CERTIFYING:
            setCeritiStatuText(certifyType, "审核中");
            break;
        case CERTIFYED:
            setCeritiStatuText(certifyType, "认证通过");
            break;
        case CERTIFY_FAIL:
            setCeritiStatuText(certifyType, "认证失败");
            break;
        default:
            break;
        }
    }

    private void setCeritiStatuText(int certtiType, String text) {
        switch (certtiType) {
        case TeacherCertificateActivity.IDENITY:
            mIdentityStatuTV.setText(text);
            break;
        case TeacherCertificateActivity.EDUCATION:
            mEducationStatuTV.setText(text);
            break;
        case TeacherCertificateActivity.SENIORITY:
            mSeniorityStatuTV.setText(text);
            break;
        default:
            break;
        }
    }

    /**
     * Sends the uploaded image key for the identity item. A response code of "0" means accepted:
     * the row switches to under review and idenChecking blocks re-upload. Any other code shows the
     * server's msg. A null bean, as Gson returns for an empty body, is only logged. Both callbacks
     * close the loading dialog opened before the upload.
     */
    private void commitIdenity(final String key) {
        YKRequesetApi.updateIdenity(key, new RequestCallback(this) {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if (bean != null) {
                    if ("0".equals(bean.code)) {
                        updateCertifityStatu(IDENITY, CERTIFYING);
                        idenChecking = true;
                        CommonUtils.UIHelp.showShortToast("提交成功");
                    } else {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    /**
     * Same flow as commitIdenity for the education item, setting eduChecking on acceptance.
     */
    private void commitEducation(final String key) {
        YKRequesetApi.updateEducation(key, new RequestCallback(this) {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if (bean != null) {
                    if ("0".equals(bean.code)) {
                        updateCertifityStatu(EDUCATION, CERTIFYING);
                        eduChecking = true;
                        CommonUtils.UIHelp.showShortToast("提交成功");
                    } else {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    /**
     * Same flow as commitIdenity for the seniority item, setting sentiChecking on acceptance.
     */
    private void commitSeniority(final String key) {
        YKRequesetApi.updateSeniority(key, new RequestCallback(this) {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if (bean != null) {
                    if ("0".equals(bean.code)) {
                        updateCertifityStatu(SENIORITY, CERTIFYING);
                        sentiChecking = true;
                        CommonUtils.UIHelp.showShortToast("提交成功");
                    } else {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote the photo to the file named by EXTRA_OUTPUT, so the result Intent is
        // not read. temp is rebuilt when empty so the same fixed path is checked, and the photo is
        // edited only if that file exists.
        if (requestCode == YKRequestCode.REQUEST_CAPTURE && resultCode == RESULT_OK) {
            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }
            File tempFile = new File(temp);
            if (tempFile != null && tempFile.exists()) {
                showImageEdit(temp);
            } else {
                LogUtil.e(TAG, "拍照返回图片为空");
            }
        } else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    LogUtil.e(TAG, "图库返回图片为空");
                } else {
                    // The helper turns the URI into a file path; an empty path or a missing file
                    // ends the flow with a toast.
                    String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(TeacherCertificateActivity.this, uri);
                    if (TextUtils.isEmpty(picturePath)) {
                        CommonUtils.UIHelp.showShortToast("图片获取失败");
                    } else {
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
        } else if (requestCode == YKRequestCode.EDIT_IMAGE && resultCode == RESULT_OK) {
            // ImageEditActivity returns the edited file's path under the same "ImagePath" extra it
            // was given.
            String path = data.getStringExtra("ImagePath");
            CommonUtils.UIHelp.showLoadingDialog(TeacherCertificateActivity.this, "图片上传中...", true);
            // The loading dialog stays open through the upload and the commit request, and the
            // commit callbacks close it. The upload key is sent to the item stored in
            // certifitycateType at the time the upload finishes.
            CommonUtils.ImageUtil.updataImageToQiNiu("ykb-data", path, 1200, new CommonUtils.OnUpdateFinishListener() {

                @Override
                public void onFinish(String key) {
                    switch (certifitycateType) {
                    case IDENITY:
                        commitIdenity(key);
                        break;
                    case EDUCATION:
                        commitEducation(key);
                        break;
                    case SENIORITY:
                        commitSeniority(key);
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.e(TAG, msg);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CommonUtils.UIHelp.closeLoadingDialog();
                        }
                    });
                }
            });
        }
    }

    private void showLagerImageByCapture() {
        // When isSDCardEnable returns false nothing happens and no message is shown.
        if (CommonUtils.PhoneUtil.isSDCardEnable()) {
            LogUtil.i(TAG, "打开相机");
            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(temp);
            // The camera saves the full photo to tempFile, and the REQUEST_CAPTURE branch reads it
            // from the same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
        }
    }

    private void showLagerImageByAlbum() {
        LogUtil.i(TAG, "打开图库");
        // Requests one openable image from any content provider; the result comes back as
        // REQUEST_ALBUM.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
    }

    private void showImageEdit(String imagePath) {
        LogUtil.i(TAG, "打开图片编辑");
        Intent intent = new Intent(this, ImageEditActivity.class);
        // The edit screen receives the source path and returns its result under EDIT_IMAGE, which
        // starts the upload.
        startActivityForResult(intent.putExtra("ImagePath", imagePath), YKRequestCode.EDIT_IMAGE);
    }

}
