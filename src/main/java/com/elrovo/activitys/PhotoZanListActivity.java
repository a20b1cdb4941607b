/*
 * Shows a pull-to-refresh list of users, either those tied to a photo or those who joined a place,
 * chosen by whether the PlaceId extra is empty. initData reads the intent extras, sets the title
 * and makes the first request. Pulling down resets skip to 0 and replaces the list; pulling up
 * sets skip to the adapter's count and appends. Both query methods share skip, LIMIT, mLoadMode,
 * mFansData and one FansListAdapter, which is created on the first successful response and given
 * new lists after that. Each row's follow button calls toggleFollowStatu, which updates the button
 * and the cached rows once the server confirms.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class PhotoZanListActivity extends BaseActivity {

	/**
	 * Intent extra keys: initData reads PhotoId into id and PlaceId into placeId.
	 */
	public static final String PHOTO_ID = "PhotoId";
	public static final String PLACE_ID = "PlaceId";
	public static final String IS_OTHER = "IsOther";

	private String id;
	private String placeId;
	private String title;

	/**
	 * skip is the paging offset sent to the server: 0 on pull-down, and the number of rows already
	 * shown on pull-up. LIMIT is the page size, and a page shorter than LIMIT marks the end of the
	 * data. For example, with 20 rows loaded a pull-up requests skip=20, and a reply of 7 users
	 * turns further loading off.
	 */
	private int skip = 0;
	private int LIMIT = 20;

	private TextView mTitleTV;
	private View mReturnView;

	/**
	 * Gson target for the photo response: the code and msg fields used from BaseBean, plus the
	 * user array in data.
	 */
	public class FansBean extends BaseBean {
		public ArrayList<SimpleUser> data;
	}

	private View mLoadMoreView;
	private PullToRefreshListView mRefreshView;
	private ListView mFansListView;

	/**
	 * The list currently shown. A mode 0 response replaces it, a mode 1 response extends it in
	 * place, and the adapter holds the same reference.
	 */
	private ArrayList<SimpleUser> mFansData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fans_layout);

		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// initData assigns title during onCreate, so the base class already sees the chosen
		// heading when onResume runs.
		super.title = title;
		super.onResume();
	};

	private void initData() {
		this.id = getIntent().getStringExtra(PHOTO_ID);
		this.placeId = getIntent().getStringExtra(PLACE_ID);
		// An empty or missing PlaceId selects photo mode and its title; any other value selects
		// place mode.
		this.title = TextUtils.isEmpty(placeId) ? "谁赞了该作品" : "谁参与了该圈子";
		mTitleTV.setText(title);
		if (TextUtils.isEmpty(placeId)) {
			queryUserFansList();
		} else {
			queryPlaceUserList();
		}
	}

	private void queryUserFansList() {
		// Stamps the refresh header with the request time before the call goes out.
		mRefreshView
				.setLastUpdatedLabel(CommonUtils.StringUtil
						.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryPhotoZanList(id, String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// Both outcomes end the pull animation and hide the footer, so the list
						// never stays stuck in a loading state.
						mRefreshView.onRefreshComplete();
						mLoadMoreView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						mRefreshView.onRefreshComplete();
						mLoadMoreView.setVisibility(View.GONE);
						FansBean bean = new Gson().fromJson(content,
								FansBean.class);
						if (bean != null) {
							// A code of "0" means success. Any other code shows the server's msg
							// as a toast and leaves the list untouched.
							if ("0".equals(bean.code)) {
								// Mode 0 swaps in the new array, even if it is null. Mode 1
								// appends the page to the existing list and skips a null page.
								if (mLoadMode == 0) {
									// 直接换新数据
									mFansData = bean.data;
								} else if (mLoadMode == 1 && bean.data != null) {
									for (SimpleUser user : bean.data) {
										mFansData.add(user);
									}
								}

								// More data is assumed only when exactly LIMIT users came back: 20
								// keeps pull-up enabled, while 19 or none disables it.
								setHasMoreData(
										mRefreshView,
										(bean.data == null || bean.data.size() != LIMIT) ? false
												: true);

								// The adapter is built once. Later responses pass it the list
								// reference, which may be new, and trigger notifyDataSetChanged.
								if (adapter == null) {
									adapter = new FansListAdapter(mFansData);
									mFansListView.setAdapter(adapter);
								} else {
									adapter.changeData(mFansData);
								}
							} else {
								CommonUtils.UIHelp.showShortToast(bean.msg);
							}
						}
					}
				});
	}

	private void queryPlaceUserList() {
		mRefreshView
				.setLastUpdatedLabel(CommonUtils.StringUtil
						.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryPlaceJoinUsers(placeId, String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						mRefreshView.onRefreshComplete();
						mLoadMoreView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						mRefreshView.onRefreshComplete();
						mLoadMoreView.setVisibility(View.GONE);
						// Place mode parses the body only when the headers mark it as JSON. It
						// reads users from data.list of the PlaceDetailActivity bean, and a
						// non-zero code changes nothing here.
						if (YKRequesetApi.isJsonResult(headers)) {
							PlaceDetailActivity.PlaceUserListBean placeUserListBean = new Gson()
									.fromJson(content,
											PlaceDetailActivity.PlaceUserListBean.class);
							if (placeUserListBean != null
									&& "0".equals(placeUserListBean.code)) {
								if (mLoadMode == 0) {
									// 直接换新数据
									mFansData = placeUserListBean.data == null ? null : placeUserListBean.data.list;
								} else if (mLoadMode == 1 && placeUserListBean.data != null
										&& placeUserListBean.data.list != null) {
									for (SimpleUser user : placeUserListBean.data.list) {
										mFansData.add(user);
									}
								}

								setHasMoreData(
										mRefreshView,
										(placeUserListBean.data == null || placeUserListBean.data.list == null
												|| placeUserListBean.data.list
														.size() != LIMIT) ? false
												: true);

								if (adapter == null) {
									adapter = new FansListAdapter(mFansData);
									mFansListView.setAdapter(adapter);
								} else {
									adapter.changeData(mFansData);
								}
							}
						}
					}
				});
	}

	private void initViews() {

		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

		mTitleTV = (TextView) findViewById(R.id.title_tv);

		mReturnView = findViewById(R.id.return_top_tv);
		// Tapping the return-to-top view hides it and jumps to the first row. The visible-item
		// listener below shows it again once the first visible row passes index 10.
		mReturnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				mFansListView.setSelection(0);
			}
		});

		mLoadMoreView = findViewById(R.id.load_more_view);

		mRefreshView = (PullToRefreshListView) findViewById(R.id.follow_refresh_view);
		// Turns on loading when the user scrolls to the bottom, which drives onPullUpToLoad.
		mRefreshView.setScrollLoadEnabled(true);
		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						skip = 0;
						mLoadMode = 0;
						if (TextUtils.isEmpty(placeId)) {
							queryUserFansList();
						} else {
							queryPlaceUserList();
						}
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {
						mLoadMoreView.setVisibility(View.VISIBLE);
						// Before any adapter exists, a pull-up behaves like a refresh: offset 0 in
						// replace mode.
						skip = adapter == null ? 0 : adapter.getCount();
						mLoadMode = adapter == null ? 0 : 1;
						if (TextUtils.isEmpty(placeId)) {
							queryUserFansList();
						} else {
							queryPlaceUserList();
						}
					}
				});
		mRefreshView
				.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {

					@Override
					public void onVisibleItemChanged(int firstVisibleItem,
							int totalItemCount) {
						mReturnView.setVisibility(firstVisibleItem > 10 ? View.VISIBLE
								: View.GONE);
					}
				});
		mFansListView = mRefreshView.getRefreshableView();
		CommonUtils.UIHelp.initListView(this, mFansListView, 2);
	}

	private FansListAdapter adapter;

	/**
	 * Adapter over the list reference it is given, without a copy. getCount treats null as empty,
	 * while getItem, getItemId and getView index the list directly.
	 */
	class FansListAdapter extends BaseAdapter {

		private ArrayList<SimpleUser> datas;

		public FansListAdapter(ArrayList<SimpleUser> datas) {
			this.datas = datas;
		}

		public void changeData(ArrayList<SimpleUser> datas) {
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
			return datas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SimpleUser data = datas.get(position);
			ViewHolder holder;
			// Holder pattern: the child views are looked up once per inflated row, cached in the
			// tag, and reused when a row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.my_fans_item_layout, null);
				holder.mHeadOIV = (OvalImageView) convertView
						.findViewById(R.id.head_oiv);
				holder.mNameTV = (TextView) convertView
						.findViewById(R.id.teacher_name_tv);
				holder.mRoleTV = (TextView) convertView
						.findViewById(R.id.teacher_role_tv);
				holder.mAddressTV = (TextView) convertView
						.findViewById(R.id.teacher_address_tv);
				holder.mFollowTV = (TextView) convertView
						.findViewById(R.id.follow_tv);
				holder.mVipIV = (ImageView) convertView
						.findViewById(R.id.vip_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String key = data.avatar;
			// A key starting with http is used as the URL unchanged; otherwise the key is placed
			// between YKConstance.QiNiu.HOST and the -AvatarThumb suffix.
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
				headPath = key;
			}
			ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);

			holder.mNameTV.setText(data.name);
			String role = data.role;
			holder.mRoleTV.setText(String.format("(%s)", role));
			// The address line shows studio for this exact role string and school for every other
			// role.
			if ("画室老师".equals(role)) {
				holder.mAddressTV.setText(data.studio);
			} else {
				holder.mAddressTV.setText(data.school);
			}

			holder.mVipIV.setVisibility(data.vip == 1 ? View.VISIBLE
					: View.GONE);
			// A follow_s of "1" selects the button and labels it cancel_follow; any other value
			// shows follow.
			holder.mFollowTV.setSelected("1".equals(data.follow_s));
			holder.mFollowTV.setText("1".equals(data.follow_s) ? getString(R.string.cancel_follow)
					: getString(R.string.follow));

			// Listeners are reattached on every bind, so a recycled row acts on the user now at
			// this position. The requested act is the opposite of follow_s, and a logged-out user
			// gets the login dialog instead.
			holder.mFollowTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (YKApplication.getInstance().isLogin()) {
						toggleFollowStatu(data.id, "1".equals(data.follow_s) ? "0"
								: "1", (TextView) v);
					} else {
						showLoginDialog();
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// itr picks the detail screen: 1 calls showTeacherCenter, 2 calls
					// showOrginazationCenter, and any other value calls showUserCenter.
					if (data.itr == 1) {
						showTeacherCenter(data);
					} else if (data.itr == 2) {
						showOrginazationCenter(data);
					} else {
						showUserCenter(data);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			public OvalImageView mHeadOIV;
			public TextView mNameTV;
			public TextView mRoleTV;
			public TextView mAddressTV;
			public TextView mFollowTV;
			public ImageView mVipIV;
		}
	}

	/**
	 * act is the opposite of the row's current follow_s. On success the button's selected
	 * state and label are flipped and the matching rows' follow_s is set to act.
	 */
	private void toggleFollowStatu(final String id, final String act, final TextView followTV) {
		YKRequesetApi.doFollowUser(id, act, new RequestCallback(this) {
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
				if (bean != null) {
					if ("0".equals(bean.code)) {
						followTV.setSelected(!followTV.isSelected());
						followTV.setText(followTV.isSelected() ? getString(R.string.cancel_follow)
								: getString(R.string.follow));
						// getView reads follow_s again whenever a row is rebound. Without this
						// update, a row scrolled away and back would show the old label.
						if (mFansData != null) {
							for (SimpleUser user : mFansData) {
								if (TextUtils.equals(id, user.id)) {
									user.follow_s = act;
								}
							}
						}
					} else {
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}
				} else {
					LogUtil.e(TAG, content);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 35 && resultCode == RESULT_OK) {
			showLoginActivity();
		}
	}

}
