/*
 * Shows the photos of one list one at a time in a swipeable pager and lets the viewer like,
 * download, delete and share a photo, or open its score chart. initData picks a list cached on the
 * application object according to the intent's data type, builds the pager adapter over it, and
 * refreshes the header for the starting item. Each page change does the same refresh, records a
 * visit and may open the owner's score chart. Reaching the last page while hasMore is set loads 20
 * more items, appends them to the same list and rebuilds the adapter. Likes, visit counts and read
 * flags are changed in that shared list, which onPause and onDestroy write back to the
 * application.
 */
package com.elrovo.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager.BadTokenException;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.UserMockTestActivity.MockPhotoBean;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.CommentPhotoBean.Data;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.artist.customview.ScoreChartView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

public class MockTestDetailActivity extends BaseActivity {

	/**
	 * Zoomable full-screen view shown over the pager when a loaded photo is tapped; tapping it
	 * again hides it.
	 */
	private PhotoView mFullScreamPV;

	private ViewPager mPager;

	private TextView mTimeTV, mUserNameTV, mUserRoleTV, mUserAddressTV,
			mAZangTV, mPhotoStatuTV, mAItem1, mAItem2;

	private View mMoreView, mVipView, mATextLayout,
			mALayout, mBottomView;

	private OvalImageView mHeadOIV;

	/**
	 * List being browsed; its data.list is the same ArrayList the adapter pages over, so changes
	 * made here appear in the pager and are what gets saved back.
	 */
	private CommentPhotoBean commentPhotoBean;

	private PhotoListAdapter adapter;

	/**
	 * One of the two shareType values; the share handlers choose the text, link and title by
	 * comparing shareType against SHARE_SCORE_CHART and SHARE_PHOTO.
	 */
	private static final int SHARE_SCORE_CHART = 1;

	private OnekeyShare mOnekeyShare;

	/**
	 * Index of the page on screen. It starts from the intent, is updated in onPageSelected, and
	 * network callbacks use it to find the list item to change.
	 */
	private int position;

	/**
	 * currPhotoId is used by delete, share and the chart code; currPhotoKey names the file to
	 * download; currPhotoUrl is the image attached to shares.
	 */
	private String currPhotoId, currPhotoKey, currPhotoUrl;

	private Dialog shareDialog, mScoreChartDialog, mOptionDialog;

	/**
	 * Set while a score-chart request is in flight so a second tap does not start another; cleared
	 * in both callbacks and on the cached path.
	 */
	boolean isShowing;

	/**
	 * Beat percentage of the last chart built, inserted into the score-chart share texts.
	 */
	private int beatPeople;

	private static final int SHARE_PHOTO = 0;

	/**
	 * Intent extra keys. The score range, tag and province extras are read only for
	 * MOCK_TEST_PHOTO and are passed unchanged to the paging query.
	 */
	public static final String PROVINCE_ID = "ProvinceId";
	public static final String PHOTO_TAG = "PhotoTag";
	public static final String MIN_SCORE = "MinScore";
	public static final String MAX_SCORE = "MaxScore";
	public static final String INI_POSITION = "Position";
	public static final String PHOTO_TYPE = "DataType";

	/**
	 * Values of the PHOTO_TYPE extra. They decide which cached list initData reads and which
	 * setter writes it back; a missing extra counts as MOCK_TEST_PHOTO (1).
	 */
	public static final int SELF_PHOTO = 0;
	public static final int MOCK_TEST_PHOTO = 1;
	public static final int TROPHY_PHOTO = 2;

	/**
	 * Last score-chart response, kept together with chartPhotoId so that reopening the chart for
	 * the same photo needs no request.
	 */
	ScoreChartBean chartBean;

	private String tag, pid, minsc, maxsc;
	private int dataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData sets the adapter on mPager and
		// fills views that initViews looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mock_test_detail_layout);
		initViews();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the possibly changed list so the list screen sees new likes, visits and appended
		// pages. Self and trophy lists are stored as MockPhotoBean, so the bean is converted back
		// first; a null bean is stored as null.
		switch (dataType) {
		case SELF_PHOTO:
			YKApplication.getInstance().setSelfPhoto(
					buildMockTestBean(commentPhotoBean));
			break;
		case MOCK_TEST_PHOTO:
			YKApplication.getInstance().setCommentPhotoListData(
					commentPhotoBean);
			break;

		case TROPHY_PHOTO:
			YKApplication.getInstance().setTrophyListData(
					buildMockTestBean(commentPhotoBean));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the write-back from onPause for the same three data types.
		switch (dataType) {
		case SELF_PHOTO:
			YKApplication.getInstance().setSelfPhoto(
					buildMockTestBean(commentPhotoBean));
			break;
		case MOCK_TEST_PHOTO:
			YKApplication.getInstance().setCommentPhotoListData(
					commentPhotoBean);
			break;

		case TROPHY_PHOTO:
			YKApplication.getInstance().setTrophyListData(
					buildMockTestBean(commentPhotoBean));
			break;
		default:
			break;
		}
	}

