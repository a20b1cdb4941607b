/*
 * Pages through a list of image keys as full-screen zoomable images, with optional tag chips that
 * open a search. initData reads the start position, the keys and an optional ImageBean list,
 * installs PhotoAdapter and jumps to the start page. From then on, onPageSelected keeps position
 * and the tag row in step with the visible page. Each page loads its own image with its own
 * progress overlay. Leaving by tap or back hands back the current position, and downloading the
 * current key uses a confirm-and-retry path through showConfrimDialog and onActivityResult.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.ImageBean;
import com.elrovo.artist.customview.CustomViewPager;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 画廊大图模式
 */
public class LagerImageGellryActivity extends BaseActivity {
	/**
	 * Pager whose children are the page roots built by PhotoAdapter.
	 */
	private CustomViewPager mPager;
	private String parentName;
	/**
	 * One image key per page. When it is null, getCount returns 0 and no pages exist.
	 */
	private ArrayList<String> imagePathlist;
	/**
	 * Optional list read at the same index as imagePathlist. When present, its tags fill the tag
	 * row.
	 */
	private ArrayList<ImageBean> imageListBean;
	/**
	 * Index of the visible page, updated by onPageSelected and returned on exit.
	 */
	private int position = 0;
	public static final String POSITION = "Potision";
	public static final String PARENT_NAME = "ParentName";
	public static final String IMAGE_ARRAY = "ImageArray";
	public static final String IMAGE_TAGS = "TagArray";
	public static final int INTENT_CODE = 0x11;
	private PhotoAdapter adapter;
	private LinearLayout mImageTagsLL;
	private View mTagsView;
	/**
	 * Stays true only until initData has called setCurrentItem, so a selection fired by that jump
	 * shows no edge toast.
	 */
	boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lager_image_gellry_layout);
		// initViews must run first, because initData uses mPager and the tag views.
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pager's page views as the activity is torn down.
		mPager.removeAllViews();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		// Defaults to page 0 when no position was passed.
		position = intent.getIntExtra(POSITION, 0);
		parentName = intent.getStringExtra(PARENT_NAME);
		imagePathlist = intent.getStringArrayListExtra(IMAGE_ARRAY);
		// Read under the literal key ImageListBean, not one of the constants above.
		imageListBean = (ArrayList<ImageBean>) intent
				.getSerializableExtra("ImageListBean");
		adapter = new PhotoAdapter();
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(position);
		isFirstLoad = false;
		// Fills the tag row for the start page.
		if (imageListBean != null && imageListBean.get(position) != null) {
			initImageTags(imageListBean.get(position).tags);
		}
		findViewById(R.id.download_image_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The key for the visible page is stored in a field, so the retry in
						// onActivityResult downloads the same image.
						key = imagePathlist.get(position);
						downloadFile();
					}
				});
		LogUtil.i(TAG, "当前位置:" + position);
	}

	// 退出画廊
	private void exitGellry() {
		// Passes RESULT_OK and an intent holding the current page index under POSITION to
		// _DestorySelf, then passes -1 for both transition animations.
		_DestorySelf(RESULT_OK, new Intent().putExtra(POSITION, position));
		overridePendingTransition(-1, -1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back exits through exitGellry so the position is handed back, and the event still
			// reaches super.
			exitGellry();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		title = "查看大图-画廊模式";
		super.onResume();
	}

	// 显示一个确认对话框
	private void showConfrimDialog() {
		startActivityForResult(new Intent(getBaseContext(),
				YKDialogActivity.class)
				.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra(
						"TaskMessage",
						getString(R.string.file_is_exits)),
				YKRequestCode.DOWNLOAD_CONFRIM);
	}

	// 待下载图片的KEY
	private String key;

	public void downloadFile() {
		// Gallery downloads fetch host plus key with no suffix, unlike the page URLs, which add a
		// width suffix. Code 0 starts, -1 asks to overwrite, -2 and -4 show errors, and other
		// codes are silent.
		String imagePath = YKConstance.QiNiu.HOST + key;
		String fileName = key + ".jpg";
		String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;
		int code = YKDownloadHelper.getInstance(getBaseContext())
				.downloadImage(imagePath, fileName, savePath);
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

	private void initViews() {
		mPager = (CustomViewPager) findViewById(R.id.photo_pager_vp);
		mImageTagsLL = (LinearLayout) findViewById(R.id.image_tags_ll);
		mTagsView = findViewById(R.id.tags_layout);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pos, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// With five images, selecting page 4 shows the last-image toast and page 0 shows
				// the first-image toast. With a single image, both conditions hold and only the
				// last-image toast shows.
				if (!isFirstLoad) {
					if (pos == imagePathlist.size() - 1) {
						CommonUtils.UIHelp.showRightTost("已经是最后一张了");
					} else if (pos == 0) {
						CommonUtils.UIHelp.showLeftTost("已经是第一张了");
					}
				}
				isFirstLoad = false;
				position = pos;
				String pic = imagePathlist.get(pos);
				// The tag row is shown only when bean data came with the intent, and it is rebuilt
				// for each page.
				if (imageListBean != null) {
					mTagsView.setVisibility(View.VISIBLE);
					initImageTags(imageListBean.get(pos).tags);
				} else {
					mTagsView.setVisibility(View.GONE);
				}
				LogUtil.i(TAG, "画廊:原图KEY=" + pic);
			}
		});
	}

	private void initImageTags(ArrayList<String> tags) {
		if (tags != null) {
			LogUtil.i(TAG, "图片标签:" + tags.toString());
			// Old chips are removed first, so the row holds only the current page's tags.
			mImageTagsLL.removeAllViews();
			// One LayoutParams object is shared by every chip. If 10 dp converts to 30 px, each
			// chip gets 30 px margins, 30 px side padding and 15 px top and bottom padding.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
			params.setMargins(margin, margin, margin, margin);
			for (final String tag : tags) {
				TextView tagTV = new TextView(this);
				tagTV.setLayoutParams(params);
				tagTV.setBackgroundColor(Color.rgb(52, 52, 52));
				tagTV.setTextColor(Color.WHITE);
				tagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tagTV.setPadding(margin, margin / 2, margin, margin / 2);
				tagTV.setText(tag);
				tagTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is captured by the final loop variable, so each chip searches
						// its own text.
						showSearchPhotoActivity(tag);
					}
				});
				mImageTagsLL.addView(tagTV);
			}
		}
	}

	// 搜索匹配图片
	private void showSearchPhotoActivity(String key) {
		// The search text is parentName, a space, then the tag, and a null parentName becomes the
		// text null. The parameter key hides the download key field, so that field is untouched.
		startActivity(new Intent(this, SearchActivity.class).putExtra(
				"SearchKey", String.format("%s %s", parentName, key)).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	// 处理对话框返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YKRequestCode.DOWNLOAD_CONFRIM
				&& resultCode == RESULT_OK) {
			// On confirmation, the file at the path downloadFile writes is deleted before retrying
			// with the same key.
			String fileName = key + ".jpg";
			String tempPath = YKConstance.APP_DOWNLOAD_PATH + fileName;
			File tempFile = new File(tempPath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			downloadFile();
		}
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// An absent list yields an empty pager instead of an exception.
			return imagePathlist == null ? 0 : imagePathlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object each page returns is its own root view, so identity comparison suffices.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page is inflated without a parent and attached manually below, which is why
			// destroyItem must remove it itself.
			final View rootView = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.lager_image_item_layout, null);
			PhotoView pv = (PhotoView) rootView.findViewById(R.id.image_view);
			pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					exitGellry();// 单击关闭画廊
				}
			});
			// The width and suffix are recomputed for every page created.
			int PicWidth = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
			String tag = YKConstance.QiNiu.getUrlByPicWidth(PicWidth);
			final View progressView = rootView.findViewById(R.id.progress_view);
			DisplayImageOptions option = YKApplication.getInstance()
					.getImageLoadOption();
			// The page URL is host plus key plus the width suffix for this device.
			String path = YKConstance.QiNiu.HOST + imagePathlist.get(position) + tag;
			LogUtil.i(TAG, "原图地址: " + path);
			ImageLoader.getInstance().displayImage(path, pv, option,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							((ImageView) view)
									.setImageResource(R.drawable.load_image_fail);
							progressView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// Each page shows its own overlay with a fixed message until progress
							// or completion updates it.
							progressView.setVisibility(View.VISIBLE);
							((TextView) progressView
									.findViewById(R.id.progress_Text))
									.setText("正在获取图片资源");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							progressView.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// The label shows current/total as formatted sizes, and the bar uses
							// the raw byte counts as max and progress.
							String text = CommonUtils.FileUtil.formatFileSize(current)
									+ "/" + CommonUtils.FileUtil.formatFileSize(total);
							((TextView) progressView
									.findViewById(R.id.progress_Text))
									.setText(text);
							((ProgressBar) progressView
									.findViewById(R.id.progress_bar))
									.setMax(total);
							((ProgressBar) progressView
									.findViewById(R.id.progress_bar))
									.setProgress(current);
						}
					});
			// The view is added to the container and also returned as the page key checked by
			// isViewFromObject.
			container.addView(rootView);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Removing the page lets its bitmap go, and System.gc then requests a collection.
			container.removeView(view);
			System.gc();
		}
	}
}
