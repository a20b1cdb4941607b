/*
 * Shows a grid of images whose keys arrive in the launching intent, with a full-screen ViewPager
 * over the grid for viewing one image at a time. Both adapters read the shared envs list, which
 * addEnvPic and removePicItem change before passing it back to each adapter. When the IS_SELF
 * extra is true, an add action and long-press delete are enabled. Adding runs a chain: album or
 * camera pick, then ImageEditActivity, then an upload whose returned key is registered through
 * addTeachEnv. The pager's visibility works as a mode flag, so the back key and the back icon hide
 * it before the activity can finish.
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class StudioEnvActivity extends BaseActivity {

    /**
     * Intent extra key for the ArrayList of image keys; each key is placed between
     * YKConstance.QiNiu.HOST and a width suffix to build an image URL.
     */
    public static final String ENV = "Env";
    /**
     * Intent extra key for a boolean; when true the add action shows and long-press delete is
     * wired; it defaults to false when absent.
     */
    public static final String IS_SELF = "IsSelf";

    private ExceptionView mExceptionView;
    private GridView mImageGridView;
    private ViewPager mImagePager;
    private TextView mActionTV;

    /**
     * The same list reference is handed to both adapters; it is null when the intent has no ENV
     * extra, and is then created on the first successful add.
     */
    private ArrayList<String> envs;
    private EnvPagerAdapter pagerAdapter;
    private EnvImageAdapter adapter;

    private boolean isSelf;

    /**
     * Camera output path, lazily set to one fixed cache file, so each capture overwrites the
     * previous one.
     */
    private String temp;
    private File tempFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData reads mActionTV, the grid and the
        // pager fields it assigns.
        setContentView(R.layout.studio_env_layout);
        initViews();
        initData();
    }

    private void initData() {
        envs = getIntent().getStringArrayListExtra(ENV);
        isSelf = getIntent().getBooleanExtra(IS_SELF, false);

        mActionTV.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        // Adapters are built even when envs is null; their getCount returns 0 for null, so nothing
        // renders while the empty image is shown.
        adapter = new EnvImageAdapter(envs);
        pagerAdapter = new EnvPagerAdapter(envs);

        mImageGridView.setAdapter(adapter);
        mImagePager.setAdapter(pagerAdapter);

        if (envs == null || envs.size() == 0) {
            showEmptyContentView();
        } else {
            hideExceptionView();
        }
    }

    @Override
    protected void onResume() {
        // title is assigned before super.onResume so it is already set when the base class's
        // onResume runs.
        title = "教学环境";
        super.onResume();
    }

    /**
     * 显示加载中View
     */
    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    /**
     * 隐藏异常View
     */
    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    /**
     * 显示空数据View
     */
    private void showEmptyContentView() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showErrorImage(R.drawable.empty_env);
    }

    /**
     * Registers an uploaded key with the server; on code "0" the key is inserted at index 0 so the
     * newest image appears first in grid and pager. A failure or any other code only closes the
     * loading dialog, with no toast.
     */
    private void addEnvPic(final String key) {
        YKRequesetApi.addTeachEnv(key, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                super.onSuccess(statusCode, headers, result);
                LogUtil.i(TAG, result);
                CommonUtils.UIHelp.closeLoadingDialog();
                // Only JSON responses are parsed; for any other response the dialog is already
                // closed and the list is left unchanged.
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                    if (baseBean == null)
                        return;
                    if ("0".equals(baseBean.code)) {
                        // envs can still be null here if the activity started without an ENV
                        // extra, so the first added key creates the list.
                        if (envs == null) {
                            envs = new ArrayList<String>();
                        }
                        envs.add(0, key);
                        hideExceptionView();
                        adapter.changeData(envs);
                        pagerAdapter.changeData(envs);
                    }
                }
            }
        });
    }

    /**
     * A loading event is posted before the request, and both callbacks close the dialog; a non-"0"
     * code shows the server's msg as a toast, while the list changes only on "0".
     */
    private void deleteEnvPic(final String key) {
        EventBus.getDefault().post(new ShowLoadingEvent(this, "删除中..."));
        YKRequesetApi.deleteTeachEnv(key, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                super.onSuccess(statusCode, headers, result);
                LogUtil.i(TAG, result);
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                    if (baseBean == null)
                        return;
                    if ("0".equals(baseBean.code)) {
                        removePicItem(key);
                    } else {
                        CommonUtils.UIHelp.showShortToast(baseBean.msg);
                    }
                }
            }
        });
    }

    /**
     * Removes only the first entry equal to pic and then stops, so the loop never continues over
     * shifted indexes; for [a, b, a], removing a leaves [b, a].
     */
    private void removePicItem(String pic) {
        for (int i = 0; i < envs.size(); i++) {
            String item = envs.get(i);
            if (item.equals(pic)) {
                envs.remove(i);
                adapter.changeData(envs);
                pagerAdapter.changeData(envs);
                // Deleting the last image brings back the empty-content view that initData shows
                // for an empty list.
                if (envs.size() == 0) {
                    showEmptyContentView();
                }
                break;
            }
        }
    }

    /**
     * While the pager is showing, back only hides it and reports the key as handled; otherwise the
     * base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && mImagePager.getVisibility() == View.VISIBLE) {
            mImagePager.setVisibility(View.GONE);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as onKeyDown: the first press closes the full-screen pager, and the
                // next press finishes the activity.
                if (mImagePager.getVisibility() == View.VISIBLE) {
                    mImagePager.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.studio_env));
        mActionTV = (TextView) findViewById(R.id.confrim_tv);
        mActionTV.setText("添加");
        mActionTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageSelectType();
            }
        });

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mImageGridView = (GridView) findViewById(R.id.env_image_grid_view);

        // 5dp spacing both ways; the transparent selector stops the grid drawing a press highlight
        // over images.
        int spacing = CommonUtils.PhoneUtil.dp2px(5, this);
        mImageGridView.setHorizontalSpacing(spacing);
        mImageGridView.setVerticalSpacing(spacing);
        mImageGridView.setSelector(getResources().getDrawable(R.drawable.transparent));

        mImagePager = (ViewPager) findViewById(R.id.env_pager_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回传相机
        if (requestCode == YKRequestCode.REQUEST_CAPTURE) {
            // temp is empty when the camera was not launched from this instance, so the same
            // default path as showLagerImageByCapture is rebuilt to find the file.
            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }

            File tempFile = new File(temp);
            // The camera wrote to the EXTRA_OUTPUT file, so success is judged by RESULT_OK plus
            // the file's existence rather than by data.
            if (resultCode == Activity.RESULT_OK && tempFile != null && tempFile.exists()) {
                showImageEdit(temp);
            } else {
                LogUtil.e(TAG, "拍照返回图片为空");
            }
        }
        // 回传相册
        else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    LogUtil.e(TAG, "图库返回图片为空");
                } else {
                    // Resolves the content Uri from the picker to a file path; an empty result
                    // ends handling with a toast.
                    String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
                    if (TextUtils.isEmpty(picturePath)) {
                        CommonUtils.UIHelp.showShortToast("图片获取失败");
                        return;
                    }

                    LogUtil.i(TAG, "本地图路径=" + picturePath);
                    File tempFile = new File(picturePath);
                    if (tempFile != null && tempFile.exists()) {
                        showImageEdit(picturePath);
                    } else {
                        CommonUtils.UIHelp.showShortToast("本地图片不存在");
                    }
                }
            } else {
                LogUtil.e(TAG, "图库返回图片为空");
            }
        }
        // 图片编辑后确认
        else if (requestCode == YKRequestCode.EDIT_IMAGE) {
            // The edited image path comes back in the "ImagePath" extra; on any other result code
            // nothing is uploaded.
            if (resultCode == Activity.RESULT_OK) {
                String photoPath = data.getStringExtra("ImagePath");
                EventBus.getDefault().post(new ShowLoadingEvent(this, "图片上传中..."));

                // On upload success the loading dialog stays open until addEnvPic's callbacks
                // close it; on failure it is closed here and a toast event is posted.
                CommonUtils.ImageUtil.updataImageToQiNiu(photoPath, new CommonUtils.OnUpdateFinishListener() {

                    @Override
                    public void onFinish(String key) {
                        addEnvPic(key);
                    }

                    @Override
                    public void onFail(String msg) {
                        CommonUtils.UIHelp.closeLoadingDialog();
                        EventBus.getDefault().post(new ShowToastEvent("图片上传失败"));
                    }
                });
            }
        }
    }

    /**
     * 打开相机
     */
    private void showLagerImageByCapture() {
        // Without an SD card the camera is not opened and the user gets no message.
        if (CommonUtils.PhoneUtil.isSDCardEnable()) {
            LogUtil.i(TAG, "打开相机");
            if (TextUtils.isEmpty(temp)) {
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(temp);
            // EXTRA_OUTPUT makes the camera save the full image to temp instead of returning it in
            // the result intent.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            openCameraIntent.putExtra("orientation", 0);
            startActivityForResult(openCameraIntent, YKRequestCode.REQUEST_CAPTURE);
        }
    }

    /**
     * 打开图库
     */
    private void showLagerImageByAlbum() {
        LogUtil.i(TAG, "打开图库");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
    }

    /**
     * 图片编辑
     */
    private void showImageEdit(String imagePath) {
        LogUtil.i(TAG, "打开图片编辑");

        Intent intent = new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath);
        startActivityForResult(intent, YKRequestCode.EDIT_IMAGE);
    }

    /**
     * 显示选择图片来源对话框
     */
    private void showImageSelectType() {
        // Index 0 opens the album and 1 the camera; -1 starts with nothing checked, and the dialog
        // is dismissed after either choice.
        new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource)
                .setSingleChoiceItems(new String[] { "相册", "拍照" }, -1, new DialogInterface.OnClickListener() {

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
     * Grid adapter giving one square-cropped thumbnail per key; clicking opens the pager at that
     * position, and a long press offers delete when isSelf.
     */
    class EnvImageAdapter extends BaseAdapter {

        private ArrayList<String> datas;

        public EnvImageAdapter(ArrayList<String> datas) {
            this.datas = datas;
        }

        /**
         * The activity passes in the list it already shares with this adapter, so this call mainly
         * triggers a redraw.
         */
        public void changeData(ArrayList<String> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the key's hashCode, so duplicate keys share an id.
            return datas.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String key = datas.get(position);
            // Recycled views are reused, but listeners and the image are reset on every call, so a
            // recycled view always acts on its current position and key.
            if (convertView == null) {
                convertView = new ImageView(getBaseContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
            int MAGIN = CommonUtils.PhoneUtil.dp2px(15, getBaseContext());

            // Cell height is a third of the width left after the 15dp margin; with an x of 1080
            // and 15dp equal to 45px, h = (1080 - 45) / 3 = 345.
            int h = (PIC_WIDTH - MAGIN) / 3;
            convertView.getLayoutParams().height = h;
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Requested width is a third of the x value but at least 320; 1080 / 3 = 360 stays
            // 360, while 720 / 3 = 240 becomes 320.
            int tempW = PIC_WIDTH / 3 >= 320 ? PIC_WIDTH / 3 : 320;
            String path = YKConstance.QiNiu.HOST + key + YKConstance.QiNiu.getImageUrlInWidth(tempW);
            ImageLoader.getInstance().displayImage(path, (ImageView) convertView);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The page is selected before the pager is shown, so it opens on the tapped
                    // image.
                    mImagePager.setCurrentItem(position);
                    mImagePager.setVisibility(View.VISIBLE);
                }
            });

            if (isSelf) {
                convertView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The dialog's confirm listener captures this cell's key, so the matching
                        // item is deleted even if positions shift later.
                        showDeleteItemDialog("确认要删除么?", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteEnvPic(key);
                            }
                        });
                        return true;
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Full-screen pager over the same keys; each page is a black-backed image fitted to the
     * screen, and tapping it returns to the grid.
     */
    class EnvPagerAdapter extends PagerAdapter {

        private ArrayList<String> datas;

        public EnvPagerAdapter(ArrayList<String> datas) {
            this.datas = datas;
        }

        public void changeData(ArrayList<String> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, so after an insert or delete no page shows a stale key.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
            // Uses getUrlByPicWidth for the larger image, unlike the grid's width-capped thumbnail
            // URL.
            String path = YKConstance.QiNiu.HOST + datas.get(position) + YKConstance.QiNiu.getUrlByPicWidth();
            ImageLoader.getInstance().displayImage(path, imageView);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the pager and scrolls the grid to the same position, so the grid lands
                    // on the image last viewed.
                    mImagePager.setVisibility(View.GONE);
                    mImageGridView.setSelection(position);
                }
            });
            container.addView(imageView);
            container.setBackgroundColor(getResColor(R.color.common_bg_color));
            return imageView;
        }
    }
}
