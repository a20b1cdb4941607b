/*
 * Shows a two-pane browser of places: a left list of categories and a right list of the places in
 * the selected category, both filled from one request made on creation. The category adapter and
 * the place adapter share placeListAdapter, so tapping a category swaps the right list's data and
 * marks only that category as selected. Each place row has a join/exit button that flips the row's
 * sub_s flag at once and calls joinPlace or exitPlace. Their callbacks then confirm or restore
 * that flag by row position through changeSubStatu. Tapping a row opens the place detail screen,
 * and joining or leaving needs a logged-in user, otherwise a login dialog is shown.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PlaceBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class AllPlaceActivity extends BaseActivity{

	private ListView mPlaceTypeListView;
	private ListView mPlaceNameListView;
	
	private ExceptionView exceptionView;
	
	/**
	 * Null until the first successful load creates it; category clicks and the join/exit callbacks
	 * all write through this one instance.
	 */
	private PlaceListAdapter placeListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_place_layout);
		initViews();
		// initViews must run first, because initData's showLoading uses exceptionView, which is
		// only looked up in initViews.
		initData();
	}
	
	private void initData() {
		// The loading view stays visible until one of the two callbacks hides it.
		showLoading();
		YKRequesetApi.queryALlPlace(new RequestCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				hideExceptionView();
				
				// Only JSON responses are parsed; any other response leaves both lists unchanged.
				if (YKRequesetApi.isJsonResult(headers)) {
	                AllPlaceBean data = new Gson().fromJson(content, AllPlaceBean.class) ;
	                if (data != null) {
	                	// Code "0" is success; any other code only shows the server's msg as a
	                	// toast.
	                	if ("0".equals(data.code)) {
	                		// A new category adapter is built on every load; if data.data is null
	                		// its getCount returns 0 and the list is empty.
	                		mPlaceTypeListView.setAdapter(new PlaceNameListAdapter(data.data));
	                		ArrayList<PlaceBean> firstPlace = null;
	                		if (data.data != null && !data.data.isEmpty()) {
	                			// The first category is preselected and its children fill the
	                			// right list; with a null or empty category list firstPlace stays
	                			// null and the right list shows zero rows.
	                			data.data.get(0).isSelected = true;
	                			firstPlace = data.data.get(0).children;
	                		}
	                		if (placeListAdapter == null) {
	                			placeListAdapter = new PlaceListAdapter(firstPlace);
	                			mPlaceNameListView.setAdapter(placeListAdapter);
							}else {
								placeListAdapter.changeData(firstPlace);
							}	                		
					}else {
						EventBus.getDefault().post(new ShowToastEvent(data.msg));
					}
				}
			}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the response body is only logged, and any lists already shown stay as
				// they were.
				hideExceptionView();
				LogUtil.e(TAG, content);
			}
		});
	}
	
	private void showLoading(){
		exceptionView.setVisibility(View.VISIBLE);
		exceptionView.showLoadingView();
		
	}
	
	private void hideExceptionView(){
		exceptionView.setVisibility(View.GONE);
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		
		((TextView)findViewById(R.id.title_tv)).setText("全部");
		
		mPlaceTypeListView = (ListView) findViewById(R.id.place_type_list_view);
		mPlaceNameListView = (ListView) findViewById(R.id.place_name_list_view);
		CommonUtils.UIHelp.initListView(this, mPlaceTypeListView, 0);
		CommonUtils.UIHelp.initListView(this, mPlaceNameListView, 1);
		exceptionView = (ExceptionView) findViewById(R.id.exception_view);
	}
	
	private void joinPlace(String placeId, final int position){ //加入到约拍圈
		// The loading dialog is opened through EventBus and closed in both callbacks; position is
		// a row index into whatever list placeListAdapter holds when the callback runs.
		EventBus.getDefault().post(new ShowLoadingEvent(this, "加入中..."));
		YKRequesetApi.addPlace(placeId, new RequestCallback() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
				// A network failure sets the row back to not joined, undoing the flip already made
				// in getView.
				placeListAdapter.changeSubStatu(position, false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
				if (YKRequesetApi.isJsonResult(headers)) {
			        BaseBean data = new Gson().fromJson(content, BaseBean.class) ;
			        if (data != null) {
			        	// Success keeps the row joined (sub_s 1); a rejected request shows the
			        	// server message and sets it back to not joined.
			        	if ("0".equals(data.code)) {			            	
							EventBus.getDefault().post(new ShowToastEvent("加入成功"));
							placeListAdapter.changeSubStatu(position, true);
							
						}else {
							EventBus.getDefault().post(new ShowToastEvent(data.msg));
							placeListAdapter.changeSubStatu(position, false);
						}
					}
				}
			}
		});
	}
	
	private void exitPlace(String placeId, final int position){//退出约拍圈
		EventBus.getDefault().post(new ShowLoadingEvent(this, "取消中..."));
		// Mirrors joinPlace with the states reversed: success leaves sub_s at 0, while a failure
		// or a rejected request sets the row back to joined.
		YKRequesetApi.exitPlace(placeId, new RequestCallback() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
				placeListAdapter.changeSubStatu(position, true);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
				if (YKRequesetApi.isJsonResult(headers)) {
			        BaseBean data = new Gson().fromJson(content, BaseBean.class) ;
			        if (data != null) {
			        	if ("0".equals(data.code)) {			            	
							EventBus.getDefault().post(new ShowToastEvent("取消成功"));
							placeListAdapter.changeSubStatu(position, false);
							
						}else {
							EventBus.getDefault().post(new ShowToastEvent(data.msg));
							placeListAdapter.changeSubStatu(position, true);
						}
					}
				}
			}
		});
	}
	
	private void showPlaceDetailActivity(PlaceBean placeBean){
		// PlaceBean must be Serializable or Parcelable for this putExtra; CLEAR_TOP brings an
		// existing detail screen in the task forward and closes the activities above it.
		startActivity(new Intent(this, PlaceDetailActivity.class)
						.putExtra("PlaceBean", placeBean)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	class PlaceListAdapter extends BaseAdapter{

		/**
		 * May be null (no category selected yet, or a category without children); getCount then
		 * reports 0 rows.
		 */
		private ArrayList<PlaceBean> datas;

		
		public PlaceListAdapter(ArrayList<PlaceBean> datas) {
			super();
			this.datas = datas;
		}
		
		public void changeData(ArrayList<PlaceBean> datas){
			this.datas = datas;
			notifyDataSetChanged();
		}
		
		/**
		 * Sets the joined state of the row at depos (true means joined) and redraws the list.
		 */
		public void changeSubStatu(int depos, boolean sub_s){
			// Positions past the end of the current list are ignored, for example after the right
			// list was swapped to a shorter category.
			if (depos < getCount()) {
				datas.get(depos).sub_s = sub_s ? 1 : 0;
				notifyDataSetChanged();
			}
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
			// The item id is the bean's hashCode, not its position.
			return datas.get(position).hashCode();
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			final PlaceBean data = datas.get(position);
			if (convertView == null) {
				// Row views are recycled, so every call below resets the icon, the texts and both
				// click listeners for the current position.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.place_item_layout, null);
			}
			
			OvalImageView mPlaceIconIV = (OvalImageView) convertView.findViewById(R.id.place_logo_iv);
			final ImageView mAddPlaceIV = (ImageView) convertView.findViewById(R.id.add_place_iv);
			TextView mPlaceNameTV= (TextView) convertView.findViewById(R.id.place_name_tv);
			TextView mPlaceDescTV= (TextView) convertView.findViewById(R.id.place_desc_tv);
			
			// sub_s 1 means joined and shows the gray cut icon; any other value shows the orange
			// plus icon.
			mAddPlaceIV.setImageResource(data.sub_s == 1 ? R.drawable.gray_cut_icon : R.drawable.orange_plus_icon);
			mAddPlaceIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Without a login no request is sent and the flag and icon stay unchanged.
					if (YKApplication.getInstance().isLogin()) {
						
						boolean isJoined = data.sub_s == 1;
						if (isJoined) {
							//call api 取消约拍圈
							exitPlace(data.id, position);
						}else {
							//call api 加入约拍圈
							joinPlace(data.id, position);
						}
						
						// The flag and icon are flipped when tapped, before the join or exit
						// request completes, and restored if the request is not accepted.
						datas.get(position).sub_s = isJoined ? 0 : 1;
						mAddPlaceIV.setImageResource(isJoined ? R.drawable.orange_plus_icon : R.drawable.gray_cut_icon);
					}else {
						showLoginDialog();
					}
										
				}
			});
			
			
			// For example, an ico of "abc" gives HOST + "abc-AvatarThumb".
			String iconPath = YKConstance.QiNiu.HOST + data.ico + "-AvatarThumb";
			ImageLoader.getInstance().displayImage(iconPath, mPlaceIconIV);
			mPlaceNameTV.setText(data.name);
			mPlaceDescTV.setText(data.desc);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPlaceDetailActivity(data);
				}
			});
			return convertView;
		}
		
	}
	
	class PlaceNameListAdapter extends BaseAdapter{
		
		public ArrayList<AllPlaceBean.Data> data;
	
		
		public PlaceNameListAdapter(ArrayList<AllPlaceBean.Data> data) {
			super();
			this.data = data;
		}
		
		/**
		 * Linear search by category id that returns the children of the first match, or null when
		 * the id is empty or no category matches.
		 */
		private ArrayList<PlaceBean> getPlaceListById(String  id){
			ArrayList<PlaceBean> datas = null;
			if (! TextUtils.isEmpty(id)) {
				for (AllPlaceBean.Data data : data) {
					if (data.id.equals(id)) {
						datas = data.children;
						break;
					}
				}
			}
			return datas;
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).hashCode();
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			final AllPlaceBean.Data bean = data.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.place_type_item_layout, null);
			}
			
			TextView itemTV = (TextView) convertView.findViewById(R.id.type_name_tv);
			View isSelectedView = convertView.findViewById(R.id.is_selected_view);
			
			// One flag drives both the text's selected state and the indicator; INVISIBLE rather
			// than GONE keeps the indicator's space, so rows do not shift.
			itemTV.setSelected(bean.isSelected);
			isSelectedView.setVisibility(bean.isSelected ? View.VISIBLE : View.INVISIBLE);
			itemTV.setText(bean.name);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The right list is swapped first, then every flag is cleared and this one
					// set, so exactly one category ends up selected before the redraw.
					ArrayList<PlaceBean> placeList = getPlaceListById(bean.id);
					placeListAdapter.changeData(placeList);
					
					for (AllPlaceBean.Data data2 : data) {
						data2.isSelected = false;
					}
					
					data.get(position).isSelected = true;
					notifyDataSetChanged();
					
					
				}
			});
			return convertView;
		}
		
	}
	 
	/**
	 * Gson target for the category response: code and msg come from BaseBean, and data holds the
	 * categories, each with its child places; isSelected stays false after parsing unless the JSON
	 * sets it.
	 */
	class AllPlaceBean extends BaseBean{
		
		public ArrayList<Data> data;
		
		public class Data implements Serializable{
			public String name;
			public String id;
			public boolean isSelected;
			public ArrayList<PlaceBean> children;
		}
		
	}

}
