/*
 * Shows one image full-screen, either as a zoomable PhotoView or, in head mode, as a plain
 * ImageView, and lets the user save a copy. onCreate copies the intent extras into fields, then
 * initViews builds the image URL from imageKey, starts an asynchronous load through the shared
 * ImageLoader, and wires the tap, progress and download handlers. Downloads go through
 * downloadFile. When the helper returns -1, a confirm dialog is started, and onActivityResult
 * deletes the saved file and calls downloadFile again.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.artist.R;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图页面
 */
public class LagerImageActivity extends BaseActivity {
	/**
	 * Placeholder bitmap from the intent. It is shown while the full image loads and is recycled
	 * once the load completes, so it must not be drawn or reused after that.
	 */
	private Bitmap mDefaultImage;
	private PhotoView mLagerImagePV;
	private View mProgressView;
	private Button mDownloadImageBtn;
	private ImageView mImageView;
	private TextView mProgressTextTV;
	/**
	 * Head mode: the image goes into mImageView instead of the PhotoView, the key may already be a
	 * full URL, and the download button is hidden.
	 */
	private boolean isShowHead;
	public static final String DEFAULT_IMG = "DefaultImage";
	public static final String IMAGE_KEY = "ImageKey";
	public static final String SHOW_HEAD = "ShowHead";
	public static final String CAN_DOWNLOA = "CanDownload";
	/**
	 * X of the size from getPICSize, used to choose the width suffix appended to the image URL in
	 * normal mode.
	 */
	private int PIC_WIDTH;
	// 是否显示下载按钮
	private boolean canDownload;
	private ProgressBar mImageLoadingPB;
	/**
	 * Starts empty, but the IMAGE_KEY extra replaces it and is null when that extra is absent.
	 */
	private String imageKey = "";
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lager_image_layout);
		Intent intent = getIntent();
		if (intent != null) {
			mDefaultImage = intent.getParcelableExtra(DEFAULT_IMG);
			imageKey = intent.getStringExtra(IMAGE_KEY);
			isShowHead = intent.getBooleanExtra(SHOW_HEAD, false);
			// Defaults to true, so the button shows unless the caller passes false.
			canDownload = intent.getBooleanExtra(CAN_DOWNLOA, true);
		}
		// initViews reads every field set above, so it must run after them.
		initViews();
	}

	@Override
	protected void onResume() {
		title = "查看单张大图";
		super.onResume();
	}

	private void initViews() {
		mLagerImagePV = (PhotoView) findViewById(R.id.lager_image_pv);
		mProgressView = findViewById(R.id.progress_view);
		mImageView = (ImageView) findViewById(R.id.image_view);
		mProgressTextTV = (TextView) findViewById(R.id.progress_Text);
		mImageLoadingPB = (ProgressBar) findViewById(R.id.progress_bar);
		mLagerImagePV.setMaxScale(8f);
		// A tap closes the screen and passes -1 for both transition animation arguments.
		mLagerImagePV.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
				overridePendingTransition(-1, -1);
			}
		});
		mDownloadImageBtn = (Button) findViewById(R.id.download_image_btn);
		mDownloadImageBtn.setVisibility(canDownload ? View.VISIBLE : View.GONE);
		PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
		if (isShowHead) {
			mLagerImagePV.setVisibility(View.GONE);
			mImageView.setOnClickListener(new OnBackListener());
			// A non-empty key that does not start with http gets the host prefix. A key such as a
			// full http URL is used unchanged. A null or empty key leaves imagePath empty.
			if (!TextUtils.isEmpty(imageKey) && !imageKey.startsWith("http")) {
				imagePath = YKConstance.QiNiu.HOST + imageKey;
			} else {
				imagePath = imageKey;
			}
			// With no path, the default head drawable is shown and the method returns before any
			// load starts or the download listener is attached.
			if (TextUtils.isEmpty(imagePath)) {
				mImageView.setImageResource(R.drawable.default_head);
				return;
			}
		} else {
			// Normal mode always prefixes the host and appends a width-dependent suffix, so
			// imageKey must be a relative key here.
			imagePath = YKConstance.QiNiu.HOST + imageKey + YKConstance.QiNiu.getUrlByPicWidth(PIC_WIDTH);
		}
		LogUtil.i(TAG, "单张大图地址="+imagePath);
		// The placeholder appears at once in the PhotoView, before the network load begins.
		if (mDefaultImage != null) {
			mLagerImagePV.setImageBitmap(mDefaultImage);
		}
		DisplayImageOptions option = YKApplication.getInstance()
				.getImageLoadOption();
		// The load target depends on the mode: the plain ImageView for heads, the PhotoView
		// otherwise.
		ImageLoader.getInstance().displayImage(imagePath,
				isShowHead ? mImageView : mLagerImagePV, option,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						((ImageView) view)
								.setImageResource(R.drawable.load_image_fail);
						mProgressView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						// The progress overlay appears only when there is no placeholder to look
						// at.
						if (mDefaultImage == null) {
							mProgressView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						mProgressView.setVisibility(View.GONE);
						// The loaded bitmap is put on the PhotoView in both modes. The placeholder
						// is recycled only after that, so the view no longer holds it.
						mLagerImagePV.setImageBitmap(loadedImage);
						if (mDefaultImage != null) {
							mDefaultImage.recycle();
						}
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// current and total are byte counts. For example, 51200 of 204800 sets the
						// bar max to 204800 and progress to 51200 (a quarter full), and the label
						// shows both sizes formatted.
						String text = CommonUtils.FileUtil.formatFileSize(current) + "/"
								+ CommonUtils.FileUtil.formatFileSize(total);
						mProgressTextTV.setText(text);
						mImageLoadingPB.setMax(total);
						mImageLoadingPB.setProgress(current);
						LogUtil.i(TAG, "图片大小:" + CommonUtils.FileUtil.formatFileSize(total));
					}
				});
		// Head mode hides the button even when canDownload was true.
		if (isShowHead) {
			mDownloadImageBtn.setVisibility(View.GONE);
		}
		mDownloadImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadFile();
			}
		});
	}

	// 处理对话框返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On confirmation, the file at the same save path downloadFile uses is deleted before the
		// download is retried.
		if (requestCode == YKRequestCode.DOWNLOAD_CONFRIM
				&& resultCode == RESULT_OK) {
			String fileName = imageKey + ".jpg";
			String tempPath = YKConstance.APP_DOWNLOAD_PATH + fileName;
			File tempFile = new File(tempPath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			downloadFile();
		}
	}

	// 显示一个确认对话框
	private void showConfrimDialog() {
		// The answer returns through onActivityResult under DOWNLOAD_CONFRIM.
		startActivityForResult(new Intent(getBaseContext(),
				YKDialogActivity.class)
				.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra(
						"TaskMessage", "该文件已存在, 是否重新下载?"),
				YKRequestCode.DOWNLOAD_CONFRIM);
	}

	/**
	 * 下载文件
	 */
	public void downloadFile() {
		// For key abc, the file is saved as abc.jpg under APP_DOWNLOAD_PATH. The source is host
		// plus key plus the WATER_MARK_IMAGE suffix, regardless of screen width. Code 0 starts, -1
		// asks to overwrite, -2 and -4 show errors, and any other code gives no feedback.
		String fileName = imageKey + ".jpg";
		String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;
		String downPath = YKConstance.QiNiu.HOST + imageKey + YKConstance.QiNiu.WATER_MARK_IMAGE;
		int code = YKDownloadHelper.getInstance(getBaseContext())
				.downloadImage(downPath, fileName, savePath);
		if (code == 0) {
			CommonUtils.UIHelp.showShortToast("开始下载");
		} else if (code == -1) {
			showConfrimDialog();
		} else if (code == -2) {
			CommonUtils.UIHelp.showShortToast(R.string.network_disable);
		} else if (code == -4) {
			CommonUtils.UIHelp.showShortToast(R.string.error_unopen_downloadmanager);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the custom animation, but the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// 设置过场动画
			overridePendingTransition(R.anim.activity_on, R.anim.activity_off);
		}
		return super.onKeyDown(keyCode, event);
	}
}
