/*
 * Lets a teacher choose teaching-specialty tags from groups sent by the server and save that
 * choice. onCreate builds the views and then requests the tag list. On success, showUI lays out
 * each group as rows of four toggle TextViews, and the response loop copies the children with
 * select == 1 into mSelectedBean. Each tap updates selectedCount, seltedNames and mSelectedBean
 * together. Save accepts only 1 to MAX_FAV_COUNT selections, uploads mSelectedBean.data as JSON,
 * and on code "0" finishes with NEED_UPDATE and the selected names.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

public class TeacherFavActicity extends BaseActivity {

	/**
	 * Result-intent key carrying isChanged; it is set on every finishing path, including the back
	 * button, the back key and a successful save.
	 */
	public static final String NEED_UPDATE = "NeedUpdate";
	
	/**
	 * Cap checked in two places: on each tap, before a new selection is allowed, and again on
	 * save.
	 */
	private static final int MAX_FAV_COUNT = 8;

	/**
	 * 标签容器
	 */
	private LinearLayout mFavItemLL;

	private LinearLayout.LayoutParams mItemParams;
	/**
	 * One instance is shared by every row that createHorizatolView makes; it gives each row a 10dp
	 * top margin.
	 */
	private LinearLayout.LayoutParams mHorizatolParams;

	/**
	 * Pixel sizes converted once from dp in initViews and reused for every row and tag.
	 */
	private int padding3;
	private int margin5;
	private int margin2;

	private TextView mSaveTV;

	/**
	 * 是否修改
	 */
	private boolean isChanged;
	
	/**
	 * Incremented in createFavView for tags the server marks select == 1, then raised or lowered
	 * on each toggle; the save button and the back key both read it.
	 */
	private int selectedCount = 0;

    /**
     * Names of the selected tags, returned as the "SelectedFav" extra after a successful save;
     * showUI creates it, so it is null until the list has loaded.
     */
    private ArrayList<String> seltedNames;
	
	/**
	 * Outgoing selection: one entry per group id with the ids of its chosen children; filled in
	 * queryFavlist and edited on each tap.
	 */
	private SelectedFavBean mSelectedBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_fav_layout);
		initViews();
		queryFavlist();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_DestorySelf(RESULT_OK,new Intent().putExtra(NEED_UPDATE, isChanged));
			}
		});

		((TextView) findViewById(R.id.title_tv)).setText("教学特长");

		mSaveTV = (TextView) findViewById(R.id.confrim_tv);
		mSaveTV.setText("保存");

		mSaveTV.setVisibility(View.VISIBLE);
		mSaveTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With MAX_FAV_COUNT 8: 0 selected shows a toast, 9 shows a toast, and any count
				// from 1 to 8 uploads.
				if(selectedCount < 1){
					EventBus.getDefault().post(new ShowToastEvent("至少选择一项特长"));
				}else if(selectedCount > MAX_FAV_COUNT){
					EventBus.getDefault().post(new ShowToastEvent(String.format("最多设置%d项特长", MAX_FAV_COUNT)));
				}else{
					updataFavList();
				}
			}
		});

		padding3 = CommonUtils.PhoneUtil.dpToPx(getResources(), 3);
		margin5 = CommonUtils.PhoneUtil.dpToPx(getResources(), 5);
		margin2 = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);

		mHorizatolParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mHorizatolParams.setMargins(0, margin5 * 2, 0, 0);

		mItemParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mItemParams.setMargins(margin2, margin5, margin2, margin5);

		mFavItemLL = (LinearLayout) findViewById(R.id.fav_items_layout);
		
		// Created before the query is sent, so queryFavlist's callback can append to it.
		mSelectedBean = new SelectedFavBean();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With nothing selected the key is consumed by returning true, so the screen stays
			// open; otherwise the screen finishes with the result and the event falls through to
			// super.
			if(selectedCount < 1){
				EventBus.getDefault().post(new ShowToastEvent("至少选择一项特长"));
				return true;
			}
			_DestorySelf(RESULT_OK,new Intent().putExtra(NEED_UPDATE, isChanged));
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void updataFavList(){
		String tagJson = buildTagJson();
		// buildTagJson returns null only when mSelectedBean is null, and in that case nothing is
		// sent.
		if(tagJson != null){
			YKRequesetApi.updataFavList(tagJson, new RequestCallback(this){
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
					if(bean != null){
						if("0".equals(bean.code)){
							CommonUtils.UIHelp.showShortToast("保存成功");
							// The result carries both isChanged and the current seltedNames list.
							_DestorySelf(RESULT_OK,new Intent().putExtra(NEED_UPDATE, isChanged).putExtra("SelectedFav", seltedNames));
						}else{
							CommonUtils.UIHelp.showShortToast(bean.msg);
						}
					}else{
						LogUtil.e(TAG, content);
					}
				}
			});
		}
	}
	
	/**
	 * 将已选标签序列化为JSON
	 */
	private String buildTagJson(){
		if(mSelectedBean == null){
			return null;
		}else{
			// Only the list is serialized, shaped like [{"id":"g1","children":["c1","c3"]}].
			return new Gson().toJson(mSelectedBean.data);
		}
	}

	private void queryFavlist(){
		YKRequesetApi.queryTeacherFavList(new RequestCallback(this){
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
				TeacherFavBean bean = new Gson().fromJson(content, TeacherFavBean.class);
				if(bean != null){
					if("0".equals(bean.code)){
						// showUI must run first: it creates seltedNames and, through
						// createFavView, counts preselected tags into selectedCount. The loop then
						// mirrors those same preselected children into mSelectedBean, adding one
						// entry per group even when the group has none selected.
						showUI(bean.data);
						for(TeacherFavBean.Data d : bean.data){
							SelectedFavBean.Data dd = new SelectedFavBean.Data();
							dd.id = d.id;
							for(TeacherFavBean.Data.Children c : d.children){
								if(c.select == 1){
									dd.children.add(c.id);
								}
							}
							mSelectedBean.data.add(dd);
						}
					}else{
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}
				}else{
					LogUtil.e(TAG, content);
				}
			}
		});
	}
	
	private void showUI(ArrayList<TeacherFavBean.Data> data){
		if (data != null && data.size() != 0) {
			
			// Clearing first means a repeat load replaces the groups instead of appending to them.
			mFavItemLL.removeAllViews();
			seltedNames = new ArrayList<String>();
			//标签水平父容器
			LinearLayout horLL;
			//标签
			TextView fav;
			
			// Shared by all tags: width 0 with weight 1 splits a row evenly among four cells, with
			// 4dp side margins.
			LinearLayout.LayoutParams favItemLP=new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			favItemLP.setMargins(margin2 * 2, 0, margin2 * 2, 0);

			for (TeacherFavBean.Data d : data) {
				//一个标签组
				LinearLayout tagLL = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.teacher_fav_item, null);

				((TextView) tagLL.findViewById(R.id.tag_name_tv)).setText(d.name);

				LinearLayout contentLL = (LinearLayout) tagLL
						.findViewById(R.id.tag_content_ll);
				
				contentLL.removeAllViews();
				
				horLL = createHorizatolView();
				
 				contentLL.addView(horLL);
 				
 				int deff = 0;
 				
 				// deff is the number of empty cells that fill the last row: 6 children gives 6 % 4
 				// = 2, so deff = 2; 8 children gives deff = 0.
 				if(d.children.size() % 4 != 0){
 					deff = 4 - d.children.size() % 4;
 				}
 				
				for(int i = 0;i < d.children.size();i ++){
					
					final TeacherFavBean.Data.Children c = d.children.get(i);
					
					// Starts a new row before children 4, 8, 12 and so on; the first row was
					// already added above.
					if(i % 4 == 0 && i > 0){
						horLL = createHorizatolView();
						contentLL.addView(horLL);
					}
					fav = createFavView(c,d.id,favItemLP);
					horLL.addView(fav);
					
				}
				if(deff > 0){
					// INVISIBLE, unlike GONE, keeps each placeholder's weighted width, so tags in
					// a short last row stay as wide as tags in full rows.
					for(int i = 0;i < deff;i ++){
						fav = createFavView(null, d.id, favItemLP);
						fav.setVisibility(View.INVISIBLE);
						horLL.addView(fav);
					}
				}
				mFavItemLL.addView(tagLL);
			}
		}
	}

	/**
	 * 创建水平标签行
	 * 
	 * @return LinearLayout
	 */
	private LinearLayout createHorizatolView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(mHorizatolParams);
		ll.setPadding(padding3, 0, padding3, 0);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		return ll;
	}

	/**
	 * 创建特长tag
	 * 
	 * @return TextView
	 */
	private TextView createFavView(final TeacherFavBean.Data.Children c,final String parentId,LinearLayout.LayoutParams params) {
		TextView itemTV = new TextView(this);
		itemTV.setLayoutParams(mItemParams);
		itemTV.setPadding(0, margin5, 0, margin5);
		// This second call replaces the mItemParams set just above, so every tag ends up with the
		// params passed in.
		itemTV.setLayoutParams(params);
		ColorStateList cl;
		try {
			cl = getResources().getColorStateList(R.drawable.tag_text_color_selector);
			itemTV.setTextColor(cl);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		itemTV.setGravity(Gravity.CENTER);
		itemTV.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.fav_item_bg_sel));
		itemTV.setText(c == null ? "" : c.name);
		itemTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting past the cap is refused, while deselecting is always allowed.
				if(!v.isSelected() && selectedCount + 1 > MAX_FAV_COUNT){
					EventBus.getDefault().post(new ShowToastEvent(String.format("最多设置%d项特长", MAX_FAV_COUNT)));
				}else{
					isChanged = true;
					// The state is flipped first, so the isSelected check below sees the new
					// state.
					v.setSelected(!v.isSelected());
					SelectedFavBean.Data d = findSelectedFavBean(parentId);
					if(v.isSelected()){
						LogUtil.i(TAG, String.format("选中: %s", c == null ? "" : c.name));
						selectedCount += 1;
						//添加已选条目
						if(!seltedNames.contains(c.name)){
							seltedNames.add(c.name);
						}
						//添加已选标签
						if(d == null || d.children.contains(c == null ? "" : c.id)){
							SelectedFavBean.Data d1 = new SelectedFavBean.Data();
							d1.id = parentId;
							d1.children.add(c == null ? "" : c.id);
							mSelectedBean.data.add(d1);
						}else{
							findSelectedFavBean(parentId).children.add(c == null ? "" : c.id);
						}
					}else{
						LogUtil.i(TAG, String.format("取消选中: %s", c == null ? "" : c.name));
						selectedCount -= 1;
						//删除已选条目
						if(seltedNames.contains(c.name)){
							seltedNames.remove(c.name);
						}
						// Every entry with this group id loses the child id, not just the first
						// match.
						for(SelectedFavBean.Data sd : mSelectedBean.data){
							if(sd.id.equals(parentId)){
								sd.children.remove(c.id);
							}
						}
					}
				}
			}
		});
		// Tags preselected by the server are counted, drawn as selected and recorded by name at
		// creation time, before any tap happens.
		if(c != null && c.select == 1){
			selectedCount += 1;
			itemTV.setSelected(true);
			seltedNames.add(c.name);
		}
		return itemTV;
	}
	
	/**
	 * Linear search that returns the first entry whose id equals parentId, or null when there is
	 * none or mSelectedBean is null.
	 */
	private SelectedFavBean.Data findSelectedFavBean(String parentId){
		if(mSelectedBean != null){
			for(SelectedFavBean.Data data : mSelectedBean.data){
				if(data.id.equals(parentId)){
					return data;
				}
			}
			return null;
		}
		return null;
	}
		
	
	/**
	 * 
	 * 服务器返回的数据
	 *
	 */
	class TeacherFavBean extends BaseBean{
		
		/**
		 * Gson target for the query response; the code and msg fields come from BaseBean.
		 */
		public ArrayList<Data> data;
		
		public class Data {
			public String id;
			public String name;
			public int idx;
			public ArrayList<Children> children;
			
			
			public class Children {
				public String id;
				/**
				 * A value of 1 marks a tag the teacher had already chosen.
				 */
				public int select;
				public String name;
			}
		}
	}
	
	/**
	 * 
	 * 保存用户选择的标签
	 *
	 */
	public static class SelectedFavBean implements Serializable{
		
		public static final String TAG = "SelectedFavBean";
		
		/**
		 * Initialized here, so the query callback and tap handlers can add entries without a null
		 * check.
		 */
		public ArrayList<Data> data = new ArrayList<SelectedFavBean.Data>();
		
		public static class Data implements Serializable{
			/** 父标签名称*/
			public String id;
			/** 该父标签下的子标签*/
			public ArrayList<String> children = new ArrayList<String>();
		}
	}
}
