/*
 * Shows a paged, pull-to-refresh list of sign-up records, each row with the user's avatar, names,
 * role, phone, address, course, description and sender name. onCreate builds the views and fires
 * the first request. Pull-down sets skip to 0 and mLoadMode to 0; pull-up sets skip to the current
 * row count and mLoadMode to 1; both then call queryStudentList. Its callback parses the JSON with
 * Gson, replaces or extends orderList, and passes the list and the server's now value to showUI,
 * which feeds the adapter.
 */
package com.elrovo.activitys;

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
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class OrderStudentListActivity extends BaseActivity {
	private ListView mStudentListView;
	private OrderListAdapter adapter;
	private ArrayList<OrderListBean.Data> orderList;
	private PullToRefreshListView refreshView;

	private int skip = 0; // 分页的起始位置
	private int LIMIT = 20; // 分页的大小
	
	/**
	 * Gson target for the list response: a code of "0" means success, data holds one page of rows,
	 * and the response's now value is used to format each row's time.
	 */
	public class OrderListBean extends BaseBean{
		public ArrayList<Data> data;
		public class Data{
			public SimpleUser user;
			public String name;
			public String address;
			public String desc;
			public long time;
			public String course;
			public String tel;
			public String id;
			public int read;
			public SimpleUser from_u;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_student_list_layout);
		initViews();
		queryStudentList();

	}

	/**
	 * The first call creates the adapter and attaches it to the ListView. Later calls only swap in
	 * the new list and now value and notify, so the same adapter object stays attached.
	 */
	private void showUI(long now) {
		if (adapter == null) {
			adapter = new OrderListAdapter(orderList,now);
			mStudentListView.setAdapter(adapter);
		} else {
			adapter.changeData(orderList,now);
		}
	}


	class OrderListAdapter extends BaseAdapter {
		private ArrayList<OrderListBean.Data> orders;
        private long now;

		public OrderListAdapter(ArrayList<OrderListBean.Data> orders,long now) {
			this.orders = orders;
            this.now = now;
		}

		public void changeData(ArrayList<OrderListBean.Data> orders,long now) {
			this.orders = orders;
            this.now = now;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders == null ? 0 : orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Data does not override hashCode here, so each row id is the row object's identity
			// hash.
			return orders.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderListBean.Data data = orders.get(position);
			ViewHolder holder;
			// A new row is inflated once and its child views are cached in a ViewHolder stored as
			// the tag. A recycled convertView reuses that holder instead of calling findViewById
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.order_item_layout, null);
				holder.headOIV = (OvalImageView) convertView
						.findViewById(R.id.head_oiv);
				holder.nickNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
				holder.roleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
				holder.realNameTV = (TextView) convertView
						.findViewById(R.id.user_real_name_tv);
				holder.phoneTV = (TextView) convertView.findViewById(R.id.user_phone_tv);
				holder.addressTV = (TextView) convertView.findViewById(R.id.user_address_tv);
				holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
				holder.callPhoneV = convertView.findViewById(R.id.to_call_iv);
				holder.descView = convertView.findViewById(R.id.desc_ll);
				holder.descTV = (TextView) convertView.findViewById(R.id.desc_tv);
				holder.courseView = convertView.findViewById(R.id.course_name_ll);
				holder.courseNameTV = (TextView) convertView.findViewById(R.id.user_course_tv);
				holder.fromTV = (TextView) convertView.findViewById(R.id.user_from_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A key starting with "http" is used as the full image URL. Any other key is put
			// between the QiNiu host and the "-AvatarThumb" suffix, so key "abc" becomes HOST +
			// "abc-AvatarThumb".
			String headKey = data.user.avatar;
			String headPath = YKConstance.QiNiu.HOST + headKey
					+ "-AvatarThumb";
			if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
				headPath = headKey;
			}
			// The default head is set before the asynchronous load so that a recycled row does not
			// show the previous user's avatar while the new one loads.
			holder.headOIV.setImageResource(R.drawable.default_head);
			ImageLoader.getInstance().displayImage(headPath,
                    holder.headOIV);
			holder.headOIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the user center only when itr is 0.
					if (data.user.itr == 0) {
						showUserCenter(data.user);
					}
				}
			});
			holder.nickNameTV.setText(data.user.name);
			holder.realNameTV.setText(data.name);
			holder.addressTV.setText(data.address);
			holder.fromTV.setText(data.from_u.name);
			// Phone and role are shown in parentheses. An empty role falls back to the
			// default_role string.
			holder.phoneTV.setText(String.format("(%s)", data.tel));
			holder.roleTV.setText(String.format("(%s)",
                    TextUtils.isEmpty(data.user.role) ?  getString(R.string.default_role) : data.user.role));
			// The time is formatted against the server's now value from the response, not against
			// the device clock.
			holder.timeTV
					.setText(CommonUtils.StringUtil.getTimeFormatText(data.time, now));
			// The description block is hidden when desc is empty, while the course block is always
			// shown.
			holder.descView.setVisibility(TextUtils.isEmpty(data.desc) ? View.GONE : View.VISIBLE);
			holder.descTV.setText(data.desc);
			holder.courseNameTV.setText(data.course);
			holder.courseView.setVisibility(View.VISIBLE);
			holder.callPhoneV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.callPhone(data.tel);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public OvalImageView headOIV;
			public TextView nickNameTV;
			public TextView roleTV;
			public TextView phoneTV;
			public TextView addressTV;
			public TextView realNameTV;
			public TextView timeTV;
			public TextView fromTV;
			public View descView;
			public TextView descTV;
			public View callPhoneV;
			public View courseView;
			public TextView courseNameTV;
		}
	}

	private void queryStudentList() {
		// The loading dialog appears only while the list is empty. Later refreshes rely on the
		// pull-to-refresh header instead.
		if(orderList == null || orderList.size() == 0){
			EventBus.getDefault().post(
					new ShowLoadingEvent(OrderStudentListActivity.this,
							"加载数据中..."));
		}
	    refreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryOrderStudentList(String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
						refreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						// Only JSON responses are parsed. Any other response skips straight to
						// closing the dialog and refresh indicator.
						if (YKRequesetApi.isJsonResult(headers)) {
							OrderListBean bean = new Gson().fromJson(content,
									OrderListBean.class);
							if (bean != null) {
								if ("0".equals(bean.code)) {
									// 0: refresh replaces the list, 1: load more appends to it
									if (mLoadMode == 0) {
										// A refresh replaces the list reference, and showUI then
										// hands the new list to the adapter.
										orderList = bean.data;
									} else if (mLoadMode == 1 && bean.data != null) {
										for (OrderListBean.Data data : bean.data) {
											orderList.add(data);
										}
									}
                                    // More pages are assumed only when a full page came back. With
                                    // LIMIT 20, a page of 20 rows keeps loading enabled, while a
                                    // page of 13 rows turns it off.
                                    setHasMoreData(refreshView,bean.data != null && bean.data.size() == LIMIT);
									showUI(bean.now);
								} else {
									// A non-"0" code shows the server's message and leaves the
									// current list untouched.
									CommonUtils.UIHelp.showShortToast(bean.msg);
								}
							}
						}
						// This runs on every success path, including a non-JSON response, a null
						// bean and an error code, so the dialog and refresh state are always
						// cleared.
						CommonUtils.UIHelp.closeLoadingDialog();
						refreshView.onRefreshComplete();
					}
				});
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("报名动态");
		refreshView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						skip = 0;
						mLoadMode = 0;
						queryStudentList();
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {
						// The next page starts after the rows already shown. For example, with 40
						// rows loaded, the request asks for skip 40 and limit 20.
						skip = adapter.getCount();
						mLoadMode = 1;
						queryStudentList();
					}
				});
		mStudentListView = refreshView.getRefreshableView();
		CommonUtils.UIHelp.initListView(this, mStudentListView, 1);
	}

}
