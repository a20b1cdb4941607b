/*
 * Lists the current collection's saved huati works in a pull-to-refresh multi-column list, paging
 * through the server with a skip offset and a page size of LIMIT. onCreateView wires the views and
 * runs the first query. Pulling down resets skip and replaces mPhotoData, while pulling up sets
 * skip to the adapter count and appends. The adapter reads mPhotoData directly, so every data
 * change is followed by setAdapter or notifyDataSetChanged. Like and collect taps change the item
 * and its row first, then send a request whose success callback rolls the change back when the
 * reply code is not "0".
 */
package com.elrovo.artist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huewu.pla.lib.MultiColumnListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.LagerImageGellryActivity;
import com.elrovo.activitys.ProductDiscuessActivity;
import com.elrovo.activitys.UserCollectActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.HuatiDetailBean;
import com.elrovo.artist.bean.HuatiDetailBean.Data;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class HuatiCollectFragment extends BaseFragment {

	public static final String TAG = "HuatiCollectFragment";

	private View rootView;
	private MultiColumnListView mMultiClolumnView;
	private PullToRefreshFallsListView mFallsRefreshView;
	private View mLoadMoreView;
	private ExceptionView mExceptionView;
	private PhotoListAdapter adapter;
	private View mReturnTopView;

	/**
	 * Holds every loaded page plus the server time in now. It stays null until the first
	 * successful reply with code "0", and the adapter is only created after that, so adapter
	 * methods can dereference it.
	 */
	private HuatiDetailBean mPhotoData;
	/**
	 * skip is the server offset for the next request. A page holding exactly LIMIT items is taken
	 * as a sign that more may exist.
	 */
	private int skip = 0, LIMIT = 10;
	private boolean hasMore;
	private static final int REFRESH = 0;
	private static final int MORE = 1;
	/**
	 * Chooses whether the next successful reply replaces or extends mPhotoData. Callers set it
	 * before queryPhotoList, and the first load uses the REFRESH default.
	 */
	private int loadMode = REFRESH;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.collect_huati_layout, null);
		initViews();
		// The first load runs with skip 0 and REFRESH, before any pull gesture.
		queryPhotoList();
		return rootView;
	}

	/**
	 * Looks up views inside rootView, so it is only usable after onCreateView has inflated it.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	private void showLoading() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}

	private void hideExceptionView() {
		mExceptionView.setVisibility(View.GONE);
	}

	private void showLoadMoreView() {
		mLoadMoreView.setVisibility(View.VISIBLE);
		Animation imageShowAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.image_show_anim);
		mLoadMoreView.startAnimation(imageShowAnim);
	}

	/**
	 * Covers the list with the exception view's message when no items at all are loaded.
	 */
	private void showEmptyView() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showErrorView("还没有收藏画题作品");
	}

	private void hideLoadMoreView() {
		mLoadMoreView.setVisibility(View.GONE);
	}

	private void showReturnTop() {
		mReturnTopView.setVisibility(View.VISIBLE);
	}

	private void hideReturnTop() {
		mReturnTopView.setVisibility(View.GONE);
	}

	private void initViews() {

		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps back to the first item with no top offset.
				mMultiClolumnView.setSelectionFromTop(0, 0);
			}
		});

		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

		mLoadMoreView = findViewById(R.id.load_more_view);
		mFallsRefreshView = (PullToRefreshFallsListView) findViewById(R.id.falls_list_view);
		mFallsRefreshView.setScrollLoadEnabled(true);

		mFallsRefreshView
				.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {

					@Override
					public void onVisibleItemChanged(int visibleItem,
							int totalItem) {
						// The return-to-top button appears once the reported visible item passes
						// 10: 11 shows it, 10 hides it.
						if (visibleItem > 10) {
							showReturnTop();
						} else {
							hideReturnTop();
						}
					}
				});

		mFallsRefreshView
				.setOnRefreshListener(new OnRefreshListener<MultiColumnListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MultiColumnListView> refreshView) {
						// Resetting skip makes the server return the first page, and REFRESH makes
						// the reply replace mPhotoData.
						skip = 0;
						loadMode = REFRESH;
						queryPhotoList();
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<MultiColumnListView> refreshView) {
						if (hasMore) {
							showLoadMoreView();
							loadMode = MORE;
							// The next offset is the number of items already held. After two full
							// pages the count is 20, so skip becomes 20. hasMore is only set true
							// in a successful reply, which also creates the adapter.
							skip = adapter.getCount();
							queryPhotoList();
						} else {
							// After a short last page no request is sent.
							UIHelp.showShortToast(R.string.no_more_data);
						}
					}
				});
		mMultiClolumnView = mFallsRefreshView.getRefreshableView();
		// A transparent selector leaves tapped rows without a highlight.
		mMultiClolumnView.setSelector(getResources().getDrawable(
				R.drawable.transparent));

	}

	private void queryPhotoList() {
		// The full-screen loading view appears only when nothing is shown yet. Paging and
		// refreshing over existing items rely on the pull header and footer instead.
		if (mPhotoData == null || mPhotoData.data == null
				|| mPhotoData.data.size() == 0) {
			showLoading();
		}
		mFallsRefreshView.setLastUpdatedLabel(StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// The vuid comes from the host activity, so the host must be a UserCollectActivity or the
		// cast throws.
		YKRequesetApi.queryCollectedHuatiPhoto(
				((UserCollectActivity) getActivity()).vuid,
				String.valueOf(skip), String.valueOf(LIMIT),
				new RequestCallback(getActivity()) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// Both outcomes hide the indicators and end the refresh state, so the list
						// can be pulled again.
						hideLoadMoreView();
						hideExceptionView();
						mFallsRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						hideLoadMoreView();
						hideExceptionView();
						mFallsRefreshView.onRefreshComplete();
						HuatiDetailBean bean = new Gson().fromJson(content,
								HuatiDetailBean.class);
						// A response after the fragment left its activity changes neither the list nor the adapter.
						if (bean != null && isAtechActivity) {
							if ("0".equals(bean.code)) {
								if (loadMode == REFRESH) {
									// A refresh replaces the whole bean, including now, which
									// every row uses to format its time.
									mPhotoData = bean;
								} else if (loadMode == MORE && bean.data != null) {
									// Appends to the list kept from earlier pages, so
									// mPhotoData.now keeps the value from the last refresh.
									for (Data d : bean.data) {
										mPhotoData.data.add(d);
									}
								}
								// hasMore is true only for a full page. A page of 10 gives true,
								// while a page of 7 or a null list gives false.
								hasMore = !(bean.data == null
										|| bean.data.size() != LIMIT);
								// The adapter is still created or notified afterwards, so the
								// empty view sits over a list whose getCount is 0.
								if (mPhotoData == null
										|| mPhotoData.data == null
										|| mPhotoData.data.size() == 0) {
									showEmptyView();
								}
								mFallsRefreshView.setHasMoreData(hasMore);
								// The adapter is built on the first success. Later replies only
								// notify it, because it reads the mPhotoData field rather than a
								// copied list.
								if (adapter == null) {
									adapter = new PhotoListAdapter();
									mMultiClolumnView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								// A non-"0" code leaves the loaded data as it was and shows the
								// server message.
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
					}
				});
	}

	/**
	 * Binds mPhotoData.data to rows. getCount tolerates a null list, but getItem and getView
	 * expect an index inside it.
	 */
	class PhotoListAdapter extends BaseAdapter {

		class ViewHolder {
			View mImageLayout;
			TextView mUserRoleTV;
			TextView mUserNameTV;
			AutoMarqueeTextView mUserFromTV;
			View mMoreView, mZangLayout, mDiscuessLayout, mCollectLayout;
			TextView mZangTV, mCommentTV, mTimeTV, mTextTV;
			OvalImageView mUserPhotoIV;
			ImageView mUserProductIV;
		}

		/**
		 * The role badge backgrounds are loaded once per adapter and shared by every row.
		 */
		private Drawable mStudentBG = getResources().getDrawable(
				R.drawable.student_concer_bg);
		private Drawable mTeacherBG = getResources().getDrawable(
				R.drawable.teacher_concer_bg);
		private Drawable mUnivBG = getResources().getDrawable(
				R.drawable.univ_concer_bg);
		private Drawable mOtherBG = getResources().getDrawable(
				R.drawable.other_role_concer_bg);

		/**
		 * A single Animation instance is started on each product image once its bitmap loads.
		 */
		private Animation mImageShowAnima = AnimationUtils.loadAnimation(
				getActivity(), R.anim.image_show_anim);

		@Override
		public int getCount() {
			return mPhotoData.data == null ? 0 : mPhotoData.data.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotoData.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from the element's hashCode, so they follow the object rather than its
			// position.
			return mPhotoData.data.get(position).hashCode();
		}

		private ViewHolder initViewHolder(View convertView) {
			ViewHolder mHolder = new ViewHolder();
			mHolder.mUserNameTV = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			mHolder.mUserFromTV = (AutoMarqueeTextView) convertView
					.findViewById(R.id.user_from_tv);
			mHolder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			mHolder.mUserRoleTV = (TextView) convertView
					.findViewById(R.id.user_role_tv);
			mHolder.mImageLayout = convertView.findViewById(R.id.image_layout);
			View view = mHolder.mImageLayout.findViewById(R.id.user_product_iv);
			// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the product image height follows the
			// loaded bitmap.
			view.getLayoutParams().height = -2;
			mHolder.mZangLayout = convertView.findViewById(R.id.zang_view);
			mHolder.mDiscuessLayout = convertView
					.findViewById(R.id.discuess_view);
			mHolder.mMoreView = convertView.findViewById(R.id.more_option_ib);
			mHolder.mCollectLayout = convertView
					.findViewById(R.id.collect_view);
			mHolder.mTextTV = (TextView) convertView
					.findViewById(R.id.product_descript_tv);
			mHolder.mCommentTV = (TextView) convertView
					.findViewById(R.id.comment_tv);
			mHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
			mHolder.mUserPhotoIV = (OvalImageView) convertView
					.findViewById(R.id.user_photo_oiv);
			mHolder.mUserProductIV = (ImageView) convertView
					.findViewById(R.id.user_product_iv);
			return mHolder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HuatiDetailBean.Data detailBean = mPhotoData.data
					.get(position);
			ViewHolder mHolder;

			// Recycled rows reuse the holder stored in the tag. Each visible property below is
			// therefore reset for every position, or a recycled row would keep the previous item's
			// state.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.wall_huati_detail_item_layout, null);
				mHolder = initViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// like_status "0" means not yet liked. In that case the count is enabled, and any
			// other value disables it.
			if ("0".equals(detailBean.like_status)) {
				mHolder.mZangTV.setEnabled(true);
			} else {
				mHolder.mZangTV.setEnabled(false);
			}

			final View praiseView = mHolder.mZangLayout
					.findViewById(R.id.zang_icon);
			if ("0".equals(detailBean.like_status)) {// 当前用户没点赞
				praiseView.setSelected(false);
			} else {
				praiseView.setSelected(true);
			}

			final ImageView collIV = (ImageView) mHolder.mCollectLayout
					.findViewById(R.id.collect_icon);
			final TextView collTV = (TextView) mHolder.mCollectLayout
					.findViewById(R.id.collect_tv);
			if ("0".equals(detailBean.favorite_status)) {// 没有收藏
				collIV.setVisibility(View.VISIBLE);
				collTV.setTextColor(getResources().getColor(
						R.color.gray_text_color3));
				collTV.setText("收藏");
			} else {
				collIV.setVisibility(View.GONE);
				collTV.setTextColor(getResources()
						.getColor(R.color.fource_color));
				collTV.setText("已收藏");
			}

			mHolder.mUserPhotoIV.setOnClickListener(new OnClickListener() {
				// clickCount lives in this listener, which is recreated on every bind. Taps 1 to 5
				// on one's own avatar show is_self, tap 6 passes 5, shows is_self_too and resets
				// the counter. Taps on other users call the inherited showUserCenter.
				int clickCount;

				@Override
				public void onClick(View v) {
					String uid = YKApplication.getInstance().getUserInfo().data.id;
					String userId = detailBean.user.id;
					if (uid.equals(userId)) {// 是自己
						clickCount++;
						if (clickCount > 5) {
							clickCount = 0;
							UIHelp.showShortToast(R.string.is_self_too);
						} else {
							UIHelp.showShortToast(R.string.is_self);
						}
					} else {
						showUserCenter(detailBean.user.itr, detailBean.user);
					}
				}
			});

			mHolder.mCollectLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The favorite state and its views flip before the request is sent. On a
					// non-"0" reply, collectPhoto always restores the uncollected state, whichever
					// way the tap flipped it.
					if (YKApplication.getInstance().isLogin()) {
						String userId = YKApplication.getInstance()
								.getUserInfo().data.id;
						if (userId.equals(detailBean.user.id)) {
							UIHelp.showShortToast(R.string.is_self_photo);
						} else {
							if ("0".equals(detailBean.favorite_status)) {// 没有收藏
								detailBean.favorite_status = "1";
								collIV.setVisibility(View.GONE);
								collTV.setTextColor(getResources().getColor(
										R.color.fource_color));
								collTV.setText(R.string.collected);
							} else {
								detailBean.favorite_status = "0";
								collIV.setVisibility(View.VISIBLE);
								collTV.setTextColor(getResources().getColor(
										R.color.gray_text_color3));
								collTV.setText(R.string.collect);
							}
							collectPhoto(detailBean, collIV, collTV);
						}
					} else {
						showLoginDialog();
					}
				}
			});

			mHolder.mZangLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfo userInfo = YKApplication.getInstance()
							.getUserInfo();
					// Liking needs a login, a user info object and a non-empty user id. userInfo
					// is checked for null before data.id is read.
					if (YKApplication.getInstance().isLogin() && userInfo != null
							&& !TextUtils.isEmpty(userInfo.data.id)) {
						if ("0".equals(detailBean.like_status)) {// 当前用户没点过赞
							// An empty count counts as 0, so "" becomes "1" and "12" becomes "13".
							// The row updates before toLike sends the request.
							int i = TextUtils.isEmpty(detailBean.like_count) ? 0
									: Integer.parseInt(detailBean.like_count);
							detailBean.like_count = String.valueOf(i + 1);
							detailBean.like_status = "1";
							TextView countTV = (TextView) v
									.findViewById(R.id.zang_tv);
							countTV.setText(detailBean.like_count);
							praiseView.setSelected(true);
							toLike(detailBean, countTV, praiseView);
						} else {
							// An item already liked sends no request, so likes cannot be withdrawn
							// here.
							UIHelp.showShortToast("已经赞过了");
						}
					} else {
						showLoginDialog();
					}
				}

			});

			mHolder.mDiscuessLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDiscuess(detailBean.id);
				}
			});

			mHolder.mMoreView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			mHolder.mUserProductIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> imageList = new ArrayList<String>();
					// Collects the pic of every loaded item in list order, so the gallery index
					// matches the row position.
					for (int i = 0; i < mPhotoData.data.size(); i++) {
						Data data = mPhotoData.data.get(i);
						imageList.add(data.pic);
					}
					// The tapped index passes to the gallery through the currPosition field, which
					// showLagerGellryView reads.
					currPosition = position;
					showLagerGellryView(imageList);
					/** 向服务器上报当前作品被浏览 */
					YKRequesetApi.reportReview(detailBean.id,
							new RequestCallback());
				}
			});

			mHolder.mUserProductIV
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});

			// Images are requested at half the x size from getPICSize, capped at 640. A width of
			// 1080 gives 540, and 1440 gives 720, which is capped to 640.
			int halfWidth = PhoneUtil.getPICSize(
					getActivity().getWindowManager()).x / 2;
			if (halfWidth > 640) {
				halfWidth = 640;
			}

			String path = QiNiu.HOST + detailBean.pic
					+ QiNiu.getUrl(halfWidth);
			int[] color = detailBean.color;
			// With a three-value color, the recycled image is cleared and the color fills the
			// layout as a placeholder until the bitmap arrives.
			if (color != null && color.length == 3) {
				mHolder.mUserProductIV.setImageDrawable(null);
				mHolder.mImageLayout.setBackgroundColor(Color.rgb(color[0],
						color[1], color[2]));
			}

			// Cleared on every bind and filled with the disk cache path and the bitmap height only
			// once this load completes.
			detailBean.localImagePath = "";
			ImageLoader.getInstance().displayImage(path,
					mHolder.mUserProductIV, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							String localPath = ImageLoader.getInstance()
									.getDiskCache().get(imageUri)
									.getAbsolutePath();
							detailBean.localImagePath = localPath;
							detailBean.imageHeight = loadedImage.getHeight();
							view.startAnimation(mImageShowAnima);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// Only an out-of-memory failure is reported to the user. Other
							// failures leave the placeholder in place.
							if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
								UIHelp.showShortToast(R.string.OOM_error);
							}
						}
					});

			String headPath = detailBean.user.avatar;

			// Relative avatar keys get the host prefix and the thumbnail suffix, and paths
			// starting with http are used as given. Empty paths go to the loader unchanged, and on
			// failure the listener sets the default head.
			if (!TextUtils.isEmpty(headPath)
					&& !headPath.startsWith("http")) {
				headPath = QiNiu.HOST + headPath + "-AvatarThumb";
			}

			ImageLoader.getInstance().displayImage(headPath,
					mHolder.mUserPhotoIV, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							((ImageView) view)
									.setImageResource(R.drawable.default_head);
						}
					});

			mHolder.mUserNameTV.setText(detailBean.user.name);
			String role = detailBean.user.role;
			if (!TextUtils.isEmpty(role)) {
				// A whitespace-only role shows a blank white badge. The listed school grades get
				// the student background, the two university roles the univ background, and the
				// listed teacher roles or any role containing 老师 the teacher background. Every
				// other role gets the other background.
				if (TextUtils.isEmpty(role.trim())) {
					mHolder.mUserRoleTV.setBackgroundColor(Color.WHITE);
					mHolder.mUserRoleTV.setText("");
				} else if ("高一".equals(role) || "高二".equals(role)
						|| "高三".equals(role) || "高中生".equals(role)
						|| "初中生".equals(role)) {
					mHolder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
					mHolder.mUserRoleTV.setText(role);
				} else if ("大学生".equals(role) || "研究生".equals(role)) {
					mHolder.mUserRoleTV.setBackgroundDrawable(mUnivBG);
					mHolder.mUserRoleTV.setText(role);
				} else if ("画室老师".equals(role) || "高中老师".equals(role)
						|| "大学老师".equals(role) || "职业画家".equals(role)
						|| role.contains("老师")) {
					mHolder.mUserRoleTV.setBackgroundDrawable(mTeacherBG);
					mHolder.mUserRoleTV.setText(role);
				} else {
					mHolder.mUserRoleTV.setBackgroundDrawable(mOtherBG);
					mHolder.mUserRoleTV.setText(role);
				}
			} else {
				// A null or empty role shows the default role text on the student background.
				mHolder.mUserRoleTV.setText(R.string.default_role);
				mHolder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
			}
			String add = detailBean.user.address;
			if (TextUtils.isEmpty(add)) {
				add = getString(R.string.default_address);
			}
			String studio = detailBean.user.studio;
			String from = add + " " + studio;
			mHolder.mUserFromTV.setText(from);

			String descriable = detailBean.text;
			if (TextUtils.isEmpty(descriable)) {
				mHolder.mTextTV.setVisibility(View.GONE);
			} else {
				mHolder.mTextTV.setVisibility(View.VISIBLE);
				mHolder.mTextTV.setText(descriable);
			}

			mHolder.mCommentTV.setText(detailBean.comment_count);
			mHolder.mZangTV.setText(detailBean.like_count);
			// The item time is parsed as a long and shown relative to mPhotoData.now from the
			// latest refresh.
			long time = Long.parseLong(detailBean.time);
			mHolder.mTimeTV.setText(StringUtil.getTimeFormatText(time,
					mPhotoData.now));
			return convertView;
		}
	}

	/**
	 * Sends the collect request for the logged-in user. A failed request only logs, so the row
	 * keeps its flipped state. A non-"0" reply resets the item and views to uncollected and shows
	 * the message.
	 */
	private void collectPhoto(final HuatiDetailBean.Data detailBean,
			final View collIV, final TextView collTV) {
		String uid = YKApplication.getInstance().getUserInfo().data.id;
		YKRequesetApi.collectPhoto(uid, detailBean.id, new RequestCallback(
				getActivity()) {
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
					detailBean.favorite_status = "0";
					collIV.setVisibility(View.VISIBLE);
					collTV.setTextColor(getResources().getColor(
							R.color.gray_text_color3));
					collTV.setText(R.string.collect);
					UIHelp.showShortToast(bean.msg);
				}
			}
		});
	}

	private void showLoginDialog() {
		// Starts the prompt through the host activity with request code 35, so the result goes to
		// that activity rather than this fragment.
		getActivity().startActivityForResult(new Intent(getActivity(),
				YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra(
				"TaskMessage", getString(R.string.login_tip)).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP), 35);
	}

	/**
	 * A non-"0" reply undoes the like: status returns to "0", the count drops by one and the icon
	 * is deselected. A failed request only logs.
	 */
	private void toLike(final HuatiDetailBean.Data data, final TextView countTV,
			final View praiseView) {
		YKRequesetApi.likePhoto(data.id, new RequestCallback(getActivity()) {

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
					data.like_status = "0";
					data.like_count = String.valueOf(Integer.parseInt(data.like_count) - 1);
					countTV.setText(data.like_count);
					praiseView.setSelected(false);
				}
			}
		});
	}

	private void showDiscuess(String id) {
		// Opens the discussion screen for the given photo id with FLAG_ACTIVITY_NEW_TASK.
		startActivity(new Intent(getActivity(), ProductDiscuessActivity.class)
				.putExtra("PhotoId", id).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void showLagerGellryView(ArrayList<String> imageList) {
		// Started from the fragment with SHOW_LAGER_IMAGE_GELLRY as the request code.
		// overridePendingTransition follows the start call so the custom animation applies to this
		// transition.
		startActivityForResult(
				new Intent(getActivity(), LagerImageGellryActivity.class)
						.putExtra("ImageArray", imageList).putExtra("Potision",
								currPosition), YKRequestCode.SHOW_LAGER_IMAGE_GELLRY);
		getActivity().overridePendingTransition(R.anim.activity_on,
				R.anim.activity_off);
	}

	/**
	 * Index of the last tapped image, set right before the gallery opens.
	 */
	private int currPosition;

}
