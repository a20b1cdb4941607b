/*
 * Drives the logged-in teacher's own profile tab inside MainActivity. It fetches the
 * teacher-center payload and fills the header, certification badge, counters, works strip, course
 * list and the studio/organization section. It also pages separately through the teacher's book
 * list. The last payload is kept in data, and click handlers and addCourse read it later, so it
 * has to be assigned before showUI runs. Book and course rows are tagged with their ids, which
 * lets the broadcast receiver, updateBook and the delete callbacks find them again. Loading
 * overlays open with a ShowLoadingEvent and close with CommonUtils.UIHelp.closeLoadingDialog.
 */
package com.elrovo.artist.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.AddOrEditBookActivity;
import com.elrovo.activitys.CourseDetailActivity;
import com.elrovo.activitys.DisplayCourseDetailActivity;
import com.elrovo.activitys.EditUserInfoActivity;
import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.OrganizationCenterActivity;
import com.elrovo.activitys.SearchUserActivity;
import com.elrovo.activitys.SelfHuatiPhotoActivity;
import com.elrovo.activitys.SettingsActivity;
import com.elrovo.activitys.TeacherBaseInfoActivity;
import com.elrovo.activitys.TeacherCertificateActivity;
import com.elrovo.activitys.TeacherCommentedActivity;
import com.elrovo.activitys.TeacherPhotoActivity;
import com.elrovo.activitys.UserCollectActivity;
import com.elrovo.activitys.UserFansActivity;
import com.elrovo.activitys.UserFollowedActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.BookBean;
import com.elrovo.artist.bean.BookBean.Book;
import com.elrovo.artist.bean.Cert;
import com.elrovo.artist.bean.Course;
import com.elrovo.artist.bean.CourseResultBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.TeacherCenterBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * View fields are bound once in initViews and reused across every reload, so each render has to
 * reset any visibility or listener that an earlier render may have set.
 */
public class TeacherFragment extends BaseFragment {
	/**
	 * Also compared with MainActivity.mCurrentTag to tell whether this tab is the current one
	 * before fetching data.
	 */
	public static final String TAG = "TeacherFragment";

	/**
	 * The two values of mLoadMode: REFRESH makes queryBookList replace books and rebuild the rows,
	 * and MORE makes it append both.
	 */
	private static final int REFRESH = 0;
	private static final int MORE = 1;
	/**
	 * Cover aspect ratio of 64 by 35. initViews computes coverHeight = width * 35 / 64 with
	 * integer division, so a width of 1080 gives 37800 / 64 = 590.
	 */
	private static final int COVER_IMAGE_WIDTH = 64;
	private static final int COVER_IMAGE_HEIGHT = 35;
	/**
	 * X size from getPICSize, set in onCreateView. showCertConfrimDialog uses it to make its
	 * window 80 percent of this width.
	 */
	private int PIC_WIDTH;
	/**
	 * Pixel height of the banner. showUI asks the image host for at most 640 of it.
	 */
	private int coverHeight;
	private View rootView;
	private OvalImageView mHeadOIV;
	private TextView mTeacherNameTV;
	private View mVipIV;
	private TextView mTeacherRoleTV;
	private TextView mTeacherAddressTV;
	private TextView mYidouTV;
	private TextView mStudioTV;
	private TextView mUserLvTV;

	private TextView mAnsweredTV;
	private TextView mHuatiTV;
	private TextView mFollowedTV;
	private TextView mFansTV;
	private TextView mCollectTV;
	private TextView mVisitCountTV;

	private ImageView mCoverIV;
	private LinearLayout mPhotoListLL;
	private ImageButton mEditIB;
	private TextView mCertCountTV;
	private View loadMoreView;
	private TextView mLoadMoreTV;
	private View mLoadingProgress;
	private EditText mSchoolET;
	private EditText mTeachYearET;
	private EditText mTeachObjET;
	private EditText mAddressET;
	private Button mEditBaseBtn;
	private Button mEditBookBtn;
	private Button mEditCourseBtn;
	private Dialog mEditDialog;
	private Button mCancelBtn;
	private LinearLayout mCourseLL;
	private LinearLayout mBookLL;
	/**
	 * Offset of the next book page. It is reset to 0 on refresh and set to books.size() before
	 * loading more.
	 */
	private int skip = 0;
	/**
	 * Page size. A page holding exactly LIMIT books is taken as a sign that more may follow, and
	 * the load-more footer is shown.
	 */
	private int LIMIT = 10;
	private NewBookBoradcastReceiver newBookBoradcastReceiver;
	private Dialog mDeleteItemDialog;
	/**
	 * Every Book loaded so far, in server order. Its size becomes skip for the next page.
	 */
	private ArrayList<Book> books;
	private Dialog mEditCourseDialog;
	/**
	 * Starts at 0, which equals REFRESH, so the first queryBookList from onCreateView replaces
	 * rather than appends.
	 */
	private int mLoadMode = 0;
	/**
	 * Null until the first successful queryTeacherCenterData. Its org_s is changed locally after
	 * leaving an organization or answering an invite, without a refetch.
	 */
	private TeacherCenterBean.Data data;
	private View mStudioView;
	private View mStudioActionView;
	private View mStudioRightArrowView;
	private TextView mStudioStatuTV;
	private View mEmptyStudioView;
	private Button mAccpetInviteBtn;
	private Button mRefuseInviteBtn;
	private View mAcceptLayout;
	private TextView mStudioNameTV;
	private TextView mStudioAddressTV;
	private OvalImageView mStudioIconIV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must be inflated before initViews, because the private findViewById searches
		// rootView.
		rootView = inflater.inflate(R.layout.teacher_center_layout, null);
		// Registered here and unregistered in onDestroy. In between, any broadcast with this
		// action adds or updates a book row, even while the tab is hidden.
		newBookBoradcastReceiver = new NewBookBoradcastReceiver();
		getActivity().registerReceiver(newBookBoradcastReceiver,
				new IntentFilter("com.elrovo.artist.AddBookAction"));
		PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(
				getActivity().getWindowManager()).x;
		initViews();
		// Books load once per view creation, with skip 0 in REFRESH mode. Later pages come from
		// the refresh and load-more clicks bound in initViews.
		queryBookList();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The edit sheet is closed whenever the fragment resumes, so returning from a screen
		// started from it leaves it dismissed.
		if (mEditDialog != null && mEditDialog.isShowing()) {
			mEditDialog.dismiss();
		}
		MainActivity act = (MainActivity) getActivity();

		// Data is fetched only when logged in and this tab is MainActivity's current one. In every
		// other case, including a logged-in user on another tab, resetUI blanks the header.
		if (YKApplication.getInstance().isLogin()
				&& TAG.equals(act.mCurrentTag)) {
			queryTeacherCenterData();
		} else {
			resetUI();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(newBookBoradcastReceiver);
	}

	/**
	 * Public entry that shows a local image file as the cover. It passes 1000 to loadImageBitmap
	 * and closes the edit sheet, which its cover item leaves open. The bitmap is set directly,
	 * with no network call here.
	 */
	public void updateCoverImage(String path) {
		Bitmap bm = CommonUtils.ImageUtil.loadImageBitmap(path, 1000);
		if (mEditDialog != null && mEditDialog.isShowing()) {
			mEditDialog.dismiss();
		}
		mCoverIV.setImageBitmap(bm);
	}