	private void initData() {
		// Reads the start position and data type. When the cached list for that type is null, or
		// the type is none of the three, commentPhotoBean stays null and the screen finishes.
		Intent intent = getIntent();
		if (intent != null) {
			position = intent.getIntExtra(INI_POSITION, 0);
			dataType = intent.getIntExtra(PHOTO_TYPE, 1);
		}
		switch (dataType) {
		case SELF_PHOTO:
			// Self and trophy lists are cached as MockPhotoBean and are wrapped as
			// CommentPhotoBean, so that one adapter and one item type serve all three kinds.
			commentPhotoBean = buildPhotoBean(YKApplication.getInstance()
					.getSelfPhotoList());
			break;
		case MOCK_TEST_PHOTO:
			minsc = intent.getStringExtra(MIN_SCORE);
			maxsc = intent.getStringExtra(MAX_SCORE);
			tag = intent.getStringExtra(PHOTO_TAG);
			pid = intent.getStringExtra(PROVINCE_ID);
			commentPhotoBean = YKApplication.getInstance()
					.getCommentPhotoList();
			break;
		case TROPHY_PHOTO:
			commentPhotoBean = buildPhotoBean(YKApplication.getInstance()
					.getTrophyPhotoList());
			break;
		}
		if (commentPhotoBean == null) {
			finish();
		} else {

			// Paging is offered only when the first page came back full: 20 items set hasMore, 19
			// clear it. Trophy lists never page.
			if (dataType != TROPHY_PHOTO && commentPhotoBean.data != null
					&& commentPhotoBean.data.list != null
					&& commentPhotoBean.data.list.size() >= 20) {
				hasMore = true;
			} else {
				hasMore = false;
			}

			adapter = new PhotoListAdapter(commentPhotoBean.data.list);
			mPager.setAdapter(adapter);
			mPager.setCurrentItem(position);
			// position must be a valid index into the list. These three calls do for the starting
			// item what onPageSelected does for later pages.
			Data.List data = commentPhotoBean.data.list.get(position);
			autoShowScoreChart(data, position);
			showUserUI(data);
			visitProduction(data.id);
		}

	}

