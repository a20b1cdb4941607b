/*
 * Loads a paged list of users from YKRequesetApi.queryUserFansList for the user id passed in the
 * Vuid intent extra and shows it in a pull-to-refresh list. onCreate builds the views first;
 * initData then reads the extras and sends the first request. A pull-down resets the offset to
 * zero and replaces the list, while a pull-up asks for the page that starts at the current row
 * count and appends it. The shared mFansData list feeds FansListAdapter, whose rows also let the
 * viewer flip a follow state that toggleFollowStatu sends to the server and rolls back if the call
 * fails.
 */
package com.elrovo.activitys;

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

public class UserFansActivity extends BaseActivity {
	/**
	 * Intent extra keys: VUID carries the id whose list is queried, and IS_OTHER switches the
	 * title text.
	 */
	public static final String VUID = "Vuid";
	public static final String IS_OTHER = "IsOther";

	private PullToRefreshListView mRefreshView;

	private ListView mFansListView;
	private FansListAdapter adapter;
	/**
	 * Rows read by the adapter; null until the first successful load, and set back to null when a
	 * refresh reply has no data, which getCount reports as zero rows.
	 */
	private ArrayList<SimpleUser> mFansData;

	private String vuid;
	private boolean isOther;
	/**
	 * Offset sent with each request: 0 on refresh, the current row count on scroll load, e.g. 40
	 * after two full pages.
	 */
	private int skip = 0;
	/**
	 * Page size; a reply with at least this many rows is taken to mean further pages may exist.
	 */
	private int LIMIT = 20;
	private View mLoadMoreView;

	private TextView mTitleTV;

