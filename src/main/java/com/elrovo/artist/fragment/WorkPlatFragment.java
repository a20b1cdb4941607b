/*
 * Runs a four-tab work dashboard (invite, ask, accept and student-order lists) that loads server
 * data page by page into one shared pull-to-refresh ListView. A tab click, onResume, a pull-down
 * or a successful delete sets skip to 0 and loadMode to REFRESH, then calls the query method
 * chosen by dataType. A pull-up sets skip to the current adapter's row count and loadMode to MORE.
 * Each response callback either replaces or appends to the stored bean, feeds that tab's adapter,
 * sets the adapter on the list only on refresh, and sets hasMore from whether a full LIMIT page
 * arrived. Every successful response also passes its badge counts to updateCountView.
 */
package com.elrovo.artist.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.MessageActivity;
import com.elrovo.activitys.OrderStudentListActivity;
import com.elrovo.activitys.PhotoZanListActivity;
import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.TeacherAnswerDetailActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**工作台界面
 */
public class WorkPlatFragment extends BaseFragment {

	/**
	 * Used as the log tag, and compared with MainActivity.mCurrentTag in onResume so lists load
	 * only while this fragment is the current tab.
	 */
	public static final String TAG = "WorkPlatFragment";
	
	/**
	 * Tab identifiers stored in dataType. INVITE_DATA and ASK_DATA also serve as the type codes
	 * that showDeleteDialog and deleteMessage pass around.
	 */
	private static final int INVITE_DATA = 0;
	private static final int ASK_DATA = 1;
	private static final int ACCEPT_DATA = 2;
	private static final int REPORT_STUDENT = 3;
	
	private View rootView;
	
	private View mInviteView;
	private View mAskView;
	private TextView mAcceptView;
	private View mReportView;
	private View mInviteSatauView;
	private View mAskStatuView;
	private View mAcceptStatuView;
	private View mReportStatuView;
	private View mNoInviteMessageView;
	private TextView mNoDataTipTV;
	
	private View mMessageRedView;//标题红点
	
	private TextView mCommonTipTV;
	
	private View mLoadMoreView;//上拉加载更多view
	
	private PullToRefreshListView mRefreshView;
	
	private View mReturnTopView;
	
	private ListView mCardListView;

	private Dialog mDeleteDialog;
	
	private TextView mInviteCountTV;
	private TextView mAskCountTV;
	private TextView mOrderCountTV;
	
	private TextView mAcceptCountTV;
	
	/**
	 * Row offset sent with each query. It is 0 for a refresh and equals the current adapter's
	 * count for a load-more.
	 */
	private int skip = 0;
	/**
	 * Either REFRESH or MORE. Callbacks read it when the response arrives to decide whether to
	 * replace the stored list or append to it, so it must be set before the query starts.
	 */
	private int loadMode;
	
	private static final int REFRESH = 0;
	private static final int MORE = 1;
	
	/**
	 * Largest number of liker avatars drawn in a row's like strip before a count bubble is added
	 * instead.
	 */
	private static final int MAX_NUM = 8;
	/**
	 * Page size sent with every query. A page of at least LIMIT rows is taken to mean more may
	 * exist.
	 */
	private static final int LIMIT = 20;

	/**
	 * Mirrors the flag passed to mRefreshView by setHasMore. A pull-up with it false only shows a
	 * toast and sends no request.
	 */
	private boolean hasMore;
	
	/**
	 * Tab currently shown. onResume and pull-down read it to reload the same list the user is
	 * looking at.
	 */
	private int dataType = 0;
	
	/**
	 * Created in initViews on the UI thread. The like-strip worker threads post their view
	 * additions through it so they run back on that thread.
	 */
	private Handler mHandler;
	
