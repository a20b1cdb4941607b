/*
 * Shows a studio's cover image and description, both passed in through the intent. A visitor can
 * tap the cover to open it full size. The owner edits the description with the action button,
 * whose first tap only unlocks the fields; each later tap sends the text through updateDescript,
 * which stores it locally and closes the screen on success. The owner replaces the cover by
 * picking from the album or camera. The image goes through ImageEditActivity, then
 * onActivityResult uploads it to QiNiu and registers the returned key as the cover.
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
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.Cover;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;

public class StudioDescriptActivity extends BaseActivity {
	public static final String IS_SELF = "IsSelf";
	public static final String COVER = "Cover";
	public static final String DESCRIPT = "Descript";
	private ImageView mStudioCoverIV;
	private EditText mStudioDescEt;
	private boolean isSelf;
	private TextView mActTV;
	private Cover cover;
	private String descript;
	private ScrollView mScrollView;
	/**
	 * Capture file path, built on first use from the cache path plus the fixed name
	 * "CapturePhoto.jpg", so each new photo overwrites the previous one.
	 */
	private String temp;
	private File tempFile;
	/**
	 * Cover height in pixels, 35/64 of the picture-size width; it sets the image view's height
	 * and, capped at 640, the size requested from the image host.
	 */
	private int coverHeight;
	/**
	 * Path of the edited image returned by ImageEditActivity; uploadCoverImage reads it.
	 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_descript_layout);
		initViews();
		initData();
	}

	private void initData() {
		isSelf = getIntent().getBooleanExtra(IS_SELF, false);
		cover = (Cover) getIntent().getSerializableExtra(COVER);
		descript = getIntent().getStringExtra(DESCRIPT);
		mActTV.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
		if (isSelf) {
			// The owner's tap opens the source chooser, but showUI disables the cover for owners
			// until the action button is first pressed.
			mStudioCoverIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showImageSelectType();
				}
			});
		} else {
			mStudioCoverIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cover != null) {
						// The visitor's viewer opens without a head section and with downloading
						// turned off, and only when a cover was passed in.
						showSingleLagerImage(cover.k, false);
					}
				}
			});
		}
		// The "add cover" tip appears only for the owner.
		findViewById(R.id.add_cover_tip).setVisibility(isSelf ? View.VISIBLE : View.GONE);
		showUI();
	}

	private void showUI() {
		if (cover != null && !TextUtils.isEmpty(cover.k)) {
			// Only a cover whose m is 0 is shown as an image here.
			if (cover.m == 0) {
				// With a width of 1080, coverHeight is 1080 * 35 / 64 = 590, so 590 is requested;
				// a width of 1440 gives 787, which is capped to 640.
				String coverPath = YKConstance.QiNiu.HOST + cover.k + YKConstance.QiNiu.getUrl(coverHeight > 640 ? 640 : coverHeight);
				ImageLoader.getInstance().displayImage(coverPath, mStudioCoverIV, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							// The show animation runs only when a bitmap actually loaded.
							view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
						}
					}
				});
			} else {
				String voicePath = YKConstance.QiNiu.VOICE_HOST + cover.k;
			}
		}
		mStudioDescEt.setText(descript);
		// The description and the owner's cover start disabled, and the action button enables them.
		mStudioDescEt.setEnabled(false);
		mStudioCoverIV.setEnabled(!isSelf);
		// 定位到头部
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 300);
		if (TextUtils.isEmpty(descript)) {
			// The hint appears only when the description is null or empty; the owner is invited to
			// add one, while a visitor sees a placeholder notice.
			mStudioDescEt.setHint(isSelf ? "添加画室简介" : "画室介绍还在创建中，去看看其他内容吧！");
		}
	}

	private void showSingleLagerImage(String imageKey, boolean showHead) {
		startActivity(new Intent(this, LagerImageActivity.class).putExtra("ImageKey", imageKey).putExtra("ShowHead", showHead).putExtra("CanDownload", false)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(-1, -1);
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.studio_desc));
		mStudioCoverIV = (ImageView) findViewById(R.id.studio_cover_iv);
		mStudioDescEt = (EditText) findViewById(R.id.studio_desc_content_et);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		// 35:64
		coverHeight = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x * 35 / 64;
		mStudioCoverIV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coverHeight));
		mActTV = (TextView) findViewById(R.id.confrim_tv);
		mActTV.setText("编辑");
		// Because the button is set selected on the first tap and never cleared, the first tap
		// only unlocks editing, and every later tap saves the current text.
		mActTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActTV.isSelected()) {
					String desc = mStudioDescEt.getText().toString();
					updateDescript(desc);
				}
				mActTV.setSelected(true);
				mActTV.setText(mActTV.isSelected() ? "保存" : "编辑");
				mStudioDescEt.setEnabled(true);
				mStudioCoverIV.setEnabled(true);
			}
		});
	}

	private void updateDescript(String desc) {
		// A loading indicator is posted here, and both the failure and success callbacks close it.
		EventBus.getDefault().post(new ShowLoadingEvent(this, "保存中..."));
		UserInfo user = YKApplication.getInstance().getUserInfo();
		// The description is saved for the logged-in user's id, not for any studio named in the
		// intent.
		String userId = user.data.id;
		final String descript = desc;
		YKRequesetApi.updateTeacherDescript(userId, descript, new RequestCallback() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(BaseActivity.TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(BaseActivity.TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
				if (YKRequesetApi.isJsonResult(headers)) {
					BaseBean base = new Gson().fromJson(content, BaseBean.class);
					if (base != null) {
						if ("0".equals(base.code)) {
							// After a "0" code, the new intro is written into the application's
							// user info and persisted before the screen finishes, so other screens
							// that read it see the change. Other codes only show the server's msg
							// and keep the screen open.
							UserInfo userInfo = YKApplication.getInstance().getUserInfo();
							userInfo.data.intro = descript;
							YKApplication.getInstance().saveUserInfo(userInfo);
							CommonUtils.UIHelp.showShortToast("修改成功");
							finish();
						} else {
							CommonUtils.UIHelp.showShortToast(base.msg);
						}
					}
				}
			}
		});
	}

	private void showLagerImageByAlbum() {
		LogUtil.i(TAG, "打开图库");
		// The album pick uses ACTION_GET_CONTENT limited to openable images, and its result
		// returns under REQUEST_ALBUM.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
	}

	private void showLagerImageByCapture() {
		// Without an available SD card, the camera is not opened and the tap does nothing.
		if (CommonUtils.PhoneUtil.isSDCardEnable()) {
			LogUtil.i(TAG, "打开相机");
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(temp);
			// The camera writes its full-size photo to the temp file, so onActivityResult checks
			// that file rather than the returned intent.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intentFromCapture.putExtra("orientation", 0);
			startActivityForResult(intentFromCapture, YKRequestCode.REQUEST_CAPTURE);
		}
	}

	private void showImageEdit(String imagePath) {
		LogUtil.i(TAG, "打开图片编辑");
		// The editor answers under EDIT_IMAGE with the edited file path in the "ImagePath" extra.
		startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath), YKRequestCode.EDIT_IMAGE);
	}

	private void showImageSelectType() {
		// No item starts checked (-1); choosing index 0 opens the album and index 1 the camera,
		// and the dialog is dismissed after the choice.
		new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource).setSingleChoiceItems(new String[] { "相册", "拍照" }, -1, new DialogInterface.OnClickListener() {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YKRequestCode.REQUEST_CAPTURE && resultCode == RESULT_OK) {
			// The path is rebuilt from the same fixed name, so it matches the file the camera was
			// told to write.
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			final File tempFile = new File(temp);
			if (tempFile != null && tempFile.exists()) {
				showImageEdit(temp);
			} else {
				LogUtil.e(TAG, "拍照返回图片为空");
			}
		} else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage == null) {
					LogUtil.e(TAG, "图库返回图片为空");
				} else {
					// The returned Uri is resolved to a file path; an empty path or a missing file
					// ends with a toast instead of the editor.
					String path = CommonUtils.FileUtil.getImagePathFromAlbum(this, selectedImage);
					if (TextUtils.isEmpty(path)) {
						EventBus.getDefault().post(new ShowToastEvent("图片获取失败"));
					} else {
						LogUtil.i(TAG, "本地图路径=" + path);
						File tempFile = new File(path);
						if (tempFile != null && tempFile.exists()) {
							showImageEdit(path);
						} else {
							EventBus.getDefault().post(new ShowToastEvent("本地图片不存在"));
						}
					}
				}
			} else {
				LogUtil.e(TAG, "图库返回图片为空");
			}
		} else if (requestCode == YKRequestCode.EDIT_IMAGE) {
			if (resultCode == RESULT_OK) {
				photoPath = data.getStringExtra("ImagePath");
				// The upload starts before the preview is set, and the preview shows the local
				// bitmap without waiting for the upload to finish.
				Bitmap bm = CommonUtils.ImageUtil.loadImageBitmap(photoPath, 1200);
				uploadCoverImage();
				mStudioCoverIV.setImageBitmap(bm);
			}
		}
	}
	
	private void uploadCoverImage() {
		CommonUtils.ImageUtil.updataImageToQiNiu(photoPath, new CommonUtils.OnUpdateFinishListener() {
			@Override
			public void onFinish(final String key) {
				// The uploaded key is handed to mHandler, so the cover request is started from the
				// handler's thread rather than from the upload callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						YKRequesetApi.updateTeacherCover("0", key, new RequestCallback() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								BaseBean json = new Gson().fromJson(content, BaseBean.class);
								// Success closes the loading dialog; any other reply is only
								// logged, with no message to the user.
								if (json != null && "0".equals(json.code)) {
									// 上传成功
									CommonUtils.UIHelp.closeLoadingDialog();
								} else {
									LogUtil.e(BaseActivity.TAG, content);
								}
							}
						});
					}
				});
			}

			@Override
			public void onFail(String msg) {
				// A failed upload shows a toast and logs the reason, while the local preview stays
				// in place.
				EventBus.getDefault().post(new ShowToastEvent("图片上传失败"));
				LogUtil.e(BaseActivity.TAG, msg);
			}
		});
	}
	
	private void saveStudioInfo() {
		EventBus.getDefault().post(new ShowLoadingEvent(this, "保存中..."));
		CommonUtils.ImageUtil.updataImageToQiNiu(photoPath, new CommonUtils.OnUpdateFinishListener() {
			@Override
			public void onFinish(final String key) {
				
			}

			@Override
			public void onFail(String msg) {
				EventBus.getDefault().post(new ShowToastEvent("图片上传失败"));
				LogUtil.e(BaseActivity.TAG, msg);
			}
		});
	}
}
