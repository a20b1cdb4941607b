/*
 * Searches courses by keyword and province, shows the results a page at a time in a
 * pull-to-refresh list, and lets a logged-in user book a course through a form dialog. onCreate
 * builds the views, restores the saved province from the application object, then asks for the
 * first page with an empty keyword. Every query sends the keyword, province id, last known
 * location, skip and LIMIT; the reply either replaces or extends courseArrayList, depending on
 * mLoadMode. Picking a province, pressing search or pulling down resets skip and mLoadMode to 0
 * before querying, while pulling up appends. A successful booking marks the matching course as
 * ordered and redraws the list.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.City;
import com.elrovo.artist.bean.Course;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchCourseActivity extends BaseActivity {

	private EditText mSearchKeyET;
	private TextView mProvinceTV;

	private ListView mCourseListView;

	private Dialog mOrderDialog;

	private Dialog mSpinnerDialog;

	private ExceptionView mExceptionView;
	private PullToRefreshListView refreshListView;

	/**
	 * Row checked in the province dialog; -1 checks no row. It is set by initProvincePosition or
	 * by a pick in the dialog.
	 */
	private int provinceCheckedPosi = -1;
	/**
	 * "0" means the province is not known yet; while it is "0", a search reply that carries a city
	 * replaces it.
	 */
	private String currProvinceId = "0";
	/**
	 * Keyword reused by pull-down and pull-up; it stays null until the search button is pressed or
	 * a province is picked.
	 */
	private String currKey;
	/**
	 * Province list, either taken from the application cache or replaced by queryProvinces;
	 * entries added here put "全国" with id "-1" at index 0.
	 */
	private ArrayList<LocationBean.Data> provinces = null;
	private String currProvince;

	/**
	 * Same list object the adapter holds after changeData, so edits made here show after the next
	 * notify.
	 */
	private ArrayList<Course> courseArrayList;

	private CourseListAdapter adapter;

	private SpinnerListAdapter spinnerAdapter;

	/**
	 * Offset of the next page; LIMIT rows are asked for per request, and a full page of 20 is
	 * taken to mean more rows may follow.
	 */
	private int skip = 0;
	private int LIMIT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initData, because initData writes into mProvinceTV and
		// queryCourse uses refreshListView.
		setContentView(R.layout.search_course_layout);
		initViews();
		initData();
		queryCourse("", false);
	}

	/**
	 * The saved city is stored as "id:name", e.g. "12:Name" gives id "12" and label "Name". With
	 * no saved city, the id stays "0" and the label shows "定位中..." until a search reply supplies a
	 * city.
	 */
	private void initData() {
		String city = YKApplication.getInstance().getCourseCity();
		provinces = YKApplication.getInstance().getProvinces();// 获得省份列表
		if (!TextUtils.isEmpty(city)) {
			currProvinceId = city.split(":")[0];
			currProvince = city.split(":")[1];
			if (provinces != null) {
				initProvincePosition();
			} else {
				queryProvinces();
			}
		} else {
			currProvinceId = "0";
			currProvince = "定位中...";
		}
		mProvinceTV.setText(currProvince);
	}

	/**
	 * Linear search by id; if no entry matches, provinceCheckedPosi keeps its previous value.
	 */
	private void initProvincePosition() {
		for (int i = 0; i < provinces.size(); i++) {
			LocationBean.Data data = provinces.get(i);
			if (data.id.equals(currProvinceId)) {
				provinceCheckedPosi = i;
				break;
			}
		}
	}

	/**
	 * When showLoading is false the pull-to-refresh header is the only progress shown; the loading
	 * dialog is closed on both outcomes either way.
	 */
	private void queryCourse(String key, boolean showLoading) {
		if (showLoading) {
			EventBus.getDefault().post(new ShowLoadingEvent(this, "更新数据中..."));
		}
		String[] location = YKApplication.getInstance().getLastLocation();
		String lat = "0.0";
		String lon = "0.0";

		// Without a stored location, "0.0" is sent for both latitude and longitude.
		if (location != null) {
			lat = location[0];
			lon = location[1];
		}
		refreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("MM-dd HH:mm:ss"));
		YKRequesetApi.searchCourse(key, currProvinceId, lat, lon, String.valueOf(skip), String.valueOf(LIMIT),
				new RequestCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						hideExceptionView();
						refreshListView.onRefreshComplete();
						CommonUtils.UIHelp.closeLoadingDialog();
						// Only replies whose headers mark them as JSON are parsed; anything else
						// just ends the refresh.
						if (YKRequesetApi.isJsonResult(headers)) {
							SearchResultBean bean = new Gson().fromJson(content, SearchResultBean.class);
							if (bean != null && "0".equals(bean.code)) {
								SearchResultBean.Data data = bean.data;
								// The server's city is adopted only while the province is unknown,
								// and it is then saved so the next launch starts with it.
								if ("0".equals(currProvinceId)) {
									if (data.city != null) {// 修改当前城市信息
										currProvince = data.city.name;
										currProvinceId = data.city.id;
										YKApplication.getInstance().setCourseCity(currProvinceId, currProvince);
										mProvinceTV.setText(currProvince);
									}
								}
								// Mode 0 replaces the list and mode 1 appends: after a first page
								// of 20, pulling up sends skip 20 and the next rows are added
								// after them.
								if (mLoadMode == 0) {
									courseArrayList = data.list;
								} else if (mLoadMode == 1) {
									for (Course c : data.list) {
										courseArrayList.add(c);
									}
								}
								// Exactly LIMIT rows keeps load-more enabled; e.g. 20 rows means
								// more may exist, 13 rows ends paging.
								setHasMoreData(refreshListView,
										data == null || data.list == null || data.list.size() != LIMIT ? false : true);
								// The adapter is created on the first successful reply and then
								// only fed new data.
								if (adapter == null) {
									adapter = new CourseListAdapter(courseArrayList);
									mCourseListView.setAdapter(adapter);
								} else {
									adapter.changeData(courseArrayList);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						hideExceptionView();
						refreshListView.onRefreshComplete();
						CommonUtils.UIHelp.closeLoadingDialog();
					}
				});
	}

	/**
	 * A click on the province label opens the same dialog as the filter area. initData has not run
	 * yet when initViews calls this, so provinces is still null here and the list is requested
	 * from the server.
	 */
	private void initProvinceSpinner() {
		mProvinceTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvinceSelectView();
			}
		});
		LocationBean.Data allProvince = new LocationBean.Data("-1", "全国");
		if (provinces == null) {
			queryProvinces();
		} else {
			// contains uses LocationBean.Data.equals, so the "全国" entry is added once only as far
			// as equals recognises the existing one.
			if (!provinces.contains(allProvince)) {
				provinces.add(0, allProvince);
			}
		}
	}

	/**
	 * A new dialog is built for each booking; the field keeps it so the booking reply can dismiss
	 * it.
	 */
	private void showOrderDialog(final String courseId, final String teacherId) {
		mOrderDialog = createOrderDialog(courseId, teacherId);
		mOrderDialog.show();
	}

	private Dialog createOrderDialog(final String courseId, final String teacherId) {
		final Dialog dialog = new Dialog(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.order_course_layout, null);
		dialog.setContentView(dialogView);
		Window win = dialog.getWindow();
		// Transparent background and full width let the inflated layout supply the visible frame.
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));// 背景透明
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);

		final EditText realNameET = (EditText) dialogView.findViewById(R.id.user_real_name_et);
		final EditText phoneET = (EditText) dialogView.findViewById(R.id.user_Phone_et);
		final EditText addressET = (EditText) dialogView.findViewById(R.id.user_address_et);
		final EditText descET = (EditText) dialogView.findViewById(R.id.user_desc_et);

		dialogView.findViewById(R.id.close_dialog_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialogView.findViewById(R.id.commit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = realNameET.getText().toString();
				String phone = phoneET.getText().toString();
				String address = addressET.getText().toString();
				String desc = descET.getText().toString();
				if (TextUtils.isEmpty(realName)) {
					EventBus.getDefault().post(new ShowToastEvent("请填写您的真实姓名"));
				} else if (TextUtils.isEmpty(phone)) {
					EventBus.getDefault().post(new ShowToastEvent("请填写您的联系方式"));
				} else if (!CommonUtils.StringUtil.isPhoneNumber(phone)) {
					EventBus.getDefault().post(new ShowToastEvent("手机号码格式错误"));
				} else if (TextUtils.isEmpty(address)) {
					EventBus.getDefault().post(new ShowToastEvent("请填写您的详细地址"));
				} else {
					orderCourse(courseId, teacherId, realName, phone, address, desc);
				}
			}
		});
		return dialog;
	}

	/**
	 * fuid is the course owner's id passed from the list row.
	 */
	private void orderCourse(final String courseId, String fuid, String userName, String tel, String address, String desc) {
		EventBus.getDefault().post(new ShowLoadingEvent(this, "预约中..."));
		YKRequesetApi.orderCourse(courseId, fuid, userName, tel, address, desc, new RequestCallback() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// Code "0" marks the local course as ordered, which selects and disables its
				// button; any other code shows the server's message.
				if (YKRequesetApi.isJsonResult(headers)) {
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if (bean != null) {
						if ("0".equals(bean.code)) {
							EventBus.getDefault().post(new ShowToastEvent("预约成功"));
							Course course = findCourseById(courseId);
							if (course != null) {
								course.order_s = 1;
								updateCourseList(course);
							}
						} else {
							EventBus.getDefault().post(new ShowToastEvent(bean.msg));
						}
					}
				}
				// The dialog closes after any reply reaching onSuccess, but stays open on network
				// failure so the form can be sent again.
				if (mOrderDialog.isShowing()) {
					mOrderDialog.dismiss();
				}
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});
	}

	/**
	 * Returns the first course whose id matches, or null when none does or the list is empty.
	 */
	private Course findCourseById(String courseId) {
		for (Course course : courseArrayList) {
			if (course.id.equals(courseId)) {
				return course;
			}
		}
		return null;
	}

	/**
	 * Copies order_s onto the matching entry and redraws only when a match is found.
	 */
	private void updateCourseList(Course course) {
		if (course != null) {
			for (int i = 0; i < courseArrayList.size(); i++) {
				if (course.id.equals(courseArrayList.get(i).id)) {
					courseArrayList.get(i).order_s = course.order_s;
					adapter.changeData(courseArrayList);
					break;
				}
			}
		}
	}

	private void hideExceptionView() {
		mExceptionView.setVisibility(View.GONE);
	}

	private void queryProvinces() {
		YKRequesetApi.queryProvinceList(new RequestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// The reply is parsed without the JSON-header check used for course searches.
				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if (bean != null && "0".equals(bean.code)) {
					LocationBean.Data allProvince = new LocationBean.Data("-1", "全国");
					// "全国" is put first so index 0 of the dialog means all provinces.
					if (bean.data != null && !bean.data.contains(allProvince)) {
						bean.data.add(0, allProvince);// 全国城市
					}
					provinces = bean.data;
					if (provinces != null) {
						initProvincePosition();
					}
					updateSpinnerData(provinces);
					// The raw reply text is saved, so the stored list lacks the inserted "全国"
					// entry.
					YKApplication.getInstance().saveProvinceList(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * Creates the adapter on first use; later calls only swap its data and notify.
	 */
	private void updateSpinnerData(ArrayList<LocationBean.Data> datas) {
		if (spinnerAdapter == null) {
			spinnerAdapter = new SpinnerListAdapter(datas);
		} else {
			spinnerAdapter.changeData(datas);
		}
	}

	/**
	 * The dialog is rebuilt on every open so it starts with the current checked row. If provinces
	 * is still null the adapter is empty and the title says the list is loading.
	 */
	private void showProvinceSelectView() {
		String hint = "获取省份列表中...";
		String tip = "请选择省份";
		int checkedPosi = provinceCheckedPosi;
		updateSpinnerData(provinces);
		mSpinnerDialog = new AlertDialog.Builder(this).setSingleChoiceItems(spinnerAdapter, checkedPosi,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A pick updates the label, saves the province and searches again from the
						// first page with the text currently typed.
						LocationBean.Data location = provinces.get(which);
						if (location != null) {
							String name = location.name;
							String id = location.id;
							provinceCheckedPosi = which;
							currProvince = name;
							mProvinceTV.setText(name);
							currProvinceId = id;
							YKApplication.getInstance().setCourseCity(currProvinceId, currProvince);
							String key = mSearchKeyET.getText().toString();
							currKey = key;
							skip = 0;
							mLoadMode = 0;
							queryCourse(key, true);
						}
						dialog.dismiss();
					}
				}).create();
		if (mSpinnerDialog.isShowing()) {
			mSpinnerDialog.dismiss();
		}
		if (provinces == null) {
			mSpinnerDialog.setTitle(hint);
		} else {
			mSpinnerDialog.setTitle(tip);
		}
		mSpinnerDialog.show();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new BaseActivity.OnBackListener());

		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

		mSearchKeyET = (EditText) findViewById(R.id.search_content_et);
		mProvinceTV = (TextView) findViewById(R.id.province_tv);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		refreshListView.setScrollLoadEnabled(true);
		// Pull-down reloads the first page with the last keyword. Pull-up uses the number of
		// loaded rows as the offset: with 40 rows loaded, skip is 40 and the reply is appended.
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				skip = 0;
				mLoadMode = 0;
				queryCourse(currKey, false);
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
				// Without an adapter nothing has loaded yet, so load-more falls back to a
				// first-page query.
				mLoadMode = adapter == null ? 0 : 1;
				skip = adapter == null ? 0 : adapter.getCount();
				queryCourse(currKey, false);
			}
		});
		refreshListView.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {
			@Override
			public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {

			}
		});
		mCourseListView = refreshListView.getRefreshableView();
		// Applies the shared list setup with a 10dp value converted to pixels.
		CommonUtils.UIHelp.initListView(this, mCourseListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 10));

		initProvinceSpinner();

		findViewById(R.id.search_iv).setOnClickListener(new OnClickListener() {

			// A new search stores the typed text as currKey so later pulls repeat it.
			@Override
			public void onClick(View v) {
				currKey = mSearchKeyET.getText().toString();
				skip = 0;
				mLoadMode = 0;
				queryCourse(currKey, true);
			}
		});
		findViewById(R.id.filter_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProvinceSelectView();
			}
		});
	}

	/**
	 * Opens the editable detail screen, used when the course belongs to the logged-in user.
	 */
	private void showCourseDetail(Course course, String teacherId) {
		startActivity(new Intent(this, CourseDetailActivity.class).putExtra("IsSelf", true).putExtra("Vuid", teacherId)
				.putExtra("Course", course).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Opens the read-only display screen for other users' courses.
	 */
	private void showCourseDisplayActivity(Course c, String teacherId) {
		startActivity(new Intent(this, DisplayCourseDetailActivity.class).putExtra("VUID", teacherId)
				.putExtra("Course", c).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Renders one row per course with teacher info and a booking button; rows are recycled through
	 * ViewHolder.
	 */
	class CourseListAdapter extends BaseAdapter {
		private ArrayList<Course> courseArrayList;

		public CourseListAdapter(ArrayList<Course> courseArrayList) {
			this.courseArrayList = courseArrayList;
		}

		public void changeData(ArrayList<Course> courseArrayList) {
			this.courseArrayList = courseArrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return courseArrayList == null ? 0 : courseArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the course object's hashCode as the row id.
			return courseArrayList.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Course course = courseArrayList.get(position);
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.search_course_item_layout, null);
				holder.mCourseNameTV = (TextView) convertView.findViewById(R.id.course_name_tv);
				holder.mCourseSizeTV = (TextView) convertView.findViewById(R.id.course_size_tv);
				holder.mCourseObjTV = (TextView) convertView.findViewById(R.id.course_obj_tv);
				holder.mCoursePriceTV = (TextView) convertView.findViewById(R.id.course_prive_tv);
				holder.mCourseTimeTV = (TextView) convertView.findViewById(R.id.course_time_tv);
				holder.mUserNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
				holder.mUserFromTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
				holder.mUserHeadOIV = (OvalImageView) convertView.findViewById(R.id.teacher_head_oiv);
				holder.mDoReportBtn = (Button) convertView.findViewById(R.id.do_report_btn);
				holder.mOwerLayout = convertView.findViewById(R.id.course_ower_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String headKey = course.user.avatar;
			// The avatar is normally a storage key that gets the host prefix and the
			// "-AvatarThumb" suffix, so "abc" becomes HOST + "abc-AvatarThumb". A value that
			// already starts with "http" is used as is.
			String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
			if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
				headPath = headKey;
			}

			ImageLoader.getInstance().displayImage(headPath, holder.mUserHeadOIV);
			holder.mOwerLayout.setOnClickListener(new ShowUserCenterListener(course.user));
			holder.mCourseNameTV.setText(course.name);
			// Prices get a "￥" prefix unless empty or already prefixed, e.g. "80" shows "￥80".
			if (!TextUtils.isEmpty(course.fee) && !course.fee.startsWith("￥")) {
				holder.mCoursePriceTV.setText(String.format("￥%s", course.fee));
			} else {
				holder.mCoursePriceTV.setText(course.fee);
			}

			holder.mCourseSizeTV.setText(course.num);
			holder.mCourseObjTV.setText(course.obj);
			holder.mCourseTimeTV.setText(course.time);
			holder.mUserNameTV.setText(course.user.name);
			holder.mUserFromTV.setText(course.user.address);
			// order_s 1 shows the button selected and disabled, 0 enabled; any other value leaves
			// it neither.
			holder.mDoReportBtn.setSelected(course.order_s == 1);
			holder.mDoReportBtn.setEnabled(course.order_s == 0);
			// For a logged-in user whose itr is non-zero, the booking button is hidden.
			if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr != 0) {
				holder.mDoReportBtn.setVisibility(View.INVISIBLE);
			}
			holder.mDoReportBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Booking needs a login; otherwise the login dialog is shown instead of the
					// form.
					if (YKApplication.getInstance().isLogin()) {
						showOrderDialog(course.id, course.user.id);
					} else {
						showLoginDialog();
					}
				}
			});
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped course counts as the user's own when the logged-in user's id
					// equals the course owner's id.
					boolean isSelf = YKApplication.getInstance().isLogin()
							&& YKApplication.getInstance().getUserInfo().data.id.equals(course.user.id);
					if (isSelf) {
						showCourseDetail(course, course.user.id);
					} else {
						showCourseDisplayActivity(course, course.user.id);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView mCourseNameTV;
			public TextView mCourseSizeTV;
			public TextView mCourseObjTV;
			public TextView mCoursePriceTV;
			public TextView mCourseTimeTV;
			public TextView mUserNameTV;
			public TextView mUserFromTV;
			public OvalImageView mUserHeadOIV;
			public Button mDoReportBtn;
			public View mOwerLayout;
		}
	}

	/**
	 * Shape Gson fills from a search reply: data.list holds the page of courses and data.city the
	 * city the server picked.
	 */
	class SearchResultBean extends BaseBean {
		public Data data;

		public class Data {
			public ArrayList<Course> list;
			public City city;
		}
	}

	/**
	 * Lists provinces in the selection dialog and marks the row at provinceCheckedPosi as
	 * selected.
	 */
	class SpinnerListAdapter extends BaseAdapter {

		private ArrayList<LocationBean.Data> datas;

		public SpinnerListAdapter(ArrayList<LocationBean.Data> datas) {
			this.datas = datas;
		}

		public void changeData(ArrayList<LocationBean.Data> datas) {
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
			LocationBean.Data data = datas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.spinner_item, null);
			}
			TextView nameTV = (TextView) convertView.findViewById(R.id.item);
			nameTV.setText(data.name);
			// Reads the activity's checked position at draw time, so rows reflect the latest pick
			// when redrawn.
			int checkedPosi = provinceCheckedPosi;
			nameTV.setSelected(checkedPosi == position);
			return convertView;
		}
	}
}
