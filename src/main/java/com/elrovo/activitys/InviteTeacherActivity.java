/*
 * Shows a paged, pull-to-refresh list of teachers with two tabs: a recommended list filtered by
 * the user's selected city, and the list of teachers the user follows. Each list is fetched 20
 * rows at a time and kept in its own bean. Tab taps and pull gestures set the shared skip and
 * loadMode fields and then call a query method. Its success callback replaces or appends to the
 * stored data, recomputes that list's has-more flag, and passes the result to an update method
 * that installs the matching adapter and records which list is shown. Row buttons either return
 * the chosen teacher to the caller when opened with IS_PUBLISH, or toggle following; the row
 * updates at once and rolls back if the request fails.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.elrovo.artist.bean.TeacherBean;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class InviteTeacherActivity extends BaseActivity {
	/**
	 * Key of the boolean extra read in initData; when true, the row button picks a teacher and
	 * returns it instead of toggling follow.
	 */
	public static final String IS_PUBLISH = "IsPUblish";
	public static final int INTENT_CODE = 0x14;

	/**
	 * LIMIT is the page size sent with each request and the threshold for the has-more flags.
	 * DEFAULT and MY_FOLLOW are values of mTeacherType, while REFRESH and MORE are values of
	 * loadMode. Their numbers overlap, but each field is only compared with its own pair.
	 */
	private static final int LIMIT = 20, DEFAULT = 0, REFRESH = 0, MORE = 1, MY_FOLLOW = 1;

	private View mRecommendTouchView, mRecommendSelectedView, mFollowTouchView, mFollowSelectedView;
	private PullToRefreshListView mRefreshView;
	private ListView mTeacherListView;

	private TeacherListAdapter adapter;
	private FollowedListAdapter followedAdapter;
	/**
	 * Accumulated recommended list; it stays null until the first successful response, and that
	 * null check decides whether the loading dialog is shown.
	 */
	private TeacherBean mTeacherListData;
	private FollowedBean mFollowTeacherData;
	/**
	 * Each flag is set after every successful page of its list: it is true only when that page
	 * returned at least LIMIT items, so a page of exactly 20 still allows one more pull-up that
	 * may come back empty.
	 */
	private boolean hasMoreDefault, hasMoreFollow;
	/**
	 * skip is the offset for the next request and loadMode says whether its response replaces or
	 * appends. Both are shared by the two queries and must be set just before calling one.
	 * mTeacherType tracks the list currently displayed.
	 */
	private int skip = 0, mTeacherType = DEFAULT, loadMode = REFRESH;
	private boolean isFromPublish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_teacher);

		initViews();
		initData();
	}

	/**
	 * This runs after initViews has already started the first query; the adapters read
	 * isFromPublish only when they draw rows, not when they are created.
	 */
	private void initData() {
		if (getIntent() != null) {
			isFromPublish = getIntent().getBooleanExtra(IS_PUBLISH, false);
		}
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
		mRecommendTouchView = findViewById(R.id.recommenn_touch_view);
		mRecommendSelectedView = findViewById(R.id.recommend_selected_view);
		mFollowTouchView = findViewById(R.id.follow_touch_view);
		mFollowSelectedView = findViewById(R.id.follow_selected_view);
		mRecommendTouchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs always reloads from offset 0 rather than reusing the stored list;
				// mTeacherType changes only once the response is shown.
				skip = 0;
				loadMode = REFRESH;
				queryDefaultTeacherList();
				mRecommendTouchView.setSelected(true);
				mFollowTouchView.setSelected(false);
				mRecommendSelectedView.setVisibility(View.VISIBLE);
				mFollowSelectedView.setVisibility(View.GONE);
			}
		});
		mFollowTouchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip = 0;
				loadMode = REFRESH;
				queryFollowTeacherList();
				mRecommendTouchView.setSelected(false);
				mFollowTouchView.setSelected(true);
				mRecommendSelectedView.setVisibility(View.GONE);
				mFollowSelectedView.setVisibility(View.VISIBLE);
			}
		});
		mRefreshView = (PullToRefreshListView) findViewById(R.id.teacher_refresh_view);
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mRefreshView.setScrollLoadEnabled(true);
		mTeacherListView = mRefreshView.getRefreshableView();
		CommonUtils.UIHelp.initListView(this, mTeacherListView, 2);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mTeacherType reflects the last list drawn, not the last tab tapped, so a pull
				// made before a new tab's first response arrives acts on the previous list.
				if (mTeacherType == DEFAULT) {
					skip = 0;
					loadMode = REFRESH;
					queryDefaultTeacherList();
				} else if (mTeacherType == MY_FOLLOW) {
					skip = 0;
					loadMode = REFRESH;
					queryFollowTeacherList();
				}
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
				if (mTeacherType == DEFAULT) {
					if (hasMoreDefault) {
						// The offset is the number of rows already held. Example: after a full
						// first page of 20, skip becomes 20; if the next page has 7, the list
						// grows to 27 and hasMoreDefault turns false, so any further pull-up only
						// shows a toast.
						skip = mTeacherListData.data.size();
						loadMode = MORE;
						queryDefaultTeacherList();
					} else {
						CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
					}
				} else if (mTeacherType == MY_FOLLOW) {
					if (hasMoreFollow) {
						skip = mFollowTeacherData.data.size();
						loadMode = MORE;
						queryFollowTeacherList();
					} else {
						CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
					}
				}
			}
		});
		// Initial load of the recommended tab.
		queryDefaultTeacherList();
	}

	private void upadataListData(TeacherBean mData) {
		// Recording the type here is what lets pull gestures follow whichever list was last drawn.
		mTeacherType = DEFAULT;
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		if (adapter == null) {
			adapter = new TeacherListAdapter(mData);
		} else {
			adapter.changeData(mData);
		}
		// setAdapter runs on every update, so switching tabs swaps between the two retained
		// adapters.
		mTeacherListView.setAdapter(adapter);
	}

	private void updateFollowedList(FollowedBean bean) {
		mTeacherType = MY_FOLLOW;
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		if (followedAdapter == null) {
			followedAdapter = new FollowedListAdapter(bean);
		} else {
			followedAdapter.changeData(bean);
		}
		mTeacherListView.setAdapter(followedAdapter);
	}

	private void queryDefaultTeacherList() {
		// The dialog appears only for the first load of this list; later refreshes rely on the
		// pull header.
		if (mTeacherListData == null) {
			CommonUtils.UIHelp.showLoadingDialog(this, "拉取数据中...", true);
		}
		String city = YKApplication.getInstance().getUserSelectCity();
		// Only the part of the stored city before the first ':' is sent; an empty or null city
		// sends an empty string.
		YKRequesetApi.queryRecommendTeacher(TextUtils.isEmpty(city) ? "" : city.split(":")[0], String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(BaseActivity.TAG, content);
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(BaseActivity.TAG, content);
				TeacherBean otb = new Gson().fromJson(content, TeacherBean.class);
				// Code "0" marks success. Any other code is only logged and leaves the stored list
				// and the has-more flag unchanged.
				if (otb != null && "0".equals(otb.code)) {
					if (loadMode == REFRESH) {
						mTeacherListData = otb;
					} else if (loadMode == MORE) {
						for (TeacherBean.Data data : otb.data) {
							mTeacherListData.data.add(data);
						}
					}
					// The flag is judged by the new page alone, not by the accumulated total.
					if ((otb.data != null && otb.data.size() >= LIMIT)) {
						hasMoreDefault = true;
					} else {
						hasMoreDefault = false;
					}
					upadataListData(mTeacherListData);
				} else {
					LogUtil.e(BaseActivity.TAG, content);
				}
				// Both outcomes end the refresh animation and close the dialog, so the pull header
				// does not stay stuck in its loading state.
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});
	}

	private void queryFollowTeacherList() {
		if (mFollowTeacherData == null) {
			CommonUtils.UIHelp.showLoadingDialog(this, "拉取数据中...", true);
		}
		// The id from the stored user info selects whose followed teachers are fetched.
		String uid = YKApplication.getInstance().getUserInfo().data.id;
		YKRequesetApi.queryFollowedTeacher(uid, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(BaseActivity.TAG, content);
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(BaseActivity.TAG, content);
				FollowedBean bean = new Gson().fromJson(content, FollowedBean.class);
				// Same replace-or-append and has-more logic as the recommended query, applied to
				// mFollowTeacherData and hasMoreFollow.
				if (bean != null && "0".equals(bean.code)) {
					if (loadMode == REFRESH) {
						mFollowTeacherData = bean;
					} else if (loadMode == MORE) {
						for (SimpleUser data : bean.data) {
							mFollowTeacherData.data.add(data);
						}
					}
					if ((bean.data != null && bean.data.size() >= LIMIT)) {
						hasMoreFollow = true;
					} else {
						hasMoreFollow = false;
					}
					updateFollowedList(mFollowTeacherData);
				} else {
					LogUtil.e(BaseActivity.TAG, content);
				}
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});
	}

	/**
	 * The row's button and data have already been flipped before this call returns. A failed
	 * request restores the previous follow state.
	 */
	private void toggleFollow(final String vuid, final String act) {// "act", "0为关注，1为取消关注"
		YKRequesetApi.doFollowUser(vuid, act, new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(BaseActivity.TAG, content);
				// act "0" was sent from follow_s "0" and act "1" from follow_s "1".
				if (mTeacherListData != null && mTeacherListData.data != null) {
					// The same teacher can appear in both lists, so every copy matching vuid is
					// reset and both adapters are redrawn.
					for (TeacherBean.Data d : mTeacherListData.data) {
						if (d.base != null && TextUtils.equals(vuid, d.base.id)) {
							d.base.follow_s = act;
						}
					}
				}
				if (mFollowTeacherData != null && mFollowTeacherData.data != null) {
					for (SimpleUser u : mFollowTeacherData.data) {
						if (TextUtils.equals(vuid, u.id)) {
							u.follow_s = act;
						}
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (followedAdapter != null) {
					followedAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// Success keeps the state already set by the click; the response body is only
				// logged.
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(BaseActivity.TAG, content);
			}
		});
	}

	/**
	 * Adapter for the recommended list; each element wraps the teacher's SimpleUser in its base
	 * field.
	 */
	class TeacherListAdapter extends BaseAdapter {
		private TeacherBean mData;

		public TeacherListAdapter(TeacherBean mData) {
			this.mData = mData;
		}

		public void changeData(TeacherBean mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null bean means no rows yet.
			return mData == null ? 0 : mData.data.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mData.data.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SimpleUser data = mData.data.get(position).base;
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.ask_teacher_item, null);
				holder = initHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is reset to the default avatar first so a recycled row doesn't keep the
			// previous teacher's image while the new one loads.
			holder.mHeadOIV.setImageResource(R.drawable.default_head);
			String headPath = YKConstance.QiNiu.HOST + data.avatar + "-AvatarThumb";
			ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
			holder.mTeacherNameTV.setText(data.name);
			String roleStr = "(%s)";
			holder.mTeacherRoleTV.setText(String.format(roleStr, data.role));
			holder.mTeacherAddressTV.setText(data.address);
			// The action button is hidden for a logged-in user whose itr is 1; otherwise it is
			// either the invite button or the follow toggle.
			if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr == 1) {
				holder.mAskBtn.setVisibility(View.GONE);
			} else {
				if(isFromPublish) {
					holder.mAskBtn.setText("邀请");
					holder.mAskBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(isFromPublish) {
								// Hands the selected SimpleUser back under the "TeacherBean" key
								// to the activity that started this one.
								setResult(RESULT_OK, new Intent().putExtra("TeacherBean", data));
								finish();
							} else {
								startActivity(new Intent(getBaseContext(),PublishPhotoActicity.class)
								.putExtra("TeacherBean", data)
								.putExtra("TaskType", 1)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							}
						}
					});
				} else {
					if ("1".equals(data.follow_s)) {
						holder.mAskBtn.setText(R.string.cancel_follow);
					} else {
						holder.mAskBtn.setText(R.string.follow);
					}
					holder.mAskBtn.setSelected("1".equals(data.follow_s));
					holder.mAskBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button is flipped first, and both the request act and the new
							// follow_s are derived from its new state. Example: an unfollowed row
							// (follow_s "0", unselected) becomes selected, sends act "0" and
							// stores follow_s "1"; toggleFollow's failure path writes "0" back.
							v.setSelected(!v.isSelected());
							((TextView) v).setText(v.isSelected() ? R.string.cancel_follow : R.string.follow);
							String s = v.isSelected() ? "0" : "1";
							toggleFollow(data.id, s);
							// follow_s is "1" while followed
							mData.data.get(position).base.follow_s = v.isSelected() ? "1" : "0";
							// Redraws so the row is rebuilt from follow_s, keeping the button text
							// and selection in step with the data.
							notifyDataSetChanged();
						}
					});
				}
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		private ViewHolder initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
			holder.mTeacherNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
			holder.mTeacherRoleTV = (TextView) convertView.findViewById(R.id.teacher_role_tv);
			holder.mTeacherAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
			holder.mAskBtn = (TextView) convertView.findViewById(R.id.action_tv);
			return holder;
		}
		
		class ViewHolder {
			public OvalImageView mHeadOIV;
			public TextView mTeacherNameTV;
			public TextView mTeacherRoleTV;
			public TextView mTeacherAddressTV;
			public TextView mAskBtn;
		}
	}

	/**
	 * Adapter for the followed list; it uses the same row layout and button rules as
	 * TeacherListAdapter, but its elements are SimpleUser objects directly.
	 */
	class FollowedListAdapter extends BaseAdapter {
		private FollowedBean mData;

		public FollowedListAdapter(FollowedBean mData) {
			this.mData = mData;
		}

		public void changeData(FollowedBean mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.data.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mData.data.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SimpleUser data = mData.data.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.ask_teacher_item, null);
				holder = initHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mHeadOIV.setImageResource(R.drawable.default_head);
			String headPath = YKConstance.QiNiu.HOST + data.avatar + "-AvatarThumb";
			ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
			holder.mTeacherNameTV.setText(data.name);
			String roleStr = "(%s)";
			holder.mTeacherRoleTV.setText(String.format(roleStr, data.role));
			holder.mTeacherAddressTV.setText(data.address);
			if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr == 1) {
				holder.mAskBtn.setVisibility(View.GONE);
			} else {
				if(isFromPublish) {
					holder.mAskBtn.setText("邀请");
					holder.mAskBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(isFromPublish) {
								setResult(RESULT_OK, new Intent().putExtra("TeacherBean", data));
								finish();
							} else {
								startActivity(new Intent(getBaseContext(),PublishPhotoActicity.class)
								.putExtra("TeacherBean", data)
								.putExtra("TaskType", 1)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							}
						}
					});
				} else {
					if ("1".equals(data.follow_s)) {
						holder.mAskBtn.setText(R.string.cancel_follow);
					} else {
						holder.mAskBtn.setText(R.string.follow);
					}
					holder.mAskBtn.setSelected("1".equals(data.follow_s));
					holder.mAskBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same immediate toggle as in the recommended list; only this list's
							// copy of the teacher changes here.
							v.setSelected(!v.isSelected());
							((TextView) v).setText(v.isSelected() ? R.string.cancel_follow : R.string.follow);
							String s = v.isSelected() ? "0" : "1";
							toggleFollow(data.id, s);
							// follow_s is "1" while followed
							mData.data.get(position).follow_s = v.isSelected() ? "1" : "0";
							notifyDataSetChanged();
						}
					});
				}
			}
			return convertView;
		}
		
		private ViewHolder initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
			holder.mTeacherNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
			holder.mTeacherRoleTV = (TextView) convertView.findViewById(R.id.teacher_role_tv);
			holder.mTeacherAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
			holder.mAskBtn = (TextView) convertView.findViewById(R.id.action_tv);
			return holder;
		}
		
		class ViewHolder {
			public OvalImageView mHeadOIV;
			public TextView mTeacherNameTV;
			public TextView mTeacherRoleTV;
			public TextView mTeacherAddressTV;
			public TextView mAskBtn;
		}
	}

	/**
	 * Response shape for the followed-teacher request: BaseBean's code plus the list of followed
	 * users, filled by Gson.
	 */
	class FollowedBean extends BaseBean {
		public ArrayList<SimpleUser> data;
	}
}
