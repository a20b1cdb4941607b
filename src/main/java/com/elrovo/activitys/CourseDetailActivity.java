/*
 * Shows one course's details in a list header and pages the orders placed for that course into a
 * pull-to-refresh list below it. The course arrives as an intent extra and fills read-only header
 * fields. When the viewer owns the course, a dialog lets them edit it, and a successful server
 * update writes the new values into the header and the shared course object. Orders are fetched
 * ten at a time. Pull-down reloads the first page and pull-up appends the next one, and an inner
 * adapter draws each order row.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.elrovo.artist.bean.Course;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class CourseDetailActivity extends BaseActivity{
	/**
	 * Intent extra key for a string id, read into vuid.
	 */
	public static final String VUID = "Vuid";
	/**
	 * Intent extra key for a boolean; only when it is true is the edit action shown.
	 */
	public static final String IS_SELF = "IsSelf";
	private PullToRefreshListView mRefreshView;
	private OrderListAdapter adapter;
	private EditText mCourseNameET,mCourseSizeET,mCoursePriceET,mCourseTimeet,mCourseObjET,mCourseDescET;
	private TextView mReportCountTV;
	private ListView mOrderListView;
	private View mLoadMoreView;
	/**
	 * Orders shown by the adapter; on a load-more the adapter holds this same list reference, so
	 * appended items show after a refresh of the adapter.
	 */
	private ArrayList<OrderBean.Data.Order> mOrders;
	/**
	 * Page size sent to the server, also used to decide whether another page may exist.
	 */
	private int LIMIT = 10;
	/**
	 * Offset of the first order to request: 0 on pull-down, the current row count on pull-up.
	 */
	private int skip = 0;
	private String vuid;
	/**
	 * Course shown here; the edit dialog reads it and a successful update rewrites its fields.
	 */
	private Course course;
	private boolean isSelf;
	private Dialog mEditCourseDialog;
	private TextView mActionTV;
	private boolean inEdit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_layout);
		initViews();
		initData();
	}

	/**
	 * initViews must run first because mActionTV is used here. The course extra must be read
	 * before queryOrderStudent and showUI, since both dereference it.
	 */
	private void initData() {
		isSelf = getIntent().getBooleanExtra(IS_SELF, false);
		mActionTV.setVisibility(isSelf?View.VISIBLE:View.GONE);
		vuid = getIntent().getStringExtra(VUID);
		course = (Course)getIntent().getSerializableExtra("Course");
		queryOrderStudent();
		// Header fields stay disabled, so edits go only through the dialog.
		setEnable(false);
		showUI();
	}
	
	
	/**
	 * Requests one page of orders for course.id and, on success, either replaces or extends
	 * mOrders depending on mLoadMode.
	 */
	private void queryOrderStudent() {
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// LIMIT and skip are sent as strings; with skip 20 the server is asked for orders 21 to
		// 30.
		YKRequesetApi.queryOrderCourseList(course.id, String.valueOf(LIMIT), String.valueOf(skip), new RequestCallback() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				mLoadMoreView.setVisibility(View.GONE);
				mRefreshView.onRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// A non-JSON response is ignored, but the refresh and load-more indicators are
				// still stopped below.
				if (YKRequesetApi.isJsonResult(headers)) {
					OrderBean bean = new Gson().fromJson(content, OrderBean.class);
					if (bean!=null&&"0".equals(bean.code)) {
						// Mode 0 (pull-down or first load) swaps in the server's list, which may
						// be null; getCount treats null as zero rows.
						if (mLoadMode == 0) {
							mOrders = bean.data.list;
						}else if (mLoadMode == 1 && bean.data.list != null) {
							for (OrderBean.Data.Order o:bean.data.list) {
								mOrders.add(o);
							}
						}
						// More data is assumed only when a full page came back: 10 orders means
						// pull-up stays available, 7 means the end was reached.
						setHasMoreData(mRefreshView,(bean.data.list!=null&&bean.data.list.size()==LIMIT));
						// The adapter is created on the first successful response. Later responses
						// pass the new list and the server's current time so relative times stay
						// consistent.
						if (adapter == null) {
							adapter = new OrderListAdapter(mOrders,bean.now);
							mOrderListView.setAdapter(adapter);
						}else {
							adapter.changeData(mOrders,bean.now);
						}
					}
				}
				// Runs for every success outcome, including error codes and non-JSON bodies, so
				// the spinner never stays up.
				mLoadMoreView.setVisibility(View.GONE);
				mRefreshView.onRefreshComplete();
			}
			
		});
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first empty one, so at most one toast is
	 * posted per call. TextUtils.isEmpty passes a value of only spaces.
	 */
	private boolean checkCourseInfo(String courname,String courFee,String courseNum,String courseTime,String courseClass,String courDesc){
		if (TextUtils.isEmpty(courname)) {
			EventBus.getDefault().post(new ShowToastEvent("请填写课程名称"));
			return false;
		}
		if (TextUtils.isEmpty(courFee)) {
			EventBus.getDefault().post(new ShowToastEvent("请填写课程费用"));
			return false;
		}
		if (TextUtils.isEmpty(courseNum)) {
			EventBus.getDefault().post(new ShowToastEvent("请填写班级人数"));
			return false;
		} 
		if (TextUtils.isEmpty(courseTime)) {
			EventBus.getDefault().post(new ShowToastEvent("请填写学习时间"));
			return false;
		}
		if (TextUtils.isEmpty(courseClass)) {
			EventBus.getDefault().post(new ShowToastEvent("请填写招生对象"));
			return false;
		} 
		if (TextUtils.isEmpty(courDesc)) {
			EventBus.getDefault().post(new ShowToastEvent("简单介绍下该课程吧"));
			return false;
		}
		return true;
	}
	
	/**
	 * Shows a loading dialog, validates again, then sends the update. The local course and header
	 * change only when the server answers with code "0".
	 */
	private void updateCourse(final String courid,final String courname,final String courFee,final String courseNum,final String courseTime,final String courseClass,final String courDesc){
		EventBus.getDefault().post(new ShowLoadingEvent(CourseDetailActivity.this, "提交数据中..."));
		if (checkCourseInfo(courname, courFee, courseNum, courseTime, courseClass, courDesc)) {
			YKRequesetApi.updateCourse(courid, courname, courFee,courseNum, courseTime, courseClass, courDesc, new RequestCallback() {
				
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
					// On any other response the loading dialog is closed with no change to the
					// course.
					if (YKRequesetApi.isJsonResult(headers)) {
						BaseBean bean = new Gson().fromJson(content, BaseBean.class);
						if (null != bean) {
							if ("0".equals(bean.code)) {
								// The header fields and the course object are both rewritten, so
								// the edit dialog is refilled with the new values.
								course.name = courname;
								course.fee = courFee;
								course.num = courseNum;
								course.time = courseTime;
								course.obj = courseClass;
								course.desc = courDesc;
								updateCourseItem(courname, courFee, courseNum, courseTime, courseClass, courDesc);
								EventBus.getDefault().post(new ShowToastEvent("修改成功"));
							}else {
								// A non-zero code shows the server's own message.
								EventBus.getDefault().post(new ShowToastEvent(bean.msg));
							}
						
						}
					}
					CommonUtils.UIHelp.closeLoadingDialog();	
				}
			});
		}
	}

	

	/**
	 * Wires the title bar, the header view holding the course fields and the pull-to-refresh list;
	 * must run before initData.
	 */
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView)findViewById(R.id.title_tv)).setText("课程详情");
		// The action text opens the edit dialog for the current course; initData hides it for
		// non-owners.
		mActionTV = (TextView)findViewById(R.id.confrim_tv);
		mActionTV.setText("修改");
		mActionTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditCourseDialog(course);
			}
		});
		
		View mHeadView = LayoutInflater.from(this).inflate(R.layout.course_detail_head_view, null);
		mReportCountTV = (TextView)mHeadView.findViewById(R.id.course_reported_size_tv);
		mCourseNameET = (EditText)mHeadView.findViewById(R.id.course_name_et);
		mCoursePriceET = (EditText)mHeadView.findViewById(R.id.course_price_et);
		mCourseSizeET = (EditText)mHeadView.findViewById(R.id.course_size_et);
		mCourseTimeet = (EditText)mHeadView.findViewById(R.id.course_time_et);
		mCourseObjET = (EditText)mHeadView.findViewById(R.id.course_obj_et);
		mCourseDescET = (EditText)mHeadView.findViewById(R.id.course_desc_et);
		mLoadMoreView = findViewById(R.id.load_more_view);
		mLoadMoreView.setVisibility(View.GONE);
		// 下拉刷新
		mRefreshView = (PullToRefreshListView) findViewById(R.id.student_refresh_view);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts again from offset 0 in replace mode.
				skip = 0;
				mLoadMode = 0;
				queryOrderStudent();
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {

				mLoadMoreView.setVisibility(View.VISIBLE);
				// Pull-up requests from the number of orders already shown, e.g. 10 loaded gives
				// skip 10.
				skip = adapter.getCount();
				mLoadMode = 1;
				queryOrderStudent();
			}

		});
		mOrderListView = mRefreshView.getRefreshableView();
		// The header is added here, before the adapter is set in the first response; older
		// ListView versions need headers added before an adapter.
		mOrderListView.addHeaderView(mHeadView);
		CommonUtils.UIHelp.initListView(this, mOrderListView,1);
	}
	private void showUI() {
		mCourseNameET.setText(course.name);
		mCoursePriceET.setText(course.fee);
		mCourseSizeET.setText(course.num);
		mCourseTimeet.setText(course.time);
		mCourseObjET.setText(course.obj);
		mCourseDescET.setText(course.desc);
		// The count is wrapped in the format, e.g. order_n 12 shows "(12人)".
		mReportCountTV.setText(String.format("(%s人)", course.order_n));
	}
	
	private void setEnable(boolean enable){
		mCourseNameET.setEnabled(enable);
		mCoursePriceET.setEnabled(enable);
		mCourseSizeET.setEnabled(enable);
		mCourseTimeet.setEnabled(enable);
		mCourseObjET.setEnabled(enable);
		mCourseDescET.setEnabled(enable);

	}
	
	/**
	 * Refreshes only the header fields; the caller has already updated the course object.
	 */
	private void updateCourseItem(String courname,String courFee,String courseNum,String courseTime,String courseClass,String courDesc){
		
		mCourseNameET.setText(courname);
		mCoursePriceET.setText(courFee);
		mCourseSizeET.setText(courseNum);
		mCourseTimeet.setText(courseTime);
		mCourseObjET.setText(courseClass);
		mCourseDescET.setText(courDesc);
	}
	
	/**
	 * Builds a new dialog on every call, filled from the course as it is now.
	 */
	private void showEditCourseDialog(Course course){
		mEditCourseDialog = createAddCourseDialog(course);
		if (mEditCourseDialog.isShowing()) {
			mEditCourseDialog.dismiss();
		}
		mEditCourseDialog.show();
	}
	
	/**
	 * Builds a centered, full-width dialog whose fields start from the given course. Confirm
	 * validates, calls updateCourse with course.id and closes the dialog only when all fields are
	 * filled.
	 */
	private Dialog createAddCourseDialog(final Course course){
		final Dialog dialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.add_course_layout, null);
		dialog.setContentView(contentView);
		// Consumes every touch that reaches the content view itself, so such touches go no
		// further.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		final EditText mTimeET,mNameET,mCountET,mPriceET,mDescET,mObjET;
		mTimeET = (EditText)contentView.findViewById(R.id.course_time_et);
		mNameET = (EditText)contentView.findViewById(R.id.course_name_et);
		mCountET = (EditText)contentView.findViewById(R.id.course_people_count_et);
		mPriceET = (EditText)contentView.findViewById(R.id.course_price_et);
		mDescET = (EditText)contentView.findViewById(R.id.course_desc_et);
		mObjET = (EditText)contentView.findViewById(R.id.course_obj_et);
		((TextView)contentView.findViewById(R.id.title_tv)).setText("修改课程信息");
		contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// With a null course the fields start empty.
		if (course!=null) {
			mNameET.setText(course.name);
			mPriceET.setText(course.fee);
			mTimeET.setText(course.time);
			mCountET.setText(course.num);
			mObjET.setText(course.obj);
			mDescET.setText(course.desc);
		}
		contentView.findViewById(R.id.confrim_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String time,name,count,price,desc,obj;
				time = mTimeET.getText().toString();
				name = mNameET.getText().toString();
				count = mCountET.getText().toString();
				price = mPriceET.getText().toString();
				desc = mDescET.getText().toString();
				obj = mObjET.getText().toString();
				// Arguments follow checkCourseInfo's order (name, fee, size, time, target,
				// description), which differs from the order the fields are read in.
				if (checkCourseInfo(name,price,count,time,obj,desc)) {
					updateCourse(course.id,name,price,count,time,obj,desc);
					dialog.dismiss();
				}
			}
		});
		// A transparent window background lets the layout's own drawable show; MATCH_PARENT width
		// and WRAP_CONTENT height size the dialog to its content.
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		return dialog;
	}

	/**
	 * Gson target for the order list response: the code and msg fields come from BaseBean, and now
	 * is used as the reference time for row timestamps.
	 */
	class OrderBean extends BaseBean{
		
		public Data data;
		public class Data{
			public int count;
			/**
			 * Current page of orders; null is handled by the caller and by getCount.
			 */
			public ArrayList<Order> list;
			public class Order{
				public SimpleUser user;
				public String name;
				public String address;
				public String tel;
				public String desc;
				/**
				 * Order time, passed with the response's now to getTimeFormatText for the relative
				 * time text.
				 */
				public long time;
				public SimpleUser from_u;
			}
		}
	}

	
	/**
	 * Draws one row per order, reusing row views through a ViewHolder tag.
	 */
	class OrderListAdapter extends BaseAdapter{
		private ArrayList<OrderBean.Data.Order> orders;
		/**
		 * Server time of the last response, so relative times do not depend on the device clock.
		 */
		private long now;
		
		public OrderListAdapter(ArrayList<OrderBean.Data.Order> orders,long now){
			super();
			this.orders = orders;
			this.now = now;
		}

		/**
		 * Replaces the list and reference time and asks the list to redraw.
		 */
		public void changeData(ArrayList<OrderBean.Data.Order> orders,long now){
			this.orders = orders;
			this.now = now;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders==null?0:orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Derived from the order object's hashCode, so ids change whenever a reload creates
			// new objects.
			return orders.get(position).hashCode();
		}

		class ViewHolder{
			public OvalImageView headOIV;
			public TextView realNameTV;
			public TextView nickNameTV;
			public TextView phoneTV;
			public TextView addressTV;
			public TextView roleTV;
			public TextView timeTV;
			public View callPhoneV;
			private TextView descTV;
			private View descView;
			private TextView fromTV;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderBean.Data.Order data = orders.get(position);
			ViewHolder holder;
			// A recycled view already carries its holder as a tag, set when it was first inflated.
			if (convertView!=null) {
				holder = (ViewHolder) convertView.getTag();
			}else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.order_item_layout, null);
				holder.headOIV = (OvalImageView)convertView.findViewById(R.id.head_oiv);
				holder.nickNameTV = (TextView)convertView.findViewById(R.id.user_name_tv);
				holder.roleTV = (TextView)convertView.findViewById(R.id.user_role_tv);
				holder.realNameTV = (TextView)convertView.findViewById(R.id.user_real_name_tv);
				holder.phoneTV = (TextView)convertView.findViewById(R.id.user_phone_tv);
				holder.addressTV = (TextView)convertView.findViewById(R.id.user_address_tv);
				holder.timeTV = (TextView)convertView.findViewById(R.id.time_tv);
				holder.callPhoneV = convertView.findViewById(R.id.to_call_iv);
				holder.descView = convertView.findViewById(R.id.desc_ll);
				holder.descTV = (TextView)convertView.findViewById(R.id.desc_tv);
				holder.fromTV = (TextView)convertView.findViewById(R.id.user_from_tv);
				convertView.setTag(holder);
			}
			// A bare avatar key becomes HOST + key + "-AvatarThumb". A key that starts with "http"
			// is used unchanged as a full address.
			String headKey = data.user.avatar;
			String headPath = YKConstance.QiNiu.HOST+headKey+"-AvatarThumb";
			if (!TextUtils.isEmpty(headKey)&&headKey.startsWith("http")) {
				headPath = headKey;
			}
			// The default image is set first so a recycled row does not show the previous user's
			// avatar while the new one loads.
			holder.headOIV.setImageResource(R.drawable.default_head);
			ImageLoader.getInstance().displayImage(headPath, holder.headOIV);
			holder.headOIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The user page opens only when itr is 0; otherwise the tap does nothing.
					if (data.user.itr == 0) {
						showUserCenter(data.user);
					}
				}
			});
			holder.nickNameTV.setText(data.user.name);
			holder.realNameTV.setText(data.name);
			holder.addressTV.setText(data.address);
			holder.phoneTV.setText(data.tel);
			holder.fromTV.setText(data.from_u.name);
			// An empty role falls back to the default role string, shown in parentheses.
			holder.roleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.user.role)?getString(R.string.default_role):data.user.role));
			holder.timeTV.setText(CommonUtils.StringUtil.getTimeFormatText(data.time,now));
			// The description block is hidden when the order has no description.
			holder.descView.setVisibility(TextUtils.isEmpty(data.desc)?View.GONE:View.VISIBLE);
			holder.descTV.setText(data.desc);
			holder.callPhoneV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dials the number of the order this row was bound to, captured when the row
					// was drawn.
					CommonUtils.callPhone(data.tel);
				}
			});
			return convertView;
		}
	}
}
