/*
 * Lets the user pick a place step by step (province, then city, then area and school) from lists
 * the server returns. Each selector row opens a single-choice dialog over the list already loaded
 * for its level. Picking an item stores the bean and its row index, clears every lower level, and
 * requests the next level's list, which the response callback stores for that row's next tap. The
 * finish button returns the chosen beans in the result intent. The SELECT_TYPE extra decides
 * whether the area and school rows can appear.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.LocationBean.Data;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class LocationSelectActivity extends BaseActivity {
	public static final String PROVINCE = "Province";
	public static final String CITY = "City";
	public static final String AREA = "Area";
	public static final String SCHOOL = "School";

	/**
	 * Grade codes passed through STUDENT_TYPE and forwarded as the grade argument of the school
	 * list request.
	 */
	public static final int SCHOOL_CHUZHONG = 7;// 初中
	public static final int SCHOOL_GAOZHONG = 10;// 高中
	public static final int SCHOOL_DAXUE = 13;// 大学

	/**
	 * Intent extra keys read in initData: the selection mode and the school grade.
	 */
	public static final String SELECT_TYPE = "SelectType";
	public static final String STUDENT_TYPE = "StudengType";

	/**
	 * Values for the SELECT_TYPE extra; SELECT_PROVINCE stops at the city, and SELECT_SCHOOL goes
	 * on to area and school.
	 */
	public static final int SELECT_PROVINCE = 0;
	public static final int SELECT_SCHOOL = 1;

	/**
	 * Internal level codes that tell showSelectionDialog which list, checked index and bean a
	 * dialog tap updates.
	 */
	private static final int TYPE_PROVINCE = 10;
	private static final int TYPE_CITY = TYPE_PROVINCE + 1;
	private static final int TYPE_AREA = TYPE_CITY + 1;
	private static final int TYPE_SCHOOL = TYPE_AREA + 1;

	/**
	 * Row index last chosen at each level, or -1 for none; used as the pre-checked row when that
	 * level's dialog reopens.
	 */
	private int provinceCheckedItem = -1;
	private int cityCheckedItem = -1;
	private int areaCheckedItem = -1;
	private int schoolCheckedItem = -1;

	private AlertDialog.Builder builder;
	private AlertDialog mSelectionDialog;

	/**
	 * Filled only by the query callbacks (provinces may also come from the application cache);
	 * null until loaded.
	 */
	private ArrayList<LocationBean.Data> provinceList;
	private ArrayList<LocationBean.Data> cityList;
	private ArrayList<LocationBean.Data> areaList;
	private ArrayList<LocationBean.Data> schoolList;

	/**
	 * Current choice at each level; any level not chosen is put in the result intent as null.
	 */
	private LocationBean.Data provinceBean;
	private LocationBean.Data cityBean;
	private LocationBean.Data areaBean;
	private LocationBean.Data schoolBean;

	private int type;
	/**
	 * Replaced in initData, where a missing STUDENT_TYPE extra defaults to SCHOOL_DAXUE, not this
	 * value.
	 */
	private int schoolType = SCHOOL_GAOZHONG;

	/**
	 * One adapter serves all four dialogs; its list is swapped each time a dialog opens.
	 */
	private ItemAdapter adapter = null;

	private TextView mTitleTV;
	private TextView mProvinceSelTV;
	private TextView mCitySelTV;
	private TextView mAreaSelTV;
	private TextView mSchoolSelTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_selected_layout);
		initViews();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the province list is saved; the key must match the one read in
		// onRestoreInstanceState.
		outState.putSerializable("ProviceList", provinceList);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			this.provinceList = (ArrayList<Data>) savedInstanceState.getSerializable("ProviceList");
		}
		// Refetches provinces when the saved state brought none back.
		if (provinceList == null || provinceList.size() == 0) {
			queryProvinceList();
		}
	}

	private void initData() {
		type = getIntent().getIntExtra(SELECT_TYPE, SELECT_PROVINCE);
		schoolType = getIntent().getIntExtra(STUDENT_TYPE, SCHOOL_DAXUE);

		// The cached list is read only above API 11, the same condition under which
		// queryProvinceList saves it.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			provinceList = YKApplication.getInstance().getProvinces();
		}
		// Province mode hides area and school for good; school mode keeps them until revealed by
		// the selection steps.
		if (type == SELECT_PROVINCE) {

			mAreaSelTV.setVisibility(View.GONE);
			mSchoolSelTV.setVisibility(View.GONE);
			setTitleName("选择我的城市");
		} else {
			setTitleName("选择我的学校");
			mProvinceSelTV.setHint("请选择学校所在省份");
		}
		if (provinceList == null || provinceList.size() == 0) {
			queryProvinceList();
		}
	}

	private void setTitleName(String title) {
		// The title field belongs to BaseActivity.
		this.title = title;
		mTitleTV.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initViews() {

		mTitleTV = (TextView) this.findViewById(R.id.title_tv);
		this.findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		this.findViewById(R.id.finish_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends all four beans, so a school-mode result may carry a province and city with
				// a null area and school.
				Intent intent = new Intent();
				intent.putExtra(PROVINCE, provinceBean);
				intent.putExtra(CITY, cityBean);
				intent.putExtra(AREA, areaBean);
				intent.putExtra(SCHOOL, schoolBean);

				_DestorySelf(RESULT_OK, intent);
			}
		});

		mProvinceSelTV = (TextView) this.findViewById(R.id.province_select_tv);
		mProvinceSelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a row before its list has loaded does nothing, because
				// showSelectionDialog returns early on an empty list.
				showSelectionDialog(provinceList, TYPE_PROVINCE);
			}
		});

		mCitySelTV = (TextView) this.findViewById(R.id.city_tv);
		mCitySelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectionDialog(cityList, TYPE_CITY);
			}
		});

		mAreaSelTV = (TextView) this.findViewById(R.id.area_select_tv);
		mAreaSelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectionDialog(areaList, TYPE_AREA);
			}
		});

		mSchoolSelTV = (TextView) this.findViewById(R.id.school_select_tv);
		mSchoolSelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectionDialog(schoolList, TYPE_SCHOOL);
			}
		});
	}

	/**
	 * Builds and shows a new single-choice dialog for one level; the chosen row updates that
	 * level's state and triggers the next level's query.
	 */
	private void showSelectionDialog(final ArrayList<LocationBean.Data> datas, final int dataType) {
		if (datas == null || datas.size() == 0) {
			LogUtil.e(TAG, "数据集合为空");
			return;
		}

		final String[] items = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			items[i] = datas.get(i).name;
		}

		// The shared adapter is pointed at this level's list before the dialog is built.
		if (adapter == null) {
			adapter = new ItemAdapter(datas);
		} else {
			adapter.changeDataList(datas);
		}

		// Example: after choosing the third province, provinceCheckedItem is 2, so reopening the
		// province dialog shows row 2 checked.
		int indexSelected = -1;
		if (dataType == TYPE_PROVINCE) {
			indexSelected = provinceCheckedItem;
		} else if (dataType == TYPE_CITY) {
			indexSelected = cityCheckedItem;
		} else if (dataType == TYPE_AREA) {
			indexSelected = areaCheckedItem;
		} else if (dataType == TYPE_SCHOOL) {
			indexSelected = schoolCheckedItem;
		}

		// The themed two-argument Builder constructor exists only from API 11, so older devices
		// fall back to the default theme.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			builder = new AlertDialog.Builder(this, R.style.load_dialog);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		mSelectionDialog = builder.setSingleChoiceItems(adapter, indexSelected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				// datas is the list captured when this dialog was built, so item indexes the same
				// rows the user saw.
				Data data = datas.get(item);
				switch (dataType) {
				case TYPE_PROVINCE:
					provinceCheckedItem = item;
					provinceBean = data;
					// Clearing lower levels keeps a city or school from an earlier province out of
					// the result.
					cityBean = areaBean = schoolBean = null;
					cityCheckedItem = areaCheckedItem = schoolCheckedItem = -1;
					mProvinceSelTV.setText(data.name);
					queryCityListByProvince(data.id);
					mCitySelTV.setVisibility(View.VISIBLE);
					break;
				case TYPE_CITY:
					cityCheckedItem = item;
					cityBean = data;
					areaBean = schoolBean = null;
					areaCheckedItem = schoolCheckedItem = -1;
					mCitySelTV.setText(data.name);
					queryAreaListByCity(data.id);
					// In province mode the area list is still fetched, but its row stays hidden.
					if (type == SELECT_SCHOOL) {
						mAreaSelTV.setVisibility(View.VISIBLE);
					}
					break;
				case TYPE_AREA:
					areaCheckedItem = item;
					areaBean = data;
					schoolBean = null;
					schoolCheckedItem = -1;
					mAreaSelTV.setText(data.name);
					// The school request carries the grade taken from STUDENT_TYPE.
					querySchoolListByArea(data.id, schoolType);
					mSchoolSelTV.setVisibility(View.VISIBLE);
					break;
				case TYPE_SCHOOL:
					schoolCheckedItem = item;
					schoolBean = data;
					mSchoolSelTV.setText(data.name);
					break;
				default:
					break;
				}

				dismissDialog();
			}

		}).create();

		// The dialog has just been created, so it is shown here.
		if (!mSelectionDialog.isShowing()) {
			mSelectionDialog.show();
		}
	}

	/**
	 * Parses the reply as LocationBean; a code of "0" means success and replaces provinceList.
	 */
	private void queryProvinceList() {
		mProvinceSelTV.setText("");
		mProvinceSelTV.setHint("正在获取省份列表...");
		YKRequesetApi.queryProvinceList(new RequestCallback(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);

				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if ("0".equals(bean.code)) {
					mProvinceSelTV.setHint("请选择省份");
					provinceList = bean.data;
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
						// Stores the raw JSON in the application so later screens can skip this
						// request.
						YKApplication.getInstance().saveProvinceList(content);
					}
				} else {
					// Logs the server's message, or the whole response when the message is empty.
					LogUtil.e("APP", TextUtils.isEmpty(bean.msg) ? "获取省份失败:" + content : bean.msg);
				}
			}
		});
	}

	/**
	 * Example: picking a province blanks this row and shows a loading hint; on success cityList is
	 * replaced and the area and school texts are cleared.
	 */
	private void queryCityListByProvince(String provinceId) {
		mCitySelTV.setText("");
		mCitySelTV.setHint("正在获取城市列表...");
		YKRequesetApi.queryCityListByProvince(provinceId, new RequestCallback(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);

				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if ("0".equals(bean.code)) {
					cityList = bean.data;
					// The hint wording depends on the mode, because school mode asks where the
					// school is.
					if (type == SELECT_PROVINCE) {
						mCitySelTV.setHint("请选择城市");
					} else {
						mCitySelTV.setHint("请选择学校所在城市");
					}
					mAreaSelTV.setText("");
					mSchoolSelTV.setText("");
				} else {
					// On failure the hint asks the user to retry by choosing the province again.
					mCitySelTV.setHint("获取城市列表失败,请重试");
					LogUtil.e(TAG, bean.msg);
				}
			}
		});
	}

	private void queryAreaListByCity(String cityId) {
		mAreaSelTV.setText("");
		mAreaSelTV.setHint("正在获取地区列表...");
		YKRequesetApi.queryAreaByCity(cityId, new RequestCallback(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);

				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if ("0".equals(bean.code)) {
					areaList = bean.data;
					// Same mode-based hint as the city row, for the area level.
					if (type == SELECT_PROVINCE) {
						mAreaSelTV.setHint("请选择地区");
					} else {
						mAreaSelTV.setHint("请选择学校所在地区");
					}
					mSchoolSelTV.setText("");
				} else {
					mAreaSelTV.setHint("获取地区列表失败,请重试");
					LogUtil.e(TAG, bean.msg);
				}
			}
		});
	}

	/**
	 * grade is the school-type code such as SCHOOL_GAOZHONG.
	 */
	private void querySchoolListByArea(String areaId, int grade) {
		mSchoolSelTV.setText("");
		mSchoolSelTV.setHint("正在获取学校列表...");
		YKRequesetApi.querySchoolList(areaId, grade, new RequestCallback(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);

				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if ("0".equals(bean.code)) {
					schoolList = bean.data;
					// An empty result shows "no school" as text, and the school dialog will not
					// open for an empty list.
					if (schoolList == null || schoolList.size() == 0) {
						mSchoolSelTV.setText("没有学校");
					} else {
						mSchoolSelTV.setHint("请选择学校");
					}
				} else {
					mSchoolSelTV.setHint("获取学校列表失败,请重试");
					LogUtil.e(TAG, bean.msg);
				}
			}
		});
	}

	private void dismissDialog() {
		// Guards against a dialog that was never built or is already closed.
		if (mSelectionDialog != null && mSelectionDialog.isShowing()) {
			mSelectionDialog.dismiss();
		}
	}
	
	/**
	 * Feeds the dialog rows from a list of Data beans, one text row per item's name.
	 */
	class ItemAdapter extends BaseAdapter {
		private ArrayList<Data> dataList;

		public ItemAdapter(ArrayList<Data> dataList) {
			super();
			this.dataList = dataList;
		}

		/**
		 * Swaps the backing list and tells the dialog's list view to redraw.
		 */
		public void changeDataList(ArrayList<Data> datas) {
			this.dataList = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the bean's hashCode, not its position.
			Data data = dataList.get(position);
			return data.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Data data = dataList.get(position);

			// Inflates the row layout only when no recycled view is offered, then sets the name on
			// either one.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.spinner_item, null, false);
			}
			TextView nameTV = (TextView) convertView.findViewById(R.id.item);
			nameTV.setText(data.name);

			return convertView;
		}
	}
}
