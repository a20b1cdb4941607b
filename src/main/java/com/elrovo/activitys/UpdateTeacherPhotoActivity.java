/*
 * Lets the user attach a photo with a description and upload it. The image path arrives in the
 * IMAGE_PATH extra, or the user taps the image to pick one from the gallery or the camera. Either
 * pick goes through ImageEditActivity, and its result becomes the bitmap bm. Submitting uploads bm
 * through CommonUtils.ImageUtil.updataImageToQiNiu, then sends the returned key, the
 * height-to-width ratio and the description through YKRequesetApi.updateTeacherPhoto. A response
 * code of "0" finishes the activity with RESULT_OK and NeedUpdate set to true.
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
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.File;
import java.math.BigDecimal;

import org.apache.http.Header;

public class UpdateTeacherPhotoActivity extends BaseActivity {

	/**
	 * Extra key used for the incoming path and also for the path sent to and returned by
	 * ImageEditActivity.
	 */
	public static final String IMAGE_PATH = "ImagePath";

	private ImageView mPhotoIV;

	/**
	 * Camera output path; it is set to a fixed file under YKConstance.APP_CACHE_PATH and reused
	 * for every capture.
	 */
	private String temp;

	private EditText mDescriptEt;

	private String photoPath;

	/**
	 * Blocks a second submit while one is in flight; it is cleared on every failure path and after
	 * the server responds.
	 */
	private boolean isUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_teacher_photo_layout);

		initViews();
		initData();
	}

	/**
	 * Bitmap that is shown and uploaded; it is written by the loader thread in initData and by
	 * onActivityResult after editing.
	 */
	private Bitmap bm;

	private void initData() {

		if (getIntent() != null) {
			photoPath = getIntent().getStringExtra(IMAGE_PATH);
		}
		// With no path passed in, nothing is loaded and the image view keeps what the layout gives
		// it.
		if (!TextUtils.isEmpty(photoPath)) {
			new Thread() {
				public void run() {
					super.run();

					// Decoding runs on a worker thread, and only setImageBitmap is posted through
					// mHandler.
					bm = CommonUtils.ImageUtil.loadImageBitmap(photoPath, 1600);
					
					if (bm != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mPhotoIV
										.setImageBitmap(bm);
							}
						});
					}
				}
			}.start();
		}
	}

	private File tempFile = null;

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("作品描述");

		TextView commitTV = (TextView) findViewById(R.id.confrim_tv);
		commitTV.setVisibility(View.VISIBLE);

		commitTV.setText("提交");
		commitTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!isUploading) {

					isUploading = true;
					CommonUtils.UIHelp.showLoadingDialog(
							UpdateTeacherPhotoActivity.this, "图片上传中...",
							true);

					CommonUtils.ImageUtil.updataImageToQiNiu(bm,
							new CommonUtils.OnUpdateFinishListener() {

								@Override
								public void onFinish(String key) {

									LogUtil.i(TAG, "上传成功： key=" + key);
									
									// The ratio is height divided by width, rounded half-up to
									// three decimals: a bitmap 1200 wide and 1600 high gives
									// 1.333.
									BigDecimal widthBD = new BigDecimal(bm.getWidth());
									float ratiof = new BigDecimal(bm.getHeight()).divide(widthBD
											,3,BigDecimal.ROUND_HALF_UP).floatValue();
									
									String text = mDescriptEt.getText()
											.toString();

									// The ratio is sent as text together with the storage key and
									// the description.
									YKRequesetApi.updateTeacherPhoto(key, String.valueOf(ratiof),text, new RequestCallback(
											UpdateTeacherPhotoActivity.this) {

										@Override
										public void onFailure(Throwable error,
												String content) {
											super.onFailure(error, content);
											LogUtil.e(TAG, content);

											isUploading = false;
											CommonUtils.UIHelp
													.closeLoadingDialog();
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode, headers, content);

											LogUtil.i(TAG, content);
											Gson gson = new Gson();
											BaseBean bean = gson.fromJson(content,
													BaseBean.class);
											// Only code "0" counts as success. Any other code
											// shows the server's msg and leaves the activity open,
											// so the user can submit again.
											if (bean != null) {
												if ("0".equals(bean.code)) {
													CommonUtils.UIHelp
															.closeLoadingDialog();
													CommonUtils.UIHelp
															.showShortToast("作品上传成功");
													_DestorySelf(
															RESULT_OK,
															new Intent()
																	.putExtra(
																			"NeedUpdate",
																			true));
												} else {
													CommonUtils.UIHelp
															.showShortToast(bean.msg);
												}
											} else {
												LogUtil.e(TAG, content);
											}
											// Reached for every response, parsed or not, so the
											// flag and the dialog are reset even when the code is
											// not "0".
											isUploading = false;
											CommonUtils.UIHelp
													.closeLoadingDialog();
										}
									});
								}

								@Override
								public void onFail(String error) {
									LogUtil.e(TAG, error);

									isUploading = false;
									CommonUtils.UIHelp.closeLoadingDialog();
								}
							});
				}
			}
		});

		mPhotoIV = (ImageView) findViewById(R.id.photo_iv);
		mPhotoIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageSelectType();
			}
		});

		mDescriptEt = (EditText) findViewById(R.id.photo_desc_et);
	}

	private void showImageSelectType() {
		// Item 0 opens the gallery and item 1 the camera. The -1 means no item starts checked, and
		// the dialog closes after any pick.
		new AlertDialog.Builder(this)
				.setTitle(R.string.choice_image_resource)
				.setSingleChoiceItems(new String[] { "相册", "拍照" }, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									showLagerImageByAlbum();
								} else if (which == 1) {
									showLagerImageByCapture();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote the photo to temp, so the file is checked there. If the field is empty
		// when the result arrives, temp is rebuilt from the same default path.
		if (requestCode == YKRequestCode.REQUEST_CAPTURE && resultCode == RESULT_OK) {
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			// This local shadows the tempFile field.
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
					return;
				}
				// The content Uri is turned into a file path, and that file must exist before it
				// is handed to the editor.
				String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this,uri);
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
			} else {
				LogUtil.e(TAG, "图库返回图片为空");
			}
		} else if (requestCode == YKRequestCode.EDIT_IMAGE) {// 返回编辑后的图片
			if (resultCode == RESULT_OK) {
				photoPath = data.getStringExtra(IMAGE_PATH);
				bm = CommonUtils.ImageUtil.loadImageBitmap(photoPath, 1000);
				mPhotoIV.setImageBitmap(bm);
			}
		}
	}

	/**
	 * 拍摄大图
	 */
	private void showLagerImageByCapture() {
		// Without external storage available, the camera is not started and nothing is shown.
		if (CommonUtils.PhoneUtil.isSDCardEnable()) {
			LogUtil.i(TAG, "打开相机");
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(temp);
			// EXTRA_OUTPUT makes the camera write the full-size image to temp, which the
			// REQUEST_CAPTURE branch then reads.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
		}
	}

	/**
	 * 打开图库
	 */
	private void showLagerImageByAlbum() {
		LogUtil.i(TAG, "打开图库");
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any openable image; the chosen Uri
		// comes back under REQUEST_ALBUM.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
	}

	/**
	 * 打开图片编辑
	 */
	private void showImageEdit(String imagePath) {
		LogUtil.i(TAG, "打开图片编辑");

		// Gallery and camera images both go through the editor, and its result arrives under
		// EDIT_IMAGE.
		Intent intent = new Intent(this, ImageEditActivity.class)
				.putExtra(IMAGE_PATH, imagePath);
		startActivityForResult(intent, YKRequestCode.EDIT_IMAGE);
	}
}
