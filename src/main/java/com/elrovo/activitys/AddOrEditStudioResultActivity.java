/*
 * Form for creating or editing one teaching result: student name, rank, year, college and a
 * certificate picture. If the intent carries a "TeachResultBean", the screen is in edit mode, the
 * fields are prefilled and saving calls updateResult; otherwise saving calls addResult. The
 * picture goes album or camera, then onActivityResult, then ImageEditActivity, then an upload to
 * QiNiu whose returned key is stored in pic. Validation requires that key before any save. When
 * the server answers with code "0", the activity closes with RESULT_OK and puts the saved result
 * under "Data".
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;

public class AddOrEditStudioResultActivity extends BaseActivity {
    private EditText nameET;
    private EditText rankET;
    private EditText yearET;
    private EditText schoolET;
    private ImageView mImageIV;
    /**
     * Null means add mode; in edit mode it is updated in place after a successful save and
     * returned to the caller.
     */
    private StudioResultActivity.TeachResult result;
    /**
     * Storage key of the uploaded image, not a full URL; showUI builds the URL from it.
     */
    private String pic;
    /**
     * Path of the camera output file, set lazily to a fixed name in the app cache directory.
     */
    private String temp;
    private File tempFile = null; //拍照临时文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_studio_result__layout);
        initViews();
        initData();
    }

    private void initData() {
        // Absent extra gives null, which switches the whole screen into add mode.
        result = (StudioResultActivity.TeachResult) getIntent().getSerializableExtra("TeachResultBean");
        // Starts empty in add mode, so checkInputInfo rejects saving until an upload has returned
        // a key.
        pic = result == null ? "" : result.pic;
        showUI();
    }

    private void showUI() {
        if (null != result) {
            nameET.setText(result.name);
            // Zero counts as unset: rank 0 shows an empty field, rank 3 shows "3".
            rankET.setText(result.rank == 0 ? "" : "" + result.rank);
            yearET.setText(result.year == 0 ? "" : "" + result.year);
            schoolET.setText(result.college);

            // The upload hint is hidden because an existing image is shown in its place.
            findViewById(R.id.update_image_tip).setVisibility(View.GONE);
            // The URL is the host, then the stored key, then a width-dependent suffix.
            String path = YKConstance.QiNiu.HOST + result.pic + YKConstance.QiNiu.getUrlByPicWidth();
            ImageLoader.getInstance().displayImage(path, mImageIV);
        }
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("成果内容");

        nameET = (EditText) findViewById(R.id.name_et);
        rankET = (EditText) findViewById(R.id.rank_et);
        yearET = (EditText) findViewById(R.id.year_et);
        schoolET = (EditText) findViewById(R.id.school_et);
        mImageIV = (ImageView) findViewById(R.id.image_iv);

        mImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSelectType();
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameET.getText().toString();
                String rank = rankET.getText().toString();
                String year = yearET.getText().toString();
                String schook = schoolET.getText().toString();
                // Rank is not passed to the check, so it may be left empty; year and school are
                // required.
                if (checkInputInfo(name, year, schook)) {
                    if (result == null) {
                        addResult(name, rank, year, schook, pic);
                    } else {
                        updateResult(result.id, name, rank, year, schook, pic);
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears per save
     * attempt; an empty pic means no upload has finished.
     */
    private boolean checkInputInfo(String name, String year, String schook) {
        if (TextUtils.isEmpty(name)) {
            EventBus.getDefault().post(new ShowToastEvent("请输入学生姓名"));
            return false;
        }

        if (TextUtils.isEmpty(year)) {
            EventBus.getDefault().post(new ShowToastEvent("请输入年份"));
            return false;
        }
        if (TextUtils.isEmpty(schook)) {
            EventBus.getDefault().post(new ShowToastEvent("请填写报考学校"));
            return false;
        }
        if (TextUtils.isEmpty(pic)) {
            EventBus.getDefault().post(new ShowToastEvent("请填上传相关证件"));
            return false;
        }
        return true;
    }

    private void updateResult(String id, final String name, final String rank, final String year, final String schook, final String pic) {
        // The loading dialog opened here is closed in both callbacks before the response is
        // inspected.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "修改中..."));
        YKRequesetApi.updateTeachResult(id, name, rank, year, schook, pic, new RequestCallback() {
            @Override
            public void onFailure(final Throwable error, final String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                // Only JSON responses are parsed; any other response ends once the dialog is
                // closed.
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if (bean != null) {
                        // Code "0" means success; any other code shows the server's message, and
                        // the form stays open for another try.
                        if ("0".equals(bean.code)) {
                            CommonUtils.UIHelp.showShortToast("修改成功");
                            // The edited values are copied into the existing object so the caller
                            // gets the same entry back; an empty rank or year becomes 0, for
                            // example rank "" becomes 0 and "12" becomes 12.
                            result.name = name;
                            result.rank = Integer.parseInt(TextUtils.isEmpty(rank) ? "0" : rank);
                            result.year = Integer.parseInt(TextUtils.isEmpty(year) ? "0" : year);
                            result.college = schook;
                            result.pic = pic;
                            // Returns the updated entry under "Data" with RESULT_OK and closes the
                            // screen.
                            _DestorySelf(RESULT_OK, new Intent().putExtra("Data", result));
                        } else {
                            CommonUtils.UIHelp.showShortToast(bean.msg);
                        }
                    }
                }
            }
        });
    }

    private void addResult(String name, String rank, String year, String schook, String pic) {
        // Same request pattern as updateResult, but the server creates the entry and sends it
        // back.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "保存中..."));
        YKRequesetApi.addTeachResult(name, rank, year, schook, pic, new RequestCallback() {
            @Override
            public void onFailure(final Throwable error, final String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();

            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    // This local result shadows the field; it is the parsed response, not the
                    // edited entry.
                    AddResult result = new Gson().fromJson(content, AddResult.class);
                    if (result != null) {
                        if ("0".equals(result.code)) {
                            CommonUtils.UIHelp.showShortToast("添加成功");
                            // Returns the server-created entry, including its new id, under
                            // "Data".
                            _DestorySelf(RESULT_OK, new Intent().putExtra("Data", result.data));
                        } else {
                            CommonUtils.UIHelp.showShortToast(result.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示图片来源类型：相机/图册
     */
    private void showImageSelectType() {
        // No item is preselected (-1); index 0 opens the album and index 1 the camera, and the
        // dialog is dismissed either way.
        new AlertDialog.Builder(this)
                .setTitle(R.string.choice_image_resource)
                .setSingleChoiceItems(new String[]{"相册", "拍照"}, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (which == 0) {
                                    showLagerImageByAlbum();
                                } else if (which == 1) {
                                    showLagerImageByCapture();
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to the file passed as EXTRA_OUTPUT, so data is not read here. temp is
        // rebuilt if empty, for example when the activity was recreated while the camera was open,
        // and gives the same fixed path.
        if (requestCode == YKRequestCode.REQUEST_CAPTURE) {
            //拍照
            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }

            File tempFile = new File(temp);
            // The file is deleted before the camera starts, so a cancelled capture leaves no file
            // and ends in the log branch.
            if (tempFile != null && tempFile.exists()) {
                showImageEdit(temp);
            } else {
                LogUtil.e(TAG, "拍照返回图片为空");
            }
        } else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
            //照片
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    LogUtil.e(TAG, "图库返回图片为空");
                } else {
                    // Turns the returned content Uri into a filesystem path the editor can open.
                    String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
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
            //得到编辑后的图片
            String photoPath = data.getStringExtra("ImagePath");
            Bitmap bm = CommonUtils.ImageUtil.loadImageBitmap(photoPath, 1000);

            // The preview updates immediately, before the upload finishes.
            findViewById(R.id.update_image_tip).setVisibility(View.GONE);
            mImageIV.setImageBitmap(bm);

            // The upload is asynchronous: pic changes only in onFinish. A save before then fails
            // the picture check in add mode, or sends the previous key in edit mode.
            CommonUtils.ImageUtil.updataImageToQiNiu(photoPath, new CommonUtils.OnUpdateFinishListener() {
                @Override
                public void onFinish(final String key) {
                    pic = key;
                }

                @Override
                public void onFail(final String msg) {
                    EventBus.getDefault().post(new ShowToastEvent("图片上传失败"));
                }
            });
        }
    }

    /**
     * 打开相机显示大图
     */
    private void showLagerImageByCapture() {
        // Without external storage the request is ignored silently.
        if (CommonUtils.PhoneUtil.isSDCardEnable()) {
            LogUtil.i(TAG, "打开相机");

            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            tempFile = new File(temp);
            // Removes any earlier photo so the existence check after return reflects only this
            // capture.
            tempFile.delete();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
        }
    }

    /**
     * 显示图册大图
     */
    private void showLagerImageByAlbum() {
        LogUtil.i(TAG, "打开图库");
        // Asks any picker for an openable image; the result comes back under REQUEST_ALBUM.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
    }

    private void showImageEdit(final String imagePath) {
        LogUtil.i(TAG, "打开图片编辑");
        // Both image sources pass through the editor, which returns the final path under
        // "ImagePath" with EDIT_IMAGE.
        startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath), YKRequestCode.EDIT_IMAGE);
    }

    /**
     * Response of the add call: the base code and message plus the created entry in data.
     */
    class AddResult extends BaseBean {
        public StudioResultActivity.TeachResult data;
    }
}