	/**
	 * Reports a view of the photo to the server. On success it adds one to the local visit count
	 * of the item at position as position stands when the response arrives.
	 */
	private void visitProduction(String id) {
		YKRequesetApi.visitMockProduction(id, new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				int visit = commentPhotoBean.data.list.get(position).visit;
				commentPhotoBean.data.list.get(position).visit = visit + 1;
			}
		});

	}

	/**
	 * Stores the item's owner in currUserId. For a scored item (state 2) that the signed-in owner
	 * has not read, opens the score chart. The item is then marked read locally, whoever views it,
	 * so the chart does not open again on return.
	 */
	private void autoShowScoreChart(Data.List data, int position) {
		if (data != null) {
			currUserId = data.user == null ? null : data.user.id;
			if (data.state == 2) {
				boolean isRead = data.read == 1;
				String photoId = data.id;
				String score = data.score;
				String userId = YKApplication.getInstance().getUserInfo().data.id;
				if (YKApplication.getInstance().isLogin()
						&& userId.equals(currUserId) && !isRead) {
					queryScoreChartData(photoId, score, currUserId);
				}
				commentPhotoBean.data.list.get(position).read = 1;
			}
		}
	}

	/**
	 * Offset of the next page request, equal to the number of items already loaded; for example 40
	 * after two full pages.
	 */
	private int skip = 0;

	private void loadMoreData() {
		// The loading dialog is opened through an EventBus event and closed in the query
		// callbacks. Trophy lists never get here because hasMore stays false for them.
		EventBus.getDefault().post(new ShowLoadingEvent(this, "加载更多..."));
		skip = adapter.getCount();
		if (dataType == SELF_PHOTO) {
			querySelfPhoto();

		} else if (dataType == MOCK_TEST_PHOTO) {
			queryMockTestPhoto();
		}

	}

	private void queryMockTestPhoto() {
		LogUtil.i(TAG, "加载更多模拟考作品");
		// Asks for 20 items from skip on, with the score range, tag and province the list screen
		// passed in and the last known coordinates.
		YKRequesetApi.queryPhotoList(String.valueOf(skip),
				"20", minsc, maxsc, tag, String
						.valueOf(MainActivity.lat), String
						.valueOf(MainActivity.lon), pid, "2", "",
				new RequestCallback(this) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						CommentPhotoBean newData = new Gson().fromJson(content,
								CommentPhotoBean.class);
						// On code "0" the new items are appended to the existing list. hasMore
						// stays set only when a full page of 20 came back, so a page of 7 ends
						// paging.
						if (newData != null
								&& "0".equals(newData.code)) {
							ArrayList<com.elrovo.artist.bean.CommentPhotoBean.Data.List> oldList = commentPhotoBean.data.list;
							for (int i = 0; i < newData.data.list.size(); i++) {
								Data.List data = newData.data.list.get(i);
								oldList.add(data);
							}
							hasMore = newData.data != null
									&& newData.data.list != null
									&& newData.data.list.size() == 20;
							// A fresh adapter is installed instead of notifying the old one. The
							// pager is then sent back to position so the user stays on the same
							// photo.
							adapter = new PhotoListAdapter(oldList);
							mPager.setAdapter(adapter);
							mPager.setCurrentItem(position);
						} else {
							LogUtil.e(TAG, content);
						}
						// Closed on every success path. The grown list is saved to the application
						// now, not only in onPause.
						UIHelp.closeLoadingDialog();
						YKApplication.getInstance().setCommentPhotoListData(
								commentPhotoBean);
					}
				});
	}

	private void querySelfPhoto() {
		// Same paging flow for the user's own photos. The body is parsed only when the headers
		// mark it as JSON, and it comes as MockPhotoBean, so it is converted before appending.
		LogUtil.i(TAG, "加载更多我的模拟考作品");
		YKRequesetApi.queryMineCommentPhoto(String.valueOf(skip),
				"20", new RequestCallback(this) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						if (YKRequesetApi.isJsonResult(headers)) {
							MockPhotoBean bean = new Gson().fromJson(content,
									MockPhotoBean.class);
							if ("0".equals(bean.code)) {
								CommentPhotoBean data = buildPhotoBean(bean);
								for (Data.List photo : data.data.list) {
									commentPhotoBean.data.list.add(photo);
								}
								if (bean.data != null && bean != null
										&& bean.data != null
										&& bean.data.size() == 20) {
									hasMore = true;
								} else {
									hasMore = false;
								}

								// Rebuilds the adapter over the grown list, returns to the current
								// page and saves the list at once, as the mock-test query does.
								adapter = new PhotoListAdapter(
										commentPhotoBean.data.list);
								mPager.setAdapter(adapter);
								mPager.setCurrentItem(position);
								YKApplication.getInstance().setSelfPhoto(
										buildMockTestBean(commentPhotoBean));
							}
						} else {
							LogUtil.e(TAG, content);
						}
						UIHelp.closeLoadingDialog();
					}
				});
	}

	private CommentPhotoBean buildPhotoBean(MockPhotoBean bean) {
		// Wraps a MockPhotoBean as a CommentPhotoBean. The same item objects are added, so
		// changing an item through one bean changes it in the other. Null input gives null, and a
		// null bean.data gives an empty list.
		CommentPhotoBean photoBean = null;
		if (bean != null) {
			photoBean = new CommentPhotoBean();
			photoBean.now = bean.now;
			photoBean.data.list = new ArrayList<CommentPhotoBean.Data.List>();
			for (int i = 0; bean.data != null && i < bean.data.size(); i++) {
				Data.List photo = bean.data.get(i);
				photoBean.data.list.add(photo);
			}
		}

		return photoBean;

	}

	private MockPhotoBean buildMockTestBean(CommentPhotoBean bean) {
		// Reverse of buildPhotoBean: copies the server time and adds each item by reference; null
		// input gives null.
		MockPhotoBean mockBean = null;
		if (bean != null) {
			mockBean = new MockPhotoBean();
			mockBean.now = bean.now;
			for (Data.List photo : bean.data.list) {
				mockBean.data.add(photo);
			}
		}

		return mockBean;
	}

	/**
	 * 删除证评作品
	 */
	private void deletePhoto(String photoId) {
		// Acts only on JSON responses. An IllegalStateException while handling the body shows a
		// failure toast; any other non-"0" code shows the server message.
		YKRequesetApi.deleteCommentPhoto(photoId, new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				try {
					if (YKRequesetApi.isJsonResult(headers)) {
						BaseBean bean = new Gson().fromJson(content,
								BaseBean.class);
						if (bean != null) {
							// On code "0" the broadcast lets list screens drop the photo, and the
							// screen closes because the photo it shows is gone.
							if ("0".equals(bean.code)) {
								UIHelp.showShortToast("作品删除成功");
								sendBroadcast(new Intent(
										"com.elrovo.artist.DeletePhotoAction").putExtra("Id", photoId));
								finish();
							} else {
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					UIHelp.showShortToast("删除失败!");
				}

			}
		});
	}

	/**
	 * 显示作品操作框
	 */
	private void showOptionDialog(String pic, String userId, String photoId) {
		// The id and key stored here are read later by delete, share and download. A new dialog is
		// built on each call so that the delete entry matches the owner of this photo.
		currPhotoId = photoId;
		currPhotoKey = pic;
		mOptionDialog = createOptionDialog(userId);
		if (mOptionDialog.isShowing()) {
			mOptionDialog.dismiss();
		}
		mOptionDialog.show();
	}

	/**
	 * 创建作品操作框
	 */
	@SuppressLint("InflateParams")
	private Dialog createOptionDialog(String userId) {
		// Bottom sheet with download, share and close. Report is always hidden, and delete is
		// shown only when the signed-in user's id equals userId; a null userId hides it.
		final Dialog dialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.public_comment_option_layout, null);
		dialog.setContentView(contentView);
		View deleteView = contentView.findViewById(R.id.delete_photo);

		contentView.findViewById(R.id.report_photo).setVisibility(View.GONE);

		contentView.findViewById(R.id.download_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// downloadFile reads currPhotoKey, which showOptionDialog set just before
						// the dialog opened.
						downloadFile();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});

		if (YKApplication.getInstance().isLogin()
				&& YKApplication.getInstance().getUserInfo().data.id
						.equals(userId)) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Deletes by currPhotoId, which holds the id of the photo this dialog was
					// opened for.
					deletePhoto(currPhotoId);
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}

		contentView.findViewById(R.id.share_photo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets SHARE_PHOTO so that the share link and title refer to the photo
						// page; the option dialog stays open under the share sheet.
						shareType = SHARE_PHOTO;
						showShareLayout();
					}
				});

		contentView.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		// Full-width, bottom-anchored window with a transparent background and slide animation;
		// the share and chart dialogs use the same setup.
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));// 设置窗体背景为透明
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the user confirms the overwrite prompt, the old file at the save path is deleted
		// and the download is retried. Without the delete, the helper would report the file as
		// existing again. Request code 35 with RESULT_OK opens the login screen.
		if (requestCode == YKRequestCode.DOWNLOAD_CONFRIM
				&& resultCode == RESULT_OK) {
			String fileName = currPhotoKey + ".jpg";
			String tempPath = YKConstance.APP_DOWNLOAD_PATH + fileName;
			File tempFile = new File(tempPath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			downloadFile();
		} else if (requestCode == 35
				&& resultCode == RESULT_OK) {
			showLoginActivity();
		}
	}

	private void showConfrimDialog() {
		// The answer comes back to onActivityResult under DOWNLOAD_CONFRIM.
		startActivityForResult(
				new Intent(getBaseContext(), YKDialogActivity.class)
						.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
						.putExtra("TaskMessage", "该文件已存在, 是否重新下载?"),
				YKRequestCode.DOWNLOAD_CONFRIM);
	}

	public void downloadFile() {
		// The file is saved as APP_DOWNLOAD_PATH plus the key plus ".jpg"; the remote address is
		// the host plus the key plus the watermark suffix. Helper result 0 shows a start toast, -1
		// opens the overwrite prompt, -2 and -4 show error toasts, and any other code shows
		// nothing.
		String fileName = currPhotoKey + ".jpg";
		String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;
		String downPath = YKConstance.QiNiu.HOST + currPhotoKey
				+ YKConstance.QiNiu.WATER_MARK_IMAGE;
		int resCode = YKDownloadHelper.getInstance(getBaseContext())
				.downloadImage(downPath, fileName, savePath);
		if (resCode == 0) {
			CommonUtils.UIHelp.showShortToast("开始下载");
		} else if (resCode == -1) {
			showConfrimDialog();
		} else if (resCode == -2) {
			CommonUtils.UIHelp.showShortToast(R.string.network_disable);
		} else if (resCode == -4) {
			CommonUtils.UIHelp.showShortToast(R.string.error_unopen_downloadmanager);
		}
	}

	/**
	 * Owner id of the photo on the current page, set in autoShowScoreChart; it is null when the
	 * item has no user.
	 */
	private String currUserId;

	/**
	 * Photo id that chartBean belongs to.
	 */
	private String chartPhotoId;

	/**
	 * 查询评分坐标数据
	 */
	private void queryScoreChartData(final String id, final String score,
			final String userId) {
		// Reuses chartBean when it was fetched for this same id; otherwise it fetches the chart
		// behind a loading dialog. On success the bean is cached with its photo id and given the
		// owner id, which createScoreChartDialog compares with the signed-in user to decide
		// whether sharing is offered.
		if (!isShowing) {
			isShowing = true;
			if (id.equals(chartPhotoId) && chartBean != null) {
				currPhotoId = id;
				showScoreChartView(chartBean.data, score);
				isShowing = false;
			} else {
				EventBus.getDefault().post(new ShowLoadingEvent(this, getString(R.string.loading)));
				YKRequesetApi.queryScoreChart(id,
						new RequestCallback(this) {
							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								isShowing = false;
								LogUtil.e(TAG, content);
								UIHelp.closeLoadingDialog();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								LogUtil.i(TAG, content);

								isShowing = false;
								UIHelp.closeLoadingDialog();

								if (YKRequesetApi.isJsonResult(headers)) {
									ScoreChartBean bean = new Gson().fromJson(
											content, ScoreChartBean.class);
									if ("0".equals(bean.code)) {
										currPhotoId = id;
										chartPhotoId = id;
										chartBean = bean;
										chartBean.data.userId = userId;
										showScoreChartView(bean.data, score);
									} else {
										CommonUtils.UIHelp
												.showShortToast(bean.msg);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * 查看评分规则
	 */
	private void showScoreRule() {
		// Opens the scoring-rules web page in WebSetContentActivty with a fixed title.
		startActivity(new Intent(this, WebSetContentActivty.class).putExtra(
				"Title", "艺考帮评分标准").putExtra("WebSet",
				"http://www.artapp.example/mobile/review_standard.html")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * 显示分享弹出框
	 */
	private void showShareLayout() {
		// The share dialog is built once and reused. The caller sets shareType beforehand, and
		// that value decides what gets shared.
		if (shareDialog == null) {
			shareDialog = createShareDialog();
		}
		shareDialog.show();
	}

	/**
	 * 创建分享弹出窗
	 */
	@SuppressLint("InflateParams")
	private Dialog createShareDialog() {
		// All six platform entries share one ShareOnClickListener, which tells them apart by view
		// id; the bottom view of the layout is hidden.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(
				R.layout.share_option_layout, null);

		dialog.setContentView(contentView);
		ShareOnClickListener listener = new ShareOnClickListener();
		contentView.findViewById(R.id.weixin_view).setOnClickListener(listener);
		contentView.findViewById(R.id.friend_view).setOnClickListener(listener);
		contentView.findViewById(R.id.qq_view).setOnClickListener(listener);
		contentView.findViewById(R.id.QZone_view).setOnClickListener(listener);
		contentView.findViewById(R.id.sina_view).setOnClickListener(listener);
		contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(
				listener);
		contentView.findViewById(R.id.bottom_view).setVisibility(View.GONE);

		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	}

	/**
	 * 显示评分图表
	 */
	@SuppressLint("NewApi")
	private void showScoreChartView(ScoreChartBean.Data data, String score) {
		// A new chart dialog is built on every call. Showing is skipped when the activity is
		// finishing, since this can be reached from a network callback after the user has left.
		mScoreChartDialog = createScoreChartDialog(data, score);
		try {
			if (mScoreChartDialog.isShowing()) {
				mScoreChartDialog.dismiss();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						mScoreChartDialog.show();
					}
				}
			});
		} catch (BadTokenException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	private void showKnowlageActivity(String photoKey) {
		// Opens ArtistKnowlageActivity for the given photo key, clearing activities above it if it
		// is already in the stack.
		startActivity(new Intent(this, ArtistKnowlageActivity.class).putExtra(
				"PhotoKey", photoKey).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * 创建评分图表
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	private Dialog createScoreChartDialog(ScoreChartBean.Data data,
			final String score) {
		// Score tiers: 80 to 89 get the blue background; 90 or more get orange, plus the excellent
		// tip when beat is above 95; anything lower gets the normal background. For example, score
		// "92" with beat 97 gives orange with the tip. score must be a whole-number string for
		// parseInt.
		final Dialog dialog = new Dialog(this);
		final int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(
				getWindowManager()).x;
		// Dialog content is 90% of the picture width and the chart 90% of that; a width of 1080
		// gives 972 and then 874.
		final int width = (int) (PIC_WIDTH * 0.9);
		View root = LayoutInflater.from(this).inflate(
				R.layout.score_chart_layout, null);

		dialog.setContentView(root);

		TextView mScoreTV = (TextView) root.findViewById(R.id.score_tv);
		mScoreTV.setText(score);

		View mScoreParentView = root.findViewById(R.id.score_parent_view);

		// Kept for the share texts built after this dialog is shown.
		beatPeople = data.beat;

		int photoScore = Integer.parseInt(score);

		if (photoScore >= 80
				&& photoScore < 90) {
			mScoreParentView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.score_bg_blue));
		} else if (photoScore >= 90) {
			mScoreParentView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.score_bg_orange));
			if (data.beat > 95) {
				root.findViewById(R.id.excellent_score_tip).setVisibility(
						View.VISIBLE);
			}
		} else {
			mScoreParentView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.score_bg_normal));
		}

		TextView beatTV = (TextView) root.findViewById(R.id.beat_tv);
		beatTV.setText(data.beat + "%");

		TextView textTV = (TextView) root.findViewById(R.id.text_tv);
		String photoCount = StringUtil.formatIntSize(data.partake);
		textTV.setText(String.format(String.format("本省共有%s人参加了(%s)评分",
				photoCount, data.tag)));

		TextView timeTV = (TextView) root.findViewById(R.id.time_tv);
		// data.time is in seconds and is multiplied by 1000 to give Date milliseconds.
		timeTV.setText(String.format("截止%s", new SimpleDateFormat(
				"yyyy年MM月dd日").format(new Date(data.time * 1000))));

		final TextView scoreTipTV = (TextView) root
				.findViewById(R.id.score_tip_tv);
		scoreTipTV
				.setText(String.format("最近(%s)作品成绩变化曲线 :", data.tag));

		Window win = dialog.getWindow();
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);

		final ScoreChartView chartView = (ScoreChartView) root
				.findViewById(R.id.score_chart_view);
		final int[] scores = data.stats;

		final int chartWidth = (int) (width * 0.9);
		final int chartHeight = CommonUtils.PhoneUtil.dpToPx(
				getResources(), 120);

		// Posted to the handler so it runs after this method returns. ScoreChartView.init draws
		// the curve and returns its left offset; the tip label is shifted by that offset plus the
		// margin between picture width and dialog width, for example 1080 - 972 = 108, so it lines
		// up with the plot.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				float marginLeft = chartView.init(scores, chartWidth,
						chartHeight);
				int winMargin = PIC_WIDTH - width;
				params.setMargins((int) marginLeft + winMargin, 0, 0, 0);
				scoreTipTV.setLayoutParams(params);
			}
		});

		// Sharing the chart is offered only to the signed-in owner; data.userId was filled in by
		// queryScoreChartData.
		if (YKApplication.getInstance().isLogin()
				&& YKApplication.getInstance().getUserInfo().data.id
						.equals(data.userId)) {
			root.findViewById(R.id.share_tv).setVisibility(View.VISIBLE);
			root.findViewById(R.id.share_tv).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							shareType = SHARE_SCORE_CHART;
							showShareLayout();
						}
					});
		} else {
			root.findViewById(R.id.share_tv).setVisibility(View.GONE);
		}
		root.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		root.findViewById(R.id.score_rule_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showScoreRule();
					}
				});

		return dialog;
	}

	/**
	 * Gson target for the chart response: stats feed the history curve, beat is a percentage,
	 * partake is the participant count, time is in seconds and tag is the category. userId is
	 * assigned after parsing.
	 */
	class ScoreChartBean extends BaseBean {
		public class Data {
			public int[] stats;
			public int beat;
			public int partake;
			public long time;
			public String tag;
			public String userId;
		}

		public Data data;
	}

	private void initViews() {
		// Looks up the views and wires the listeners. The more-button listener set here does
		// nothing; showUserUI replaces it for each item.
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

		mVipView = findViewById(R.id.vip_iv);
		mMoreView = findViewById(R.id.more_iv);
		mMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mTimeTV = (TextView) findViewById(R.id.time_tv);
		mFullScreamPV = (PhotoView) findViewById(R.id.full_screan_photo_pv);
		mFullScreamPV.setOnPhotoTapListener(new OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				hideLoagerPhotoView();
			}
		});
		mBottomView = findViewById(R.id.bottom_view);

		mALayout = findViewById(R.id.a_layout);
		mATextLayout = findViewById(R.id.a_text_layout);
		// Returning true consumes every touch on this layout, so touches there never reach the
		// pager beneath.
		mALayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mAItem1 = (TextView) findViewById(R.id.a_item_1);
		mAItem2 = (TextView) findViewById(R.id.a_item_2);

		mAZangTV = (TextView) findViewById(R.id.a_zang_tv);
		mPhotoStatuTV = (TextView) findViewById(R.id.comment_statu_tv);
		mHeadOIV = (OvalImageView) findViewById(R.id.user_head_oiv);
		mUserNameTV = (TextView) findViewById(R.id.user_name_tv);
		mUserRoleTV = (TextView) findViewById(R.id.user_role_tv);
		mUserAddressTV = (TextView) findViewById(R.id.user_address_tv);

		mPager = (ViewPager) findViewById(R.id.photo_info_pager_vp);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Updates position and refreshes the header for the new item. A toast marks the
				// first page, and the last page when no more can load. Reaching the last page with
				// hasMore set starts paging; for example 20 items, hasMore set and index 19 loads
				// with skip 20.
				position = index;
				Data.List data = commentPhotoBean.data.list.get(position);
				autoShowScoreChart(data, position);
				showUserUI(data);
				visitProduction(data.id);
				if (index == 0) {
					UIHelp.showShortToast("已经是第一张了");
				} else if (!hasMore && index == adapter.getCount() - 1) {
					UIHelp.showShortToast("已经是最后一张了");
				}
				if (index == adapter.getCount() - 1 && hasMore) {
					loadMoreData();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void showLagerphoto(Bitmap bm) {
		// Shows the tapped bitmap full screen on top of the pager.
		mFullScreamPV.setVisibility(View.VISIBLE);
		mFullScreamPV.setImageBitmap(bm);
	}

	private void hideLoagerPhotoView() {
		// The transparent drawable replaces the bitmap before hiding, so the view no longer holds
		// the image.
		mFullScreamPV.setImageResource(R.drawable.transparent);
		mFullScreamPV.setVisibility(View.GONE);
	}

	private void showUserUI(final Data.List data) {
		// Fills the header and the bottom area for one item. An avatar key that starts with "http"
		// is used as the full address; otherwise the host, the key and a thumbnail suffix are
		// joined.
		if (data != null) {
			LogUtil.i(TAG, "showUserUI :" + position);
			if (data.user == null) {
				resetUserUI();
			} else {
				String headKey = data.user.avatar;
				String headPath = YKConstance.QiNiu.HOST + headKey
						+ "-AvatarThumb";
				if (!TextUtils.isEmpty(headKey)) {
					if (headKey.startsWith("http")) {
						headPath = headKey;
					}
				}

				ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
				mHeadOIV.setOnClickListener(new ShowUserCenterListener(
						data.user));
				mUserNameTV.setText(data.user.name);
				mUserRoleTV.setText(String.format("(%s)",
						TextUtils.isEmpty(data.user.role) ? getString(R.string.default_role)
								: data.user.role));
				mUserAddressTV.setText(data.user.address);
			}

			// isLiked is shared with the like listener below and is reset here on every page
			// change.
			isLiked = "1".equals(data.like_s) ? true : false;

			mAZangTV
					.setBackgroundDrawable(isLiked ? getResources().getDrawable(
							R.drawable.a_praise_bg_sel) : getResources()
							.getDrawable(R.drawable.a_praise_bg_nor));
			mAZangTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only an unliked item on a signed-in account can be liked. The button, the
					// count and the shared list are updated at once, then the request is sent; for
					// example like_n "12" becomes 13. Signed-out users get the login dialog.
					if (!isLiked) {
						if (YKApplication.getInstance().isLogin()) {
							mAZangTV.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.a_praise_bg_sel));
							int likeCount = Integer.parseInt(data.like_n) + 1;

							isLiked = true;
							mAZangTV.setText(likeCount + "");
							commentPhotoBean.data.list.get(position).like_s = "1";
							commentPhotoBean.data.list.get(position).like_n = String
									.valueOf(likeCount);
							toLike(data.id);
						} else {
							showLoginDialog();
						}
					}
				}
			});

			mVipView.setVisibility(data.user != null && data.user.vip == 1 ? View.VISIBLE
					: View.GONE);
			mAZangTV.setText(data.like_n);
			// State 3 shows the item's annotation, states 0 and 1 show the waiting tip, and any
			// other state clears the text.
			if (data.state == 3) {
				mPhotoStatuTV.setText(data.annot);
			} else if (data.state == 0 || data.state == 1) {
				mPhotoStatuTV.setText(R.string.wait_statu_tip);
			} else {
				mPhotoStatuTV.setText("");
			}
			currPhotoUrl = YKConstance.QiNiu.HOST + data.pic;
			mTimeTV.setText(StringUtil.getTimeFormatText(data.ctime,
					commentPhotoBean.now));
			mMoreView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showOptionDialog(data.pic, data.user == null ? null : data.user.id, data.id);
				}
			});
			// An empty score counts as 0.
			int score = TextUtils.isEmpty(data.score) ? 0 : Integer
					.parseInt(data.score);

			mATextLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// For scored items (state 2) below 90, up to two weak points are shown; a score of 75
			// with one weak point shows only the first item. Scores of 90 or more hide the text.
			// Unscored items hide the whole layout and show the bottom view.
			if (data.state == 2) {
				if (score < 90) {
					if (data.weak == null || data.weak.length == 0) {
						mATextLayout.setVisibility(View.INVISIBLE);
					} else {
						mALayout.setVisibility(View.VISIBLE);
						mATextLayout.setVisibility(View.VISIBLE);
					}
					mBottomView.setVisibility(View.GONE);
					if (data.weak == null) {
						// no weak points to show
					} else if (data.weak.length == 1) {
						mAItem1.setVisibility(View.VISIBLE);
						mAItem1.setText(data.weak[0]);
						mAItem2.setVisibility(View.INVISIBLE);
					} else if (data.weak.length >= 2) {
						mAItem1.setVisibility(View.VISIBLE);
						mAItem2.setVisibility(View.VISIBLE);
						mAItem1.setText(data.weak[0]);
						mAItem2.setText(data.weak[1]);
					}
				} else {// 优秀作品
					mATextLayout.setVisibility(View.INVISIBLE);
					mBottomView.setVisibility(View.GONE);
				}
			} else {
				mALayout.setVisibility(View.GONE);
				mBottomView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Like state of the item on the current page.
	 */
	boolean isLiked = false;

	/**
	 * Clears the header for items without a user so that values from the previous page do not
	 * remain.
	 */
	private void resetUserUI() {
		mVipView.setVisibility(View.GONE);
		mHeadOIV.setImageResource(R.drawable.default_head);
		mUserNameTV.setText("");
		mUserRoleTV.setText("");
		mUserAddressTV.setText("");
		mTimeTV.setText("");
	}

	/**
	 * 点赞
	 */
	private void toLike(String id) {
		// Sends the like. The local count was already raised, and a non-"0" reply only shows the
		// server message.
		YKRequesetApi.likeCommentPhoto(id, new RequestCallback(this) {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (!"0".equals(bean.code)) {
					UIHelp.showShortToast(bean.msg);
				}
			}

		});
	}

	private boolean checkLogin() {
		return YKApplication.getInstance().isLogin();
	}

	private void notifShareScore() {
		// Tells the server that a share happened; the result is only logged.
		YKRequesetApi.notifShareScoreChart(new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
			}
		});
	}

	/**
	 * Set to SHARE_PHOTO or SHARE_SCORE_CHART before the share dialog opens; if it matches
	 * neither, the share link stays empty.
	 */
	private int shareType;

	private void shareToPlat(Platform platform, String shareText) {
		// Shows a loading dialog and builds OnekeyShare on first use. It then sets the text, the
		// link for shareType and currPhotoId, and the current photo as image, and sends to this
		// one platform only.
		if (platform == null) {
			LogUtil.e(TAG, "平台信息为空");
		} else {
			EventBus.getDefault().post(new ShowLoadingEvent(this, "分享中..."));
			if (mOnekeyShare == null) {
				initOnekeyShare();
			}
			mOnekeyShare.setText(shareText);
			String url = "";
			if (shareType == SHARE_SCORE_CHART) {
				url = String.format("http://artapp.example/share/score?id=%s",
						currPhotoId);

			} else if (shareType == SHARE_PHOTO) {
				url = String.format("http://artapp.example/share/review?id=%s",
						currPhotoId);
			}
			mOnekeyShare.setUrl(url);
			mOnekeyShare.setTitleUrl(url);
			mOnekeyShare.setSiteUrl(url);
			mOnekeyShare.setImageUrl(currPhotoUrl);

			LogUtil.i(TAG, "分享地址: " + url);
			mOnekeyShare.setPlatform(platform.getName());
			mOnekeyShare.show(this);
		}
	}

	private void initOnekeyShare() {
		// One-time share setup with silent mode and the last known location, whose two strings
		// must parse as floats. The customize callback sets a title and share type 4 for the two
		// WeChat targets. It then dismisses the share dialog on the handler and notifies the
		// server when signed in.
		mOnekeyShare = new cn.sharesdk.onekeyshare.OnekeyShare();
		mOnekeyShare.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		mOnekeyShare.setTitle("艺考帮-身边的美术老师");
		mOnekeyShare.setSite(getString(R.string.app_name));
		String lat = YKApplication.getInstance().getLastLocation()[0];
		String lon = YKApplication.getInstance().getLastLocation()[1];
		mOnekeyShare.setLatitude(Float.parseFloat(lat));
		mOnekeyShare.setLongitude(Float.parseFloat(lon));
		mOnekeyShare.setSilent(true);
		mOnekeyShare
				.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

					@Override
					public void onShare(Platform platform,
							ShareParams paramsToShare) {
						LogUtil.i(TAG, platform.getName() + ":onShare()");
						String platName = platform.getName();
						if (Wechat.NAME.equals(platName)
								|| WechatMoments.NAME.equals(platName)) {
							String title = "";
							if (shareType == SHARE_SCORE_CHART) {
								title = "「我的作品在艺考帮上打败了" + beatPeople
										+ "%的作品，不服来PK下吧！」";
							} else if (shareType == SHARE_PHOTO) {
								title = "「百万艺考生汇集艺考帮，你也快来加入吧！」";
							}
							paramsToShare.setTitle(title);
							paramsToShare.setShareType(4);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								shareDialog.dismiss();
								if (checkLogin()) {
									notifShareScore();
								}
							}
						});

					}
				});
		mOnekeyShare.setCallback(new CusPlatSharaListener());
	}

	public class ShareOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weixin_view:
				if (shareType == SHARE_SCORE_CHART) {
					shareToPlat(ShareSDK.getPlatform(Wechat.NAME), "「我的作品在艺考帮上打败了"
							+ beatPeople + "%的作品，不服来PK下吧！」");
				} else if (shareType == SHARE_PHOTO) {
					shareToPlat(ShareSDK.getPlatform(Wechat.NAME),
							"「百万艺考生汇集艺考帮，你也快来加入吧！」");
				}
				break;
			case R.id.friend_view:
				if (shareType == SHARE_SCORE_CHART) {
					shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME),
							"「我的作品在艺考帮上打败了" + beatPeople + "%的作品，不服来PK下吧！」");
				} else if (shareType == SHARE_PHOTO) {
					shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME),
							"「百万艺考生汇集艺考帮，你也快来加入吧！」");
				}
				break;
			case R.id.qq_view:
				if (shareType == SHARE_SCORE_CHART) {
					shareToPlat(ShareSDK.getPlatform(QQ.NAME), "「我的作品在艺考帮上打败了"
							+ beatPeople + "%的作品，不服来PK下吧！」");
				} else if (shareType == SHARE_PHOTO) {
					shareToPlat(ShareSDK.getPlatform(QQ.NAME),
							"「百万艺考生汇集艺考帮，你也快来加入吧！」");
				}
				break;
			case R.id.QZone_view:
				if (shareType == SHARE_SCORE_CHART) {
					shareToPlat(ShareSDK.getPlatform(QZone.NAME), "「我的作品在艺考帮上打败了"
							+ beatPeople + "%的作品，不服来PK下吧！」");
				} else if (shareType == SHARE_PHOTO) {
					shareToPlat(ShareSDK.getPlatform(QZone.NAME),
							"「百万艺考生汇集艺考帮，你也快来加入吧！」");
				}
				break;
			case R.id.sina_view:
				if (shareType == SHARE_SCORE_CHART) {
					shareToPlat(
							ShareSDK.getPlatform(SinaWeibo.NAME),
							"「我的作品在艺考帮上打败了"
									+ beatPeople
									+ "%的作品，不服来PK下吧！」"
									+ String.format(
											"http://artapp.example/share/score?id=%s",
											currPhotoId) + " @ArtAppWeibo");

				} else if (shareType == SHARE_PHOTO) {
					shareToPlat(
							ShareSDK.getPlatform(SinaWeibo.NAME),
							"「百万艺考生汇集艺考帮，你也快来加入吧！」"
									+ String.format(
											"http://artapp.example/share/review?id=%s",
											currPhotoId) + " @ArtAppWeibo");
				}
				break;
			case R.id.tengx_weibo_view:
				if (shareType == SHARE_SCORE_CHART) {
					shareToPlat(
							ShareSDK.getPlatform(TencentWeibo.NAME),
							"「我的作品在艺考帮上打败了"
									+ beatPeople
									+ "%的作品，不服来PK下吧！」"
									+ String.format(
											"http://artapp.example/share/score?id=%s",
											currPhotoId) + " @artapp01");

				} else if (shareType == SHARE_PHOTO) {
					shareToPlat(
							ShareSDK.getPlatform(TencentWeibo.NAME),
							"「百万艺考生汇集艺考帮，你也快来加入吧！」"
									+ String.format(
											"http://artapp.example/share/review?id=%s",
											currPhotoId) + " @artapp01");
				}
				break;
			default:
				break;
			}
		}
	}

	class CusPlatSharaListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int arg1, Throwable throwable) {
			LogUtil.e(TAG, platform.getName() + "分享失败:" + throwable.toString());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}

		@Override
		public void onComplete(Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			LogUtil.i(TAG, platform.getName() + "分享成功");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
					UIHelp.showShortToast("分享成功");
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int arg1) {
			LogUtil.i(TAG, platform.getName() + "分享取消");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}

	}

	/**
	 * Pages over the list it was given, by reference. getItemPosition returns POSITION_NONE, so
	 * the pager rebuilds its pages whenever the adapter changes.
	 */
	class PhotoListAdapter extends PagerAdapter {

		private ArrayList<Data.List> datas;

		public PhotoListAdapter(ArrayList<Data.List> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflates one page per item. The score badge loops a breathing animation by
			// restarting it when it ends, and tapping the badge opens the chart. The background
			// comes from the item's color triple, and the image is loaded at a size that fits the
			// picture width.
			View childView = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.mock_test_photo_item, null);
			final Data.List data = datas.get(position);
			final ImageView photoView = (ImageView) childView
					.findViewById(R.id.photo_iv);
			final TextView mScoreTV = (TextView) childView
					.findViewById(R.id.score_tv);

			final View mProgressView = childView
					.findViewById(R.id.progress_view);
			final TextView progressTV = (TextView) mProgressView
					.findViewById(R.id.progress_Text);
			final ProgressBar progressBar = (ProgressBar) mProgressView
					.findViewById(R.id.progress_bar);

			mScoreTV.setTypeface(Typeface.createFromAsset(getAssets(),
					"YKB-Number-Hand-Normal.ttf"));
			final Animation breathAnima = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.breathe_anima);
			breathAnima.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mScoreTV.startAnimation(animation);
				}
			});

			// The badge is shown only for scored items (state 2) with a positive score, so "0"
			// hides it.
			if (data.state == 2 && !TextUtils.isEmpty(data.score)
					&& Integer.parseInt(data.score) > 0) {
				mScoreTV.setVisibility(View.VISIBLE);
				mScoreTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						queryScoreChartData(data.id, data.score, data.user == null ? null : data.user.id);
					}
				});
				mScoreTV.startAnimation(breathAnima);
				mScoreTV.setText(data.score);
			} else {
				mScoreTV.setVisibility(View.GONE);
			}
			int[] color = data.color;
			// When fewer than three color values are given, the background is black.
			if (color == null || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			photoView.setBackgroundColor(Color.rgb(color[0], color[1],
					color[2]));

			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(
					getWindowManager()).x;
			DisplayImageOptions option = YKApplication.getInstance()
					.getImageLoadOption();
			String photoPath = YKConstance.QiNiu.HOST + data.pic
					+ YKConstance.QiNiu.getUrlByPicWidth(PIC_WIDTH);

			ImageLoader.getInstance().displayImage(photoPath, photoView,
					option, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							mProgressView.setVisibility(View.VISIBLE);
							progressTV.setText("正在获取图片资源");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							mProgressView.setVisibility(View.GONE);
							view.startAnimation(AnimationUtils.loadAnimation(
									getBaseContext(), R.anim.image_show_anim));
							// After loading, the image is sized to fit the pager, and tapping it
							// shows this bitmap full screen.
							scaleBitmap(photoView, loadedImage);
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showLagerphoto(loadedImage);
								}
							});
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							((ImageView) view)
									.setImageResource(R.drawable.load_image_fail);

							mProgressView.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							String text = CommonUtils.FileUtil
									.formatFileSize(current)
									+ "/"
									+ CommonUtils.FileUtil
											.formatFileSize(total);

							progressTV.setText(text);
							progressBar.setMax(total);
							progressBar.setProgress(current);
						}
					});
			container.addView(childView);
			return childView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Picture sizes are read once, when first needed; 0 means not read yet. lastWidth and
	 * lastHeight hold the size from the latest scaling.
	 */
	private int lastWidth, lastHeight, PIC_HEIGHT, PIC_WIDTH;

	private void scaleBitmap(ImageView mUserPhotoIV, Bitmap loadedImage) {
		if (PIC_HEIGHT == 0) {
			PIC_HEIGHT = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y;
		}
		if (PIC_WIDTH == 0) {
			PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
		}
		int bmWidth = loadedImage.getWidth();
		int bmHeight = loadedImage.getHeight();
		final int WEDIGT_HEIGHT = mPager.getMeasuredHeight();
		// Compares the bitmap's aspect ratio with the area's, both rounded to 3 decimals. With
		// width 1080 and pager height 1600, picSc is 0.675. An 800x600 bitmap (1.333) is wider, so
		// width becomes 1080 and height 600 * 1.35 = 810. A 600x1200 bitmap (0.5) gets height 1600
		// and width 600 * 1.333 = 799.
		float whSc = new BigDecimal(bmWidth).divide(new BigDecimal(bmHeight),
				3, BigDecimal.ROUND_HALF_UP).floatValue();
		float picSc = new BigDecimal(PIC_WIDTH).divide(new BigDecimal(
				WEDIGT_HEIGHT), 3, BigDecimal.ROUND_HALF_UP).floatValue();
		if (whSc > picSc) {
			float imgSc = new BigDecimal(PIC_WIDTH).divide(new BigDecimal(
					bmWidth), 3, BigDecimal.ROUND_HALF_UP).floatValue();
			lastWidth = PIC_WIDTH;
			lastHeight = (int) (bmHeight * imgSc);
		} else {
			float imgSc = new BigDecimal(WEDIGT_HEIGHT).divide(new BigDecimal(
					bmHeight), 3, BigDecimal.ROUND_HALF_UP).floatValue();
			lastHeight = WEDIGT_HEIGHT;
			lastWidth = (int) (bmWidth * imgSc);
		}

		// When a computed side is 0 or less, the bitmap's own size is used for that side.
		lastWidth = lastWidth > 0 ? lastWidth : bmWidth;
		lastHeight = lastHeight > 0 ? lastHeight : bmHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				lastWidth, lastHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mUserPhotoIV.setLayoutParams(params);
		mUserPhotoIV.setImageBitmap(loadedImage);
		mUserPhotoIV.getLayoutParams().width = lastWidth;
		mUserPhotoIV.getLayoutParams().height = lastHeight;
	}
}