	private View mReturnView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fans_layout);
		// initViews must run before initData, because initData writes to mTitleTV and the request
		// writes to mRefreshView, and both are looked up in initViews.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		title="用户粉丝列表";
		super.onResume();
	}

	private void initData() {
		vuid = getIntent().getStringExtra(VUID);
		isOther = getIntent().getBooleanExtra(IS_OTHER, false);
		// Without the extra the flag is false and the title set in initViews stays.
		if (isOther) {
			mTitleTV.setText("TA的粉丝");
		}
		queryUserFansList();
	}

	private void queryUserFansList() {
		// The last-updated label is stamped when the request starts, not when the reply arrives.
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryUserFansList(vuid, String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback(this) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// On failure the list is left as it was; the footer is hidden and the
						// refresh is ended just as on success.
						hideLoadMoreView();
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						// The reply is parsed into FansBean; code "0" counts as success, and any
						// other code shows the server's msg as a toast without touching the list.
						FansBean bean = new Gson().fromJson(content,
								FansBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								// 0: pull-down refresh replaces the list, 1: scroll load appends
								if (mLoadMode == 0) {
									// A refresh takes the new page as the whole list, so a null
									// data field leaves an empty list.
									mFansData = bean.data;
								} else if (mLoadMode == 1 && bean.data != null) {
									if (mFansData == null) {
										mFansData = new ArrayList<SimpleUser>();
									}
									for (SimpleUser user : bean.data) {
										mFansData.add(user);
									}
								}
								// A full page means more may follow: 20 rows keeps scroll loading
								// on, while 19 rows or a null list turns it off.
								if (bean.data != null&& bean.data.size() >= LIMIT) {
									setHasMoreData(mRefreshView, true);
								} else {
									setHasMoreData(mRefreshView, false);
								}
								// The adapter is created once, on the first successful reply;
								// later replies only notify it, since it reads mFansData directly.
								if (adapter == null) {
									adapter = new FansListAdapter();
									mFansListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								CommonUtils.UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
						hideLoadMoreView();
						mRefreshView.onRefreshComplete();
					}
				});
	}

	private void showLoadMoreView(){
        mLoadMoreView.setVisibility(View.VISIBLE);
    }
    private void hideLoadMoreView(){
    	mLoadMoreView.setVisibility(View.GONE);
    }
    
    private void showReturnTop(){
    	mReturnView.setVisibility(View.VISIBLE);
    }
    private void hideReturnTop(){
    	mReturnView.setVisibility(View.GONE);
    }
    
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		mTitleTV = (TextView) findViewById(R.id.title_tv);
		mTitleTV.setText("我的粉丝");

		mReturnView = findViewById(R.id.return_top_tv);
		mReturnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFansListView.setSelection(0);
			}
		});
		mLoadMoreView = findViewById(R.id.load_more_view);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.follow_refresh_view);
		mRefreshView.setHasMoreData(true);
		mRefreshView.setScrollLoadEnabled(true);
		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						skip = 0;
						mLoadMode = 0;
						queryUserFansList();
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {
						// hasMore is inherited and not assigned in this class; when it is false
						// only a no-more-data toast appears.
						if (hasMore) {
							showLoadMoreView();
							// The offset is the number of rows already loaded, so the next page
							// starts right after the last row shown.
							skip = adapter.getCount();
							mLoadMode = 1;
							queryUserFansList();
						} else {
							CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
						}
					}

				});
		mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
			@Override
			public void onVisibleItemChanged(int first, int visibleCount) {
				// The return-to-top control shows once the first visible row index passes 10, that
				// is from index 11 onward.
				if(first > 10){
					showReturnTop();
				}else{
					hideReturnTop();
				}
			}
		});
		mFansListView = mRefreshView.getRefreshableView();
		CommonUtils.UIHelp.initListView(this, mFansListView, 2);
	}

	class FansListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFansData == null ? 0 : mFansData.size();
		}

		@Override
		public Object getItem(int position) {
			return mFansData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the row object's hashCode, not from a server id.
			return mFansData.get(position).hashCode();
		}

		class ViewHolder {
			public OvalImageView mHeadOIV;
			public TextView mNameTV;
			public TextView mRoleTV;
			public TextView mAddressTV;
			public TextView mFollowTV;
			public ImageView mVipIV;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SimpleUser data = mFansData.get(position);
			ViewHolder holder;
			// New rows inflate the item layout and cache its child views in a ViewHolder stored as
			// the tag; recycled rows reuse that holder.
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
			String headKey = data.avatar;
            // An avatar key becomes a thumbnail URL on the image host, e.g. key k gives HOST + k +
            // "-AvatarThumb"; a value that already starts with http is used as it is.
            String headPath = YKConstance.QiNiu.HOST+headKey+"-AvatarThumb";
            if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http")){
                headPath = headKey;
            }
			ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
			holder.mNameTV.setText(data.name);
			// Empty role and address fall back to string resources, and the role is shown wrapped
			// in parentheses.
			String role = (TextUtils.isEmpty(data.role) ? getString(R.string.default_role) : data.role);
			String address = (TextUtils.isEmpty(data.address) ? getString(R.string.default_address) : data.address);
			holder.mRoleTV.setText(String.format("(%s)", role));
            // For the role 画室老师 the second line shows the studio; otherwise it shows the school,
            // or the address when no school is set.
            if("画室老师".equals(role)){
                holder.mAddressTV.setText(data.studio);
            }else{
                holder.mAddressTV.setText(TextUtils.isEmpty(data.school) ? address:data.school);
            }
			// Only vip == 1 shows the badge.
			holder.mVipIV.setVisibility(data.vip == 1 ? View.VISIBLE : View.GONE);
			// The follow button is set up only when a user is logged in and that user's id equals
			// vuid; otherwise it is hidden.
			if (YKApplication.getInstance().isLogin()
					&& YKApplication.getInstance().getUserInfo().data.id
							.equals(vuid)) {
				holder.mFollowTV.setSelected("1".equals(data.follow_s));
				holder.mFollowTV
						.setText("1".equals(data.follow_s) ? getString(R.string.cancel_follow)
								: (getString(R.string.follow)));
				holder.mFollowTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (YKApplication.getInstance().isLogin()) {
							// The button state and follow_s flip at once, before the request is
							// sent; toggleFollowStatu restores follow_s if the server call fails.
							v.setSelected(!v.isSelected());
							data.follow_s = v.isSelected() ? "1" : "0";
							((TextView) v)
									.setText(v.isSelected() ? getString(R.string.cancel_follow)
											: (getString(R.string.follow)));
							toggleFollowStatu(data.id, v.isSelected() ? "1"
									: "0");
						} else {
							// If no one is logged in at click time, the inherited showLoginDialog
							// is called and nothing is sent.
							showLoginDialog();
						}
					}
				});
			} else {
				holder.mFollowTV.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// itr picks the profile screen: 1 the teacher screen, 2 the organisation
					// screen, any other value the plain user screen.
					if(data.itr==1){
						showTeacherCenter(data);
					}else if(data.itr==2){
						showOrginazationCenter(data);
					}else{
						showUserCenter(data);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends the follow change for the user id; on failure the row's follow state is restored.
	 */
	private void toggleFollowStatu(final String id, final String act) {
		YKRequesetApi.doFollowUser(id, act, new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				if (mFansData != null) {
					for (SimpleUser user : mFansData) {
						if (id.equals(user.id)) {
							// Rollback sets follow_s to the opposite of act on every row with this
							// id, e.g. a failed act "1" leaves "0", and then redraws the list.
							user.follow_s = "1".equals(act) ? "0" : "1";
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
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
	 * Gson target for the list replies; code and msg come from BaseBean. UserFollowedActivity
	 * parses its replies with this class too.
	 */
	public class FansBean extends BaseBean {
		public ArrayList<SimpleUser> data;
	}
}
