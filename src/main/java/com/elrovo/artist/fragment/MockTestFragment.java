/*
 * Shows a pull-to-refresh, two-column grid of scored photos fetched from the server in pages,
 * filtered by a score range, a tag and a province chosen in a dialog. initViews wires the views,
 * reads the saved province and registers a receiver for delete and like broadcasts. initData then
 * requests a page and either replaces the list in bean or appends to it; bean is cached in
 * YKApplication and shown through CommentDataAdapter. Filter buttons stage choices in the last*
 * fields, and the confirm button copies them into the curr* fields and reloads through
 * updataPhotoList. The parent KaoPingFragment supplies the loading, content and error states and
 * the new-message flag.
 */
package com.elrovo.artist.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.activitys.MockTestDetailActivity;
import com.elrovo.activitys.MyMockTestPhotoActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.LableBean;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.CommentCardView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Must be hosted as a child of KaoPingFragment, since initViews, onResume, onHiddenChanged and the
 * message-tip helpers all cast getParentFragment() to that type.
 */
public class MockTestFragment extends BaseFragment {
	public static final String TAG = "MockTestFragment";
	private View rootView;
	private TextView mTitleTV;
	private TextView mFilterTV;
	private GridView mCommentGridView;
	private View mLoadMoreView;
	private View mFilterLayout;
	private View mTagLayout;
	private ProgressBar mUploadPB;
	private View mReturnTopView;
	private PullToRefreshGridView mPushRefreshView;
	private OvalImageView mSelfOIV;
	private View mSelfPhotoLayout;
	private ArrayList<Button> mScoreFilterBtnList;
	private ArrayList<Button> mTagFilterBtnList;
	private GridView mTagGridView;
	private TagFilterLisetAdapter mTagAdapter;
	private TextView mTagErrorTV;
	private LableBean mLableBean;
	private View mHasNewCommentTip;
	
	/**
	 * Page size. A response holding exactly this many items means another page may exist, e.g. 20
	 * items enables pull-up loading while 13 disables it.
	 */
	private static final int LIMIT = 20;
	/**
	 * Offset of the next request: 0 for a refresh, or the current list size for a load-more.
	 */
	private int skip = 0;
	private final int REFRESH = 0;
	private final int LOAD_MORE = 1;
	/**
	 * Tells initData's success callback whether to replace bean (REFRESH) or append the new page
	 * to it (LOAD_MORE).
	 */
	private int LoadMode = REFRESH;
	private boolean hasMoreData = false;
	
	/**
	 * Applied filters sent with requests. The score filter is either "全部" or a button label split
	 * on "-", where the first part is used as the maximum and the second as the minimum.
	 */
	public String currScoreFilter = "全部";
	public String currTagFilter = "0";
	public String currTagName = "全部";
	/**
	 * Staged choices set by the filter buttons. They take effect only when the confirm button
	 * copies them into the curr* fields; closing the panel by tapping outside leaves them staged.
	 */
	private String lastScoreFilter = "全部";
	private String lastTagFilter = "0";
	private String lastTagName = "全部";
	
	private KaoPingFragment mParentActivity;
	