	/**
	 * Each bean holds every page merged so far. Its adapter keeps a reference to the same object,
	 * so appended rows appear after changeData.
	 */
	private AskListBean mAskData;
	private InviteBean mInviteData;
	private AcceptBean mAcceptData;
	private InviteListAdapter defaultListAdapter;
	private AskListAdapter askListAdapter;
	private AcceptListAdapter acceptListAdapter;
	private OrderListAdapter reportListAdapter;
	private TextView mJumpPublicCommentTV;
	/**
	 * Merged student-order rows. A refresh replaces it with the response list, and a load-more
	 * appends to it; reportListAdapter reads the same list.
	 */
	private ArrayList<OrderStudentListActivity.OrderListBean.Data> orderList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.work_plat_layout, null);
		// initViews looks up every view through rootView, so it must run after the inflate above.
		initViews();
		return rootView;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only when this fragment is MainActivity's current tab and a user is logged in, so
		// a hidden fragment that is resumed sends no requests.
		if(TAG.equals(((MainActivity)getActivity()).mCurrentTag) && YKApplication.getInstance().isLogin()){
			skip = 0;
			loadMode = REFRESH;
			switch (dataType) {
			case INVITE_DATA:
				queryInviteList();
				break;
			case ASK_DATA:
				queryAskList();
				break;
			case ACCEPT_DATA:
				queryAcceptLsit();
				break;
			case REPORT_STUDENT:
				queryStudentList();
				break;
			}
			
			// The student-list tab is adjusted only for auto-login users whose itr is not 0. It is
			// hidden when itr is 1 and org_s is 3, and shown otherwise. In all other cases its
			// visibility is left unchanged.
			View reportView = findViewById(R.id.report_touch_view);
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			if(userInfo.isAutoLogin && userInfo.data.itr != 0){
				if(userInfo.data.itr == 1 && userInfo.data.org_s == 3){
					reportView.setVisibility(View.GONE);
				}else{
					reportView.setVisibility(View.VISIBLE);
				}
			}

		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		MainActivity mainActivity = (MainActivity) getActivity();
		BaseBean.Badge badge = MainActivity.mMessageBean.badge;
		// Acts only when all four badge counts are 0, on both hide and show. Because this check
		// already requires badge.order to be 0, every inner branch ends in hideNewMessageView(4).
		if(badge.adopt == 0 && badge.invite == 0 && badge.ask == 0 && badge.order == 0){
			if(YKApplication.getInstance().isLogin()){
				UserInfo userInfo = YKApplication.getInstance().getUserInfo();
				if(userInfo.data.itr == 1){
					if(userInfo.data.org_s == 3){
						mainActivity.hideNewMessageView(4);
					}else{
						if(badge.order == 0){
							mainActivity.hideNewMessageView(4);
						}
					}
				}else{
					if(badge.order == 0){
						mainActivity.hideNewMessageView(4);
					}
				}
			}else{
				mainActivity.hideNewMessageView(4);
			}
		}
	}

	/**
	 * Searches only the inflated rootView, so it returns nothing useful before onCreateView has
	 * run.
	 */
	private View findViewById(int resid){
		return rootView.findViewById(resid);
	}
	
	
	/**
	 * Jumps the list to its first row without animation. Null-guarded because the list exists only
	 * after initViews.
	 */
	private void returnTop(){
		if(mCardListView != null){
			mCardListView.setSelection(0);
		}
	}
	
	private void showLoadMoreView(){
		mLoadMoreView.setVisibility(View.VISIBLE);
		mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
	}

	private void hideLoadMoreView(){
		mLoadMoreView.setVisibility(View.GONE);
	}
	
	
	private void initViews() {
		// The handler is tied to the thread running onCreateView, the UI thread, which the
		// like-strip threads depend on.
		mHandler = new Handler();

		mInviteSatauView = findViewById(R.id.invite_statu_view);
		mAskStatuView = findViewById(R.id.ask_statu_view);
		mAcceptStatuView = findViewById(R.id.accept_statu_view);
		mReportStatuView = findViewById(R.id.report_statu_view);
		
		mInviteView = findViewById(R.id.invite);
		mAskView = findViewById(R.id.ask);
		mReportView = findViewById(R.id.report);
		mAcceptView = (TextView) findViewById(R.id.accept);
		
		mInviteCountTV = (TextView) findViewById(R.id.invite_count_tv);
		mAskCountTV = (TextView) findViewById(R.id.ask_count_tv);
		mOrderCountTV = (TextView) findViewById(R.id.report_count_tv);
		
		mAcceptCountTV = (TextView) findViewById(R.id.accept_count_tv);
		
		mCommonTipTV = (TextView) findViewById(R.id.common_tip_tv);
		
		mMessageRedView = findViewById(R.id.work_red_point_iv);
		mNoInviteMessageView = findViewById(R.id.no_invite_message_view);
		mNoDataTipTV = (TextView) findViewById(R.id.no_data_tip_tv);
		mJumpPublicCommentTV = (TextView) findViewById(R.id.public_comment_jump_tv);
		mJumpPublicCommentTV.getPaint().setUnderlineText(true);//下划线
		mJumpPublicCommentTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到评审页面
				((MainActivity)getActivity()).showKaoPingFragment();
			}
		});
		
		// One listener instance serves the message button and every tab; it dispatches on the
		// clicked view's id.
		OnTabClickListener l = new OnTabClickListener();
		
		findViewById(R.id.invite_touch_view).setOnClickListener(l);
		findViewById(R.id.ask_touch_view).setOnClickListener(l);
		findViewById(R.id.accept_touch_view).setOnClickListener(l);
		findViewById(R.id.order_touch_view).setOnClickListener(l);
		findViewById(R.id.report_touch_view).setOnClickListener(l);//查看机构学生列表
		findViewById(R.id.message).setOnClickListener(l);
		
		
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnTop();
			}
		});
		
		mLoadMoreView = findViewById(R.id.load_more_tip_layout);
		
		mRefreshView = (PullToRefreshListView) findViewById(R.id.card_refresh_view);
		// Enables load-on-scroll and starts with more data allowed. setHasMore later updates that
		// flag after each response.
		mRefreshView.setScrollLoadEnabled(true);
		mRefreshView.setHasMoreData(true);
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from offset 0 in REFRESH mode for whichever tab
				// dataType names.
				skip = 0;
				loadMode = REFRESH;
				switch (dataType) {
				case INVITE_DATA:
					queryInviteList();
					break;
				case ASK_DATA:
					queryAskList();
					break;
				case ACCEPT_DATA:
					queryAcceptLsit();
					break;
				case REPORT_STUDENT:
					queryStudentList();
					break;
				}
			}
			
			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
				// Offset is the number of rows already shown. For example, after one full page of
				// 20, skip becomes 20 and the server is asked for rows 20 onward, which the
				// callback appends.
				if(hasMore){
					loadMode = MORE;
					showLoadMoreView();
					switch (dataType) {
					case INVITE_DATA:
						skip = defaultListAdapter.getCount();
						queryInviteList();
						break;
					case ASK_DATA:
						skip = askListAdapter.getCount();
						queryAskList();
						break;
					case ACCEPT_DATA:
						skip = acceptListAdapter.getCount();
						queryAcceptLsit();
						break;
					case REPORT_STUDENT:
						
						skip = reportListAdapter.getCount();
						queryStudentList();
						break;
					}
				}else{
					CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
				}
			}
		});
		
		mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
			
			@Override
			public void onVisibleItemChanged(int firstvisibleItem, int visibleCount) {
				// The return-to-top button appears once the first visible row index passes 2, that
				// is, from the fourth row onward, and hides again near the top.
				if(firstvisibleItem > 2){
					showReturnView();
				}else{
					hideReturnView();
				}
			}
		});
		
		mCardListView = mRefreshView.getRefreshableView();
		
		CommonUtils.UIHelp.initListView(getActivity(), mCardListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 10));
		
	}
	
	class OnTabClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Message and order entries only start activities. The four tab entries switch the
			// selected tab, the status indicator and dataType, then reload in REFRESH mode.
			switch (v.getId()) {
			case R.id.message:
				startActivity(new Intent(getActivity(), MessageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.order_touch_view:	//报名动态
				showOrderStudentList();
				break;
			case R.id.invite_touch_view:	//点评
				// Exactly one tab view is selected and one status view is visible; the other three
				// of each are cleared. The same pattern is repeated in each tab case below.
				mInviteView.setSelected(true);
				mAskView.setSelected(false);
				mAcceptView.setSelected(false);
				mReportView.setSelected(false);
				
				mInviteSatauView.setVisibility(View.VISIBLE);
				mAcceptStatuView.setVisibility(View.GONE);
				mAskStatuView.setVisibility(View.GONE);
				mReportStatuView.setVisibility(View.GONE);
				
				// Paging state is reset before dataType changes so the new tab's first request
				// starts at offset 0 and replaces rather than appends.
				skip = 0;
				loadMode = REFRESH;
				dataType = INVITE_DATA;
				queryInviteList();
				break;
			case R.id.ask_touch_view:	//追问
				mInviteView.setSelected(false);
				mAskView.setSelected(true);
				mAcceptView.setSelected(false);
				mReportView.setSelected(false);
				
				mInviteSatauView.setVisibility(View.GONE);
				mAcceptStatuView.setVisibility(View.GONE);
				mAskStatuView.setVisibility(View.VISIBLE);
				mReportStatuView.setVisibility(View.GONE);
				
				skip = 0;
				loadMode = REFRESH;
				dataType = ASK_DATA;
				queryAskList();
				break;
			case R.id.accept_touch_view:	//采纳
				mInviteView.setSelected(false);
				mAskView.setSelected(false);
				mAcceptView.setSelected(true);
				mReportView.setSelected(false);
				
				
				mInviteSatauView.setVisibility(View.GONE);
				mAskStatuView.setVisibility(View.GONE);
				mAcceptStatuView.setVisibility(View.VISIBLE);
				mReportStatuView.setVisibility(View.GONE);
				
				skip = 0;
				loadMode = REFRESH;
				dataType = ACCEPT_DATA;
				queryAcceptLsit();
				break;
				
			case R.id.report_touch_view:	//机构学生列表
				mInviteView.setSelected(false);
				mAskView.setSelected(false);
				mAcceptView.setSelected(false);
				mReportView.setSelected(true);
				
				
				mInviteSatauView.setVisibility(View.GONE);
				mAskStatuView.setVisibility(View.GONE);
				mAcceptStatuView.setVisibility(View.GONE);
				mReportStatuView.setVisibility(View.VISIBLE);
				
				skip = 0;
				loadMode = REFRESH;
				dataType = REPORT_STUDENT;
				queryStudentList();
			}
		}
		
	}
	
	
	/**
	 * Builds a new dialog for each long press, stores it in mDeleteDialog and shows it.
	 */
	private void showDeleteDialog(String messageId, int type){
		mDeleteDialog = createDeleteDialog(messageId, type);
		if(mDeleteDialog.isShowing()){
			mDeleteDialog.dismiss();
		}
		mDeleteDialog.show();
	}
	
	/**
	 * Button label depends on type: 0 (INVITE_DATA) and 1 (ASK_DATA) each get their own text, and
	 * any other type leaves it empty. Tapping the button dismisses the dialog before calling
	 * deleteMessage, and cancel only dismisses it.
	 */
	private Dialog createDeleteDialog(final String messageId, final int type) {
		String message = "";
		if(type == 0){
			message = "拒绝点评";
		}else if(type == 1){
			message = "删除追问";
		}
		
		final Dialog dialog = new Dialog(getActivity());
		
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.work_plat_delete_layout, null);
		dialog.setContentView(contentView);
		
		Button deleteView = (Button) contentView.findViewById(R.id.delete_btn);
		deleteView.setText(message);
		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteMessage(messageId, type);
			}
		});
		
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		// Width is 60 percent of the x value from getPICSize. For example, 1080 gives (int)648.0 =
		// 648 px. Height wraps the content, and the window is centred.
		win.setLayout((int)(CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x * 0.6 ), ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		return dialog;
	}

	private void showReturnView(){
		mReturnTopView.setVisibility(View.VISIBLE);
	}
	
	private void hideReturnView(){
		mReturnTopView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Keeps the pull view's load-more state and the local hasMore field in step, so both the
	 * scroll trigger and the pull-up handler agree.
	 */
	private void setHasMore(boolean hasMore){
		mRefreshView.setHasMoreData(hasMore);
		this.hasMore = hasMore;
	}
	
	/**
	 * Overlay shown over the list when the merged data for the current tab is empty, with a
	 * tab-specific message.
	 */
	private void showNoDataView(String tipMessage){
		mNoInviteMessageView.setVisibility(View.VISIBLE);
		mNoDataTipTV.setText(tipMessage);
	}
	
	private void hideNoDataView(){
		mNoInviteMessageView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Adapter for the invite tab. Each row draws the works object nested inside an InviteBean.Data
	 * entry using the public_comment_item layout, and formats times against the response's now
	 * value.
	 */
	class InviteListAdapter extends BaseAdapter{

		private InviteBean mData;
		
		private ViewHolder holder;
		
		
		public InviteListAdapter(InviteBean mData) {
			super();
			this.mData = mData;
		}

		/**
		 * Called after a refresh with a new bean or after a load-more with the same mutated bean;
		 * notifyDataSetChanged makes the list redraw either way.
		 */
		public void changeData(InviteBean mData){
			this.mData = mData;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Null data reads as zero rows so an empty response does not break the list.
			return mData.data == null ? 0 : mData.data.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final InviteBean.Data data = mData.data.get(position);
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.public_comment_item, null);
				initViewHolder(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are recycled, so the previous row's photo is cleared first to avoid showing it
			// until the new image loads.
			holder.mPhotoIV.setImageBitmap(null);
			
			String key = data.works.user.avatar;
			
			// Avatar keys are resolved against the QiNiu host with the "-AvatarThumb" suffix
			// appended. A key that already starts with "http" is used as the full URL instead.
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if(!TextUtils.isEmpty(key) && key.startsWith("http")){
				headPath = key;
			}
			
			ImageLoader.getInstance().displayImage(headPath, holder.mUserHeadOIV);
			holder.mUserHeadOIV.setOnClickListener(new ShowUserCenterListener(data.works.user));
			holder.mUserNameTV.setText(data.works.user.name);
			holder.mUserRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.works.user.role) ? getString(R.string.default_role) : data.works.user.role));
			
			// Relative time text is built from the item's time and the response-level now, so all
			// rows in one page use the same reference time.
			holder.mPublishTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(data.time, mData.now));
			
			if(TextUtils.isEmpty(data.works.text)){
				holder.mPhotoDescTV.setVisibility(View.GONE);
			}else{
				holder.mPhotoDescTV.setVisibility(View.VISIBLE);
				holder.mPhotoDescTV.setText(data.works.text);
			}
			
			// Photo box is a quarter of the getPICSize y value high, and half its x value minus
			// 20dp wide. For example, with x 1080 and 20dp as 60 px, the width is 480.
			int photoHeight = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).y/4;
			int photoWidth = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x/2 - CommonUtils.PhoneUtil.dpToPx(getResources(), 20);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			params.addRule(RelativeLayout.BELOW, R.id.comment_info_layout);
			params.setMargins(10, 5, 0, 0);
			holder.mPhotoIV.setLayoutParams(params);
			
			// A missing or short color array falls back to 0,0,0, so Color.rgb always receives
			// three values. The color fills the box until the image arrives.
			int[] color = data.works.color;
			if(color == null || color.length < 3){
				color = new int[]{0, 0, 0};
			}
			holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			
			//加载大图
			String photoPath = YKConstance.QiNiu.HOST + data.works.pic + YKConstance.QiNiu.getImageUrlInWidth(photoWidth);
			// The image URL adds a width-specific suffix from getImageUrlInWidth. The fade
			// animation runs only after a successful load.
			ImageLoader.getInstance().displayImage(photoPath, holder.mPhotoIV, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
				}
			});
			
			// A ybean of 0 hides the counter; any other value is shown as text.
			if(data.works.ybean == 0){
				holder.mYidouTV.setVisibility(View.GONE);
			}else{
				holder.mYidouTV.setVisibility(View.VISIBLE);
				holder.mYidouTV.setText("" + data.works.ybean);
			}
			
			// The comment-now button is hidden when act is 3; otherwise it opens the detail screen
			// like a row tap does.
			if(data.works.act == 3){
				holder.mDoCommentView.setVisibility(View.GONE);
			}else{
				holder.mDoCommentView.setVisibility(View.VISIBLE);
				holder.mDoCommentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetailActivtiy(buildPhotoData(data.works, mData.now));
					}
				});
			}
			
			
			
			holder.mVisitTV.setText("" + data.works.visit);
			
			holder.mCommentTV.setText("" + data.works.reply_n);
			
			// Like state is read from the string like_s. Only "1" counts as liked, and the same
			// check blocks a second like in the click handler below.
			if("1".equals(data.works.like_s)){
				holder.mZangTV.setSelected(true);
			}else{
				holder.mZangTV.setSelected(false);
			}
			
			holder.mZangTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo userInfo = YKApplication.getInstance().getUserInfo();
					if("1".equals(data.works.like_s)){
						CommonUtils.UIHelp.showShortToast("已经赞过了");
					}else{
						toLike(data.works, userInfo, v);
					}
				}
			});
			
			// The count bubble in the strip forwards data.id, the invite record's id, to the
			// like-list screen.
			initLastZanView(holder.mLastZanListView, data.works.like_u, "" + data.works.like_n, data.id);
			
			// The inviter label appears only when invite_u exists and has a non-empty name, shown
			// as "@name".
			if(data.works.invite_u != null && !TextUtils.isEmpty(data.works.invite_u.name)){
				holder.mInviterTV.setVisibility(View.VISIBLE);
				holder.mInviterTV.setText(String.format("@%s", data.works.invite_u.name));
				holder.mInviterTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String loginId = YKApplication.getInstance().getUserInfo().data.id;
						SimpleUser u = data.works.invite_u;
						
						// When the tapped user is the logged-in user, MainActivity switches to one
						// of its own-profile fragments chosen by itr 1, 2 or 0. Other users go to
						// showUserCenter.
						if(u.id.equals(loginId)){
							MainActivity act = ((MainActivity)getActivity());
							if(u.itr == 1){
								act.showSelfTeacherFragment();
							}else if(u.itr == 2){
								act.showOrginazationFragment();
							}else if(u.itr == 0){
								act.showSelfFragment();
							}
						}else{
							showUserCenter(u.itr, u);
						}
					}
				});
			}else{
				holder.mInviterTV.setVisibility(View.GONE);
			}
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetailActivtiy(buildPhotoData(data.works, mData.now));
				}
			});
			
			// Passes INVITE_DATA so the dialog shows the invite label and a successful delete
			// reloads the invite list.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(data.id, INVITE_DATA);
					return true;
				}
			});

			return convertView;
		}
		
		/**
		 * Rebuilds the row's like strip: up to MAX_NUM avatar views, plus a bubble with the total
		 * like count when there are more likers. Views are prepared on a worker thread and
		 * attached through mHandler.
		 */
		private void initLastZanView(final LinearLayout zanListView, final ArrayList<SimpleUser> listUsers, final String like_n, final String photoId) {
			
			// A new token replaces the strip's tag on every bind. Runnables posted by an earlier
			// bind see a different tag and do nothing, so a recycled row never receives another
			// item's avatars.
			final Object bindToken = new Object();
			zanListView.setTag(bindToken);
			
			// A strip that already held avatars becomes INVISIBLE, keeping its space while it
			// refills; an empty strip is GONE. With no likers nothing is posted below, so the
			// strip stays in this hidden state.
			if(zanListView.getChildCount() > 0){
				zanListView.setVisibility(View.INVISIBLE);
			}else{
				zanListView.setVisibility(View.GONE);
			}
			
			zanListView.removeAllViews();
			
			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
			int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 88);
			final int headMargin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
			// Each avatar is a square one tenth of the getPICSize x value minus 88dp. For example,
			// with x 1080 and 88dp as 264 px, (1080 - 264) / 10 = 81 px.
			final int width = (PIC_WIDTH - margin)/10;
			
			if(listUsers != null && listUsers.size() != 0){
				
				new Thread(){
					
					public void run() {
						super.run();
						
						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);

						params.setMargins(headMargin, 0, headMargin, 0);
						
						
						// For example, 12 likers give 8 avatars plus the bubble, while 5 likers
						// give 5 avatars and no bubble.
						boolean isShowMore = listUsers.size() > MAX_NUM ? true : false;
						final int count = isShowMore ? MAX_NUM : listUsers.size();
						
						//1.添加头像
						for (int i = 0; i < count; i++) {
							
							final SimpleUser u = listUsers.get(i);
							
							String path = YKConstance.QiNiu.HOST + u.avatar + "-AvatarThumb";
							if(!TextUtils.isEmpty(u.avatar) && u.avatar.startsWith("http")){
								path = u.avatar;
							}
							
							final String headPath = path;
							final ImageView oiv = new ImageView(getActivity());
							oiv.setLayoutParams(params);
							oiv.setImageResource(R.drawable.default_head);
							oiv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									String loginId = YKApplication.getInstance().getUserInfo().data.id;
									
									if(u.id.equals(loginId)){
										MainActivity act = ((MainActivity)getActivity());
										if(u.itr == 1){
											act.showSelfTeacherFragment();
										}else if(u.itr == 2){
											act.showOrginazationFragment();
										}else if(u.itr == 0){
											act.showSelfFragment();
										}
									}else{
										showUserCenter(u.itr, u);
									}
								}
							});
							// Each avatar is attached on the UI thread only if the strip still
							// carries this bind's token; the image load also starts there.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(zanListView.getTag() != bindToken) return;
									ImageLoader.getInstance().displayImage(headPath, oiv);
									zanListView.addView(oiv);
								}
							});
						}
						
						//2.如果数量超过上限 此处显示 总的赞数
						final boolean showMore = isShowMore;
						// Posted after all avatar runnables on the same handler, so it runs after
						// them. It adds the bubble if needed, then reveals and animates the strip.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(zanListView.getTag() != bindToken) return;
								if(showMore){
									TextView lastNumbTV = new TextView(getActivity());
									lastNumbTV.setLayoutParams(params);
									lastNumbTV.setTextColor(getResources().getColor(R.color.gray_text_color2));
									lastNumbTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
									lastNumbTV.setMaxEms(4);
									lastNumbTV.setEllipsize(TextUtils.TruncateAt.END);
									lastNumbTV.setText(like_n);
									lastNumbTV.setGravity(Gravity.CENTER);
									lastNumbTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));
									lastNumbTV.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showPhotoZanList(photoId);
										}
									});
									zanListView.addView(lastNumbTV);
								}
								zanListView.setVisibility(View.VISIBLE);
								zanListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
							}
						});
					};
				}.start();
			}
			
		}
		
		/**
		 * Opens the full liker list for the given id.
		 */
		private void showPhotoZanList(String vuid) {
			startActivity(new Intent(getActivity(), PhotoZanListActivity.class)
				.putExtra("PhotoId", vuid)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		
		/**
		 * Sends the like request. On code "0" it marks the works as liked, selects the tapped
		 * view, prepends a SimpleUser holding the current user's avatar and id to like_u, and
		 * redraws so the new avatar shows first in the strip. Any other code shows the server
		 * message.
		 */
		private void toLike(final TeacherAnswerDetailActivity.AskBean.Data.Works data, final UserInfo userInfo, final View zanView) {
			YKRequesetApi.likeCommentPhoto(data.id, new RequestCallback(getActivity()){
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if(!"0".equals(bean.code)){
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}else{
						data.like_s = "1";
						zanView.setSelected(true);
						
						SimpleUser like_u = new SimpleUser();
						like_u.avatar = userInfo.data.avatar;
						like_u.id = userInfo.data.id;
						data.like_u.add(0, like_u);
						notifyDataSetChanged();
					}
				}
			});
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.mLastZanListView = (LinearLayout) convertView.findViewById(R.id.last_zan_user_list);
			
			// Returning true consumes touches that reach the strip itself, so taps on its empty
			// area do not fall through to the row's click.
			holder.mLastZanListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			holder.mDoCommentView = convertView.findViewById(R.id.comment_now_tv);
			holder.mUserHeadOIV = (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
			holder.mUserNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.mUserRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
			holder.mYidouTV = (TextView) convertView.findViewById(R.id.yidou_numb_tv);
			holder.mPublishTimeTV = (TextView) convertView.findViewById(R.id.publish_time_tv);
			holder.mPhotoDescTV = (TextView) convertView.findViewById(R.id.photo_desc_tv);
			holder.mPhotoIV = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			holder.mVisitTV = (TextView) convertView.findViewById(R.id.visit_tv);
			holder.mCommentTV = (TextView) convertView.findViewById(R.id.comment_tv);
			holder.mInviterTV = (TextView) convertView.findViewById(R.id.photo_invite_tv);
		}
		
		/**
		 * Caches the row's child views in the convertView tag so recycled rows skip the
		 * findViewById lookups.
		 */
		class ViewHolder{
			
			public TextView mInviterTV;

			public View mDoCommentView;

			public ImageView mPhotoIV;
			public TextView mUserNameTV;
			public OvalImageView mUserHeadOIV;
			public TextView mUserRoleTV;
			public TextView mYidouTV;
			public TextView mPublishTimeTV;
			public TextView mPhotoDescTV;
			
			public TextView mZangTV;
			public TextView mVisitTV;
			public TextView mCommentTV;
			
			public LinearLayout mLastZanListView;
			

		}
	}
	
	
	
	/**
	 * Loads one page of the invite list. The callback handles both REFRESH and MORE using the
	 * loadMode that was set before the call.
	 */
	private void queryInviteList(){
		
		mCommonTipTV.setVisibility(View.GONE);
		
		// Only a refresh shows the blocking loading dialog; load-more relies on mLoadMoreView
		// started by the pull-up handler.
		if(loadMode == REFRESH){
			CommonUtils.UIHelp.showLoadingDialog(getActivity(), "更新数据...", true);
		}
		
		YKRequesetApi.queryWordInviteList(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(getActivity()){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				
				// Non-JSON responses skip parsing and go straight to the shared cleanup at the end
				// of this method.
				if(YKRequesetApi.isJsonResult(headers)){
					InviteBean bean = new Gson().fromJson(content, InviteBean.class);
					// A null bean or any code other than "0" leaves the current list untouched;
					// only a non-null bean's msg is shown.
					if(bean == null || !"0".equals(bean.code)){
						if(bean != null){
							CommonUtils.UIHelp.showShortToast(bean.msg);
						}
						LogUtil.e(TAG, content);
					}else{
						
						// Append mode adds into the existing mInviteData, which must already exist
						// from an earlier refresh.
						if(loadMode == REFRESH){
							mInviteData = bean;
						}else if(loadMode == MORE){
							for (InviteBean.Data d : bean.data) {
								mInviteData.data.add(d);
							}
						}
						
						updateCountView(bean.badge);
						
						if(defaultListAdapter == null){
							defaultListAdapter = new InviteListAdapter(mInviteData);
						}else{
							defaultListAdapter.changeData(mInviteData);
						}
						
						// The adapter is set only on refresh. On load-more, notifyDataSetChanged
						// from changeData keeps the scroll position while new rows appear.
						if(loadMode == REFRESH){
							mCardListView.setAdapter(defaultListAdapter);
						}
						
						if(mInviteData == null || mInviteData.data == null || mInviteData.data.size() == 0){
							showNoDataView("木有收到邀请");
						}else{
							hideNoDataView();
						}
						
						// For example, a page of 20 rows with LIMIT 20 allows another pull-up,
						// while a page of 7 stops further loading.
						if(bean.data != null && bean.data.size() >= LIMIT){
							setHasMore(true);
						}else{
							setHasMore(false);
						}
						
					}
				}
				
				// Cleanup runs on every success path, including error codes and non-JSON replies,
				// so spinners never stay visible.
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}

		});
		
	}
	
	/**
	 * Same flow as queryInviteList for the ask list, except that a non-"0" code is neither shown
	 * nor logged.
	 */
	private void queryAskList(){
		mCommonTipTV.setVisibility(View.GONE);
		if(loadMode == REFRESH){
			CommonUtils.UIHelp.showLoadingDialog(getActivity(), "更新数据...", true);
		}
		YKRequesetApi.queryWordAskList(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(getActivity()){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				if(YKRequesetApi.isJsonResult(headers)){
					AskListBean bean = new Gson().fromJson(content, AskListBean.class);
					if(bean != null && "0".equals(bean.code)){
						
						if(loadMode == REFRESH){
							mAskData = bean;
						}else if(loadMode == MORE){
							for (AskListBean.Data d : bean.data) {
								mAskData.data.add(d);
							}
						}
						
						updateCountView(bean.badge);
						
						if(askListAdapter == null){
							askListAdapter = new AskListAdapter(mAskData);
						}else{
							askListAdapter.changeData(mAskData);
						}
						
						if(loadMode == REFRESH){
							mCardListView.setAdapter(askListAdapter);
						}
						
						if(mAskData == null || mAskData.data == null || mAskData.data.size() == 0){
							showNoDataView("木有人追问我");
						}else{
							hideNoDataView();
						}
						
						if(bean.data != null && bean.data.size() >= LIMIT){
							setHasMore(true);
						}else{
							setHasMore(false);
						}
						
					}
				}
				
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
			
		});
		
	}
	
	/**
	 * Adapter for the ask tab. It keeps no ViewHolder, so each getView call looks up its child
	 * views again.
	 */
	class AskListAdapter extends BaseAdapter{

		private AskListBean mData;
		
		public AskListAdapter(AskListBean mData) {
			super();
			this.mData = mData;
		}

		public void changeData(AskListBean mData){
			this.mData = mData;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.data == null ? 0 : mData.data.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final AskListBean.Data data = mData.data.get(position);
			
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.huati_message_item, null);
			}
			
			OvalImageView mHeadOIV = (OvalImageView) convertView.findViewById(R.id.photo_iv);
			TextView mNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
			TextView mRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
			TextView mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
			TextView mTextTV = (TextView) convertView.findViewById(R.id.message_text_tv);
			
			// Same avatar URL rule as the invite rows: host plus key plus "-AvatarThumb", unless
			// the key already starts with "http".
			String key = data.user.avatar;
			
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if(!TextUtils.isEmpty(key) && key.startsWith("http")){
				headPath = key;
			}
			ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
			
			mNameTV.setText(data.user.name);
			mRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.user.role) ? getString(R.string.default_role) : data.user.role));
			mTextTV.setText(data.text);
			mTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(data.time, mData.now));
			
			mHeadOIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleUser u = data.user;
					showUserCenter(u.itr, u);
				}
			});
			
			// A row tap opens the answer detail for rid, not for the message id; the message id is
			// used only by the long-press delete below.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAnswerDetailActivity(data.rid);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(data.id, ASK_DATA);
					// Returning true consumes the long press, so the row's click handler does not
					// also run when the finger lifts.
					return true;
				}
			});
			
			return convertView;
		}

	}
	
	
	/**
	 * Adapter for student-order rows. The response-level now is stored alongside the list because
	 * these rows carry no bean of their own to read it from.
	 */
	class OrderListAdapter extends BaseAdapter{

		private ArrayList<OrderStudentListActivity.OrderListBean.Data> orders;
		private long now; 
		
		public OrderListAdapter(ArrayList<OrderStudentListActivity.OrderListBean.Data> orders, long now) {
			super();
			this.orders = orders;
			this.now = now;
		}

		public void changeData(ArrayList<OrderStudentListActivity.OrderListBean.Data> orders, long now){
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
			return orders.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final OrderStudentListActivity.OrderListBean.Data data = orders.get(position);
			
			ViewHolder holder;
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_layout, null);
				
				holder.headOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
				holder.nickNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
				holder.roleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
				holder.realNameTV = (TextView) convertView.findViewById(R.id.user_real_name_tv);
				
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
			}else{
				holder  = (ViewHolder) convertView.getTag();
			}
			
			String headKey = data.user.avatar;
			
			// Same avatar URL rule as the other adapters.
			String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
			
			if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http")){
				headPath = headKey;
			}
			
			// Resets to the default head before the new load so a recycled row does not briefly
			// show the previous avatar.
			holder.headOIV.setImageResource(R.drawable.default_head);
			ImageLoader.getInstance().displayImage(headPath, holder.headOIV);
			holder.headOIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only users with itr 0 open a profile from the avatar; taps on other avatars
					// do nothing.
					if(data.user.itr == 0){
						showUserCenter(data.user);
					}
				}
			});
			
			holder.nickNameTV.setText(data.user.name);
			
			holder.realNameTV.setText(data.name);
			holder.addressTV.setText(data.address);
			holder.fromTV.setText(data.from_u.name);
			
			
			// The phone number is shown in parentheses, and the same tel value is what the call
			// button below dials.
			holder.phoneTV.setText(String.format("(%s)", data.tel));
			holder.roleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.user.role) ? getString(R.string.default_role) : data.user.role));
			
			holder.timeTV.setText(CommonUtils.StringUtil.getTimeFormatText(data.time, now));
			
			// The description block is hidden when desc is empty. The text is still set, so a
			// recycled row never keeps old text.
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
		
		class ViewHolder{
			public OvalImageView headOIV;
			public TextView nickNameTV;
			public TextView roleTV;
			public TextView phoneTV;
			
			public TextView realNameTV;
			public TextView fromTV;
			
			public TextView addressTV;
			public TextView timeTV;
			public View callPhoneV;
			
			public View descView;
			public TextView descTV;
			public View courseView;
			public TextView courseNameTV;
		}
		
	}
	
	
	/**
	 * Gson target for the invite list. Each entry wraps a works object together with its own id
	 * and time.
	 */
	class InviteBean extends BaseBean{
		public ArrayList<Data> data;
		public class Data{
			public String id;
			public long time;
			public TeacherAnswerDetailActivity.AskBean.Data.Works works;
			public String text;
		}
	}
	
	/**
	 * Gson target for the ask list. rid is the answer opened on a tap, and id is the message
	 * deleted on a long press.
	 */
	class AskListBean extends BaseBean{
		public ArrayList<Data> data;
		public class Data{
			public String id;
			public long time;
			public SimpleUser user;
			public String rid;
			public String text;
		}
	}
	
	/**
	 * Unlike the other beans, data here is an object: count feeds the summary tip and list holds
	 * the rows.
	 */
	class AcceptBean extends BaseBean{
		public Data data;
		public class Data{
			public int count;
			public ArrayList<TeacherAnswerDetailActivity.AskBean.Data.Works> list;
		}
	}
	
	/**
	 * Adapter for the accept tab. It uses the same row layout as the invite adapter but reads each
	 * works object directly. No long-press delete is attached to these rows.
	 */
	class AcceptListAdapter extends BaseAdapter{

		private AcceptBean mData;
		
		private ViewHolder holder;
		
		
		public AcceptListAdapter(AcceptBean mData) {
			super();
			this.mData = mData;
		}

		public void changeData(AcceptBean mData){
			this.mData = mData;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Returns zero when either the data object or its list is null.
			return mData.data != null && mData.data.list != null ? mData.data.list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.data.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mData.data.list.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final TeacherAnswerDetailActivity.AskBean.Data.Works data = mData.data.list.get(position);
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.public_comment_item, null);
				initViewHolder(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.mPhotoIV.setImageBitmap(null);
			
			String key = data.user.avatar;
			
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if(!TextUtils.isEmpty(key) && key.startsWith("http")){
				headPath = key;
			}
			
			ImageLoader.getInstance().displayImage(headPath, holder.mUserHeadOIV);
			holder.mUserHeadOIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserCenter(data.user.itr, data.user);
				}
			});
			holder.mUserNameTV.setText(data.user.name);
			holder.mUserRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.user.role) ? getString(R.string.default_role) : data.user.role));
			
			// Uses ctime, the same field that buildPhotoData formats for the detail screen.
			holder.mPublishTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(data.ctime, mData.now));
			
			if(TextUtils.isEmpty(data.text)){
				holder.mPhotoDescTV.setVisibility(View.GONE);
			}else{
				holder.mPhotoDescTV.setVisibility(View.VISIBLE);
				holder.mPhotoDescTV.setText(data.text);
			}
			
			int photoHeight = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).y/4;
			int photoWidth = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x/2 - CommonUtils.PhoneUtil.dpToPx(getResources(), 20);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			params.addRule(RelativeLayout.BELOW, R.id.comment_info_layout);
			params.setMargins(10, 5, 0, 0);
			holder.mPhotoIV.setLayoutParams(params);
			
			int[] color = data.color;
			if(color == null || color.length < 3){
				color = new int[]{0, 0, 0};
			}
			holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			
			//加载大图
			String photoPath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getImageUrlInWidth(photoWidth);
			ImageLoader.getInstance().displayImage(photoPath, holder.mPhotoIV, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
				}
			});
			
			// Text is set even when the counter is hidden, so the value stays current on recycled
			// rows.
			holder.mYidouTV.setVisibility(data.ybean == 0 ? View.GONE : View.VISIBLE);
			holder.mYidouTV.setText("" + data.ybean);
			
			if(data.act == 3){
				holder.mDoCommentView.setVisibility(View.GONE);
			}else{
				holder.mDoCommentView.setVisibility(View.VISIBLE);
				holder.mDoCommentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetailActivtiy(buildPhotoData(data, mData.now));
					}
				});
			}
			
			holder.mVisitTV.setText("" + data.visit);
			
			holder.mCommentTV.setText("" + data.reply_n);
			
			if("1".equals(data.like_s)){
				holder.mZangTV.setSelected(true);
			}else{
				holder.mZangTV.setSelected(false);
			}
			
			holder.mZangTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo userInfo = YKApplication.getInstance().getUserInfo();
					if("1".equals(data.like_s)){
						CommonUtils.UIHelp.showShortToast("已经赞过了");
					}else{
						toLike(data, userInfo, v);
					}
				}
			});
			
			initLastZanView(holder.mLastZanListView, data.like_u, "" + data.like_n, data.id);
			
			if(data.invite_u != null && !TextUtils.isEmpty(data.invite_u.name)){
				holder.mInviterTV.setVisibility(View.VISIBLE);
				holder.mInviterTV.setText(String.format("@%s", data.invite_u.name));
				holder.mInviterTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						SimpleUser u = data.invite_u;
						String loginId = YKApplication.getInstance().getUserInfo().data.id;
						
						if(u.id.equals(loginId)){
							MainActivity act = ((MainActivity)getActivity());
							if(u.itr == 1){
								act.showSelfTeacherFragment();
							}else if(u.itr == 2){
								act.showOrginazationFragment();
							}else if(u.itr == 0){
								act.showSelfFragment();
							}
						}else{
							showUserCenter(u.itr, u);
						}
					}
				});
			}else{
				holder.mInviterTV.setVisibility(View.GONE);
			}
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetailActivtiy(buildPhotoData(data, mData.now));
				}
			});

			return convertView;
		}
		
		/**
		 * Same stale-bind token scheme, sizing and MAX_NUM cut-off as the invite adapter's strip
		 * builder.
		 */
		private void initLastZanView(final LinearLayout zanListView, final ArrayList<SimpleUser> listUsers, final String like_n, final String photoId) {
			final Object bindToken = new Object();
			zanListView.setTag(bindToken);
			
			if(zanListView.getChildCount() > 0){
				zanListView.setVisibility(View.INVISIBLE);
			}else{
				zanListView.setVisibility(View.GONE);
			}
			
			zanListView.removeAllViews();
			
			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
			int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 88);
			final int headMargin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
			final int width = (PIC_WIDTH - margin)/10;
			
			if(listUsers != null && listUsers.size() != 0){
				
				new Thread(){
					
					public void run() {
						super.run();
						
						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);

						params.setMargins(headMargin, 0, headMargin, 0);
						
						
						boolean isShowMore = listUsers.size() > MAX_NUM ? true : false;
						final int count = isShowMore ? MAX_NUM : listUsers.size();
						
						//1.添加头像
						for (int i = 0; i < count; i++) {
							
							final SimpleUser u = listUsers.get(i);
							
							String path = YKConstance.QiNiu.HOST + u.avatar + "-AvatarThumb";
							if(!TextUtils.isEmpty(u.avatar) && u.avatar.startsWith("http")){
								path = u.avatar;
							}
							
							final String headPath = path;
							final ImageView oiv = new ImageView(getActivity());
							oiv.setLayoutParams(params);
							oiv.setImageResource(R.drawable.default_head);
							oiv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									String loginId = YKApplication.getInstance().getUserInfo().data.id;
									
									if(u.id.equals(loginId)){
										MainActivity act = ((MainActivity)getActivity());
										if(u.itr == 1){
											act.showSelfTeacherFragment();
										}else if(u.itr == 2){
											act.showOrginazationFragment();
										}else if(u.itr == 0){
											act.showSelfFragment();
										}
									}else{
										showUserCenter(u.itr, u);
									}
								}
							});
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(zanListView.getTag() != bindToken) return;
									ImageLoader.getInstance().displayImage(headPath, oiv);
									zanListView.addView(oiv);
								}
							});
						}
						
						//2.如果数量超过上限 此处显示 总的赞数
						final boolean showMore = isShowMore;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(zanListView.getTag() != bindToken) return;
								if(showMore){
									TextView lastNumbTV = new TextView(getActivity());
									lastNumbTV.setLayoutParams(params);
									lastNumbTV.setTextColor(getResources().getColor(R.color.gray_text_color2));
									lastNumbTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
									lastNumbTV.setMaxEms(4);
									lastNumbTV.setEllipsize(TextUtils.TruncateAt.END);
									lastNumbTV.setText(like_n);
									lastNumbTV.setGravity(Gravity.CENTER);
									lastNumbTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));
									lastNumbTV.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showPhotoZanList(photoId);
										}
									});
									zanListView.addView(lastNumbTV);
								}
								zanListView.setVisibility(View.VISIBLE);
								zanListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
							}
						});
					};
				}.start();
			}
			
		}
		
		private void showPhotoZanList(String vuid) {
			startActivity(new Intent(getActivity(), PhotoZanListActivity.class)
				.putExtra("PhotoId", vuid)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		
		/**
		 * Same like flow as the invite adapter; on success it redraws this adapter.
		 */
		private void toLike(final TeacherAnswerDetailActivity.AskBean.Data.Works data, final UserInfo userInfo, final View zanView) {
			YKRequesetApi.likeCommentPhoto(data.id, new RequestCallback(getActivity()){
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if(!"0".equals(bean.code)){
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}else{
						data.like_s = "1";
						zanView.setSelected(true);
						
						SimpleUser like_u = new SimpleUser();
						like_u.avatar = userInfo.data.avatar;
						like_u.id = userInfo.data.id;
						data.like_u.add(0, like_u);
						notifyDataSetChanged();
					}
				}
			});
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.mLastZanListView = (LinearLayout) convertView.findViewById(R.id.last_zan_user_list);
			
			holder.mLastZanListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			holder.mDoCommentView = convertView.findViewById(R.id.comment_now_tv);
			holder.mUserHeadOIV = (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
			holder.mUserNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.mUserRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
			holder.mYidouTV = (TextView) convertView.findViewById(R.id.yidou_numb_tv);
			holder.mPublishTimeTV = (TextView) convertView.findViewById(R.id.publish_time_tv);
			holder.mPhotoDescTV = (TextView) convertView.findViewById(R.id.photo_desc_tv);
			holder.mPhotoIV = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			holder.mVisitTV = (TextView) convertView.findViewById(R.id.visit_tv);
			holder.mCommentTV = (TextView) convertView.findViewById(R.id.comment_tv);
			holder.mInviterTV = (TextView) convertView.findViewById(R.id.photo_invite_tv);
		}
		
		class ViewHolder{
			
			public TextView mInviterTV;

			public View mDoCommentView;

			public ImageView mPhotoIV;
			public TextView mUserNameTV;
			public OvalImageView mUserHeadOIV;
			public TextView mUserRoleTV;
			public TextView mYidouTV;
			public TextView mPublishTimeTV;
			public TextView mPhotoDescTV;
			
			public TextView mZangTV;
			public TextView mVisitTV;
			public TextView mCommentTV;
			
			public LinearLayout mLastZanListView;
		}
	}
	
	/**
	 * Loads the accept list. It also writes the summary tip above the list, and it parses without
	 * checking isJsonResult.
	 */
	public void queryAcceptLsit() {
		
		MainActivity activity = ((MainActivity)getActivity());
		// Clears the shared adopt badge in MainActivity before the request, so opening this tab
		// counts as having seen new accepts.
		MainActivity.mMessageBean.badge.adopt = 0;
		
		if(loadMode == REFRESH){
			CommonUtils.UIHelp.showLoadingDialog(getActivity(), "更新数据...", true);
		}
		YKRequesetApi.queryWordAcceptList(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(getActivity()){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				AcceptBean bean = new Gson().fromJson(content, AcceptBean.class);
				if(bean != null && "0".equals(bean.code)){
					
					if(loadMode == REFRESH){
						mAcceptData = bean;
					}else if(loadMode == MORE){
						// Load-more appends into mAcceptData.data.list, which exists only after an
						// earlier refresh.
						for (TeacherAnswerDetailActivity.AskBean.Data.Works d : bean.data.list) {
							mAcceptData.data.list.add(d);
						}
					}

					mCommonTipTV.setVisibility(View.VISIBLE);
					// now is multiplied by 1000 because Date takes milliseconds, so the value is
					// treated as seconds.
					String time = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(bean.now*1000L));
					// The tip is shown only when count is above 0. For example, count 5 gives a
					// date followed by the number 5 in the tip format.
					mCommonTipTV.setVisibility(bean.data.count > 0 ? View.VISIBLE : View.GONE);
					mCommonTipTV.setText(String.format("截至%s,已获得%d个采纳.", time, bean.data.count));
					
					updateCountView(bean.badge);
					
					if(acceptListAdapter == null){
						acceptListAdapter = new AcceptListAdapter(mAcceptData);
					}else{
						acceptListAdapter.changeData(mAcceptData);
					}
					
					if(loadMode == REFRESH){
						mCardListView.setAdapter(acceptListAdapter);
					}
					
					if(mAcceptData == null || mAcceptData.data == null || mAcceptData.data.list == null || mAcceptData.data.list.size() == 0){
						showNoDataView("竟然没有人采纳我");
					}else{
						hideNoDataView();
					}
					
					// A page counts as full only when the nested list holds at least LIMIT rows.
					if(bean.data != null && bean.data.list != null && bean.data.list.size() >= LIMIT){
						setHasMore(true);
					}else{
						setHasMore(false);
					}
					
				}
				
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}

		});
	}
	
	
	/**
	 * Loads the student-order tab. Unlike the other queries, it shows its loading indicator
	 * through an EventBus event and never shows the no-data overlay.
	 */
	private void queryStudentList() {
		
		//列表中没有数据时显示加载框
		if(orderList == null || orderList.size() == 0){
			EventBus.getDefault().post(new ShowLoadingEvent(getActivity(), "加载数据中..."));
		}
		
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		
		// The callback is built without the activity argument used by the other queries.
		YKRequesetApi.queryOrderStudentList(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				hideNoDataView();
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// Cleanup runs before parsing here, so spinners close even if parsing goes wrong
				// below.
				hideNoDataView();
				hideLoadMoreView();
				mRefreshView.onRefreshComplete();
				CommonUtils.UIHelp.closeLoadingDialog();
				
				if(YKRequesetApi.isJsonResult(headers)){
					OrderStudentListActivity.OrderListBean bean = new Gson().fromJson(content, OrderStudentListActivity.OrderListBean.class);
					if(bean != null){
						if("0".equals(bean.code)){
							
							if(loadMode == REFRESH){
								orderList = bean.data;
							}else if(loadMode == MORE){
								for (OrderStudentListActivity.OrderListBean.Data data : bean.data) {
									orderList.add(data);
								}
							}
							
							updateCountView(bean.badge);
							
							// More pages are expected only when exactly LIMIT rows arrived. Any
							// other size, or null data, ends paging.
							setHasMore(bean.data == null || bean.data.size() != LIMIT ? false : true);
							
							if(reportListAdapter == null){
								// The response now is refreshed in the adapter on every page so
								// row times stay relative to the latest server time.
								reportListAdapter = new OrderListAdapter(orderList, bean.now); 
							}else{
								reportListAdapter.changeData(orderList, bean.now);
							}
							
							if(loadMode == REFRESH){
								mCardListView.setAdapter(reportListAdapter);
							}
							
						}else{
							CommonUtils.UIHelp.showShortToast(bean.msg);
						}
					}
				}
				
			}
		});
	}
	
	
	/**
	 * Null badges are ignored. Each count shows blank at 0, the number up to 99, and "99+" above
	 * 99; for example, 150 gives "99+" and 5 gives "5".
	 */
	private void updateCountView(BaseBean.Badge badge){
		
		if(badge == null) return;
		
		if(badge.invite > 99){
			mInviteCountTV.setText("99+");
		}else{
			mInviteCountTV.setText(badge.invite == 0 ? "" : ("" + badge.invite));
		}
		
		if(badge.ask > 99){
			mAskCountTV.setText("99+");
		}else{
			mAskCountTV.setText(badge.ask == 0 ? "" : ("" + badge.ask));
		}
		
		if(badge.adopt > 99){
			mAcceptCountTV.setText("99+");
		}else{
			mAcceptCountTV.setText(badge.adopt == 0 ? "" : ("" + badge.adopt));
		}
		
		if(badge.order > 99){
			mOrderCountTV.setText("99+");
		}else{
			mOrderCountTV.setText(badge.order == 0 ? "" : ("" + badge.order));
		}
		
		// The red dot on the message button shows when any of msg0 to msg3 is positive or
		// MainActivity reports a new EM message.
		if(badge.msg0 > 0 || badge.msg1 > 0 || badge.msg2 > 0 || badge.msg3 > 0 || ((MainActivity)getActivity()).hasNewEMMessage){
			mMessageRedView.setVisibility(View.VISIBLE);
		}else{
			mMessageRedView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies one works object into the parcel sent to the detail screen, formatting ctime against
	 * now. A null input yields null.
	 */
	private PublicDetailBean.PhotoData buildPhotoData(TeacherAnswerDetailActivity.AskBean.Data.Works list, long now){
		if(list == null) return null;
		LogUtil.i(TAG, "now="+now + ";time= "+list.time);
		PublicDetailBean.PhotoData photoData = new PublicDetailBean.PhotoData();
		photoData.id = list.id;
		photoData.like_s = list.like_s;
		photoData.pic = list.pic;
		photoData.score = list.score;
		photoData.text = list.text;
		photoData.act = list.act;
		photoData.publishTime = CommonUtils.StringUtil.getTimeFormatText(list.ctime, now);
		photoData.fav_s = list.fav_s;
		photoData.user.address = list.user.address;
		photoData.user.avatar = list.user.avatar;
		photoData.user.id = list.user.id;
		photoData.user.name = list.user.name;
		photoData.user.role = list.user.role;
		return photoData;
	}
	
	
	/**
	 * Started through the host activity with request code 56, so any result is delivered to the
	 * activity's onActivityResult rather than to this fragment.
	 */
	private void showDetailActivtiy(PublicDetailBean.PhotoData photoData) {
		getActivity().startActivityForResult(new Intent(getActivity(), PulbicCommentDetailActivity.class).putExtra("PhotoData", photoData).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 56);
	}
	
	/**
	 * Deletes a message, then on code "0" reloads from offset 0 in REFRESH mode. Only INVITE_DATA
	 * and ASK_DATA types trigger a reload.
	 */
	private void deleteMessage(String id, final int type){
		YKRequesetApi.deleteMessage(id, new RequestCallback(getActivity()){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				if(YKRequesetApi.isJsonResult(headers)){
					JSONObject obj;
					try {
						obj = new JSONObject(content);
						String code = obj.getString("code");
						if("0".equals(code)){
							skip = 0;
							loadMode = REFRESH;
							if(type == INVITE_DATA){
								queryInviteList();
							}else if(type == ASK_DATA){
								queryAskList();
							}
						}else{
							// A non-zero code shows the server's msg, and the current list stays
							// as it is.
							CommonUtils.UIHelp.showShortToast(obj.getString("msg"));
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					LogUtil.e(TAG, content);
				}
			}
		});
	};
	
	
	private void showAnswerDetailActivity(String id) {
		startActivity(new Intent(getActivity(), TeacherAnswerDetailActivity.class).putExtra("AnswerId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	
	/**
	 * Opens the full order-student screen; the tab in this fragment shows the same kind of data
	 * inline.
	 */
	private void showOrderStudentList(){
		startActivity(new Intent(getActivity(), OrderStudentListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