	/**
	 * 该用户所属签约机构
	 * 
	 * @param orgStatu
	 * @param org
	 */
	private void showStudio(int orgStatu, final SimpleUser org) {
		// A non-zero status cannot be drawn without an org, so the section is left as it was.
		// Status 0 may come with a null org.
		if (null == org && orgStatu != 0) {
			return;
		}

		// Any non-zero status shows the org's avatar thumbnail (host + avatar + "-AvatarThumb"),
		// its name and a "(N courses, M teachers)" line, and makes a tap open the organization
		// center. Status 0 removes that tap.
		if (orgStatu != 0) {
			mEmptyStudioView.setVisibility(View.GONE);
			String iconPath = YKConstance.QiNiu.HOST + org.avatar
					+ "-AvatarThumb";
			ImageLoader.getInstance().displayImage(iconPath, mStudioIconIV);

			mStudioNameTV.setText(org.name);
			mStudioAddressTV.setText(String.format("(%d门课程,%d名老师)",
					org.course_n, org.teacher_n));
			mStudioView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showOrginazationCenter(org);
				}
			});
		} else {
			mStudioView.setOnClickListener(null);
		}

		// 添加操作区域的显示与隐藏
		findViewById(R.id.action_layout).setVisibility(
				(orgStatu) == 3 ? View.GONE : View.VISIBLE);
		// Status 3 hides only the action area. Any non-zero status shows the arrow, and only
		// statuses 1 and 2 show the status text. For example, status 2 shows all three.
		mStudioRightArrowView.setVisibility(orgStatu != 0 ? View.VISIBLE
				: View.GONE);
		mStudioStatuTV
				.setVisibility((orgStatu) == 1 || (orgStatu) == 2 ? View.VISIBLE
						: View.GONE);

		// Each case sets or clears the long-click listener. The views are reused across reloads,
		// so without this a leave-org long press from an earlier status 3 would survive.
		switch (orgStatu) {
		case 0: // 未申请
			showApplyStudioBtn();
			mStudioNameTV.setText("");
			mStudioAddressTV.setText("");
			mStudioIconIV.setImageResource(R.drawable.transparent);
			mEmptyStudioView.setVisibility(View.VISIBLE);
			mStudioView.setOnLongClickListener(null);
			// With no organization, tapping the empty tip opens user search with SearchRole "2".
			mEmptyStudioView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSearchTeacherActivity();
				}
			});
			break;
		case 1: // 申请中
			showCancelStudioBtn();
			mStudioStatuTV.setText("该机构正在审核您的申请,请耐心等待");
			mStudioView.setOnLongClickListener(null);
			// A pending application is withdrawn through the same exitOrgnization call that is
			// used for leaving a joined organization.
			mCancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitOrgnization(org.id);
				}
			});
			break;
		case 2: // 机构邀请待处理
			mStudioStatuTV.setText("该机构邀请您加入他们的老师团队");
			mAcceptLayout.setVisibility(View.VISIBLE);
			hideApplyAndCancelBtn();
			mStudioView.setOnLongClickListener(null);
			break;
		case 3: // 已加入机构
			hideApplyAndCancelBtn();
			// Only a joined organization gets a long press. Its confirm calls exitOrgnization,
			// whose success callback dismisses this dialog through mDeleteItemDialog.
			mStudioView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDeleteItemDialog(org.name, "解除关系",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									exitOrgnization(org.id);
								}
							});
					return true;
				}
			});
			break;
		default:
			break;
		}

		// 接受机构的邀请
		mAccpetInviteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Codes "1" and "0" match the act values that auditOrgnizationInvite compares
				// against. Both buttons sit in mAcceptLayout, which only case 2 here makes
				// visible.
				auditOrgnizationInvite("1", org.id);
			}
		});

		// 拒绝机构邀请
		mRefuseInviteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				auditOrgnizationInvite("0", org.id);
			}
		});
		mStudioView.invalidate();
	}

	/**
	 * Renders everything except the studio section and the book list from one payload. It reaches
	 * addCourse, which reads the field data rather than this parameter, so callers must assign
	 * data first.
	 */
	private void showUI(final TeacherCenterBean.Data data) {
		// Recomputed locally from the same getPICSize call as the field.
		int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(
				this.getActivity().getWindowManager()).x;

		// A cover is drawn only when its key is non-empty. With m == 0 the URL asks for
		// min(coverHeight, 640), so a coverHeight of 590 requests 590 and 720 requests 640. Any
		// other m loads nothing into mCoverIV.
		if (data.cover != null && !TextUtils.isEmpty(data.cover.k)) {
			if (data.cover.m == 0) {
				String coverPath = YKConstance.QiNiu.HOST + data.cover.k
						+ YKConstance.QiNiu.getUrl(coverHeight>640?640:coverHeight);
				ImageLoader.getInstance().displayImage(coverPath, mCoverIV,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (mCoverIV.getDrawable() == null) {
									view.startAnimation(AnimationUtils
											.loadAnimation(getActivity(),
													R.anim.image_show_anim));
								}
								// The tap that enlarges the cover is first bound only after a
								// cover image has finished loading.
								findViewById(R.id.cover_touch_view)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														showSingleLagerImage(
																data.cover.k,
																false);
													}
												});
							}
						});
			} else {
				String audioPath = YKConstance.QiNiu.VOICE_HOST + data.cover.k;
			}
		}

		final String headKey = data.avatar;
		// Square thumbnail side = (PIC_WIDTH - 16 * margin) / 4. With a width of 1080 and a margin
		// of 6 px this is (1080 - 96) / 4 = 246 px.
		int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
		final int height = (PIC_WIDTH - margin * 16) / 4;
		// 作品列表
		initPhotoList(data.myworks, height, margin);

		// Status 3 is a joined organization (see showStudio). The teacher then cannot add courses,
		// and the list is labelled as the organization's courses.
		if (data.org_s == 3) {
			mEditCourseBtn.setVisibility(View.GONE);
			((TextView) findViewById(R.id.course_tip)).setText("所在机构开设课程:");
		} else {
			mEditCourseBtn.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.course_tip)).setText("开设课程:");
		}
		// 课程列表
		initCourseList(data.course);

		String role = data.role;
		mTeacherNameTV.setText(data.name);
		mTeacherRoleTV.setText(String.format("(%s)", role));
		String headPath = YKConstance.QiNiu.HOST + headKey
				+ "-AvatarThumb";
		// Keys that already start with "http" are used as full URLs. Any other key is prefixed
		// with the host and given the "-AvatarThumb" suffix.
		if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
			headPath = headKey;
		}
		// An empty address falls back to the default_address string.
		mTeacherAddressTV.setText(TextUtils.isEmpty(data.address) ? getString(R.string.default_address)
				: data.address);
		ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
		mHeadOIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSingleLagerImage(headKey, true);
			}
		});

		// Grey background marks the unverified badge and blue marks one or more verifications.
		int grayColor = getResColor(R.color.common_bg_color);
		if (data.cert == null) {
			mCertCountTV.setText("未认证");
			mCertCountTV.setBackgroundColor(grayColor);
		} else {
			// A part counts as verified only when present with s == 2. For example, identity and
			// edu at 2 with seniority missing gives "2项认证", and all three at 2 gives "已认证".
			boolean isEduCerted = data.cert.edu != null
					&& data.cert.edu.s == 2;
			boolean isIndentityCerted = data.cert.identity != null
					&& data.cert.identity.s == 2;
			boolean isSeniorityCerted = data.cert.seniority != null
					&& data.cert.seniority.s == 2;

			int certCount = 0;
			if (isIndentityCerted) {
				certCount += 1;
			}
			if (isEduCerted) {
				certCount += 1;
			}
			if (isSeniorityCerted) {
				certCount += 1;
			}

			if (certCount == 0) {
				mCertCountTV.setText("未认证");
				mCertCountTV.setBackgroundColor(grayColor);
				// The badge is disabled only in this zero-count branch.
				mCertCountTV.setEnabled(false);
			} else {
				mCertCountTV.setText(isEduCerted && isIndentityCerted
						&& isSeniorityCerted ? "已认证" : String.format(
						"%d项认证", certCount));
				mCertCountTV.setBackgroundColor(getResColor(R.color.holo_blue));
			}
		}

		mVisitCountTV.setText(String.format("访问量:%s", data.visit_n));

		mStudioTV.setText(data.school);
		// Level shown as "Lv.N" and the big-V mark only when vip == 1.
		mUserLvTV.setText(String.format("Lv.%d", data.lv));
		mVipIV.setVisibility(data.vip == 1 ? View.VISIBLE : View.GONE);
		mYidouTV.setText(data.ybean);

		// 动态统计
		mAnsweredTV.setText("" + data.stat.reply);
		mHuatiTV.setText("" + data.stat.artwork);
		mFollowedTV.setText("" + data.stat.follow);
		mFansTV.setText("" + data.stat.fans);
		mCollectTV.setText("" + data.stat.fav);

		// 基本信息
		mSchoolET.setText(data.school);
		mAddressET.setText(data.t_address);
		// A teaching age of 0 is shown as an empty field rather than "0".
		mTeachYearET.setText(data.t_age == 0 ? "" : data.t_age + "");
		mTeachObjET.setText(data.t_object);
	}

	/**
	 * 初始化照片列表
	 * 
	 * @param photos
	 * @param height
	 * @param margin
	 */
	private void initPhotoList(String[] photos, final int height, int margin) {
		// Fills a single row of exactly four equal cells, or shows a no-data text when there are
		// no photos.
		mPhotoListLL.removeAllViews();
		int count;
		int deff = 0;
		if (null == photos || photos.length == 0) {
			// The empty state gets a 90 dp minimum height and a centred grey 14 sp message.
			mPhotoListLL.setMinimumHeight(CommonUtils.PhoneUtil.dpToPx(
					getResources(), 90));
			TextView noDataTV = new TextView(getActivity());
			noDataTV.setText(R.string.no_data_teacher);
			noDataTV.setTextColor(getResColor(R.color.gray_text_color));
			noDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			noDataTV.setGravity(Gravity.CENTER);

			mPhotoListLL.addView(noDataTV);
		} else {
			// Clears the minimum height an earlier empty render may have set.
			mPhotoListLL.setMinimumHeight(0);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					height, height);
			params.setMargins(margin, 0, margin, 0);

			// At most four photos are shown, and fewer are padded to four. For example, 2 photos
			// give count 2 and deff 2, while 7 photos give count 4 and deff 0.
			if (photos.length < 4) {
				count = photos.length;
				deff = 4 - photos.length;
			} else {
				count = 4;
			}

			for (int i = 0; i < count; i++) {
				String path = photos[i];
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(params);
				iv.setBackgroundColor(getResColor(R.color.common_bg_color));

				// An empty path leaves a grey cell in its slot so the row keeps four positions.
				if (!TextUtils.isEmpty(path)) {
					String imagePath = YKConstance.QiNiu.HOST + path
							+ YKConstance.QiNiu.getUrl(height);
					ImageLoader.getInstance().displayImage(imagePath, iv,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									view.startAnimation(AnimationUtils
											.loadAnimation(getActivity(),
													R.anim.image_show_anim));
								}
							});
				}

				mPhotoListLL.addView(iv);
			}
			// 不足四张时用不可见的占位图补齐
			if (deff > 0) {
				for (int i = 0; i < deff; i++) {
					ImageView iv = new ImageView(getActivity());
					iv.setLayoutParams(params);
					iv.setVisibility(View.INVISIBLE);
					mPhotoListLL.addView(iv);
				}
			}
		}
	}

	/**
	 * Uses the saved user's id, so it relies on callers having checked isLogin first, as onResume
	 * and onHiddenChanged do.
	 */
	private void queryTeacherCenterData() {
		YKRequesetApi.queryTeacherCenter(YKApplication.getInstance()
				.getUserInfo().data.id, new RequestCallback(getActivity()) {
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
				TeacherCenterBean bean = new Gson().fromJson(content,
						TeacherCenterBean.class);
				if (null != bean && "0".equals(bean.code)) {
					// data is set before showUI because addCourse, reached through initCourseList,
					// reads data.org_s. showStudio runs afterwards and uses the same payload.
					data = bean.data;

					showUI(data);

					// 签约机构数据展示
					showStudio(data.org_s, data.org);

				} else {
					// A non-zero code toasts the server message when the body parsed, and the raw
					// content is logged either way.
					if (null != bean) {
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}
					LogUtil.e(TAG, content);
				}
			}
		});
	}

	/**
	 * 解除签约关系
	 * 
	 * @param org
	 */
	private void exitOrgnization(String org) {
		// Opens a loading overlay that both callbacks close. Success, code "0" in a JSON body,
		// puts the section into the same empty state that showStudio draws for status 0.
		EventBus.getDefault().post(
				new ShowLoadingEvent(getActivity(), "稍等片刻..."));
		YKRequesetApi.exitFromOrgnization(org, new RequestCallback() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
				// Dismisses whichever delete dialog was last created, which is the
				// leave-relationship one when leaving was started by a long press.
				if (mDeleteItemDialog != null) {
					mDeleteItemDialog.dismiss();
				}
				if (YKRequesetApi.isJsonResult(headers)) {
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if (null != bean) {
						if ("0".equals(bean.code)) {
							EventBus.getDefault().post(
									new ShowToastEvent("解除成功"));
							// Only the in-memory payload is updated here, so later showStudio or
							// addCourse calls see status 0.
							data.org_s = 0;
							mStudioIconIV
									.setImageResource(R.drawable.transparent);
							mStudioActionView.setVisibility(View.GONE);
							mStudioRightArrowView.setVisibility(View.GONE);
							mStudioView.setOnClickListener(null);
							mStudioNameTV.setText("");
							mStudioAddressTV.setText("");
							mEmptyStudioView.setVisibility(View.VISIBLE);
							mEmptyStudioView
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											showSearchTeacherActivity();
										}
									});
						} else {
							EventBus.getDefault().post(
									new ShowToastEvent(bean.msg));
						}
					}
				}
			}
		});
	}

	/**
	 * These three helpers keep the empty tip and the cancel button in matching states: apply shows
	 * only the tip, cancel shows only the button, and the third hides both.
	 */
	private void showApplyStudioBtn() {
		mEmptyStudioView.setVisibility(View.VISIBLE);
		mCancelBtn.setVisibility(View.GONE);
	}

	private void showCancelStudioBtn() {
		mEmptyStudioView.setVisibility(View.GONE);
		mCancelBtn.setVisibility(View.VISIBLE);
	}

	private void hideApplyAndCancelBtn() {
		mEmptyStudioView.setVisibility(View.GONE);
		mCancelBtn.setVisibility(View.GONE);
	}

	/**
	 * @param act
	 *            0 拒绝 1 接受
	 * @param org
	 */
	private void auditOrgnizationInvite(final String act, String org) {
		// Answers an organization invite with act "1" to accept or "0" to refuse. On success both
		// the saved UserInfo and data.org_s change, because addCourse's click reads the saved copy
		// while other code reads data.
		EventBus.getDefault().post(
				new ShowLoadingEvent(getActivity(), "稍等片刻..."));
		YKRequesetApi.auditOrgnizationInvite(act, org,
				new RequestCallback() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
						if (YKRequesetApi.isJsonResult(headers)) {
							BaseBean bean = new Gson().fromJson(content,
									BaseBean.class);
							if (null != bean) {
								if ("0".equals(bean.code)) {
									String message;
									if ("0".equals(act)) {
										message = "拒绝成功";
									} else {
										message = "加入成功";
									}
									CommonUtils.UIHelp.showShortToast(message);
									mStudioStatuTV.setText("");

									if ("0".equals(act)) {
										UserInfo userInfo = YKApplication
												.getInstance().getUserInfo();
										// Refusing moves both copies back to status 0 and restores
										// the empty-studio tap and icon. Accepting, below, sets
										// status 3.
										userInfo.data.org_s = 0;
										YKApplication.getInstance()
												.saveUserInfo(userInfo);
										data.org_s = 0;
										mStudioNameTV.setText("");
										mStudioAddressTV.setText("");
										mEmptyStudioView
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														showSearchTeacherActivity();
													}
												});
										mStudioIconIV
												.setImageResource(R.drawable.transparent);
										mEmptyStudioView
												.setVisibility(View.VISIBLE);
										showApplyStudioBtn();
									} else {
										UserInfo userInfo = YKApplication
												.getInstance().getUserInfo();
										userInfo.data.org_s = 3;
										YKApplication.getInstance()
												.saveUserInfo(userInfo);
										data.org_s = 3;
										mEmptyStudioView.setVisibility(View.GONE);
										hideApplyAndCancelBtn();
									}

									// In either case the accept/refuse buttons are hidden once the
									// server has confirmed.
									mAcceptLayout.setVisibility(View.GONE);
								} else {
									EventBus.getDefault().post(
											new ShowToastEvent(bean.msg));
								}
							}
						}
					}
				});
	}

	/**
	 * Fetches one page of the teacher's books at offset skip. mLoadMode, set by the caller,
	 * decides between replace and append.
	 */
	private void queryBookList() {
		String vuid = YKApplication.getInstance().getUserInfo().data.id;
		YKRequesetApi.queryBookList(vuid, String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						hideLoadingMore();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						if (YKRequesetApi.isJsonResult(headers)) {
							BookBean bean = new Gson().fromJson(content,
									BookBean.class);
							if (null != bean && "0".equals(bean.code)) {
								if (mLoadMode == REFRESH) {
									books = bean.data;
									initBookList(books);
								} else if (mLoadMode == MORE) {
									// The page is appended to books before its rows are added, so
									// books.size() equals the number of rows loaded for the next
									// skip.
									for (Book book : bean.data) {
										books.add(book);
									}

									addMoreBook(bean.data);
								}
							}
						}
						// The footer goes back to its tap state after any response, including
						// non-JSON bodies and non-zero codes.
						hideLoadingMore();
					}
				});
	}

	/**
	 * isShowHead is true for the avatar and false for the cover. Downloading is turned off for
	 * both.
	 */
	private void showSingleLagerImage(String key, boolean isShowHead) {
		startActivity(new Intent(getActivity(), LagerImageActivity.class)
				.putExtra("ImageKey", key)
				.putExtra("ShowHead", isShowHead)
				.putExtra("CanDownload", false)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		getActivity().overridePendingTransition(-1, -1);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		MainActivity act = (MainActivity) getActivity();

		if (YKApplication.getInstance().isLogin()) {
			if (YKApplication.getInstance().getUserInfo().data.itr == 1
					&& TAG.equals(act.mCurrentTag)) {
				queryTeacherCenterData();
			}
		} else {
			resetUI();
		}
	}

	/**
	 * Asks the teacher to get certified before adding a course. Confirm opens the certificate
	 * screen with the same Cert, and both buttons close the dialog.
	 */
	private void showCertConfrimDialog(final Cert cert) {
		final Dialog confrimDialog = new Dialog(getActivity());
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_dialog_layout, null);
		confrimDialog.setContentView(content);
		TextView mTitleTV = (TextView) content
				.findViewById(R.id.dialog_title_tv);
		TextView mMessageTV = (TextView) content
				.findViewById(R.id.dialog_message_tv);
		Button mCancelBtn = (Button) content.findViewById(R.id.cancel_btn);
		Button mConfrimBtn = (Button) content.findViewById(R.id.confrim_btn);
		mConfrimBtn.setText("去认证");
		mCancelBtn.setText("以后再说");
		mTitleTV.setText("温馨提示");
		mMessageTV.setText(getString(R.string.need_cert_tip));
		mConfrimBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCertifyActivity(cert);
				confrimDialog.dismiss();
			}
		});
		mCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confrimDialog.dismiss();
			}
		});
		Window win = confrimDialog.getWindow();
		win.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.transparent));
		// The window is 80 percent of PIC_WIDTH wide, for example 864 px for 1080.
		win.setLayout((int) (PIC_WIDTH * 0.8),
				LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		confrimDialog.show();
	}

	/**
	 * Binds every view field and click handler once per inflation. Must run before any render
	 * method, since they all use these fields.
	 */
	private void initViews() {
		findViewById(R.id.back_ib).setVisibility(View.GONE);
		findViewById(R.id.ask_layout).setVisibility(View.GONE);
		findViewById(R.id.follow_teacher_tv).setVisibility(View.GONE);
		mEditBookBtn = (Button) findViewById(R.id.edit_book_ib);
		mEditBookBtn.setVisibility(View.VISIBLE);
		mEditBookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddOrEditBookActivity(true, null);
			}
		});

		mEditCourseBtn = (Button) findViewById(R.id.edit_course_ib);
		mEditCourseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// data may still be null before the first load, in which case a null Cert is
				// passed. isCrossCerted chooses between the add-course dialog and the
				// certification prompt.
				Cert cert = data == null ? null : data.cert;
				if (CommonUtils.isCrossCerted(cert)) {
					showAddCourseDialog();
				} else {
					showCertConfrimDialog(cert);
				}
			}
		});

		mCertCountTV = (TextView) findViewById(R.id.cert_count_tv);
		mCertCountTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the first successful load do nothing.
				if (data != null) {
					showCertifyActivity(data.cert);
				}
			}
		});

		findViewById(R.id.refresh_book_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Refresh restarts paging from offset 0 and replaces the list.
						skip = 0;
						mLoadMode = REFRESH;
						queryBookList();
					}
				});

		mStudioActionView = findViewById(R.id.action_layout);
		mStudioRightArrowView = findViewById(R.id.right_arrow_view);
		mAcceptLayout = findViewById(R.id.accetp_layout);
		mStudioView = findViewById(R.id.studio_view);
		mStudioStatuTV = (TextView) findViewById(R.id.studio_statu_tv);
		mEmptyStudioView = findViewById(R.id.empty_tip);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mAccpetInviteBtn = (Button) findViewById(R.id.accept_invite_btn);
		mRefuseInviteBtn = (Button) findViewById(R.id.refuse_invite_btn);
		mStudioNameTV = (TextView) findViewById(R.id.studio_name_tv);
		mStudioAddressTV = (TextView) findViewById(R.id.studio_address_tv);
		mStudioIconIV = (OvalImageView) findViewById(R.id.studio_icon_oiv);

		mVisitCountTV = (TextView) findViewById(R.id.visit_count_tv);
		mCourseLL = (LinearLayout) findViewById(R.id.courser_list_ll);
		mBookLL = (LinearLayout) findViewById(R.id.book_list_ll);
		mCoverIV = (ImageView) findViewById(R.id.cover_iv);
		mTeacherNameTV = (TextView) findViewById(R.id.teacher_name_tv);
		mTeacherRoleTV = (TextView) findViewById(R.id.teacher_role_tv);
		mYidouTV = (TextView) findViewById(R.id.yidou_tv);
		mYidouTV.setVisibility(View.VISIBLE);
		mYidouTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showYidouWebView();
			}
		});
		mTeacherAddressTV = (TextView) findViewById(R.id.teacher_address_tv);
		mStudioTV = (TextView) findViewById(R.id.studio_tv);
		mUserLvTV = (TextView) findViewById(R.id.user_lv_tv);
		mCollectTV = (TextView) findViewById(R.id.collect_count_tv);

		mVipIV = findViewById(R.id.big_v_iv);

		// Banner height follows the 64:35 ratio of the screen width, and showUI reuses it when
		// requesting the cover.
		coverHeight = CommonUtils.PhoneUtil.getPICSize(
				getActivity().getWindowManager()).x * COVER_IMAGE_HEIGHT
				/ COVER_IMAGE_WIDTH;
		findViewById(R.id.banner_layout).setLayoutParams(
				new LinearLayout.LayoutParams(-1, coverHeight));
		mPhotoListLL = (LinearLayout) findViewById(R.id.photo_list_ll);
		findViewById(R.id.photo_touch_view).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opening the photo list requires login, and otherwise MainActivity's
						// login dialog appears.
						if (YKApplication.getInstance().isLogin()) {
							showPhotosActivity();
						} else {
							showLoginDialog();
						}
					}
				});

		mYidouTV = (TextView) findViewById(R.id.yidou_tv);

		mEditIB = (ImageButton) findViewById(R.id.edit_ib);
		mEditIB.setVisibility(View.VISIBLE);
		mEditIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (YKApplication.getInstance().isLogin()) {
					showEditDialog();
				} else {
					showLoginDialog();
				}
			}
		});

		mHeadOIV = (OvalImageView) findViewById(R.id.teacher_head_oiv);
		mStudioTV = (TextView) findViewById(R.id.studio_tv);

		findViewById(R.id.fans_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fans, followed and answered ignore taps while logged out. The topic-photo and
				// collection taps below have no login check.
				if (YKApplication.getInstance().isLogin()) {
					showFansActivity();
				}
			}
		});

		findViewById(R.id.followed_view).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (YKApplication.getInstance().isLogin()) {
							showFollowedActivity();
						}
					}
				});

		findViewById(R.id.answered_view).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (YKApplication.getInstance().isLogin()) {
							showCommentedActitivy();
						}
					}
				});
		findViewById(R.id.huati_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHuatiPhotoActivity();
			}
		});
		findViewById(R.id.collect_view).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showMyCollect();
					}
				});

		mLoadingProgress = findViewById(R.id.progressBar1);
		mLoadMoreTV = (TextView) findViewById(R.id.loading_tv);
		loadMoreView = findViewById(R.id.load_more_view);
		loadMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The offset becomes the number of books already held, so ten loaded books ask for
				// the page starting at 10.
				mLoadMode = MORE;
				skip = books.size();
				showLoadingMore();
				queryBookList();
			}
		});

		mAnsweredTV = (TextView) findViewById(R.id.answered_count_tv);
		mHuatiTV = (TextView) findViewById(R.id.huati_count_tv);
		mFollowedTV = (TextView) findViewById(R.id.follow_count_tv);
		mFansTV = (TextView) findViewById(R.id.fans_count_tv);

		EndOnFourceListener endOnFourceListener = new EndOnFourceListener();

		mSchoolET = (EditText) findViewById(R.id.school_et);
		mTeachYearET = (EditText) findViewById(R.id.teach_year_et);
		mTeachObjET = (EditText) findViewById(R.id.teach_obj_et);
		mAddressET = (EditText) findViewById(R.id.address_et);
		findViewById(R.id.more_base_info_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes data as is, so before the first load the info screen receives
						// null.
						showBaseInfo(data);
					}
				});

		mEditBaseBtn = (Button) findViewById(R.id.edit_base_btn);
		mEditBaseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBaseInfo(data);
			}
		});
	}

	/**
	 * Public, so other code can open an organization's center. The SimpleUser goes in as an extra,
	 * started with FLAG_ACTIVITY_NEW_TASK.
	 */
	public void showOrginazationCenter(SimpleUser data) {
		startActivity(new Intent(getActivity(),
				OrganizationCenterActivity.class).putExtra("SimpleUser", data)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Puts the cursor at the end of the text on every focus change, whether gaining or losing
	 * focus.
	 */
	class EndOnFourceListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			et.setSelection(et.length());
		}
	}

	/**
	 * Footer state while a page is in flight. hideLoadingMore restores the tap label.
	 */
	private void showLoadingMore() {
		mLoadingProgress.setVisibility(View.VISIBLE);
		mLoadMoreTV.setText("加载中...");
	}

	private void hideLoadingMore() {
		mLoadingProgress.setVisibility(View.INVISIBLE);
		mLoadMoreTV.setText("点击加载更多");
	}

	/**
	 * A null book opens the screen for adding, and a non-null one for editing that book.
	 */
	private void showAddOrEditBookActivity(boolean isSelf, Book book) {
		startActivity(new Intent(getActivity(), AddOrEditBookActivity.class)
				.putExtra("BookBean", book).putExtra("IsSelf", isSelf)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * A null message keeps the action label that the layout defines.
	 */
	private void showDeleteItemDialog(String title, OnClickListener onDeleteClick) {
		showDeleteItemDialog(title, null, onDeleteClick);
	}

	/**
	 * A new dialog is built on every call and kept in mDeleteItemDialog, so the exit and delete
	 * callbacks can close it after the server confirms.
	 */
	private void showDeleteItemDialog(String title, String message,
			OnClickListener onDeleteClick) {
		mDeleteItemDialog = createDeleteItemDialog(title, message, onDeleteClick);
		if (mDeleteItemDialog.isShowing()) {
			mDeleteItemDialog.dismiss();
		}
		mDeleteItemDialog.show();
	}

	private Dialog createDeleteItemDialog(String title, String message,
			OnClickListener onDeleteClick) {
		final Dialog dialog = new Dialog(getActivity());
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.delete_item_dialog_layout, null);
		dialog.setContentView(root);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.transparent));
		// Window width is 70 percent of the getPICSize width.
		win.setLayout((int) (CommonUtils.PhoneUtil.getPICSize(
				this.getActivity().getWindowManager()).x * 0.7),
				LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		root.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView titleTV = (TextView) root.findViewById(R.id.title_tv);
		titleTV.setText(title);
		TextView actionTV = (TextView) root.findViewById(R.id.delete_tv);
		if (!TextUtils.isEmpty(message)) {
			actionTV.setText(message);
		}
		actionTV.setOnClickListener(onDeleteClick);
		return dialog;
	}

	/**
	 * 显示添加课程显示框
	 */
	private void showAddCourseDialog() {
		LogUtil.i(TAG, "显示添加课程窗口");
		// Builds a fresh add-course dialog for each show, so fields start empty every time.
		mEditCourseDialog = createAddCourseDialog();
		if (mEditCourseDialog.isShowing()) {
			mEditCourseDialog.dismiss();
		}
		mEditCourseDialog.show();
	}

	private Dialog createAddCourseDialog() {
		return createAddCourseDialog(null);
	}

	/**
	 * A null course means add, and a non-null one updates that course by id. Both paths share the
	 * same fields.
	 */
	private Dialog createAddCourseDialog(final Course course) {
		final Dialog dialog = new Dialog(getActivity());
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.add_course_layout, null);
		dialog.setContentView(contentView);
		// Returns true so touches on the content view are consumed there.
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		final EditText mTimeET = (EditText) contentView
				.findViewById(R.id.course_time_et);
		final EditText mNameET = (EditText) contentView
				.findViewById(R.id.course_name_et);
		final EditText mCountET = (EditText) contentView
				.findViewById(R.id.course_people_count_et);
		final EditText mPriceET = (EditText) contentView
				.findViewById(R.id.course_price_et);
		final EditText mDescET = (EditText) contentView
				.findViewById(R.id.course_desc_et);
		final EditText mObjET = (EditText) contentView
				.findViewById(R.id.course_obj_et);

		TextView titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setText(course == null ? "添加新课程" : "修改课程信息");

		contentView.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		contentView.findViewById(R.id.confrim_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String time = mTimeET.getText().toString();
						String name = mNameET.getText().toString();
						String count = mCountET.getText().toString();
						String price = mPriceET.getText().toString();
						String desc = mDescET.getText().toString();
						String obj = mObjET.getText().toString();
						// The dialog closes only when validation passes, so entered text stays
						// after a failed check.
						if (checkCourseInfo(name, price, count, time, obj, desc)) {
							// 添加课程
							if (course == null) {
								Course c = new Course();
								c.name = name;
								// The people-count field maps to num and the price field to fee.
								c.num = count;
								c.fee = price;
								c.time = time;
								c.desc = desc;
								c.obj = obj;
								commitCourse(c);
							} else {
								updateCourse(course.id, name, price, count,
										time, obj, desc);
							}
							dialog.dismiss();
						}
					}
				});
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		return dialog;
	}

	/**
	 * Checks run in a fixed order: name, fee, size, time, object, description. Only the first
	 * empty field is reported by toast before false is returned.
	 */
	private boolean checkCourseInfo(String name, String fee, String size,
			String time, String obj, String desc) {
		if (TextUtils.isEmpty(name)) {
			CommonUtils.UIHelp.showShortToast("请填写课程名称");
			return false;
		}

		if (TextUtils.isEmpty(fee)) {
			CommonUtils.UIHelp.showShortToast("请填写课程费用");
			return false;
		}

		if (TextUtils.isEmpty(size)) {
			CommonUtils.UIHelp.showShortToast("请填写班级人数");
			return false;
		}

		if (TextUtils.isEmpty(time)) {
			CommonUtils.UIHelp.showShortToast("请填写学习时间");
			return false;
		}

		if (TextUtils.isEmpty(obj)) {
			CommonUtils.UIHelp.showShortToast("请填写招生对象");
			return false;
		}

		if (TextUtils.isEmpty(desc)) {
			CommonUtils.UIHelp.showShortToast("简单介绍下该课程吧");
			return false;
		}

		return true;
	}

	/**
	 * A null or empty page returns early, so existing rows and the footer state stay as they were.
	 * Otherwise the rows are rebuilt and the footer shows only for a full page of LIMIT.
	 */
	private void initBookList(ArrayList<Book> books) {
		if (books == null || books.size() == 0) {

		} else {
			mBookLL.removeAllViews();
			loadMoreView.setVisibility(books.size() == LIMIT ? View.VISIBLE
					: View.GONE);
			for (Book book : books) {
				addBook(book, false);
			}
		}
	}

	private void addMoreBook(ArrayList<Book> books) {
		// The footer is decided before the null check. An appended page of 4 when LIMIT is 10
		// hides it, while a page of 10 keeps it.
		loadMoreView.setVisibility(books != null && books.size() == LIMIT ? View.VISIBLE
				: View.GONE);
		if (books == null || books.size() == 0) {

		} else {
			for (Book book : books) {
				addBook(book, false);
			}
		}
	}
	
	/**
	 * Refreshes an existing row in place after an edit broadcast. A null book or a book id with no
	 * matching row is ignored.
	 */
	private void updateBook(final Book book) {
		if (book == null) {
			return;
		}
		String bookId = book.id;

		View bookView = null;
		for (int i = 0; i < mBookLL.getChildCount(); i++) {
			View child = mBookLL.getChildAt(i);
			String id = (String) child.getTag();
			// Row tags are the book ids that addBook stored.
			if (id.equals(bookId)) {
				bookView = child;
				break;
			}
		}

		if (bookView == null) {
			return;
		}

		Button mBuyBtn = (Button) bookView.findViewById(R.id.do_buy_btn);
		ImageView mBookCoverIV = (ImageView) bookView
				.findViewById(R.id.book_icon_iv);

		TextView mBookNameTV = (TextView) bookView
				.findViewById(R.id.book_name_tv);
		TextView mBookPriceTV = (TextView) bookView
				.findViewById(R.id.book_price_tv);
		TextView mBookLevelTV = (TextView) bookView
				.findViewById(R.id.book_level_tv);
		TextView mBookDescTV = (TextView) bookView
				.findViewById(R.id.book_desc_tv);

		String bookCoverPath = YKConstance.QiNiu.HOST + book.pic
				+ YKConstance.QiNiu.getImageUrlInWidth(200);
		ImageLoader.getInstance().displayImage(bookCoverPath, mBookCoverIV);
		String level = book.level == null ? "" : book.level.name;
		mBookNameTV.setText(book.name);
		mBookPriceTV.setText(String.format("￥%s元", book.fee));
		mBookLevelTV.setText(level);
		mBookDescTV.setText(book.desc);
		bookView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddOrEditBookActivity(true, book);
			}
		});
		boolean canBuy = !TextUtils.isEmpty(book.url)
				&& book.url.startsWith("http:");
		// Here the buy button is shown or hidden, whereas addBook keeps it visible and only
		// changes its colour and enabled state.
		mBuyBtn.setVisibility(canBuy ? View.VISIBLE : View.GONE);
		mBuyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBookUrl(book.url);
			}
		});
	}

	/**
	 * Builds one book row and inserts it at the top when isFirst, as the receiver does for new
	 * books, or at the end for loaded pages.
	 */
	public void addBook(final Book data, boolean isFirst) {
		if (data == null) {
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 1-pixel top gap separates stacked rows.
		params.setMargins(0, 1, 0, 0);
		View bookView = LayoutInflater.from(getActivity()).inflate(
				R.layout.book_item_layout, null);
		// The id tag is what updateBook and removeBookView match on.
		bookView.setTag(data.id);
		bookView.setLayoutParams(params);

		Button mBuyBtn = (Button) bookView.findViewById(R.id.do_buy_btn);
		ImageView mBookCoverIV = (ImageView) bookView
				.findViewById(R.id.book_icon_iv);

		TextView mBookNameTV = (TextView) bookView
				.findViewById(R.id.book_name_tv);
		TextView mBookPriceTV = (TextView) bookView
				.findViewById(R.id.book_price_tv);
		TextView mBookLevelTV = (TextView) bookView
				.findViewById(R.id.book_level_tv);
		TextView mBookDescTV = (TextView) bookView
				.findViewById(R.id.book_desc_tv);

		String bookCoverPath = YKConstance.QiNiu.HOST + data.pic
				+ YKConstance.QiNiu.getImageUrlInWidth(200);
		ImageLoader.getInstance().displayImage(bookCoverPath, mBookCoverIV);
		String level = data.level == null ? "" : data.level.name;
		mBookNameTV.setText(data.name);
		mBookPriceTV.setText(String.format("￥%s元", data.fee));
		mBookLevelTV.setText(level);
		mBookDescTV.setText(data.desc);
		// A link counts as buyable only when it begins with "http:". Any other value leaves the
		// button grey and disabled.
		boolean canBuy = !TextUtils.isEmpty(data.url)
				&& data.url.startsWith("http:");
		if (canBuy) {
			mBuyBtn.setBackgroundColor(getResColor(R.color.orange_text_color));
			mBuyBtn.setEnabled(true);
		} else {
			mBuyBtn.setBackgroundColor(getResColor(R.color.common_bg_color));
			mBuyBtn.setEnabled(false);
		}
		mBuyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBookUrl(data.url);
			}
		});
		bookView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddOrEditBookActivity(true, data);
			}
		});
		bookView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press asks to delete. deleteBook removes the row and closes this dialog
				// only after the server returns code "0".
				showDeleteItemDialog(data.name, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteBook(data.id);
					}
				});
				return true;
			}
		});

		if (isFirst) {
			mBookLL.addView(bookView, 0);
		} else {
			mBookLL.addView(bookView);
		}
		mBookLL.invalidate();
	}

	private void showBookUrl(String url) {
		startActivity(new Intent(getActivity(), WebSetContentActivty.class)
				.putExtra("Title", "书籍详情").putExtra("WebSet", url)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * A null or empty list returns without clearing existing rows. addCourse inserts at index 0,
	 * so a list A, B, C appears as C, B, A.
	 */
	private void initCourseList(ArrayList<Course> courseList) {
		if (courseList == null || courseList.size() == 0) {
			return;
		}
		mCourseLL.removeAllViews();
		for (Course c : courseList) {
			addCourse(c);
		}
	}

	/**
	 * Sends the new course to the server. The returned course is added at the top only for a JSON
	 * body with code "0", and the overlay closes on both paths.
	 */
	private void commitCourse(Course c) {
		EventBus.getDefault().post(
				new ShowLoadingEvent(getActivity(), "添加中..."));
		YKRequesetApi.addCourse(c.name, c.fee, c.num, c.time, c.obj, c.desc,
				new RequestCallback() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
						if (YKRequesetApi.isJsonResult(headers)) {
							CourseResultBean bean = new Gson().fromJson(
									content, CourseResultBean.class);
							if (null != bean && "0".equals(bean.code)) {
								EventBus.getDefault().post(
										new ShowToastEvent("添加成功"));
								// A brand-new course has no sign-ups, and "0" makes addCourse hide
								// the count line.
								bean.data.order_n = "0";
								addCourse(bean.data);
							}
						}
					}
				});
	}

	/**
	 * @param id
	 * @param name
	 * @param fee
	 * @param num
	 *            人数
	 * @param time
	 * @param obj
	 * @param desc
	 */
	private void updateCourse(String id, String name, String fee, String num,
			String time, String obj, String desc) {
		EventBus.getDefault().post(
				new ShowLoadingEvent(getActivity(), "提交数据中..."));
		YKRequesetApi.updateCourse(id, name, fee, num, time, obj, desc,
				new RequestCallback() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						if (YKRequesetApi.isJsonResult(headers)) {
							BaseBean bean = new Gson().fromJson(content,
									BaseBean.class);
							if (null != bean) {
								if ("0".equals(bean.code)) {
									EventBus.getDefault().post(
											new ShowToastEvent("修改成功"));

								} else {
									EventBus.getDefault().post(
											new ShowToastEvent(bean.msg));
								}
							}
						}
						CommonUtils.UIHelp.closeLoadingDialog();
					}
				});
	}

	/**
	 * No loading overlay is shown. On code "0" the row with this id is removed and the delete
	 * dialog is dismissed, otherwise the server message is toasted.
	 */
	private void deleteCourse(final String courseId) {
		YKRequesetApi.deleteCourse(courseId, new RequestCallback() {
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
				if (YKRequesetApi.isJsonResult(headers)) {
					BaseBean result = new Gson().fromJson(content,
							BaseBean.class);
					if (result != null) {
						if ("0".equals(result.code)) {
							CommonUtils.UIHelp.showShortToast("删除成功");
							removeCourseView(courseId);
							mDeleteItemDialog.dismiss();
						} else {
							CommonUtils.UIHelp.showShortToast(result.msg);
						}
					}
				}
			}
		});
	}

	/**
	 * Removes the first child whose tag equals id. Every child must carry a String tag, as
	 * addCourse sets.
	 */
	private void removeCourseView(String id) {
		View courseView;
		for (int i = 0; i < mCourseLL.getChildCount(); i++) {
			courseView = mCourseLL.getChildAt(i);
			String childId = (String) courseView.getTag();
			if (childId.equals(id)) {
				mCourseLL.removeView(courseView);
				break;
			}
		}
	}

	private void removeBookView(String id) {
		View bookView;
		for (int i = 0; i < mBookLL.getChildCount(); i++) {
			bookView = mBookLL.getChildAt(i);
			String childId = (String) bookView.getTag();
			if (childId.equals(id)) {
				mBookLL.removeView(bookView);
				break;
			}
		}
	}

	/**
	 * Book counterpart of deleteCourse, matching rows by the id tag that addBook set.
	 */
	private void deleteBook(final String bookId) {
		YKRequesetApi.deleteBook(bookId, new RequestCallback() {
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
				if (YKRequesetApi.isJsonResult(headers)) {
					BaseBean result = new Gson().fromJson(content,
							BaseBean.class);
					if (result != null) {
						if ("0".equals(result.code)) {
							CommonUtils.UIHelp.showShortToast("删除成功");
							removeBookView(bookId);
							mDeleteItemDialog.dismiss();
						} else {
							CommonUtils.UIHelp.showShortToast(result.msg);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds one course row and puts it at the top. It reads data.org_s, so data must already hold
	 * a payload.
	 */
	private void addCourse(final Course course) {
		if (course == null) {
			return;
		}
		View courseView = LayoutInflater.from(getActivity()).inflate(
				R.layout.course_item_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0,
				CommonUtils.PhoneUtil.dpToPx(getResources(), 4));
		courseView.setLayoutParams(params);
		courseView.setTag(course.id);
		TextView mNameTV = (TextView) courseView
				.findViewById(R.id.course_name_tv);
		TextView mPriceTV = (TextView) courseView
				.findViewById(R.id.course_price_tv);
		TextView mCountTV = (TextView) courseView
				.findViewById(R.id.course_count_tv);
		TextView mNumTV = (TextView) courseView
				.findViewById(R.id.course_num_tv);
		TextView mTimeTV = (TextView) courseView
				.findViewById(R.id.course_time_tv);
		TextView mObjTV = (TextView) courseView
				.findViewById(R.id.course_obj_tv);
		// The sign-up count is hidden when order_n is "0" or when the teacher has joined an
		// organization. For example, order_n "5" shows "5人报名".
		mCountTV.setVisibility("0".equals(course.order_n) ? View.GONE
				: View.VISIBLE);
		mCountTV.setText(String.format("%s人报名", course.order_n));
		courseView.findViewById(R.id.do_report_btn).setVisibility(View.GONE);
		if (data.org_s == 3) {
			mCountTV.setVisibility(View.GONE);
		}

		courseView.setTag(course.id);
		courseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the saved user's org_s with data.org. Joined teachers get the
				// organization's course view with its id, and everyone else gets the editable
				// detail screen.
				boolean isInOrg = YKApplication.getInstance().getUserInfo().data.org_s == 3
						&& data.org != null;
				if (isInOrg) {
					showCourseDisplayActivity(course, data.org.id);
				} else {
					showCourseDetailActivit(course);
				}
			}
		});
		courseView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDeleteItemDialog(course.name, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteCourse(course.id);
					}
				});
				return true;
			}
		});

		mNameTV.setText(course.name);
		mNumTV.setText(course.num);
		mTimeTV.setText(course.time);
		mObjTV.setText(course.obj);
		// Adds the ￥ sign only when missing: "200" becomes "￥200" and "￥200" stays as is. An empty
		// fee leaves the layout's text.
		if (!TextUtils.isEmpty(course.fee)) {
			mPriceTV.setText(course.fee.startsWith("￥") ? course.fee : String
					.format("￥%s", course.fee));
		}

		mCourseLL.addView(courseView, 0);
	}

	private void showBaseInfo(TeacherCenterBean.Data teacherInfo) {
		startActivity(new Intent(getActivity(), TeacherBaseInfoActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("IsEdit", true)
				.putExtra("TeacherCenterBean", teacherInfo));
	}

	private void showHuatiPhotoActivity() {
		startActivity(new Intent(getActivity(), SelfHuatiPhotoActivity.class)
				.putExtra("LoadType", 10).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showCourseDetailActivit(Course course) {
		startActivity(new Intent(getActivity(), CourseDetailActivity.class)
				.putExtra("IsSelf", true).putExtra("Course", course)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	private void showCourseDisplayActivity(Course c, String orgId) {
		startActivity(new Intent(getActivity(), DisplayCourseDetailActivity.class)
				.putExtra("VUID", orgId).putExtra("Course", c)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The user-scoped screens below take the saved user's id as their extra.
	 */
	private void showMyCollect() {
		startActivity(new Intent(getActivity(), UserCollectActivity.class)
				.putExtra(
						"Vuid",
						YKApplication.getInstance().getUserInfo().data.id)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showPhotosActivity() {
		startActivity(new Intent(getActivity(), TeacherPhotoActivity.class)
				.putExtra(
						"TeacherId",
						YKApplication.getInstance().getUserInfo().data.id)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showFollowedActivity() {
		startActivity(new Intent(getActivity(), UserFollowedActivity.class)
				.putExtra(
						"Vuid",
						YKApplication.getInstance().getUserInfo().data.id)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showFansActivity() {
		startActivity(new Intent(getActivity(), UserFansActivity.class)
				.putExtra(
						"Vuid",
						YKApplication.getInstance().getUserInfo().data.id)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Unlike the sibling launchers, this one uses FLAG_ACTIVITY_NEW_TASK.
	 */
	private void showCommentedActitivy() {
		startActivity(new Intent(getActivity(), TeacherCommentedActivity.class)
				.putExtra(
						"Vuid",
						YKApplication.getInstance().getUserInfo().data.id)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void showCertifyActivity(Cert cert) {
		startActivity(new Intent(getActivity(), TeacherCertificateActivity.class)
				.putExtra("Cert", cert).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showYidouWebView() {
		startActivity(new Intent(getActivity(), WebSetContentActivty.class)
				.putExtra("WebSet", "http://www.artapp.example/mobile/ybean")
				.putExtra("Title", "示例应用艺豆和积分体系说明"));
	}

	private void showSettingActivity() {
		startActivity(new Intent(getActivity(), SettingsActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showSearchTeacherActivity() {
		startActivity(new Intent(getActivity(), SearchUserActivity.class)
				.putExtra("SearchRole", "2").setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The sheet is created once and then reused, so its listeners are bound a single time.
	 */
	private void showEditDialog() {
		if (mEditDialog == null) {
			mEditDialog = createEditDialog();
		}
		if (mEditDialog.isShowing()) {
			mEditDialog.dismiss();
		}
		mEditDialog.show();
	}

	/**
	 * Bottom-anchored, full-width sheet with an in/out animation that closes on outside touch.
	 * Every item except the cover dismisses it after starting its screen.
	 */
	private Dialog createEditDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(
				R.layout.teacher_edit_layout, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);

		contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		contentView.findViewById(R.id.cover_item).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainActivity) getActivity())
								.showImageSelectType(1);
					}
				});

		contentView.findViewById(R.id.base_info_item).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showEditInfoActivity();
						dialog.dismiss();
					}
				});

		contentView.findViewById(R.id.cert_item).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before the first load, data is null and the certificate screen gets a
						// null Cert.
						showCertifyActivity(data == null ? null : data.cert);
						dialog.dismiss();
					}
				});

		contentView.findViewById(R.id.setting_item).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showSettingActivity();
						dialog.dismiss();
					}
				});

		contentView.findViewById(R.id.photos_item).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPhotosActivity();
						dialog.dismiss();
					}
				});

		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);

		return dialog;
	}

	/**
	 * Restores only the default cover and avatar and blanks the header texts. Counters, lists and
	 * the studio section keep their last values.
	 */
	private void resetUI() {
		mCoverIV.setImageResource(R.drawable.default_teacher_cover);
		mHeadOIV.setImageResource(R.drawable.default_head);
		mVipIV.setVisibility(View.GONE);
		mTeacherNameTV.setText("");
		mTeacherRoleTV.setText("");
		mStudioTV.setText("");
		mTeacherAddressTV.setText("");
	}

	private void showEditInfoActivity() {
		startActivity(new Intent(getActivity(), EditUserInfoActivity.class)
				.putExtra("ShowMain", false).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showLoginDialog() {
		((MainActivity) getActivity()).showLoginDialog();
	}

	/**
	 * Searches the inflated rootView, so it works only after onCreateView has run.
	 */
	private View findViewById(int resId) {
		return rootView.findViewById(resId);
	}

	/**
	 * Handles the add-book broadcast registered in onCreateView by turning its Book extra into a
	 * new or refreshed row.
	 */
	class NewBookBoradcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Book book = (Book) intent.getSerializableExtra("BookBean");
			// A missing ChangeType defaults to 1, an add. Type 0 updates in place and any other
			// value is ignored.
			int type = intent.getIntExtra("ChangeType", 1);
			if (type == 1) { // 添加
				addBook(book, true);
			} else if (type == 0) { // 修改
				updateBook(book);
			}
		}
	}
}