	private CommentDataAdapter mAdapter;
	/**
	 * Current photo list. The same object is cached in YKApplication so onHiddenChanged can
	 * restore it, and the adapter holds its data.list, which lets the broadcast receiver edit
	 * items by adapter index.
	 */
	private CommentPhotoBean bean;
	private CustomBroadcastReceiver mBroadcastReceiver;
	/**
	 * Province list from the application cache or the server; showProvinceSelectView may insert a
	 * nationwide entry at index 0.
	 */
	ArrayList<LocationBean.Data> provinces;
	String curProvice;
	boolean isAutoUpdate;
	private ProvinceListAdapter adapter;
	private AlertDialog mProvinceDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mock_test_layout, null);
		// initViews must run before initData, because initData reads mTitleTV and mPushRefreshView
		// and calls mParentActivity, all of which are assigned there.
		initViews();
		initData();
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The cached list is re-read only when the fragment becomes visible; the adapter is then
		// rebuilt or pointed at that list.
		if(!hidden){
			bean = YKApplication.getInstance().getCommentPhotoList();
		}
		if(bean != null){
			if(mAdapter == null){
				mAdapter = new CommentDataAdapter(bean.data.list);
				mCommentGridView.setAdapter(mAdapter);
			}else{
				mAdapter.changeDataSet(bean.data.list);
			}
		}
		// The tip follows the parent's flag; hiding it also clears the parent's own tip through
		// hideCommentMsgTip.
		if(((KaoPingFragment)getParentFragment()).hasNewMessage){
			showNewCommentMsgTip();
		}else{
			hideCommentMsgTip();
		}
		updateUserInfo();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Tags are fetched until a successful response sets mLableBean; after that, later resumes
		// skip the request.
		if(mLableBean == null){
			requestTagsForComment();
		}
		if(((KaoPingFragment)getParentFragment()).hasNewMessage){
			showNewCommentMsgTip();
		}else{
			hideCommentMsgTip();
		}
		updateUserInfo();
	}
	
	/**
	 * Reloads the first page with the given score bounds and the applied tag and province,
	 * building a new adapter instead of reusing the old one. The province id comes from the title
	 * view's tag, which is set by the province dialog or by a server response.
	 */
	public void updataPhotoList(String minsc,String maxsc){
		CommonUtils.UIHelp.showLoadingDialog(getActivity(),"更新数据中...",true);
		mPushRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		// Resetting the offset and mode makes a later load-more count from this fresh page.
		skip = 0;
		LoadMode = REFRESH;
		String pid = (String) mTitleTV.getTag();
		YKRequesetApi.queryPhotoList(String.valueOf(skip), String.valueOf(LIMIT), minsc,
				maxsc, currTagFilter, String.valueOf(MainActivity.lat),
				String.valueOf(MainActivity.lon),pid,
				"2", "", new RequestCallback(getActivity()){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						try {
							CommentPhotoBean photoBean = new Gson().fromJson(content, CommentPhotoBean.class);
							if(photoBean != null && "0".equals(photoBean.code)){
								bean = photoBean;
								// A full page of LIMIT items means another page may exist.
								hasMoreData = (photoBean.data.list.size() == LIMIT)?true:false;
								mPushRefreshView.setHasMoreData(hasMoreData);
								mAdapter = new CommentDataAdapter(bean.data.list);
								mCommentGridView.setAdapter(mAdapter);
							}else{
								LogUtil.e(TAG,(bean != null)?bean.msg:"获取数据为空");
							}
							// On a non-"0" code bean is unchanged, so the previous list is stored
							// back in the cache.
							YKApplication.getInstance().setCommentPhotoListData(bean);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}catch (NullPointerException e) {
							CommonUtils.UIHelp.showShortToast("数据拉取异常,请重试");
							e.printStackTrace();
						}
						// Also reached after either catch, so the dialog opened at the start
						// closes for handled parse problems too.
						CommonUtils.UIHelp.closeLoadingDialog();
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						CommonUtils.UIHelp.showShortToast(content);
						CommonUtils.UIHelp.closeLoadingDialog();
					}
			
		});
	}
	
	/**
	 * Index of the selected province in provinces, or -1 for none; ProvinceListAdapter highlights
	 * this row.
	 */
	int checkedItem = -1;
	private void showProvinceSelectView(){
		if(adapter == null){
			// Nationwide entry with id "-1", the same id initData sends when no province is set.
			LocationBean.Data all = new LocationBean.Data();
			all.id = "-1";
			all.name = "全国";
			// Inserting at index 0 shifts every existing row down one, so a selected index moves
			// with it, e.g. 4 becomes 5. Whether contains finds an earlier insert depends on
			// LocationBean.Data's equality.
			if(provinces != null && !provinces.contains(all)){
				provinces.add(0,all);
				if(checkedItem >= 0) checkedItem++;
			}
			adapter = new ProvinceListAdapter(provinces);
		}else{
			adapter.changeData(provinces);
		}
		isAutoUpdate = false;
		// The dialog is built only once and then reused; its click handler reads provinces and
		// currScoreFilter at the moment of the click.
		if(mProvinceDialog == null){
			mProvinceDialog = new AlertDialog.Builder(getActivity())
			.setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					checkedItem = which;
					String province = provinces.get(which).name;
					String id = provinces.get(which).id;
					mTitleTV.setText(province);
					mTitleTV.setTag(id);
					YKApplication.getInstance().setUserSelectCity(id,province);
				
					// Example: a score label "89-80" gives minsc "80" and maxsc "89", while the
					// "全部" label gives 0 to 100.
					String minsc = "全部".equals(currScoreFilter)?"0":currScoreFilter.split("-")[1];
					String maxsc = ("全部".equals(currScoreFilter))?"100":currScoreFilter.split("-")[0];
					updataPhotoList(minsc, maxsc);
					dialog.dismiss();
				}
			}).create();
		}
		
		if(mProvinceDialog.isShowing()){
			mProvinceDialog.dismiss();
		}
		// With no list yet, the dialog opens with a loading title while queryProvinces fetches the
		// list. The fetched list reaches the dialog's adapter only the next time this method runs,
		// because the adapter is updated only here.
		if(provinces == null){
			queryProvinces();
			mProvinceDialog.setTitle("获取省份列表中...");
		}else{
			mProvinceDialog.setTitle("选择省份");
		}
		mProvinceDialog.show();
	}
	
	
	
	/**
	 * Fetches the tag list and fills the tag grid. On failure or a non-"0" code, the error text
	 * becomes an underlined retry link that calls this method again.
	 */
	private void requestTagsForComment(){
		if(mLableBean == null){
			mTagErrorTV.setText("获取分类中...");
			// The underline and the click handler are cleared while loading, so the text gives no
			// retry link until the request ends.
			mTagErrorTV.getPaint().setUnderlineText(false);
			mTagErrorTV.setOnClickListener(null);
			YKRequesetApi.requestCommentTags(new RequestCallback(getActivity()){
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
					mTagErrorTV.setText("获取数据失败,点击重试!");
					mTagErrorTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTagErrorTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							requestTagsForComment();
						}
					});
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					LableBean mBean = new Gson().fromJson(content, LableBean.class);
					if ("0".equals(mBean.code)) {
						mTagErrorTV.setVisibility(View.GONE);
						mTagLayout.setVisibility(View.VISIBLE);
						// Kept so that onResume skips the request next time.
						mLableBean = mBean;
						if(mTagAdapter == null){
							mTagAdapter = new TagFilterLisetAdapter(mBean.data.list0);
							mTagGridView.setAdapter(mTagAdapter);
						}else{
							mTagAdapter.changeData(mBean.data.list0);
						}
					}else{
						mTagErrorTV.setText("获取数据失败,点击重试!");
						mTagErrorTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						mTagErrorTV.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								requestTagsForComment();
							}
						});
					}
				}
			});
		}else{
			// With tags already loaded, only the grid adapter is refreshed.
			if (mTagAdapter == null) {
				mTagAdapter = new TagFilterLisetAdapter(mLableBean.data.list0);
				mTagGridView.setAdapter(mTagAdapter);
			} else {
				mTagAdapter.changeData(mLableBean.data.list0);
			}
		}
	}
	
	/**
	 * Requests one page at offset skip with the applied filters. It serves the first load,
	 * pull-down refresh and pull-up load-more, and each caller sets skip and LoadMode before
	 * calling.
	 */
	private void initData() {
		bean = YKApplication.getInstance().getCommentPhotoList();
		mPushRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		String minsc = "全部".equals(currScoreFilter)?"0":currScoreFilter.split("-")[1];
		// Here "全部" sends 0 for both bounds.
		String maxsc = ("全部".equals(currScoreFilter))?"0":currScoreFilter.split("-")[0];
	
		String tag = currTagFilter;
		String pid = (String) mTitleTV.getTag();   //请求默认
		// An empty or missing province id is sent as "-1".
		if(TextUtils.isEmpty(pid)) pid = "-1";
		// The parent's loading state is shown only when there is no cached list to display in the
		// meantime.
		if(bean == null){
			mParentActivity.showLoading("MockTestFragmentinitData");
		}
		YKRequesetApi.queryPhotoList(String.valueOf(skip), String.valueOf(LIMIT), minsc,
				maxsc, tag, String.valueOf(MainActivity.lat),
				String.valueOf(MainActivity.lon),pid,
				"2", "", new RequestCallback(getActivity()){
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// The network-off image replaces the content only when there is nothing
						// cached to show.
						if(bean == null && !CommonUtils.NetworkUtil.isNetWorkEnable(getActivity())){
							mParentActivity.showErrorImage(R.drawable.network_disable_tip);						}
						mLoadMoreView.setVisibility(View.GONE);
						// Ends the pull gesture so the header or footer returns to idle.
						mPushRefreshView.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						mParentActivity.showContent();
						// Responses whose headers don't mark JSON are logged and skipped.
						if (YKRequesetApi.isJsonResult(headers)) {
							CommentPhotoBean mBean = new Gson().fromJson(
									content, CommentPhotoBean.class);
							if (mBean != null && "0".equals(mBean.code)) {
								// The server returns the province it used, which becomes the title
								// text and the id for later requests.
								String province = mBean.data.city.name;
								String id = mBean.data.city.id;
								mTitleTV.setText(province);
								mTitleTV.setTag(id);
								if (LoadMode == REFRESH) {
									bean = mBean;
								} else if (LoadMode == LOAD_MORE) {
									// Appends into bean.data.list, which is the list the adapter
									// already holds and the cache shares.
									for (int i = 0; i < mBean.data.list
											.size(); i++) {
										CommentPhotoBean.Data.List data = mBean.data.list
												.get(i);
										bean.data.list.add(data);
									}
								}
								// A null list or a short page, e.g. 13 items, turns load-more off.
								if (mBean.data != null && mBean.data.list != null
										&& mBean.data.list.size() == LIMIT) {
									hasMoreData = true;
								} else {
									hasMoreData = false;
								}
								mPushRefreshView
										.setHasMoreData(hasMoreData);

								if (mAdapter == null) {
									mAdapter = new CommentDataAdapter(
											bean.data.list);
									mCommentGridView.setAdapter(mAdapter);
								} else {
									mAdapter.changeDataSet(bean.data.list);
								}
							} else {
								LogUtil.e(TAG,content);
							}
							mLoadMoreView.setVisibility(View.GONE);
							mPushRefreshView.onRefreshComplete();
							// Cached after both REFRESH and LOAD_MORE, so the cache holds every
							// loaded page.
							YKApplication.getInstance()
									.setCommentPhotoListData(bean);
						} else {
							LogUtil.e(TAG, content);
							mLoadMoreView.setVisibility(View.GONE);
							mPushRefreshView.onRefreshComplete();
						}
			
		}
	});
}
	
	/**
	 * Loads the provinces, caches the raw JSON in YKApplication, and selects the row whose name
	 * equals curProvice, taking the title text and id from it.
	 */
	private void queryProvinces(){
		YKRequesetApi.queryProvinceList(new RequestCallback(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if(bean != null && "0".equals(bean.code)){
					provinces = bean.data;
					if(provinces != null){
						YKApplication.getInstance().saveProvinceList(content);
						for (int i = 0; i < provinces.size(); i++) {
							LocationBean.Data data = provinces.get(i);
							// Names are compared exactly; with no match, checkedItem and the title
							// stay as they were.
							if(data.name.equals(curProvice)){
								checkedItem = i;
								mTitleTV.setTag(data.id);
								mTitleTV.setText(data.name);
								break;
							}
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	private void showFilterLayout(){
		mFilterLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideFilterLayout(){
		mFilterLayout.setVisibility(View.GONE);
		// The filter label shows the default text only when both score and tag are "全部"; otherwise
		// it shows the score in parentheses above the tag name.
		if(currScoreFilter.equals("全部") && currTagName.equals("全部")){
			mFilterTV.setText("筛选");
		}else{
			mFilterTV.setText("("+currScoreFilter+")\n"+currTagName);
		}
	}
	
	public void returnTop() {
		mCommentGridView.setSelection(0);
	}
	
	private void showUploadProgressBar(){
		mUploadPB.setVisibility(View.VISIBLE);
	}
	/**
	 * Null-checked because it may be called before onCreateView has set the bar.
	 */
	public void hideUploadProgressBar(){
		if(mUploadPB != null){
			mUploadPB.setProgress(0);
			mUploadPB.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A total of 0 hides the bar. Otherwise max and progress are cast to int, e.g. 512 of 2048
	 * shows a quarter.
	 */
	public void setProgress(long progress, long total) {
        if (mUploadPB != null) {
        	if(total == 0){
        		mUploadPB.setVisibility(View.GONE);
        	}else{
        		showUploadProgressBar();
	            mUploadPB.setMax((int) total);
	            mUploadPB.setProgress((int) progress);
	        }
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registerReceiver call in initViews.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	public void showNewCommentMsgTip(){
		// Null-checked so it can be called before onCreateView.
		if(mHasNewCommentTip != null){
			mHasNewCommentTip.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Also clears the parent's tip, so the two indicators stay in step.
	 */
	private void hideCommentMsgTip(){
		mHasNewCommentTip.setVisibility(View.GONE);
		((KaoPingFragment)getParentFragment()).hideMessageTip();
	}
	
	/**
	 * Score buttons form one exclusive group and tag buttons another; a click only stages a value
	 * in lastScoreFilter or in lastTagFilter and lastTagName.
	 */
	private void initFilterView(){
		mFilterLayout = rootView.findViewById(R.id.photo_filter_layout);
		mScoreFilterBtnList = new ArrayList<Button>();
		mTagFilterBtnList = new ArrayList<Button>();
		OnScoreBtnClick sl = new OnScoreBtnClick();
		Button mAllScoreBtn = (Button) rootView.findViewById(R.id.all_score_btn);
		mAllScoreBtn.setSelected(true);
		mScoreFilterBtnList.add(mAllScoreBtn);
		mScoreFilterBtnList.add((Button) rootView.findViewById(R.id.s99_90_btn));
		mScoreFilterBtnList.add((Button) rootView.findViewById(R.id.s89_80_btn));
		mScoreFilterBtnList.add((Button) rootView.findViewById(R.id.s79_70_btn));
		mScoreFilterBtnList.add((Button) rootView.findViewById(R.id.s69_60_btn));
		for (Button btn : mScoreFilterBtnList) {
			btn.setOnClickListener(sl);
		}
		
		
		final int PIC_WIDTH = CommonUtils.PhoneUtil
				.getPICSize(getActivity().getWindowManager()).x;
		Button mAllTagBtn = (Button) rootView.findViewById(R.id.all_type_btn);
		// Width is a quarter of the picture width minus 30dp, e.g. 1080 px with 30dp at 3x gives
		// 270 - 90 = 180 px.
		mAllTagBtn.getLayoutParams().width = PIC_WIDTH/4 - CommonUtils.PhoneUtil.dpToPx(getResources(),30);
		mAllTagBtn.setSelected(true);
		mAllTagBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTagFilterBtnList != null){
					for (Button b : mTagFilterBtnList) {
						b.setSelected(false);	
					}
				}
				v.setSelected(true);
				lastTagFilter = "0";
				lastTagName = "全部";
			}
		});
		// The all-tags button shares mTagFilterBtnList with the buttons added by
		// TagFilterLisetAdapter, so any tag click deselects it.
		mTagFilterBtnList.add(mAllTagBtn);
		
		mFilterTV = (TextView) rootView.findViewById(R.id.filter_tv);
		mFilterTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showFilterLayout();
			}
		});
		mTagErrorTV = (TextView) rootView.findViewById(R.id.error_tip_tv);
		mTagLayout = rootView.findViewById(R.id.tag_layout);
		mTagGridView = (GridView) rootView.findViewById(R.id.tag_grid_view);
		rootView.findViewById(R.id.confrim_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The only place where the panel's staged values become the applied curr* filters.
				currScoreFilter = lastScoreFilter;
				currTagName = lastTagName;
				currTagFilter = lastTagFilter;
				String minsc = "全部".equals(currScoreFilter)?"0":currScoreFilter.split("-")[1];
				String maxsc = ("全部".equals(currScoreFilter))?"100":currScoreFilter.split("-")[0];
				updataPhotoList(minsc, maxsc);
				hideFilterLayout();
			}
		});
		mFilterLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;//消耗掉点击事件
			}
		});
		rootView.findViewById(R.id.touch_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the panel without applying staged choices and without updating the filter
				// label.
				mFilterLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void initViews() {
		// The cast requires the parent to be a KaoPingFragment.
		mParentActivity = (KaoPingFragment) getParentFragment();
		mBroadcastReceiver = new CustomBroadcastReceiver();
		IntentFilter intentF = new IntentFilter();
		intentF.addAction("com.elrovo.artist.DeletePhotoAction");
		intentF.addAction("com.elrovo.artist.LikeCommentPhotoAction");
		
		initFilterView();
		
		mTitleTV = (TextView) rootView.findViewById(R.id.title_tv);
		mTitleTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showProvinceSelectView();
			}
		});
		mHasNewCommentTip = rootView.findViewById(R.id.my_photos_red_iv);
		mSelfOIV = (OvalImageView) rootView.findViewById(R.id.self_photo_oiv);
		mSelfPhotoLayout = rootView.findViewById(R.id.self_photo_layout);
		mSelfPhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSelfPhotoActivity();
				hideCommentMsgTip();
				((KaoPingFragment)getParentFragment()).hideMessageTip();
			}
		});
		mLoadMoreView = rootView.findViewById(R.id.load_more_tip_layout);
		// Registered here and unregistered in onDetach.
		getActivity().registerReceiver(mBroadcastReceiver, intentF);

		mPushRefreshView = (PullToRefreshGridView) rootView.findViewById(R.id.comment_list_view);
		mPushRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));		
		mPushRefreshView.setScrollLoadEnabled(true);
		// Grid height is the picture height minus 55dp, e.g. 1920 - 165 = 1755 px at 3x.
		int height = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).y 
					- CommonUtils.PhoneUtil.dp2px(55,getActivity());
		mPushRefreshView.getLayoutParams().height = height;
		mPushRefreshView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				LoadMode = REFRESH;
				skip = 0;
				initData();
			}
			@Override
			public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {

				if (hasMoreData) {
					mLoadMoreView.setVisibility(View.VISIBLE);
					LoadMode = LOAD_MORE;
					// The next offset is the count already loaded, e.g. 40 after two full pages.
					// bean is non-null here because only a successful page sets hasMoreData to
					// true.
					skip = bean.data.list.size();
					initData();
				}else{
					CommonUtils.UIHelp.showShortToast("没有更多了");
				}
			}
		});
		mPushRefreshView.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {	
			@Override
			public void onVisibleItemChanged(int visibleItem, int totalItem) {
				// The return-top view appears once the reported visible item passes 10.
				if(visibleItem > 10){
					mReturnTopView.setVisibility(View.VISIBLE);
				}else{
					mReturnTopView.setVisibility(View.GONE);
				}
			}
		});
		mUploadPB = (ProgressBar) rootView.findViewById(R.id.upload_pb);
		mCommentGridView = mPushRefreshView.getRefreshableView();
		mCommentGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5,getActivity()));
		mCommentGridView.setNumColumns(2);
		mCommentGridView.setSelector(getResources().getDrawable(R.drawable.transparent));
		mCommentGridView.setVerticalScrollBarEnabled(false);
		
		// Starts the upload bar hidden and at zero.
		hideUploadProgressBar();
		
		mReturnTopView = rootView.findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnTop();
			}
		});
		// stored as "id:name"
		String city = YKApplication.getInstance().getUserSelectCity();
		String id = null;
		// The id is the part before the colon and the name the part after it.
		if(!TextUtils.isEmpty(city) && city.length() >= 2)
			id = city.split(":")[0];
		String name = null;
		if(!TextUtils.isEmpty(city) && city.length() >= 2)
			name = city.split(":")[1];
		// Without a saved city, the title stays empty and the id tag unset, so initData sends
		// "-1".
		if(id == null || name == null){
			curProvice = "";
			mTitleTV.setText("");
		}else{
			curProvice = name;
			mTitleTV.setText(curProvice);
			mTitleTV.setTag(id);
		}
		
		// With cached provinces, the matching row sets only checkedItem and the id tag; without
		// them, queryProvinces fetches the list and matches it asynchronously.
		provinces = YKApplication.getInstance().getProvinces();
		if(provinces != null){
			for (int i = 0; i < provinces.size(); i++) {
				LocationBean.Data data = provinces.get(i);
				if(data.name.equals(curProvice)){
					checkedItem = i;
					mTitleTV.setTag(data.id);
					break;
				}
			}
		}else{
			queryProvinces();
		}
		mParentActivity.showContent();
	}
	
	
	/**
	 * Keeps the grid in step with delete and like actions broadcast elsewhere, matching items by
	 * the "Id" extra. It needs mAdapter and bean to be set.
	 */
	class CustomBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.elrovo.artist.DeletePhotoAction")){
				String photoId = intent.getStringExtra("Id");
				for (int i = 0; i < mAdapter.getCount(); i++) {
					CommentPhotoBean.Data.List data = (CommentPhotoBean.Data.List) mAdapter.getItem(i); 
					if(data.id.equals(photoId)){
						// Index i is valid for bean.data.list because the adapter holds that same
						// list.
						bean.data.list.remove(i);
						mAdapter.changeDataSet(bean.data.list);
						break;
					}
				}
			}else if(intent.getAction().equals("com.elrovo.artist.LikeCommentPhotoAction")){
				String photoId = intent.getStringExtra("Id");
				for (int i = 0; i < mAdapter.getCount(); i++) {
					CommentPhotoBean.Data.List data = (CommentPhotoBean.Data.List) mAdapter.getItem(i); 
					if(data.id.equals(photoId)){
						data.is_like = "1";
						// Edits the item in place, e.g. like_count "7" becomes "8", and then
						// redraws the adapter.
						data.like_count = String.valueOf(Integer.parseInt(data.like_count)+1);
						mAdapter.changeDataSet(bean.data.list);
						break;
					}
				}
			}
		} 
	} 
	
	private void showSelfPhotoActivity() {
		hideCommentMsgTip();
		((KaoPingFragment)getParentFragment()).hideMessageTip();
		startActivity(new Intent(getActivity(), MyMockTestPhotoActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Passes the detail screen the position and the same filters, so it can query the same list.
	 * "全部" sends 0 for both bounds, as in initData.
	 */
	private void showCommentDetail(int position) {
		String minsc = "全部".equals(currScoreFilter)?"0":currScoreFilter.split("-")[1];
		String maxsc = ("全部".equals(currScoreFilter))?"0":currScoreFilter.split("-")[0];
		
		String tag = currTagFilter;
		String pid = (String) mTitleTV.getTag();   //请求默认
		if(TextUtils.isEmpty(pid)) pid = "-1";
		
		startActivity(new Intent(getActivity(), MockTestDetailActivity.class)
					  .putExtra("DataType", 1)
					  .putExtra("Position", position)
					  .putExtra("ProvinceId", pid)
					  .putExtra("PhotoTag", tag)
					  .putExtra("MinScore", minsc)
					  .putExtra("MaxScore", maxsc)
					  .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	private void updateUserInfo(){
		LogUtil.i(TAG, "updateUserInfo");
		// The avatar area is shown only for a logged-in user whose itr field is 0.
		if(YKApplication.getInstance().isLogin() 
				&& YKApplication.getInstance().getUserInfo().data.itr == 0){
			mSelfPhotoLayout.setVisibility(View.VISIBLE);
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			String key = userInfo.data.avatar;
			String headPath = key;
			// Keys that aren't full URLs get the image host prefix and the "-AvatarThumb" suffix,
			// e.g. key "abc" becomes HOST + "abc-AvatarThumb".
			if(!TextUtils.isEmpty(key) && !key.startsWith("http")){
				headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			}
			// The default head is set first, so a previous image doesn't stay visible while the
			// new one loads.
			mSelfOIV.setImageResource(R.drawable.default_head);
			ImageLoader.getInstance().displayImage(headPath, mSelfOIV);
		}else{
			mSelfOIV.setImageResource(R.drawable.default_head);
			mSelfPhotoLayout.setVisibility(View.GONE);
		}
	}
	
	class OnScoreBtnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mScoreFilterBtnList != null) {
				for (Button b : mScoreFilterBtnList) {
					b.setSelected(false);
				}
			}
			v.setSelected(true);
			// Stores the button text itself, so the split logic relies on the label being "全部" or
			// two numbers joined by "-".
			lastScoreFilter = ((Button) v).getText().toString();
		}
	}

	/**
	 * Keeps a reference to the given list, so edits to bean.data.list appear after
	 * notifyDataSetChanged.
	 */
	class CommentDataAdapter extends BaseAdapter{
		private ArrayList<CommentPhotoBean.Data.List> mArrayList;

		public CommentDataAdapter(ArrayList<CommentPhotoBean.Data.List> list) {
			this.mArrayList = list;
		}
		
		public void changeDataSet(ArrayList<CommentPhotoBean.Data.List> list){
			this.mArrayList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return (mArrayList == null)?0:mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mArrayList.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			int PIC_WIDTH = CommonUtils.PhoneUtil
					.getPICSize((WindowManager) getActivity().getSystemService(
							Context.WINDOW_SERVICE)).x;
			final CommentPhotoBean.Data.List data = mArrayList.get(position);
			// Each card's height is half of the picture width minus 15dp, e.g. (1080 - 45) / 2 =
			// 517 px.
			int height = (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15,getActivity())) / 2;
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_card_ll,parent,false);
				holder.mItem = (CommentCardView) convertView.findViewById(R.id.item);
				holder.mItem.getLayoutParams().height = height;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				// Recycled cards have their view count cleared before they are bound again.
				holder.mItem.showViewCount(0);
			}	
			
			int[] color = data.color;
			// Missing or short color arrays fall back to black as the placeholder background.
			if (color == null || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			// Images are requested at a third of the picture width through QiNiu.getUrl.
			int imageWidth = PIC_WIDTH/3;
			String imagePath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getUrl(imageWidth);
			// Clears the old image, so a recycled card shows the item's color until the new image
			// loads.
			holder.mItem.getPhotoView().setImageDrawable(null);
			holder.mItem.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			ImageLoader.getInstance().displayImage(imagePath, holder.mItem.getPhotoView());
			String soreStr = data.score;
			holder.mItem.setPhotoScore(soreStr);
			holder.mItem.hideCommentStatu();
			holder.mItem.showViewCount(data.visit);
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCommentDetail(position);

				}
			});
			return convertView;
		}
		
		class ViewHolder{
			CommentCardView mItem;
		}
	}
	
	/**
	 * Highlights the row at checkedItem with the focus color and uses the pressed-state selector
	 * for the other rows.
	 */
	class ProvinceListAdapter extends BaseAdapter{
		private ArrayList<LocationBean.Data> provinces;
		
		public ProvinceListAdapter(ArrayList<LocationBean.Data> provinces) {
			this.provinces = provinces;
		}
		
		public void changeData(ArrayList<LocationBean.Data> provinces){
			this.provinces = provinces;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (provinces == null)?0:provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return provinces.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocationBean.Data province = provinces.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item, null);
			}
			TextView nameTV = (TextView) convertView.findViewById(R.id.item);
			nameTV.setText(province.name);
			ColorStateList colors = getResources().getColorStateList(R.drawable.black_press_text_selector);
			if(checkedItem == position){
				nameTV.setTextColor(getResources().getColor(R.color.fource_color));
			}else{
				nameTV.setTextColor(colors);
			}
			return convertView;
		}
		
	}
	
	class TagFilterLisetAdapter extends BaseAdapter{
		private ArrayList<LableBean.Data.List0> mArrayList;

		public TagFilterLisetAdapter(ArrayList<LableBean.Data.List0> list) {
			this.mArrayList = list;
		}
		
		public void changeData(ArrayList<LableBean.Data.List0> list){
			this.mArrayList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return (mArrayList == null)?0:mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mArrayList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LableBean.Data.List0 data = mArrayList.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_filter_item,null);
			}
			Button tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
			tagBtn.setText(data.name);
			// Each getView call adds its button to mTagFilterBtnList, so the deselect loop reaches
			// every button that has been shown.
			mTagFilterBtnList.add(tagBtn);
			tagBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mTagFilterBtnList != null){
						for (Button b : mTagFilterBtnList) {
							b.setSelected(false);	
						}
					}
					
					v.setSelected(true);
					String text = ((Button)v).getText().toString();
					// A tag named "全部" stages id "0", matching the all-tags button; any other tag
					// stages its own id.
					if("全部".equals(text)){
						lastTagFilter = "0";
					}else{
						lastTagFilter = data.id;
					}
					lastTagName  = text;
				}
			});
			return convertView;
		}
	}
}
