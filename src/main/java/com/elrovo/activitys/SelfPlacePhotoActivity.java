/*
 * Lists one user's place photos in either a single-column pull-to-refresh list or a multi-column
 * falls view, chosen by the app-wide place show mode. onCreate runs initViews first, which reads
 * the "VuId" extra and wires listeners on both views. It then runs loadData, which falls back to
 * the logged-in user's id, sends one of three requests picked by the "LoadType" extra, and sets
 * the page title. refreshAdapter keeps a single adapter shared by both views and shows the one
 * that matches the mode. Activity results remove a cached photo (38), restore the list position
 * after the gallery (51), or delete a place after confirmation (52). The share menu is built
 * lazily on first share.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.huewu.pla.lib.MultiColumnListView;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.elrovo.artist.R;
import com.elrovo.api.ApiClient;
import com.elrovo.artist.bean.HuatiDetailBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.config.AppConfig;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.util.DateUtils;
import com.elrovo.util.DensityUtils;
import com.elrovo.util.LogUtils;
import com.elrovo.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class SelfPlacePhotoActivity extends BaseActivity {

	/**
	 * Static, so the value outlives any single activity instance, but initViews overwrites it from
	 * the application setting each time. 1 selects the falls view and any other value selects the
	 * plain list.
	 */
	static int placeShowMode = 1;
	private OnekeyShare shareMenu;
	String tag = "";
	/**
	 * Sent as the offset by all three loaders, each using a fixed page size of 30.
	 */
	int offset = 0;
	int pageOffset = 0;
	private ExceptionView exceptionView;
	PullToRefreshListView pullListView;
	ListView listView;
	HuatiDetailBean huatiDetail;
	PlaceAdapter adapter;
	private String vuId;
	int currentPosition;
	private ImageView showModeButton;
	PullToRefreshFallsListView fallsRefresh;
	MultiColumnListView fallsListView;
	View headerView;
	/**
	 * 10 loads the user's photos, 11 the latest and 12 the popular ones. 10 is also the default
	 * when the extra is absent.
	 */
	int loadType = 10;
	Dialog progressDialog;
	private boolean isOther;
	private String pageTitle;
	String photoName;
	String placeId;

	static final int[] levelIcons = new int[] { R.color.bg_01,
			R.color.bg_02, R.color.bg_03, R.color.bg_04, R.color.bg_05,
			R.color.bg_06, R.color.bg_07 };

	/**
	 * A null platform only logs and returns. The menu is built once and reused, so a platform not
	 * matched below keeps the text set by an earlier share. This leaves pageTitle as set in
	 * loadData.
	 */
	final void shareToPlatform(Platform pla, String mPicture) {
		if (pla == null) {
			LogUtils.info(TAG, "平台信息为空");
			return;
		}
		if (shareMenu == null) {
			initShare();
		}

		ViewUtils.showToast(this, getString(R.string.fenxiangpic));
		shareMenu.setTitle(getString(R.string.share_title));
		String pNmae = pla.getName();
		if (QQ.NAME.equals(pNmae) || QZone.NAME.equals(pNmae)) {
			shareMenu.setText(getString(R.string.share_text_qq));
		} else if (WechatMoments.NAME.equals(pNmae)
				|| Wechat.NAME.equals(pNmae)) {
			shareMenu.setText(getString(R.string.share_text_wechat));
		} else if (SinaWeibo.NAME.equals(pNmae)) {
			shareMenu.setText(getString(R.string.share_text_weibo));
		} else if (TencentWeibo.NAME.equals(pNmae)) {
			shareMenu.setText(getString(R.string.share_text_tengxun));
		}
		shareMenu.setImageUrl(mPicture);
		shareMenu.setPlatform(pla.getName());
		shareMenu.show(this);

	}

	private void loadPhotos(String errorMsg) {
		// Switches to the error view and shows errorMsg; it sends no request.
		showError();
		exceptionView.showMessage(errorMsg);

	}

	private void openGallery(ArrayList<String> pics) {
		// currentPosition goes out as "Potision", and onActivityResult reads the same key back
		// under code 51.
		startActivityForResult(new Intent(SelfPlacePhotoActivity.this,
				LagerImageGellryActivity.class)
				.putExtra("ImageArray", pics).putExtra("Potision",
						currentPosition), 51);
		overridePendingTransition(-1, -1);
	}

	private void deletePhoto(String placeId) {

		// The callback is given placeId so it knows which photo the delete was for.
		ApiClient.deletePlacePhoto(placeId, new PhotoLoadCallback(SelfPlacePhotoActivity.this,
				this, placeId));
	}

	private void loadData() {

		// On the first call from onCreate huatiDetail is still null, so the empty state always
		// shows here and the list stays hidden until showList runs.
		if (huatiDetail == null || huatiDetail.data == null
				|| huatiDetail.data.size() == 0) {
			showEmptyState();
		}
		if (TextUtils.isEmpty(vuId)) {
			// Used only when no non-empty "VuId" extra was supplied, so by default the page shows
			// the logged-in user's photos.
			vuId = YKApplication.getInstance().getUserInfo().data.id;
		}
		loadType = getIntent().getIntExtra("LoadType", 10);
		isOther = getIntent().getBooleanExtra("IsOther", false);
		TextView pageTitle = ((TextView) findViewById(R.id.page_title));

		// Each branch sends its request and picks the title, with isOther choosing between the
		// other-user and own-user wording. Any other LoadType sends no request and leaves the
		// title as the layout set it.
		if (loadType == 10) {
			loadUserPhotos();
			if (isOther) {
				pageTitle.setText(getString(R.string.tavg_xiansuo));
			} else {
				pageTitle.setText(getString(R.string.my_xiansuo));
			}

		} else if (loadType == 11) {
			loadRecent();
			if (isOther) {
				pageTitle.setText(getString(R.string.tavr_zuixin));
			} else {
				pageTitle.setText(getString(R.string.my_not_zuixin));
			}
		} else if (loadType == 12) {
			loadPopular();
			if (isOther) {
				pageTitle.setText(getString(R.string.tavr_remen));
			} else {
				pageTitle.setText(getString(R.string.my_not_remen));
			}

		}

		// Kept so onResume can pass it on as the screen title.
		this.pageTitle = pageTitle.getText().toString();

	}

	final void loadRecent() {
		// Page size comes before offset here and in loadPopular, which is the reverse of the order
		// loadUserPhotos passes them in.
		ApiClient.getLatestPlacePhotos(vuId, tag, 30, offset, new LatestCallback(
				SelfPlacePhotoActivity.this, this));
	}

	final void loadPopular() {
		ApiClient.getPopularPlacePhotos(vuId, tag, 30, offset, new PopularCallback(
				SelfPlacePhotoActivity.this, this));

	}

	final void loadUserPhotos() {
		ApiClient.getUserPlacePhotos(vuId, tag, offset, 30,
				new UserPhotosCallback(SelfPlacePhotoActivity.this, this));
	}

	final void showList() {
		pullListView.setVisibility(View.VISIBLE);
		exceptionView.setVisibility(View.GONE);
	}

	private void showError() {
		pullListView.setVisibility(View.GONE);
		exceptionView.setVisibility(View.VISIBLE);
	}

	private void showEmptyState() {
		showError();
		exceptionView.showEmpty();
	}

	final void refreshAdapter() {
		String time = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
		if (placeShowMode != 1) {
			pullListView.setLastUpdatedLabel(time);
		} else {
			fallsRefresh.setLastUpdatedLabel(DateUtils.formatNow(time));

		}

		// One adapter is attached to both the falls view and the plain list, so switching modes
		// needs no reload. Later calls only notify it of changes.
		if (adapter == null) {
			adapter = new PlaceAdapter(SelfPlacePhotoActivity.this);
			fallsListView.setAdapter(adapter);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Shows only the view for the current mode. The plain mode toggles listView while
		// pullListView's own visibility is left to showList and showError.
		if (placeShowMode == 1) {
			listView.setVisibility(View.GONE);
			fallsRefresh.setVisibility(View.VISIBLE);

		} else {
			fallsRefresh.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	private void initViews() {
		findViewById(R.id.back_layout).setOnClickListener(
				new OnBackListener(this));
		// Read before loadData, so the logged-in-user fallback applies only when this extra is
		// missing or empty.
		if (getIntent() != null && getIntent().hasExtra("VuId")) {
			vuId = getIntent().getStringExtra("VuId");
		}
		exceptionView = (ExceptionView) findViewById(R.id.exception_layout);
		pullListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		listView = pullListView.getRefreshableView();

		headerView = findViewById(R.id.release_total_layout);
		headerView.setOnClickListener(new HeaderClickListener(this));
		pullListView.setLastUpdatedLabel(DateUtils.formatNow("MM-dd HH:mm:ss"));
		pullListView
				.setOnVisibleItemChangeListener(new PlaceVisibleItemListener(
						this));
		pullListView.setOnRefreshListener(new PlaceRefreshListener(this));

		ViewUtils.setListViewDivider(getBaseContext(), listView,
				DensityUtils.toPixels(getResources(), 15));

		// Read here so that refreshAdapter, which runs later, sees the current application
		// setting.
		placeShowMode = YKApplication.getInstance().getPlaceShowMode();
		fallsRefresh = (PullToRefreshFallsListView) findViewById(R.id.refresh_falls);
		fallsRefresh
				.setOnVisibleItemChangeListener(new FallsVisibleItemListener(
						this));
		showModeButton = (ImageView) findViewById(R.id.show_mode_btn);

		showModeButton.setOnClickListener(new ShowModeClickListener(this));
		fallsListView = fallsRefresh.getRefreshableView();
		fallsListView.setVerticalScrollBarEnabled(true);
		fallsListView.setSelector(getResources().getDrawable(
				R.drawable.clear_selector));
		fallsRefresh.setOnRefreshListener(new FallsRefreshListener(this));

	}

	final void showDeleteDialog() {
		// The answer comes back under code 52, and onActivityResult deletes placeId only when the
		// result is RESULT_OK.
		startActivityForResult(
				new Intent(SelfPlacePhotoActivity.this,
						YKDialogActivity.class).putExtra("TaskCode",
						YKRequestCode.DELETE_PHOTO).putExtra(
						"TaskMessage", getString(R.string.are_you_delete_it)),
				52);
	}

	private void initShare() {
		shareMenu = new OnekeyShare();
		shareMenu.setNotification(R.drawable.launcher,
				getString(R.string.app_name));
		shareMenu.setTitle(getString(R.string.share_title));
		shareMenu.setTitleUrl("http://site.example");
		shareMenu.setUrl("http://site.example");
		shareMenu.setSite(getString(R.string.app_name));
		shareMenu.setSiteUrl("http://site.example");
		// Float.parseFloat throws NumberFormatException for non-numeric text and
		// NullPointerException for null, so a missing location makes the share menu fail to build.
		String latitude = YKApplication.getInstance().getLastLocation()[0];
		String longitude = YKApplication.getInstance().getLastLocation()[1];
		shareMenu.setLatitude(Float.parseFloat(latitude));
		shareMenu.setLongitude(Float.parseFloat(longitude));
		shareMenu.setSilent(true);
		shareMenu.setShareContentCustomizeCallback(new ShareContentCallback(
				this));
		shareMenu.setCallback(new ShareResultCallback(this));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 38 deletes the cached file named photoName + ".jpg" under the cache path, if it
		// exists, and drops photoName from PhotoCache.
		if (requestCode == 38) {
			String url = photoName + ".jpg";
			String filePath = AppConfig.CACHE_PATH + url;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			PhotoCache.getInstance().remove(photoName);
		} else if (requestCode == 51) {
			// Defaults to 0 when the extra is absent. The list scrolls only when the gallery
			// returned a different position, and that position is always remembered.
			int tempPotison = data.getIntExtra("Potision", 0);
			if (tempPotison != currentPosition) {
				listView.setSelection(tempPotison);
			}
			currentPosition = tempPotison;

		} else if (requestCode == 52
				&& resultCode == RESULT_OK) {
			deletePhoto(placeId);

		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.self_place_photo_activity);
		initViews();
		loadData();

	}

	@Override
	protected void onResume() {
		// pageTitle holds the text chosen in loadData.
		this.title = pageTitle;
		super.onResume();

	}

}
