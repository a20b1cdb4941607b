/*
 * Lets the user crop and rotate a local image whose path arrives under IMAGE_PATH, then writes the
 * crop as a JPEG into the app cache and returns that new path. onCreate decodes a downsampled
 * bitmap, configures the crop view and wires four buttons. A flag driven by the view's rotate
 * listener blocks a new rotation while one is running. The back key and the cancel button both
 * open a confirm dialog activity, and a confirmed result ends editing with RESULT_CANCELED. Saving
 * compresses the image on a background thread and sets RESULT_OK with the saved path.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.elrovo.artist.R;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 编辑图片
 * 
 */
public class ImageEditActivity extends BaseActivity {

	/**
	 * 图片地址
	 */
	private String imagePath;
	/**
	 * 剪辑图片
	 */
	private CropImageView cropImageView;
	/**
	 * 是否固定裁剪比例
	 */
	private boolean isRecMode = false;

	/**
	 * 是否显示裁剪比例
	 */
	boolean isShowAsp = true;
	/**
	 * 是否在旋转
	 */
	boolean isRotateing = false;

	/**
	 * 图片地址
	 */
	public static final String IMAGE_PATH = "ImagePath";

	public static final String IS_CUSTOM_CROP = "IsCustomCrop";

	/**
	 * Intent key for a fixed aspect ratio; its value ends up in isRecMode and is passed to
	 * setFixedAspectRatio.
	 */
	public static final String IS_REC_CROP = "IsRecCrop";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "ImageEditActivity";
		setContentView(R.layout.edit_image_layout);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(IMAGE_PATH)) {
			// Both values are read only when IMAGE_PATH is present; otherwise cropping stays free
			// and imagePath stays null, which leads to the toast branch below.
			isRecMode = intent.getBooleanExtra(IS_REC_CROP, false);
			imagePath = intent.getStringExtra(IMAGE_PATH);
		}

		cropImageView = (CropImageView) findViewById(R.id.image_civ);
		cropImageView.setFixedAspectRatio(isRecMode);
		cropImageView.isShowCropPadding(false);
		LogUtil.i(TAG, "原图地址:" + imagePath);
		// With no path only a toast is shown and no button is wired; the back key still works
		// through onKeyDown.
		if (TextUtils.isEmpty(imagePath)) {
			CommonUtils.UIHelp.showShortToast("图片不存在，请重新选择图片");
		} else {
			Bitmap bm = loadImageBitmap(imagePath);
			if (bm != null) {
				cropImageView.setImageBitmap(bm);
			} else {
				LogUtil.e(TAG, "获取图片为空");
			}
			// This check must come after loadImageBitmap, because calculateInSampleSize sets
			// isShowAsp to false for small images.
			if (isShowAsp) {
				cropImageView.showCropOverView();
			} else {
				cropImageView.hideCropOverView();
			}

			cropImageView
					.setOnImageRotateListener(new CropImageView.OnImageRotateListener() {

						@Override
						public void onRotateStart() {
							isRotateing = true;
						}

						@Override
						public void onRotateFinish() {
							isRotateing = false;
						}
					});
			BtnOnClickListener listener = new BtnOnClickListener();
			findViewById(R.id.cancel_iv).setOnClickListener(listener);
			findViewById(R.id.left_iv).setOnClickListener(listener);
			findViewById(R.id.right_iv).setOnClickListener(listener);
			findViewById(R.id.save_tv).setOnClickListener(listener);
		}
	}

	@Override
	protected void onResume() {
		title = "图片编辑";
		super.onResume();
	}

	@Override
	protected void onPause() {
		title = "图片编辑";
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed by returning true and turned into an exit confirmation instead of
		// finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitConfrim();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 显示退出确认
	 */
	private void showExitConfrim() {
		startActivityForResult(
				new Intent(this, YKDialogActivity.class).putExtra(
						"TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
						.putExtra("TaskMessage", "确认要退出编辑么?"),
				YKRequestCode.REQUEST_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the dialog ends editing, passing RESULT_CANCELED to _DestorySelf;
		// cancelling the dialog keeps the editor open.
		if (requestCode == YKRequestCode.REQUEST_DIALOG
				&& resultCode == RESULT_OK) {
			_DestorySelf(RESULT_CANCELED);
		}
	}

	/**
	 * 加载图片，计算压缩比
	 */
	private Bitmap loadImageBitmap(String pathName) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight without allocating pixels;
			// calculateInSampleSize uses those, and the second decode applies the sample size. The
			// result is null if decoding fails or if an OutOfMemoryError is caught.
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(pathName, opts);
			// The file size is only logged; it does not affect decoding.
			File imagFile = new File(pathName);
			if (imagFile.exists()) {
				LogUtil.i(TAG, "加载的图片大小="
						+ CommonUtils.FileUtil.formatFileSize(imagFile.length()));
			}
			opts.inSampleSize = calculateInSampleSize(opts);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/*
	 * 计算压缩比
	 */
	public int calculateInSampleSize(BitmapFactory.Options opts) {
		// 原始图片的高
		int srcHeight = opts.outHeight;

		// 原始图片的宽
		int srcWidth = opts.outWidth;

		int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
		int PIC_HEIGHT = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y;
		// 图片本身太小，不显示剪裁比例
		if (srcHeight <= (PIC_HEIGHT / 2) && srcWidth <= (PIC_WIDTH / 2)) {
			isShowAsp = false;
		}

		int inSampleSize = 1;
		// The shorter side divided by 1200 sets the factor. A 4000x3000 image gives round(3000 /
		// 1200 = 2.5) = 3, and 1300x1000 gives round(0.83) = 1. A 2000x500 image rounds to 0,
		// which BitmapFactory treats as 1.
		if (srcHeight > 1200 || srcWidth > 1200) {
			if (srcWidth > srcHeight) {
				inSampleSize = Math.round(srcHeight / 1200.0f);
			} else {
				inSampleSize = Math.round(srcWidth / 1200.0f);
			}
		}
		LogUtil.i(TAG, "压缩比:" + inSampleSize);
		return inSampleSize;
	}

	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_iv:
				showExitConfrim();
				break;
			case R.id.left_iv:
				rotateLeft();
				break;
			case R.id.right_iv:
				rotateRight();
				break;
			case R.id.save_tv:
				saveImage();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 图片右旋转
	 */
	private void rotateRight() {
		try {
			// A tap during a running rotation is ignored. After an OutOfMemoryError the flag is
			// cleared so that later taps are not blocked.
			if (!isRotateing && cropImageView != null) {
				cropImageView.rotateImage(90);
			}
		} catch (OutOfMemoryError e) {
			isRotateing = false;
			e.printStackTrace();
		}
	}

	/**
	 * 图片左旋转
	 */
	private void rotateLeft() {
		try {
			if (!isRotateing && cropImageView != null) {
				cropImageView.rotateImage(-90);
			}
		} catch (OutOfMemoryError e) {
			isRotateing = false;
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片
	 */
	private void saveImage() {
		// If there is no cropped bitmap, nothing happens and no dialog is shown.
		final Bitmap bm = cropImageView.getCroppedImage();
		if (bm != null) {
			// The cache file reuses the source's last path segment, so saving replaces any earlier
			// cache file with the same name.
			String fileName = imagePath.substring(
					imagePath.lastIndexOf("/") + 1, imagePath.length());
			final String savePath = YKConstance.APP_CACHE_PATH + fileName;

			CommonUtils.UIHelp.showLoadingDialog(this, getString(R.string.waite_while),
					true);

			// Compression and writing run off the UI thread. The full-quality JPEG is first
			// buffered in memory, and the file stream is closed in finally even if the write
			// fails.
			new Thread() {
				@Override
				public void run() {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						FileOutputStream out = new FileOutputStream(new File(
								savePath));
						try {
							baos.writeTo(out);
						} finally {
							out.close();
						}
						// On success the dialog is closed, the result is set with the saved path
						// and finish is called, all from the worker thread. On errors a toast is
						// posted instead and the editor stays open.
						CommonUtils.UIHelp.closeLoadingDialog();
						Intent intent = new Intent();
						intent.putExtra(IMAGE_PATH, savePath);
						setResult(RESULT_OK, intent);
						LogUtil.i(TAG, "图片保存完成");
						finish();
					} catch (FileNotFoundException e) {
						CommonUtils.UIHelp.closeLoadingDialog();
						showTipToast(getString(R.string.file_not_exits));
						e.printStackTrace();
					} catch (IOException e) {
						CommonUtils.UIHelp.closeLoadingDialog();
						showTipToast(getString(R.string.IO_error));
						e.printStackTrace();
					}

				}
			}.start();
		}
	}

	/**
	 * Posts to mHandler so the toast runs on the handler's thread rather than on the saving
	 * thread.
	 */
	private void showTipToast(final String msg) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				CommonUtils.UIHelp.showShortToast(msg);
			}
		});
	}

}
