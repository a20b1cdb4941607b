/*
 * Shows one category's photo cards, loaded from the server twenty at a time, as either a
 * multi-column waterfall or a single-column list inside a scroll view, and handles every action on
 * a card. initData reads the category from the launch intent, loadListData asks for a page and, on
 * success, either replaces or extends the shared bean, then showUI and changeListMode hand the
 * single DetailListAdapter to whichever list is active. The adapter reads bean directly; like and
 * collect change the card on screen first and the request callbacks restore it when the server
 * refuses. Screens opened for a result (camera, album, image editor, confirm dialogs, gallery)
 * report back through onActivityResult, and a broadcast receiver drives the upload progress bar.
 * needRerefshData decides whether coming back to this screen reloads the list from its first page.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.huewu.pla.lib.MultiColumnListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKDownloadHelper.DownloadTask;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.LoginActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.HuatiDetailBean;
import com.elrovo.artist.bean.HuatiDetailBean.Data;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.CustomScrollView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils.FileUtil;
import com.elrovo.utils.CommonUtils.NetworkUtil;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.PublishPhotoHelper;
import com.elrovo.utils.PublishPhotoHelper.PublishTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class HuatiCardDetailAcctivity extends BaseActivity {
    
    /**
     * Category name from the TYPE_NAME extra; shown in the title bar, copied into the inherited
     * title field on resume, and passed as the tag name to the publish screen.
     */
    private String titeName;
    
    private TextView mTitleTV;
    
    public static final String  TYPE_NAME = "TypeName";
    
    public static final String  TYPE_ID = "TypeId";
    
    /**
     * Intent extra holding the create permission; initData hides the create button when it is 0
     * and defaults it to 1 when it is missing.
     */
    public static final String  CAN_PERMS = "CanPerms";
    
    /**
     * Stays empty until initData has read the intent, so a non-empty value tells later initData
     * calls (from onRestart) not to read the extras again.
     */
    private String                    categoryId        = "";
    
    /**
     * Latest successful server response; a refresh replaces it and a load-more appends to its data
     * list, and the adapter, image gallery, paging and delete handler all read this same object.
     */
    private HuatiDetailBean bean;

    private DetailListAdapter         mAdapter;
    
    /**
     * Id of the last card already held, sent with each page request; reset to empty whenever
     * paging starts again from the top.
     */
    private String 					  lastId = "";
    
    /**
     * Offset sent with a page request: 0 for a refresh, the number of cards already held for a
     * load-more.
     */
    private int 					  mCurrentItemCount = 0;
    
    private View                 	  mListModeView, mWateView;
    
    private TextView                  mErrorTV, mLoadingTV, mJoinPlaceTV;

    private View          			  mStatuLayout, mReturnTopTV;
    
    private ListView				  mDetailListView;
    
    private MultiColumnListView       mMultiClolumnView;

    private PullToRefreshListView     mRefreshView;
    
    private PullToRefreshFallsListView mFallsRefreshView;
    
    private CustomScrollView          mScrollView;

    private OnekeyShare               mOnekeyShare;
    
    /**
     * Page size; a page that comes back with exactly this many cards is taken to mean more pages
     * may follow.
     */
    private final int 				  MAX_COUNT_IN_PAGE = 20;
    
    private final int 				  RESLUSH = 0;
    
    private final int 				  LOAD_MORE = 1;

    /**
     * Chooses whether the next successful response replaces bean (RESLUSH) or is appended to it
     * (LOAD_MORE).
     */
    private int 					  LoadType   = RESLUSH;
    
    /**
     * Created together with the option dialog and then pointed at the tapped card through
     * changeData, so one listener serves every card; the download confirmation result also reaches
     * it through the adapter.
     */
    private DetailListAdapter.ShareOnClickListener shareListener;
    
    private ImageView mCreateCardView;
    
    /**
     * Position of the last tapped photo; sent to the gallery as its start position and compared
     * with the position the gallery returns.
     */
    private int 					  currPosition = 0;
    
    /**
     * When true, onRestart reloads from the first page; set to false before opening screens whose
     * return should leave the list and scroll position as they are, and back to true only by
     * showLoginActivity.
     */
    private boolean 				  needRerefshData = true;
    
    private int                       perms;
    
    public  final static int  UI_MODE_FALL_LIST = 0;
    
    public  final static int  UI_MODE_PULLWALL = 1;

    /**
     * 0 is the waterfall, 1 the list; this start value is replaced in initViews by the mode the
     * application stored.
     */
    private int 				 	   UI_MODE = 1;
    
	private View                 mFallsModeView;

	private View 				 mLoadMoreView;

	/**
	 * True when the photo to publish came from the camera, false when it came from the album;
	 * forwarded to the publish screen as IsDelete.
	 */
	private boolean isDelete;

	/**
	 * Built on the first showOptionDialog call and reused afterwards; also dismissed by download,
	 * share, report and delete callbacks.
	 */
	private Dialog optionDialog;

	/**
	 * Holds the card id between opening the delete confirmation and receiving its result, since
	 * the confirmation runs as a separate activity.
	 */
	private String clickPhotoId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.plaza_card_detail_layout);
	// The receiver is registered here and unregistered in onDestroy, so publish broadcasts are
	// followed for the whole life of the activity.
	mHuatiPublishReceiver = new HuatiPublishReceiver();
	IntentFilter publishFilter = new IntentFilter();
	publishFilter.addAction("com.elrovo.artist.PublishStatuChanged");
	this.registerReceiver(mHuatiPublishReceiver, publishFilter);
	// initViews must run before initData, which touches mCreateCardView and, through loadListData,
	// both refresh views.
	initViews();
	initData();
    }
    
    @Override
    protected void onRestart() {
    super.onRestart();
	// Resets paging to the first page before reloading, the same reset a pull-down refresh does.
	if(needRerefshData){
		LoadType = RESLUSH;
		lastId = "";
		mCurrentItemCount = 0;
		initData();
	}
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	this.unregisterReceiver(mHuatiPublishReceiver);
    }
    
    @Override
    protected void onResume() {
	// Sets the inherited title field, which shareToPlat later uses as the share title, before the
	// base resume runs.
	title = titeName;
	super.onResume();
    }
    
    private void initData() {
        // Reads the extras only while categoryId is still empty, so repeated calls keep the values
        // from the first one.
        if(TextUtils.isEmpty(categoryId) && getIntent() != null){
        	titeName   = getIntent().getStringExtra(TYPE_NAME);
        	categoryId = getIntent().getStringExtra(TYPE_ID);
        	perms = getIntent().getIntExtra(CAN_PERMS, 1);
        }
        // Without a category id nothing is requested and the screen keeps its current state.
        if(!TextUtils.isEmpty(categoryId)){
    	mCreateCardView.setVisibility(perms == 0 ? View.GONE : View.VISIBLE);
    	// The full-screen loading layout appears only when no cards are held yet, so a reload over
    	// existing cards keeps them visible.
    	if(bean == null || bean.data == null || bean.data.size() < 1){
    		showLoadingLayout();
    	}
    	loadListData();
        }
    }
    
    /**
     * Sends one page request and, in the callback, merges the result into bean; the request
     * carries the category, the offset, the page size of 20 and lastId, all prepared by the
     * caller.
     */
    private void loadListData() { 
    	String time = StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
    	if(UI_MODE == UI_MODE_FALL_LIST){
    		mRefreshView.setLastUpdatedLabel(time);
    	}else{
    		mFallsRefreshView.setLastUpdatedLabel(StringUtil.getCurrentTime(time));
    	} 
    	// Everything below runs in the request callback; until it fires, bean still holds the
    	// previous cards.
    	YKRequesetApi.requestPlazaListDetail(categoryId,String.valueOf(mCurrentItemCount) , String.valueOf(MAX_COUNT_IN_PAGE), lastId,new RequestCallback(this){
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
    			LogUtil.e(TAG, content);
    			// On failure both refresh views are told to finish, whichever mode is active, and
    			// the load-more tip is hidden; bean and the paging fields stay as they were.
    			mLoadMoreView.setVisibility(View.INVISIBLE);
    			mRefreshView.onRefreshComplete();
    			mFallsRefreshView.onRefreshComplete();
    		}

    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				String content) {
    			super.onSuccess(statusCode, headers, content);
    			LogUtil.i(TAG, content);
    			// Only a response whose headers mark it as JSON is parsed; anything else just ends
    			// the refresh animations.
    			if(YKRequesetApi.isJsonResult(headers)){
    				HuatiDetailBean mDetailBean = new Gson().fromJson(content, HuatiDetailBean.class);
    				// A code of "0" is the only success; any other code or a null parse ends the
    				// refresh without touching bean.
    				if(mDetailBean != null && "0".equals(mDetailBean.code) ){
    					if(LoadType == LOAD_MORE){
    						if(mDetailBean.data != null && mDetailBean.data.size() > 0){
    							// Appends the new page to the existing list, keeping server order,
    							// so positions of cards already shown don't change.
    							for(Data data : mDetailBean.data){
    								bean.data.add(data);
    							}
    						}
    						// mCurrentItemCount still holds the size before appending, set in
    						// onPullUpToLoad; with 20 cards held it is 20, so index 19, the last
    						// card of the previous page, supplies lastId.
    						lastId = bean.data.get(mCurrentItemCount - 1).id;
    					}else{
    						// A refresh replaces bean wholesale and clears the paging fields, so
    						// the next load-more starts from this new first page.
    						mCurrentItemCount = 0;
    						lastId = "";
    						bean = mDetailBean;
    					}
    					// Example: 20 cards returned means more may exist, 13 or a null list means
    					// the end has been reached, and the active refresh view stops offering
    					// load-more.
    					boolean hasMore = mDetailBean.data != null && mDetailBean.data.size() == MAX_COUNT_IN_PAGE;
    					if(UI_MODE == UI_MODE_FALL_LIST){
    						setHasMoreData(mRefreshView,hasMore);
    						mRefreshView.onRefreshComplete();
    					}else{
    						setHasMoreData(mFallsRefreshView, hasMore);
    						mFallsRefreshView.onRefreshComplete();
    					}
    					showUI();
    				}else{
    					mRefreshView.onRefreshComplete();
    					mFallsRefreshView.onRefreshComplete();
    				}
    				// The load-more tip is hidden for every JSON response, successful or not.
    				mLoadMoreView.setVisibility(View.INVISIBLE);
    			}else{
    				LogUtil.e(TAG, content);
    				mRefreshView.onRefreshComplete();
    				mFallsRefreshView.onRefreshComplete();
    			}
    		}

    	});
    }
    
    /**
     * Hides the status layout, sets the title, then rebinds the list in the current mode.
     */
    private void showUI() {
    	showContent();
    	mTitleTV.setText(titeName);
    	changeListMode();
    }
    
    /**
     * Creates the adapter on the first call and only notifies it on later ones, so both lists
     * share one adapter over the same bean.
     */
    private void changeListMode(){
    	if(mAdapter == null){
    		mAdapter = new DetailListAdapter();
    	}else{
    		mAdapter.notifyDataSetChanged();
    	}
    	// The adapter is set on the active list and removed from the other, so only one of the two
    	// views inflates rows at a time.
    	if(UI_MODE == UI_MODE_FALL_LIST){
    		mMultiClolumnView.setAdapter(mAdapter);
    		mDetailListView.setAdapter(null);
    		mDetailListView.setVisibility(View.GONE);
    		mFallsRefreshView.setVisibility(View.VISIBLE);
    	}else{
    		mDetailListView.setAdapter(mAdapter);
    		mMultiClolumnView.setAdapter(null);
    		// In list mode the list sits inside a scroll view, so its height is set to the sum of
    		// its rows to let every row be laid out.
    		HuatiCardDetailAcctivity.setListViewHeightByChildren(mDetailListView,mRefreshView);
    		mFallsRefreshView.setVisibility(View.GONE);
    		mDetailListView.setVisibility(View.VISIBLE);
    	}
    	// Every rebind, including each load-more, scrolls the outer scroll view back to the top.
    	mScrollView.fullScroll(View.FOCUS_UP);
    }

    private void showContent() {
	mStatuLayout.setVisibility(View.GONE);
    }
    
    private void showStatuLayout() {
    	mStatuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the status area with the spinner and loading text and hides the error text.
     */
    private void showLoadingLayout() {
	LogUtil.i("TypeName", "Loading");
	showStatuLayout();
	mStatuLayout.setVisibility(View.VISIBLE);
	mErrorTV.setVisibility(View.GONE);
	mWateView.setVisibility(View.VISIBLE);
	mLoadingTV.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the status area with the given error text and hides the spinner and loading text.
     */
    private void showErrorLayout(String errorMseeage) {
	showStatuLayout();
	mStatuLayout.setVisibility(View.VISIBLE);
	mErrorTV.setVisibility(View.VISIBLE);
	mLoadingTV.setVisibility(View.GONE);
	mWateView.setVisibility(View.GONE);
	mErrorTV.setText(errorMseeage);
    }
    
    private void initViews() {
    	mTitleTV    = (TextView) findViewById(R.id.title_tv);
    	findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
    	mScrollView = (CustomScrollView)findViewById(R.id.scroll_view);
    	mCreateCardView = (ImageView) findViewById(R.id.create_card_oiv);
    	mStatuLayout = findViewById(R.id.statu_layout);
    	mWateView = findViewById(R.id.progressBar1);
    	mErrorTV = (TextView) findViewById(R.id.error_tv);
    	mLoadingTV = (TextView) findViewById(R.id.textView1);
    	mReturnTopTV = findViewById(R.id.return_top_tv);
    	// Returns both lists and the outer scroll view to the top, whichever mode is active.
    	mReturnTopTV.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    mDetailListView.setSelection(0);
		    mMultiClolumnView.setSelectionFromTop(0, 0);
		    mScrollView.fullScroll(View.FOCUS_UP);
		    }
		});
    	// Callback from the outer scroll view: the return-to-top button appears past row 10 in the
    	// waterfall and past row 3 in list mode.
    	mScrollView.setOnVisiableItemChangedListener(new CustomScrollView.OnVisibleItemChangedListener() {
		    
		    @Override
		    public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {
		    	int showReturnIndex = 10;
		    	if(UI_MODE ==  UI_MODE_PULLWALL){
		    		showReturnIndex = 3;
		    	}
				mReturnTopTV.setVisibility(firstVisibleItem > showReturnIndex ? View.VISIBLE : View.GONE);
				// In list mode with cards loaded, the button follows the last visible position
				// instead, and reaching a last visible position equal to the card count asks the
				// list for the next page.
				if(UI_MODE ==  UI_MODE_PULLWALL && mAdapter != null && mAdapter.getCount() > 0){
					int lastItemIndex = mDetailListView.getLastVisiblePosition();
					mReturnTopTV.setVisibility(lastItemIndex <= showReturnIndex? View.GONE : View.VISIBLE);
					if(lastItemIndex == mAdapter.getCount()){
						mRefreshView.toLoadMore();
					}
				}
		    }
		
		});
    	mJoinPlaceTV = (TextView) findViewById(R.id.join_place_tv);
    	mLoadMoreView = findViewById(R.id.load_more_tip_layout);
    	mRefreshView = (PullToRefreshListView) findViewById(R.id.card_detail_list);
    	mFallsRefreshView = (PullToRefreshFallsListView) findViewById(R.id.falls_list_view);
    	mFallsRefreshView.setScrollLoadEnabled(true);
    	mRefreshView.setScrollLoadEnabled(true);
    	// Row-based visibility for the list refresh view: the return-to-top button shows past row
    	// 10, and a visible item equal to the card count triggers load-more.
    	mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
    	    
    	    @Override
    	    public void onVisibleItemChanged(int visibleItem, int visibleitemCount) {
    	    	mReturnTopTV.setVisibility(visibleItem > 10 ? View.VISIBLE : View.GONE);
	    	    if(mAdapter != null && mAdapter.getCount() > 0){
		    	    if(visibleItem == (mAdapter.getCount()) ){
		    		   mRefreshView.toLoadMore();
		    	    }
	    	    }
    	    }
    	});
    	
    	// The waterfall refresh view only toggles the return-to-top button, with a threshold of 5.
    	mFallsRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
    	    
    	    @Override
    	    public void onVisibleItemChanged(int visibleItem, int visibleitemCount) {
    	    	mReturnTopTV.setVisibility(visibleItem > 5 ? View.VISIBLE : View.GONE);
    	    }
    	});
    	// The inner list and multi-column views belong to the pull-to-refresh wrappers; adapters
    	// are set on these inner views, refresh state on the wrappers.
    	mDetailListView = mRefreshView.getRefreshableView();
    	mMultiClolumnView = mFallsRefreshView.getRefreshableView();
    	mMultiClolumnView.setColumPadding(5, 5);
    	mMultiClolumnView.setSelector(getResources().getDrawable(R.drawable.transparent));
    	mFallsModeView = findViewById(R.id.falls_mode_view);
    	mListModeView = findViewById(R.id.list_mode_view);
    	// Switching mode stores the choice in the application so the next screen opened starts in
    	// it, then rebinds the adapter to the other view.
    	mFallsModeView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	UI_MODE = UI_MODE_FALL_LIST;
		    	v.setSelected(true);
				mListModeView.setSelected(false);
				YKApplication.getInstance().setHuaTiShowMode(UI_MODE);
				changeListMode();
		    }
		});
    	mListModeView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	UI_MODE = UI_MODE_PULLWALL;
		    	v.setSelected(true);
				mFallsModeView.setSelected(false);
				YKApplication.getInstance().setHuaTiShowMode(UI_MODE);
				changeListMode();
		    }
		});
    	// The stored mode is read before any adapter exists, so the first rows are inflated with
    	// the matching item layout.
    	UI_MODE = YKApplication.getInstance().getHuaTiShowMode();
    	mDetailListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS); 
    	// Pull-down resets paging to the first page; pull-up shows the tip and derives the offset
    	// and lastId from the cards already in bean, so it needs at least one card loaded.
    	mRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
    	    
    	    @Override
    	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	    	LoadType = RESLUSH;
    	    	lastId = "";
    	    	mCurrentItemCount = 0;
    	    	loadListData();
    	    }
    	    
    	    @Override
    	    public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
    	    	mLoadMoreView.setVisibility(View.VISIBLE);
    	    	LoadType = LOAD_MORE;
    	    	mCurrentItemCount = bean.data.size();
    	    	lastId = bean.data.get(mCurrentItemCount - 1).id;
    	    	loadListData();
    	    }
    	});
    	
    	UIHelp.initListView(this, mDetailListView, PhoneUtil.dpToPx(getResources(), 15));
    	mMultiClolumnView.setSelector(getResources().getDrawable(R.drawable.transparent));
    	// Same paging handling as the list refresh view, applied to the waterfall wrapper.
    	mFallsRefreshView.setOnRefreshListener(new OnRefreshListener<MultiColumnListView>() {
    	    
    	    @Override
    	    public void onPullDownToRefresh(PullToRefreshBase<MultiColumnListView> refreshView) {
    	    	LoadType = RESLUSH;
    	    	lastId = "";
    	    	mCurrentItemCount = 0;
    	    	loadListData();
    	    }
    	    
    	    @Override
    	    public void onPullUpToLoad(PullToRefreshBase<MultiColumnListView> refreshView) {
    	    	mLoadMoreView.setVisibility(View.VISIBLE);
    	    	LoadType = LOAD_MORE;
    	    	mCurrentItemCount = bean.data.size();
    	    	lastId = bean.data.get(mCurrentItemCount - 1).id;
    	    	loadListData();
    	    }
    	});
    	// Creating a card needs a logged-in user; otherwise the login dialog is shown instead of
    	// the image source picker.
    	mCreateCardView.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if(YKApplication.getInstance().isLogin()){
				showImageSelectType();
			}else{
				showLoginDialog();
			}
		    }
		});
    	// Upload progress bar driven by HuatiPublishReceiver.
    	mProgressBar = (ProgressBar) findViewById(R.id.upload_pb);
        }
    
    private ProgressBar mProgressBar;
    
    /**
     * Measures every row by building a fresh view for it and sums the heights plus one divider
     * between each pair; example: three rows of 200 px with a 2 px divider give 600 + 2 × 2 = 604
     * px.
     */
    public static void setListViewHeightByChildren(ListView listView,PullToRefreshListView refreshListView) { 
	       if(listView != null){
    		   ListAdapter listAdapter = listView.getAdapter(); 
    		   // Without an adapter there is nothing to measure, so the height is left unchanged.
    		   if (listAdapter == null) { 
    		    LogUtil.e(TAG, "list view adapter==null");
    		       return; 
    		   } 
    		   int totalHeight = 0; 
    		   int count = listAdapter.getCount();
    		   for (int i = 0; i < count; i++) { 
    		       View listItem = listAdapter.getView(i, null, listView); 
    		       listItem.measure(0, 0);  
    		       totalHeight += listItem.getMeasuredHeight(); 
    		   } 
    
    		   ViewGroup.LayoutParams params = listView.getLayoutParams(); 
    		   params.height = totalHeight + (listView.getDividerHeight() * (count - 1)); 
    		   listView.setLayoutParams(params);
    		   // The computed height is also written into the refresh wrapper's layout params
    		   // object.
    		   ViewGroup.LayoutParams refreshViewlp = refreshListView.getLayoutParams();
    		   refreshViewlp.height = params.height;
    	    }
       }
    
    /**
     * Adapter over bean.data itself, with no copy, so appends, deletes and in-place edits to cards
     * show after notifyDataSetChanged; rows use one of two item layouts chosen by UI_MODE at
     * inflation time.
     */
    class DetailListAdapter extends BaseAdapter {
	
	private ImageButton mReportOrDeleteBtn, mDownloadBtn;
	
	private TextView    mReportOrDelTV;

	/**
	 * Role badge backgrounds, loaded once per adapter and shared by every row.
	 */
	private Drawable mStudentBG = 
			getResources().getDrawable(R.drawable.student_concer_bg);
	private Drawable mTeacherBG = 
			getResources().getDrawable(R.drawable.teacher_concer_bg);
	private Drawable mUnivBG =
			getResources().getDrawable(R.drawable.univ_concer_bg);
	private Drawable mOtherBG =
			getResources().getDrawable(R.drawable.other_role_concer_bg);
	
	public DetailListAdapter() {
	}
	
	@Override
	public int getCount() {
	    // Reports zero rows until a response has been stored, so attaching the adapter early is
	    // harmless.
	    return bean != null && bean.data != null ? bean.data.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
	    return bean.data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	    // Row ids come from the card object's hashCode, not from its server id.
	    return bean.data.get(position).hashCode();
	}
	
	public ShareOnClickListener getShareListener() {
	    return shareListener;
	}
	
	/**
	 * Caches a row's child views in the row's tag so rebinding skips the lookups.
	 */
	class ViewHolder {
	    	View  mImageLayout;
	    	ImageView           mUserProductIV;// 用户照片
	    	OvalImageView 	    mUserPhotoIV;   // 用户头像
	    	TextView            mUserNameTV;    // 用户名
	    	TextView            mUserRoleTV;    // 用户角色
	    	AutoMarqueeTextView mUserFromTV;    // 用户来自
	    	View                mZangLayout,mDiscuessLayout, mMoreView, mCollectLayout;
	 
	    	TextView            mTextTV;        // 产品描述图片的文本描述
	    	TextView            mZangTV;        // 用户点赞数
	    	TextView            mCommentTV;     // 用户评论数
	    	TextView            mTimeTV;        // 用户发布照片的时间
	}
	
	/**
	 * Fills the holder and stores it as the tag; the photo height is set by mode at inflation:
	 * wrap content in list mode, 60% of the y size from getPICSize in the waterfall, for example
	 * 768 px when y is 1280.
	 */
	private void findItemView(ViewHolder mHolder, View convertView) {
	    mHolder.mUserNameTV    = (TextView) convertView.findViewById(R.id.user_name_tv);
	    mHolder.mUserFromTV    = (AutoMarqueeTextView) convertView.findViewById(R.id.user_from_tv);
	    mHolder.mZangTV        = (TextView) convertView.findViewById(R.id.zang_tv);
	    mHolder.mUserRoleTV    = (TextView) convertView.findViewById(R.id.user_role_tv);
	    mHolder.mImageLayout = convertView.findViewById(R.id.image_layout);
	    View imageView = mHolder.mImageLayout.findViewById(R.id.user_product_iv);
	    if(UI_MODE == UI_MODE_PULLWALL){
	    	imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    }else{
		imageView.getLayoutParams().height = (int)(PhoneUtil.getPICSize(getWindowManager()).y * 0.6);
	    }
	    mHolder.mZangLayout      = convertView.findViewById(R.id.zang_view);
	    mHolder.mDiscuessLayout      = convertView.findViewById(R.id.discuess_view);
	    mHolder.mMoreView = convertView.findViewById(R.id.more_option_ib);
	    mHolder.mCollectLayout   = convertView.findViewById(R.id.collect_view);
	    mHolder.mTextTV        = (TextView) convertView.findViewById(R.id.product_descript_tv);
	    mHolder.mCommentTV     = (TextView) convertView.findViewById(R.id.comment_tv);
	    mHolder.mTimeTV        = (TextView) convertView.findViewById(R.id.time_tv);
	    mHolder.mUserPhotoIV   = (OvalImageView) convertView.findViewById(R.id.user_photo_oiv);
	    mHolder.mUserProductIV = (ImageView) convertView.findViewById(R.id.user_product_iv);
	    convertView.setTag(mHolder);
	}

	/**
	 * Opens the discussion screen for the card id while keeping the current list on return.
	 */
	private void showDiscuess(String id) {
	    needRerefshData = false;
	    startActivity(new Intent(getBaseContext(),ProductDiscuessActivity.class).putExtra("PhotoId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The dialog is built once with a listener for the first card; later calls retarget that
	 * listener to the new card so share, download and delete act on it.
	 */
	private void showOptionDialog(Data detailBean) {
		needRerefshData = false;
	    if(optionDialog == null){
	    	optionDialog = createOptionDialog(detailBean);
	    }else{
	    	shareListener.changeData(detailBean);
	    }
	    // The logged-in user's id must be available here; the fourth button reads delete on the
	    // user's own cards and report on anyone else's.
	    String uid = YKApplication.getInstance().getUserInfo().data.id;
	    if(uid.equals(detailBean.user.id)){
	    	mReportOrDeleteBtn.setImageResource(R.drawable.del_photo_icon);
	    	mReportOrDelTV.setText(R.string.delete);
	    }else{
	    	mReportOrDeleteBtn.setImageResource(R.drawable.report_photo_icon);
	    	mReportOrDelTV.setText(R.string.report);
	    }
	    optionDialog.show();
	}
	
	/**
	 * Bottom-anchored, full-width dialog with the six share targets, the delete-or-report button
	 * and the download button, all routed to one ShareOnClickListener.
	 */
	private Dialog createOptionDialog(Data detailBean) {
	    Dialog dialog = new Dialog(HuatiCardDetailAcctivity.this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    View contentView = dialog.getLayoutInflater().inflate(R.layout.share_option_layout, null);
	    dialog.setContentView(contentView);
	    dialog.setCanceledOnTouchOutside(true);
	    
	    shareListener = new ShareOnClickListener(detailBean);
	    contentView.findViewById(R.id.weixin_view).setOnClickListener(shareListener);
	    contentView.findViewById(R.id.friend_view).setOnClickListener(shareListener);
	    contentView.findViewById(R.id.qq_view).setOnClickListener(shareListener);
	    contentView.findViewById(R.id.QZone_view).setOnClickListener(shareListener);
	    contentView.findViewById(R.id.sina_view).setOnClickListener(shareListener);
	    contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(shareListener);
	    mReportOrDeleteBtn = (ImageButton) contentView.findViewById(R.id.delete_or_report_btn);
	    mReportOrDelTV = (TextView)contentView.findViewById(R.id.del_or_report_tv);
	    mDownloadBtn = (ImageButton) contentView.findViewById(R.id.download_btn);
	    mReportOrDeleteBtn.setOnClickListener(shareListener);
	    mDownloadBtn.setOnClickListener(shareListener);
	    Window win = dialog.getWindow();
	    win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
	    win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    win.setGravity(Gravity.BOTTOM);
	    win.setWindowAnimations(R.style.dialog_in_out_animation);
	    return dialog;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    final Data detailBean = (Data) getItem(position);
	    ViewHolder mHolder = null;
	    // New rows are inflated with the layout for the current mode; reused rows come from the
	    // holder tag.
	    if(convertView == null){
	    	mHolder = new ViewHolder();
	    	if(UI_MODE ==  UI_MODE_FALL_LIST){
	    		convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.plaza_detail_item_layout, null);
	    	}else{
	    		convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wall_huati_detail_item_layout, null);
	    	}
	    	findItemView(mHolder, convertView);
	    }else{
	    	mHolder = (ViewHolder)convertView.getTag();
			// Clears the previous card's role badge before this card's role is applied.
			mHolder.mUserRoleTV.setBackgroundDrawable(null);
	    }
	    
	    // Once an image has loaded, its bitmap height is stored on the card, so in list mode a
	    // rebound row takes that height at once; the waterfall keeps the fixed 60% height.
	    if(detailBean.imageHeight > 0){
	    	View imageView = mHolder.mImageLayout.findViewById(R.id.user_product_iv);
	    	if(UI_MODE == UI_MODE_PULLWALL){
	    		imageView.getLayoutParams().height = detailBean.imageHeight;
	    	}else{
			imageView.getLayoutParams().height = (int)(PhoneUtil.getPICSize(getWindowManager()).y * 0.6);
	    	}
	    }
	  
	    
	    // like_status "0" means not liked; any other value shows the count disabled and the heart
	    // selected.
	    if("0".equals(detailBean.like_status)){
	    	mHolder.mZangTV.setEnabled(true);
	    }else{
	    	mHolder.mZangTV.setEnabled(false);
	    }
	    
	    final View praiseView = mHolder.mZangLayout.findViewById(R.id.zang_icon);
	    if("0".equals(detailBean.like_status)){
	    	praiseView.setSelected(false);
	    }else{
	    	praiseView.setSelected(true);
	    }
	    final ImageView collIV   = (ImageView) mHolder.mCollectLayout.findViewById(R.id.collect_icon);
	    final TextView  collTV   = (TextView) mHolder.mCollectLayout.findViewById(R.id.collect_tv);
	    // favorite_status "0" shows the collect icon and grey text; any other value hides the icon
	    // and shows the collected text in the focus colour.
	    if("0".equals(detailBean.favorite_status)){
	    	collIV.setVisibility(View.VISIBLE);
	    	collTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
	    	collTV.setText("收藏");
	    }else{
	    	collIV.setVisibility(View.GONE);
	    	collTV.setTextColor(getResources().getColor(R.color.fource_color));
	    	collTV.setText("已收藏");
	    }
	    
	    mHolder.mUserPhotoIV.setOnClickListener(new ShowUserCenterListener(detailBean.user));
	    
	    // The collect state flips on screen before the request goes out. collectPhoto puts the
	    // previous state back when the server answers with a non-zero code. A user's own cards
	    // cannot be collected.
	    mHolder.mCollectLayout.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	if(YKApplication.getInstance().isLogin()){
		    		String userId = YKApplication.getInstance().getUserInfo().data.id;
		    		if(userId.equals(detailBean.user.id)){
		    			UIHelp.showShortToast(R.string.is_self_photo);
		    		}else{
			    		if("0".equals(detailBean.favorite_status)){
		    				detailBean.favorite_status = "1";
			    			collIV.setVisibility(View.GONE);
					    	collTV.setTextColor(getResources().getColor(R.color.fource_color));
					    	collTV.setText(R.string.collected);
			    		}else{
			    			detailBean.favorite_status = "0";
			    			collIV.setVisibility(View.VISIBLE);
					    	collTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
					    	collTV.setText(R.string.collect);
			    		}
			    		collectPhoto(detailBean,collIV, collTV);
		    		}
		    	}else{
		    		showLoginDialog();
		    	}
		    }
		});
	    
	    // Likes only once: the count rises at once, with an empty count read as 0, so "" becomes
	    // "1" and "12" becomes "13", and toLike puts it back if the server refuses; a second tap
	    // only shows a toast.
	    mHolder.mZangLayout.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	UserInfo userInfo = YKApplication.getInstance().getUserInfo();
		    	// Both the login state and a non-empty user id are required before liking.
		    	if(YKApplication.getInstance().isLogin() && userInfo != null && !TextUtils.isEmpty(userInfo.data.id)){
		    		if("0".equals(detailBean.like_status)){
				    	int i = TextUtils.isEmpty(detailBean.like_count) ? 0 : Integer.parseInt(detailBean.like_count);
				    	detailBean.like_count = String.valueOf(i + 1);
				    	detailBean.like_status = "1";
					    TextView countTV = (TextView) v.findViewById(R.id.zang_tv);
					    countTV.setText(detailBean.like_count);
					    praiseView.setSelected(true);
					    toLike(detailBean,countTV,praiseView);
		    		}else{
		    			UIHelp.showShortToast("已经赞过了");
		    		}
		    	}else{
		    		showLoginDialog();
		    	} 
		    }
		});
	    
	    mHolder.mDiscuessLayout.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0) {
		    	showDiscuess(detailBean.id);
		    }
		});
	    
	    mHolder.mMoreView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0) {
		    	showOptionDialog(detailBean);
		    }
		});
	    
	    // Opens the gallery with every loaded card's picture in list order, starting at this row,
	    // and reports the view to the server with a callback that adds nothing.
	    mHolder.mUserProductIV.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View arg0) {
		    	currPosition = position;
		    	ArrayList<String> imageList = new ArrayList<String>();
		    	for(int i = 0 ; i< bean.data.size(); i++){
		    	   Data data = bean.data.get(i);
		    	   imageList.add(data.pic);
		    	}
		    	showLagerGellryView(imageList);
		    	YKRequesetApi.reportReview(detailBean.id, new RequestCallback());
		    }
		});
	    // Long press opens the option dialog only in list mode and returns false, leaving the
	    // event unconsumed.
	    mHolder.mUserProductIV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if(UI_MODE == UI_MODE_PULLWALL ){
					showOptionDialog(detailBean);
				}
				return false;
			}
		});
	    // Image URL is QiNiu.HOST, then the card's pic key, then the suffix from getUrlByPicWidth.
	    String path = YKConstance.QiNiu.HOST + detailBean.pic + YKConstance.QiNiu.getUrlByPicWidth();
	    final int[] color = detailBean.color;
	    // When the card carries three colour components, the old bitmap is cleared and the frame
	    // is painted in that colour while the new image loads.
	    if(color != null && color.length == 3){
		mHolder.mUserProductIV.setImageDrawable(null);
		mHolder.mImageLayout.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
	    }
	    // Cleared on every bind and filled from the disk cache path once loading completes; the
	    // share listener copies it when retargeted.
	    detailBean.localImagePath = "";
	    ImageLoader.getInstance().displayImage(path, mHolder.mUserProductIV,new SimpleImageLoadingListener(){
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    super.onLoadingComplete(imageUri, view, loadedImage);
		    String localPath = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();
		    	detailBean.localImagePath = localPath;
		    	// Recording the bitmap height lets later binds in list mode size the row before
		    	// the image is loaded again.
		    	detailBean.imageHeight = loadedImage.getHeight();
		    view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		    super.onLoadingFailed(imageUri, view, failReason);
		    // Only an out-of-memory failure is reported to the user; other failures leave the
		    // placeholder.
		    if(failReason.getType() == FailReason.FailType.OUT_OF_MEMORY){
		    	UIHelp.showShortToast(R.string.OOM_error);
		    }
		}
	    });
	    
	    // A full http avatar value is used as is; anything else is treated as a key with the
	    // -AvatarThumb suffix, and a failed load shows the default head.
	    String key = detailBean.user.avatar;
	    String headPath = YKConstance.QiNiu.HOST + key+"-AvatarThumb";
	    if(!TextUtils.isEmpty(key) && key.startsWith("http")){
	    	headPath = key;
	    }
	    ImageLoader.getInstance().displayImage(headPath, mHolder.mUserPhotoIV,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    super.onLoadingFailed(imageUri, view, failReason);
			    ((ImageView)view).setImageResource(R.drawable.default_head);
			}
	    });
	    mHolder.mUserNameTV.setText(detailBean.user.name);
	    String role = detailBean.user.role;
	    
	    // Empty role shows the default role on the student badge; a role of only spaces shows a
	    // blank white badge; otherwise the listed school grade names get the student badge,
	    // university roles the university badge, teacher and institution roles the teacher badge,
	    // and any other role the other badge.
	    if(!TextUtils.isEmpty(role)){
	    	if(TextUtils.isEmpty(role.trim()) ){
	    		mHolder.mUserRoleTV.setBackgroundColor(Color.WHITE);
	    		mHolder.mUserRoleTV.setText("");
	    	}else{
	    		if("高一".equals(role) || "高二".equals(role) || "高三".equals(role)
		   		 || "高中生".equals(role) || "初中生".equals(role)
		   		 ){
	    		mHolder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
	    		}else if("大学生".equals(role) || "研究生".equals(role)
	    				){
	    			mHolder.mUserRoleTV.setBackgroundDrawable(mUnivBG);
	    		}else if("画室老师".equals(role) || "高中老师".equals(role)
	    				|| "大学老师".equals(role) || "职业画家".equals(role) || role.contains("老师") 
	    				|| role.contains("机构")){
	    			mHolder.mUserRoleTV.setBackgroundDrawable(mTeacherBG);
	    		}else{
	    			mHolder.mUserRoleTV.setBackgroundDrawable(mOtherBG);
	    		}
	    		mHolder.mUserRoleTV.setText(role);
	    	}
	    }else{
	    	mHolder.mUserRoleTV.setText(R.string.default_role);
		    mHolder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
	    }
	    
	    // The origin line is the address, or the default address when empty, followed by a space
	    // and the studio.
	    String add = detailBean.user.address;
	    if(TextUtils.isEmpty(add)){
	    	add = getString(R.string.default_address);
	    }
	    String studio = detailBean.user.studio;
	    String from = add + " " + studio;
	    mHolder.mUserFromTV.setText(from);
	    String descriable = detailBean.text;
	    if(TextUtils.isEmpty(descriable)){
	    	mHolder.mTextTV.setVisibility(View.GONE);
	    }else{
	    	mHolder.mTextTV.setVisibility(View.VISIBLE);
	    	mHolder.mTextTV.setText(descriable);
	    }
	    
	    mHolder.mCommentTV.setText(detailBean.comment_count);
	    mHolder.mZangTV.setText(detailBean.like_count);
	    // The card time and bean.now are parsed as numbers and turned into relative text against
	    // the server's time, so both must be numeric.
	    long time = Long.parseLong(detailBean.time);
	    long nowTime = bean.now;
	    mHolder.mTimeTV.setText(StringUtil.getTimeFormatText(time, nowTime));
	
	    return convertView;
	}
	
	/**
	 * Asks whether to download again; a positive answer arrives in onActivityResult under
	 * DOWNLOAD_CHECK_SURE.
	 */
	private void showConfrimDialog() {
	    startActivityForResult(new Intent(getBaseContext(),YKDialogActivity.class)
	    .putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
	    .putExtra("TaskMessage", "该文件已存在, 是否重新下载?"),DOWNLOAD_CHECK_SURE); 
	}

	/**
	 * Holds a snapshot of one card's share and download data; changeData overwrites every field,
	 * so it always reflects the most recently opened card.
	 */
	public class ShareOnClickListener implements OnClickListener{

		    private String 			 localImagePath;
	    	    private String           imagePath = "";
		    private String 			 text = "";
		    private String  		photoId = "";
		    private String           key;
		    private String 		     uid = "";
		    private String            downLoadPath;
		    
		    public ShareOnClickListener(Data detailBean) {
		    	changeData(detailBean);
		    }
		    
		    /**
		     * downLoadPath is the original image under QiNiu.HOST; imagePath adds the -.jpg suffix
		     * and is the URL handed to the share screen.
		     */
		    public void changeData(Data detailBean) {
		    	downLoadPath = YKConstance.QiNiu.HOST + detailBean.pic;
			    imagePath = downLoadPath +"-.jpg";
			    text = detailBean.text;
			    photoId = detailBean.id;
			    key = detailBean.pic;
			    uid = detailBean.user.id;
			    localImagePath = detailBean.localImagePath;
		    }
		    
		    /**
		     * Saves to APP_DOWNLOAD_PATH as key.jpg; 0 means the download started and closes the
		     * dialog, -1 leads to the re-download confirmation, -2 and -4 show toasts, and any
		     * other code does nothing.
		     */
		    public void downloadFile(String key){
		    	String fileName = key +".jpg";
			    String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;
			    int resCode = YKDownloadHelper.getInstance(getBaseContext()).downloadImage(downLoadPath,fileName, savePath);
			    if(resCode == 0){
			    	UIHelp.showShortToast("开始下载");
			    	optionDialog.dismiss();
			    }else if(resCode == -1){
			    	showConfrimDialog();
			    }else if(resCode == -2){
			    	UIHelp.showShortToast(R.string.network_disable);
			    }else if(resCode == -4){
			    	UIHelp.showShortToast(R.string.error_unopen_downloadmanager);
			    }
		    }

	    	    @Override
	    	    public void onClick(View view) {
	    		// Each share target checks login first and then opens the share screen on the UI
	    		// thread for its platform.
	    		switch (view.getId()) {
	    		case R.id.weixin_view:
			    if (checkLogin()) {
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					shareToPlat(ShareSDK.getPlatform(Wechat.NAME), imagePath, localImagePath);
				    }
				});
			    }
	    		    break;
	    		case R.id.friend_view:
			    if (checkLogin()) {
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME), imagePath, localImagePath);
				    }
				});
			    }
	    		    break;
	    		case R.id.qq_view:
			    if (checkLogin()) {
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					shareToPlat(ShareSDK.getPlatform(QQ.NAME), imagePath, localImagePath);
				    }
				});
			    }
	    		    break;
	    		case R.id.QZone_view:
			    if (checkLogin()) {
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					shareToPlat(ShareSDK.getPlatform(QZone.NAME), imagePath, localImagePath);
				    }
				});
			    }
	    		    break;
	    		case R.id.sina_view:
			    if (checkLogin()) {
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), imagePath, localImagePath);
				    }
				});
			    }
	    		    break;
	    		case R.id.tengx_weibo_view:
			    if (checkLogin()) {
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME), imagePath, localImagePath);
				    }
				});
			    }
	    		    break;
	    		// On the user's own card the id is kept for the delete confirmation result; on
	    		// others the report dialog opens for this card.
	    		case R.id.delete_or_report_btn:
	    		    String userId = YKApplication.getInstance().getUserInfo().data.id;
	    		    if(uid.equals(userId)){
	    		        clickPhotoId = photoId;
	    		    	showDeleteDialog();
	    		    }else{
	    		    	showReportPhotoDiallog(photoId);
	    		    }
	    		    break;
	    		case R.id.download_btn:
	    		    // The key is stored on the activity so a confirmed re-download can run again
	    		    // from onActivityResult; a task already downloading is not started twice.
	    		    DownloadTask task = YKDownloadHelper.getInstance(getBaseContext()).queryDownloadTask(downLoadPath);
	    		    HuatiCardDetailAcctivity.this.imageKey = key;
			    if (task != null && task.isDownloading) {
				UIHelp.showShortToast("该图片正在下载中");
			    } else {
				downloadFile(key);
			    }
			    break;
			default:
			    break;
			}
	    	    }

	}
	
    }
    
    /**
     * Returns true when logged in; otherwise shows the login dialog and returns false.
     */
    private boolean checkLogin() {
	if(YKApplication.getInstance().isLogin()){
	    return true;
	}
	showLoginDialog();
	return false;
    }

    /**
     * Shows the share screen for one platform; the share settings object is created on first use
     * and then only its title, text, image and platform change per call.
     */
    private void shareToPlat(Platform platform, String imagePath, String localImagePath) {
	if (platform == null) {
	    LogUtil.e(TAG, "平台信息为空");
	    return;
	}
	if (mOnekeyShare == null) {
	    initOnekeyShare();
	}
	LogUtil.i(TAG, "网络图片地址:" + imagePath + ";本地图片地址：" + localImagePath);
	// Posts the loading indicator event; the customize callback closes it when the share begins.
	EventBus.getDefault().post(new ShowLoadingEvent(this, getString(R.string.shareing)));
	final String platName = platform.getName();
	mOnekeyShare.setTitle(title);
	 // The share text depends on the platform, with an account mention added for the two microblog
	 // platforms.
	 if (QQ.NAME.equals(platName) || QZone.NAME.equals(platName)) {
	    mOnekeyShare.setText("「百万艺考生汇集示例应用，你也快来加入吧！下载地址: http://app.example」");
	 } else if (WechatMoments.NAME.equals(platName) || Wechat.NAME.equals(platName)) {
	    mOnekeyShare.setText("「百万艺考生汇集示例应用，你也快来加入吧！下载地址: http://app.example」");
	 } else if (SinaWeibo.NAME.equals(platName)) {
	     mOnekeyShare.setText("「百万艺考生汇集示例应用，你也快来加入吧！下载地址: http://app.example」@示例应用微博");
	 } else if (TencentWeibo.NAME.equals(platName)) {
	     mOnekeyShare.setText("「百万艺考生汇集示例应用，你也快来加入吧！下载地址: http://app.example」@example_app01");
	 }
	// An empty image URL falls back to the cached local file with .jpg added; otherwise the remote
	// URL is shared.
	if (TextUtils.isEmpty(imagePath)) {
	    mOnekeyShare.setImagePath(localImagePath + ".jpg");
	} else {
	    mOnekeyShare.setImageUrl(imagePath);
	}
	mOnekeyShare.setPlatform(platform.getName());
	mOnekeyShare.show(this);
    }

    /**
     * One-time share setup: notification, title, links, site and the last location, whose two
     * entries must parse as floats, plus silent mode.
     */
    private void initOnekeyShare() {
	mOnekeyShare = new OnekeyShare();
	mOnekeyShare.setNotification(R.drawable.ic_launcher, this.getString(R.string.app_name));
	mOnekeyShare.setTitle(getString(R.string.share));

	mOnekeyShare.setTitleUrl("http://app.example");

	mOnekeyShare.setUrl("http://app.example");

	mOnekeyShare.setSite(getString(R.string.app_name));
	mOnekeyShare.setSiteUrl("http://app.example");
	String[] location = YKApplication.getInstance().getLastLocation();
	String lat = location[0];
	String lon = location[1];
	mOnekeyShare.setLatitude(Float.parseFloat(lat));
	mOnekeyShare.setLongitude(Float.parseFloat(lon));
	mOnekeyShare.setSilent(true);
	
	// Runs as a share begins: closes the loading indicator and the option dialog, and replaces the
	// title for the two chat platforms.
	mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
	    @Override
	    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		UIHelp.closeLoadingDialog();
		optionDialog.dismiss();
		final String platName = platform.getName();
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName)) {
		    paramsToShare.setTitle("「百万艺考生汇集示例应用，你也快来加入吧！下载地址: http://app.example」");
		}
		}
	});

	// Share results are only logged.
	mOnekeyShare.setCallback(new PlatformActionListener() {
	    
	    @Override
	    public void onError(Platform pat, int arg1, Throwable arg2) {
		LogUtil.e(TAG, pat.getName() + "分享失败");
	    }
	    
	    @Override
	    public void onComplete(Platform pat, int arg1, HashMap<String, Object> arg2) {
		LogUtil.i(TAG, pat.getName() + "分享成功");
	    }
	    
	    @Override
	    public void onCancel(Platform pat, int arg1) {
		LogUtil.i(TAG, pat.getName() + "分享取消");
	    }
	});
    }
    
    /**
     * A new report dialog is built for the given card on every call.
     */
    private void  showReportPhotoDiallog(String id){
	mReportPhotoDialog = createReportPhotoDialog(id);
	if(mReportPhotoDialog.isShowing()){
	    mReportPhotoDialog.dismiss();
	}
	mReportPhotoDialog.show();
    }
    
    private Dialog mReportPhotoDialog;
    
    /**
     * Dialog 80% of the screen x size wide, with four reason buttons that each send their
     * localized reason for the same card id, and a close button.
     */
    private Dialog createReportPhotoDialog(final String id) {
	final Dialog dialog = new Dialog(this);
	int width = (int)(PhoneUtil.getPICSize(getWindowManager()).x * 0.8);
	View root = LayoutInflater.from(this).inflate(R.layout.report_photo_dialog_layout, null);
	dialog.setContentView(root);
	Window win = dialog.getWindow();
	win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
	win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	root.findViewById(R.id.dislike).setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		reportPhoto(id, getString(R.string.dislike));
	    }
	});
	
	root.findViewById(R.id.eroticism).setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		reportPhoto(id, getString(R.string.eroticism));
	    }
	});
	
	root.findViewById(R.id.ad).setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		reportPhoto(id, getString(R.string.ad));
	    }
	});
	
	root.findViewById(R.id.other).setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		reportPhoto(id, getString(R.string.other));
	    }
	});
	
	root.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	return dialog;
    }
    
    /**
     * Sends the report; a "0" code shows a confirmation toast, and on any successful HTTP response
     * both the option and report dialogs close.
     */
    private void reportPhoto(String id,String reason) {
	YKRequesetApi.reportHuatiPhoto(id, reason, new RequestCallback(this){
	    @Override
	    public void onSuccess(int statusCode, Header[] headers,
		    String content) {
		super.onSuccess(statusCode, headers, content);
		LogUtil.i(TAG, content);
		BaseBean bean = new Gson().fromJson(content, BaseBean.class);
		if("0".equals(bean.code)){
		    UIHelp.showLongToast("举报成功,我们将尽快核实");
		}
		optionDialog.dismiss();
		mReportPhotoDialog.dismiss();
	    }
	});
    }
    
    /**
     * Failed publish task found from the error broadcast; resent when the republish confirmation
     * returns OK.
     */
    PublishTask mPublishTask;
    
    private HuatiPublishReceiver mHuatiPublishReceiver;

    /**
     * Request codes below are distinct so onActivityResult can tell each returning screen apart.
     */
    private final static int DOWNLOAD_CHECK_SURE = 38;

    private String imageKey;
    /**
     * Camera output path, set to CapturePhoto.jpg in the cache directory on first use and reused
     * by every capture.
     */
    String temp;
    private static final int IMAGE_CAPTURE = 33;

    private static final int CHOICE_IMAGE = 34;

    private static final int IMAGE_EDIT = 39;
    
    private static final int CHECK_REPUBLISH = 40;
    
    private static final int LARGE_PHOTO = 51; 
    
    private static final int DELETE_PHOTO = 52; 

	File tempFile = null;
    
    /**
     * DELETE_PHOTO is both the dialog's task code and the request code its result returns under.
     */
    private void showDeleteDialog(){
        startActivityForResult(new Intent(this,YKDialogActivity.class)
	    .putExtra("TaskCode", DELETE_PHOTO)
	    .putExtra("TaskMessage", getString(R.string.delete_tip)),DELETE_PHOTO); 
    }

    /**
     * After a "0" code, removes the first card with this id from bean and refreshes the adapter;
     * the loop stops right after removing, since continuing a for-each over a list just modified
     * would throw.
     */
    private void deletePhoto(final String id) {
    	YKRequesetApi.deletePhoto(id, new RequestCallback(this){
    		@Override
	    public void onSuccess(int statusCode, Header[] headers,
		    String content) {
		super.onSuccess(statusCode, headers, content);
		LogUtil.i(TAG, content);
		BaseBean bean = new Gson().fromJson(content, BaseBean.class);
		if(bean != null && "0".equals(bean.code)){
		    UIHelp.showLongToast("删除成功");
		    	for(Data data : HuatiCardDetailAcctivity.this.bean.data){
		    		if(data.id.equals(id)){
		    			HuatiCardDetailAcctivity.this.bean.data.remove(data);
		    			break;
		    		}
		    	}
		    mAdapter.notifyDataSetChanged();
		}
		optionDialog.dismiss();
	    }
    	});
    }
   
    /**
     * Opens the publish screen with the edited image, this category's id and name, and whether the
     * image came from the camera.
     */
    private void showPublishPhotoActivity(String bmPath, String title) {
	needRerefshData = false;
	startActivity(new Intent(this,PublishPhotoActicity.class)
		.putExtra("TaskType", 0)
		.putExtra("Photo", bmPath)
		.putExtra("TagId", categoryId)
		.putExtra("IsDelete", isDelete)
		.putExtra("TagName", title).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		);
    }
    
    // 点赞
    private void toLike(final Data data,final TextView countTV, final View praiseView){
    	// The rollback lowers data.like_count by one and shows it, so "13" becomes "12" again.
    	// like_count must parse as an int.
    	YKRequesetApi.likePhoto(data.id, new RequestCallback(this){
	    	// A failed request is only logged, so the like shown on screen stays.
	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		super.onFailure(error, content);
    			LogUtil.e(TAG, content);
	    	}
    	
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers,String content) {
    			super.onSuccess(statusCode, headers, content);
    			LogUtil.i(TAG, content);
    			BaseBean bean = new Gson().fromJson(content, BaseBean.class);
    			if(!"0".equals(bean.code)){
    				UIHelp.showShortToast(bean.msg);
    				data.like_status = "0";
    				data.like_count = String.valueOf(Integer.parseInt(data.like_count) - 1);
    				countTV.setText(data.like_count);
    				praiseView.setSelected(false);
    			}
	    	}
    	
    	});
    }
    
    /**
     * 收藏图片
     * @param detailBean
     */
    private void collectPhoto(final Data detailBean, final View collIV,final TextView collTV) {
	// The logged-in user's id goes with the request, so user info must be loaded.
	String uid = YKApplication.getInstance().getUserInfo().data.id;
	YKRequesetApi.collectPhoto(uid, detailBean.id, new RequestCallback(this){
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
	    	// onClick already flipped the state, so a refusal flips it back: "0" set to "1" on tap
	    	// returns to "0", and the server's message is shown.
	    	if(!"0".equals(bean.code)){
	    		if("0".equals(detailBean.favorite_status)){
	    			detailBean.favorite_status = "1";
	    			collIV.setVisibility(View.GONE);
	    			collTV.setTextColor(getResources().getColor(R.color.fource_color));
	    			collTV.setText(R.string.collected);
	    		}else{
	    		detailBean.favorite_status = "0";
	    		collIV.setVisibility(View.VISIBLE);
		    	collTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
		    	collTV.setText(R.string.collect);
	    		}
	    		UIHelp.showShortToast(bean.msg);
	    	}
	    }
	    
	});
    }

	/**
	 * Choice 0 opens the album and choice 1 the camera; the dialog closes after either.
	 */
	private void showImageSelectType() {
		needRerefshData = false;
		new AlertDialog.Builder(this).setTitle("选择图片来源")
		.setSingleChoiceItems(new String[] { "相册", "拍照" }, -1, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
			    showLagerImageByAlbum();
			} else if (which == 1) {
			    showLagerImageByCapture();
			} 
			dialog.dismiss();
		    }
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		}).create().show();
    }
    
    /**
     * Works only when external storage is available; the camera writes to the fixed temp file, so
     * its result carries no data.
     */
    private void showLagerImageByCapture() {
	if(PhoneUtil.isSDCardEnable()){
		needRerefshData = false;
	    LogUtil.i(TAG, "打开相机");
	    if(TextUtils.isEmpty(temp)){
	    	temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
	    }
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = new File(temp);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
	    intent.putExtra("orientation", 0);
	    startActivityForResult(intent, IMAGE_CAPTURE);
	}
    }
    
    /**
     * Any openable image type is accepted; the result returns under CHOICE_IMAGE.
     */
    private void showLagerImageByAlbum() {
	needRerefshData = false;
	LogUtil.i(TAG, "打开图库");
	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	intent.addCategory(Intent.CATEGORY_OPENABLE);
	intent.setType("image/*");
	startActivityForResult(intent, CHOICE_IMAGE);
    }
    
    /**
     * Sends the picture list and start position; the returned position arrives under LARGE_PHOTO.
     */
    private void showLagerGellryView(ArrayList<String> imageList){
	needRerefshData = false;
	startActivityForResult(new Intent(this,LagerImageGellryActivity.class)
	   .putExtra("ImageArray", imageList)
	   .putExtra("Potision", currPosition),LARGE_PHOTO);  
	overridePendingTransition(R.anim.activity_on, R.anim.activity_off);
    }
    
    @Override
    public void showLoginActivity(){
		// The only place needRerefshData returns to true, so coming back from login reloads the
		// list.
		needRerefshData = true;
		startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    private void showImageEdit(String imagePath){
    	startActivityForResult(new Intent(this,ImageEditActivity.class).putExtra("ImagePath", imagePath),IMAGE_EDIT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Every branch below needs an OK result; a cancelled screen changes nothing.
	if(resultCode != RESULT_OK){
	    return;
	}
	// A result for request code 35 opens the login screen.
	if(requestCode == 35){
	    showLoginActivity();
	}else if(requestCode == IMAGE_CAPTURE){ // 调用系统相机时，data为null 
		if(TextUtils.isEmpty(temp)){
	    	temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
	    }
		// The camera returns no data, so success is judged by the temp file existing; photos from
		// the camera go to the editor with isDelete true.
		tempFile = new File(temp);
		if(resultCode == RESULT_OK && tempFile != null && tempFile.exists()){
		    isDelete = true;
			showImageEdit(temp);
		}else{
			LogUtil.e(TAG, "拍照返回图片为空");
		}
	}else if(requestCode == CHOICE_IMAGE){ // 调用系统图库，data为uri
		if(data != null){
	    	Uri uri = data.getData();
		    if(uri == null){
			LogUtil.e(TAG, "图库返回图片为空");
		    }else{
			// The album URI is turned into a file path; an empty path or a missing file stops with
			// a toast, otherwise the editor opens with isDelete false.
			String picturePath  = FileUtil.getImagePathFromAlbum(this, uri);
			if(TextUtils.isEmpty(picturePath)){
			    UIHelp.showShortToast("图片获取失败");
			}else{
			    LogUtil.i(TAG, "本地图路径=" + picturePath);
			    File file = new File(picturePath);
			    if(file.exists()){
			        isDelete = false;
			        showImageEdit(picturePath);
			    }else{
			       UIHelp.showShortToast("本地图片不存在");
			    }
			}
		    }
		}else{
			LogUtil.e(TAG, "图库返回图片为空");
		}
	}else if(requestCode == IMAGE_EDIT && resultCode == RESULT_OK){
	    // The edited image path goes to the publish screen under this category's name.
	    final String path = data.getStringExtra("ImagePath");
	    showPublishPhotoActivity(path,titeName);
	}else if(requestCode == DOWNLOAD_CHECK_SURE)  { // 下载文件已存在，先删除再重新下载
	    // Removes the existing key.jpg before retrying, using the key saved when the download
	    // button was tapped.
	    String fileName = imageKey +".jpg";
	    String tempPath = YKConstance.APP_DOWNLOAD_PATH + fileName;
	    File tempFile = new File(tempPath);
	    if(tempFile.exists()){
	    	tempFile.delete();
	    }
	    mAdapter.getShareListener().downloadFile(imageKey);
	}else if(requestCode == CHECK_REPUBLISH){
	    if(mPublishTask != null){
		  	PublishPhotoHelper.getInstance(getBaseContext()).rePublishPhoto(mPublishTask);
	   }
	}else if(requestCode == LARGE_PHOTO){
        // The gallery's returned position is applied only when it differs from the starting one
        // and is below the number of list rows currently attached.
        int count = mDetailListView.getChildCount();
	    int pos = data.getIntExtra("Potision", 0);
	    if(pos != currPosition && pos < count){
	    	mDetailListView.setSelection(pos);
	    }
	}else if(requestCode == DELETE_PHOTO){
	    deletePhoto(clickPhotoId);
	}
    }
    
    /**
     * Handles publish status broadcasts of type 0: -2 starts the bar at 10 of 100, -1 sets
     * progress from the progress and total longs, 0 handles a failure, and -3 fills the bar and
     * hides it.
     */
    class HuatiPublishReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, final Intent intent) {
	    final String action = intent.getAction();
	    LogUtil.i(TAG, "Action=" + action);
	    if(action.equals("com.elrovo.artist.PublishStatuChanged")){
		int type = intent.getIntExtra("PublishType", -1); 
		if(type == 0){
		    int statu = intent.getIntExtra("PublishStatu", 1);
		    if(statu == -2){
			LogUtil.i(TAG, "onPublishStart");
			// UI changes are posted to the inherited handler rather than made directly in
			// onReceive.
			mHandler.post(new Runnable() {
			    @Override
			    public void run() {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setMax(100);
				mProgressBar.setProgress(10);
			    }
			});
		    }else if(statu == -1){
			LogUtil.i(TAG, "onPublishProgress");
			final long progress = intent.getLongExtra("Progress", 0);
			final long total = intent.getLongExtra("TotalProgress", 0);
			mHandler.post(new Runnable() {
			    @Override
			    public void run() {
				// Both longs are cast to int for the progress bar.
				mProgressBar.setMax((int)total);
				mProgressBar.setProgress((int)progress);
			    }
			});
		    }else if(statu == 0){
			LogUtil.i(TAG, "onPublishError");
			final int id = intent.getIntExtra("Id", -1); 
			mHandler.post(new Runnable() {
			    @Override
			    public void run() {
				String message = intent.getStringExtra("ErrroMsg");
				mProgressBar.setVisibility(View.GONE);
				// The failed task is looked up by id; with a network, publish types 1 and 2
				// replace the message and the republish dialog opens, and without one the message
				// is only toasted.
				mPublishTask = PublishPhotoHelper.getInstance(getBaseContext()).queryErrorTaskById(id);
				if(NetworkUtil.isNetWorkEnable(getBaseContext())){
					if(mPublishTask.pulbishType == 2 
						|| mPublishTask.pulbishType == 1){
						message = getString(R.string.updata_image_error);
					}
				    showRepublishDialog(message);
				}else{
				    UIHelp.showShortToast(message);
				}
			    }
			});
		    }else if(statu == -3){
			LogUtil.i(TAG, "onPublishSuccess");
			UIHelp.showCenterTost(R.string.huati_publish_success);
			mHandler.post(new Runnable() {
			    @Override
			    public void run() {
				mProgressBar.setMax(100);
				mProgressBar.setProgress(100);
				mProgressBar.setVisibility(View.GONE);
			    }
			});
		    }
		}
	    }
    	}
	
    }
    
    /**
     * Shows the failure message with a confirm option; confirming comes back as CHECK_REPUBLISH
     * and resends mPublishTask.
     */
    private void showRepublishDialog(String message){
		startActivityForResult(new Intent(this,YKDialogActivity.class)
	    	.putExtra("TaskCode", YKDialogActivity.PUBLISH_FAIL_TASK)
	    	.putExtra("TaskMessage", message),CHECK_REPUBLISH); 
    }
}
