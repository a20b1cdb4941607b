/*
 * Shows a paged, pull-to-refresh list of public critique photos that can be filtered by province,
 * answer status and photo tag, above a strip of recommended teachers and a header with the
 * excellent student. initData and updatePhotoList send the same photo query built from skip,
 * LIMIT, the current tag, location, province and status ids, parse the reply with Gson, and hand
 * photoData.list to PublicItemAdapter. Filter buttons only stage choices in the last* fields, and
 * the confirm button copies them into the curr* fields before a refresh. The province dialog reads
 * the provinces list through SpinnerListAdapter, and that list comes from the application cache or
 * from queryProvinces. initView has to run before initData, because the query callbacks use the
 * views it looks up.
 */
package com.elrovo.artist.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.ExcellentStudentActivity;
import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.PhotoZanListActivity;
import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.RecommendTeacherActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.SimpleAnimationListener;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.LableBean;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.TeacherBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.CircleHeadView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 用于显示大众点评的Fragment界面
 */
public class PublicCommentFragment extends BaseFragment {
	public static final String TAG = "PublicCommentFragment";
	private View rootView;
	private Handler mHandler;
	private OvalImageView mExcellentStudentOIV;
	private TextView mExcellentStudentNameTV;
	private View mTagLayout;
	private GridView mTagGridView;
	private TextView mProvinceTV;
	private TextView mTagErrorTV;
	private TextView mShowMoreExcellentView;
	private TextView mAnswerStatuTV;
	private PullToRefreshListView mRefreshListView;// 刷新加载更多listview
	private ListView mPublicCommentListView;
	/**
	 * Page size for every photo query. A reply that holds exactly this many rows is taken to mean
	 * another page may exist.
	 */
	private static final int LIMIT = 20;
	/**
	 * Row offset sent with the query. Refresh resets it to 0, and pull-up sets it to the number of
	 * rows already shown.
	 */
	private int skip = 0;// 查询参数-跳过数据条数
	/**
	 * Mode read by initData's success callback. REFRESH replaces photoData, and LOAD_MORE appends
	 * the new rows to it.
	 */
	private static final int REFRESH = 0;// 刷新模式
	private static final int LOAD_MORE = 1;// 加载更多模式
	private PublicItemAdapter adapter;
	/** 记录上一次触摸的Y坐标*/
	private float lastY=0;
	private int mLoadMode=REFRESH;
	/**
	 * True when the last page came back full. Pull-up checks it before it asks for the next page.
	 */
	private boolean hasMore=false;
	/**
	 * The data being displayed. The adapter holds the same list object, so rows appended here show
	 * up after changeData.
	 */
	private CommentPhotoBean.Data photoData;
	private View mFilterLayout;
	private View mTeacherLayout;
	private Animation hideAnima;
	private Animation filterAnima;
	private View mFilterTouchView;

	/**加载中/无数据提示*/
	private ExceptionView mExceptionView;
	/**列表尾部显示*/
	private View mLoadMoreView;
	/**返回顶部*/
	private View mReturnTopView;
	/** 包含推荐教师头像的Layout*/
	private LinearLayout mTeacherHorizontalView;
	private Animation showAnima;
	private ArrayList<LocationBean.Data> provinces;
	private SpinnerListAdapter spinnerAdapter;
	private AlertDialog mSpinnerDialog;
	/**
	 * Index of the chosen province in provinces, or -1 when none is chosen. Both the dialog's
	 * preselection and SpinnerListAdapter's highlight read it.
	 */
	private int provinceCheckedPosi=-1;
	private String currProvince="全国";
	/**
	 * The id "-1" belongs to the nationwide entry that is inserted at index 0 of the province
	 * list.
	 */
	private String currProvinceId="-1";
	/** 推荐教师*/
	private TeacherBean mTeacherBean;
	private LableBean mLableBean;
	private PhotoTagAdapter mTagAdapter;
	private ArrayList<Button> mTagFilterBtnList;
	private ArrayList<Button> mStatuFilterBtnList;
	/**
	 * The curr* values are the filters sent with queries. The last* values below hold what the
	 * filter panel has staged until confirm copies them over.
	 */
	private String currPhotoTag="全部";
	private String currPhotoTagId="-1";
	private String currAnswerStatu = "全部";
	private String currAnswerStatuId = "0";
	private String lastStatu = "全部";
	private String lastStatuId = "0";
	private String lastPhotoTag = "全部";
	private String lastPhotoTagId = "-1";
	/**
	 * The province list handed to the dialog when it was last built. It is null if provinces were
	 * not loaded yet.
	 */
	ArrayList<LocationBean.Data> datas = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root's layout params come from whatever
		// container the view is later added to.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.public_comment_layout, null);
		// Created on the main thread so initLastZanView can post view changes back to the UI from
		// its worker thread.
		mHandler=new Handler();
		// Views must be bound first, because initData's callbacks touch mRefreshListView,
		// mExceptionView and mLoadMoreView.
		initView();
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Fetches one page at the current skip. It serves both the first load and pull-up loading, and
	 * the caller picks the mode through mLoadMode and skip before calling it.
	 */
	public void initData() {
		// The full-screen loader appears only while nothing is displayed, so a load-more keeps the
		// existing rows visible.
		if(photoData==null||photoData.list==null||photoData.list.size()==0){
			showLoading();
		}
		// 设置上次刷新时间
		mRefreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryPhotoList(String.valueOf(skip), String.valueOf(LIMIT), "0", "0", currPhotoTagId, String.valueOf(MainActivity.lat), String.valueOf(MainActivity.lon), currProvinceId, "0", currAnswerStatuId, new RequestCallback( getActivity()) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				// On failure the overlay, the footer tip and the refresh state are cleared, and
				// any rows already shown stay as they were.
				hideExceptionView();
				mLoadMoreView.setVisibility(View.GONE);
				mRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				((KaoPingFragment)PublicCommentFragment.this.getParentFragment()).showContent();
				CommentPhotoBean bean = new Gson().fromJson(content, CommentPhotoBean.class);
				if (bean!=null&&"0".equals(bean.code)) {
					// Refresh swaps in the new data object. Load-more appends to the existing
					// list, so earlier pages are kept.
					if (mLoadMode == REFRESH) {
						photoData = bean.data;
					} else if (mLoadMode == LOAD_MORE) {
						for (CommentPhotoBean.Data.List list : bean.data.list) {
							photoData.list.add(list);
						}
					}
					// With LIMIT 20, a page of 20 rows sets hasMore to true and a page of 13 sets
					// it to false. A null list also sets it to false.
					hasMore = bean.data.list != null && bean.data.list.size() == LIMIT;
					mRefreshListView.setHasMoreData(hasMore);
					if (photoData == null || photoData.list == null || photoData.list.size() == 0) {
						showNoDataView();
					}else{
						hideExceptionView();
					}
					// The header is refreshed from super_u on every successful page. A null user
					// leaves the previous header in place.
					showExcellentStudentInfo(bean.data.super_u);
					// The adapter is created on the first successful reply. After that only its
					// list and server time are replaced.
					if (adapter == null) {
						adapter = new PublicItemAdapter(photoData.list,bean.now);
						mPublicCommentListView.setAdapter(adapter);
					} else {
						adapter.changeData(photoData.list,bean.now);
					}
				} else {
					// With no parsable reply a generic message is shown; otherwise the server's
					// own msg is shown.
					CommonUtils.UIHelp.showShortToast(bean==null?"数据拉取失败":bean.msg);
				}
				// These run whatever the result, so the footer tip and the pull state never stay
				// stuck after a reply.
				mLoadMoreView.setVisibility(View.GONE);
				mRefreshListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Builds the avatar URL by appending "-AvatarThumb" to the QiNiu host plus key, unless the key
	 * is already a full http URL, and binds the click to the user center.
	 */
	private void showExcellentStudentInfo(SimpleUser user) {
		if(user!=null){
			String headKey = user.avatar;
			String headPath = YKConstance.QiNiu.HOST+headKey+"-AvatarThumb";
			if(!TextUtils.isEmpty(headKey)&&headKey.startsWith("http")){
				headPath = headKey;
			}
			ImageLoader.getInstance().displayImage(headPath, mExcellentStudentOIV);
			mExcellentStudentOIV.setOnClickListener(new BaseFragment.ShowUserCenterListener(user));
			mExcellentStudentNameTV.setText(user.name);
		}
	}

	private void showLoading() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}
	
	private void hideExceptionView() {
		mExceptionView.setVisibility(View.GONE);
	}

	private void showNoDataView() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showErrorView("暂无作品");
	}
	
	/**
	 * Looks up views inside rootView only, so it can be used only after onCreateView has inflated
	 * the layout.
	 */
	private View findViewById(int resId){
		return rootView.findViewById(resId);
	}

	/**
	 * Asks for up to 10 recommended teachers in the current province. On code "0" it stores the
	 * bean and rebuilds the strip; a failure is only logged, and the strip keeps what it had.
	 */
	private void queryDefaultTeacherList() {
		YKRequesetApi.queryRecommendTeacher(currProvinceId, "0", String.valueOf(10), new RequestCallback( getActivity()) {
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
				TeacherBean otb = new Gson().fromJson(content, TeacherBean.class);
				if(otb!=null&&"0".equals(otb.code)){
					mTeacherBean = otb;
					initTeacherList();
				}else{
					LogUtil.e(TAG, content);
				}
			}
		});
	}
	
	/**
	 * Reloads from the first page and replaces all rows. Pull-down, filter confirm and province
	 * choice all call it, and showloading adds a modal "更新数据中..." dialog.
	 */
	public void updatePhotoList(final boolean showloading) {
		if (showloading) {
			CommonUtils.UIHelp.showLoadingDialog(getActivity(), "更新数据中...", true);
		}
		// Resetting the mode and offset here means a later pull-up computes skip from the fresh
		// list and not from the old one.
		mLoadMode = REFRESH;
		skip=0;
		YKRequesetApi.queryPhotoList(String.valueOf(skip), String.valueOf(LIMIT), "0",
				"0", currPhotoTagId, String.valueOf(MainActivity.lat),
				String.valueOf(MainActivity.lon), currProvinceId,
				"0", currAnswerStatuId, new RequestCallback(getActivity()) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						hideExceptionView();
						CommonUtils.UIHelp.closeLoadingDialog();
						// The filter touch area is made visible again after each reply, whether it
						// succeeded or failed.
						mFilterTouchView.setVisibility(View.VISIBLE);
						mRefreshListView.onRefreshComplete();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						((KaoPingFragment)PublicCommentFragment.this.getParentFragment()).showContent();
						CommentPhotoBean bean = new Gson().fromJson(content, CommentPhotoBean.class);
						if (bean!=null&&"0".equals(bean.code)) {
							photoData = bean.data;
							// Unlike in initData, bean.data is null-checked here before its list
							// size is read.
							hasMore = bean.data!=null&&bean.data.list != null
									&& bean.data.list.size() == LIMIT;
							mRefreshListView.setHasMoreData(hasMore);
							if(bean.data==null||bean.data.list==null||bean.data.list.size()==0){
								showNoDataView();
							}else{
								hideExceptionView();
							}
							showExcellentStudentInfo(bean.data.super_u);
							if (adapter == null) {
								adapter = new PublicItemAdapter(bean.data.list,bean.now);
								mPublicCommentListView.setAdapter(adapter);
							} else {
								adapter.changeData(bean.data.list,bean.now);
							}
							// Jumps to the first row, so the newly filtered results are seen from
							// the top instead of at the old scroll position.
							returnTop();
						} else {
							CommonUtils.UIHelp.showShortToast(bean==null?"数据拉取失败":bean.msg);
						}
						mRefreshListView.onRefreshComplete();
						mFilterTouchView.setVisibility(View.VISIBLE);
						CommonUtils.UIHelp.closeLoadingDialog();
					}
				});
	}
	
	/**
	 * Builds a single-choice dialog over spinnerAdapter with the saved checked index preselected.
	 * If provinces are not loaded yet, the dialog opens empty with a loading title while
	 * queryProvinces fills the same adapter.
	 */
	private void showProvinceSelectView() {
		String hint="获取省份列表中...";
		String tip="请选择省份";
		int checkedPosi=provinceCheckedPosi;
		datas = provinces;
		updateSpinnerData(datas);
		mSpinnerDialog=new AlertDialog.Builder(getActivity())
		.setSingleChoiceItems(spinnerAdapter, checkedPosi, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The adapter holds the list the dialog currently shows, including one that
				// arrived after the dialog was built.
				LocationBean.Data location = (LocationBean.Data)spinnerAdapter.getItem(which);
				if(location!=null){
					String name = location.name;
					String id = location.id;
					// A pick stores the index, name and id, saves the choice in the application as
					// the user's city, and reloads both the teacher strip and the photo list for
					// that province.
					provinceCheckedPosi=which;
					currProvince=name;
					mProvinceTV.setText(name);
					currProvinceId=id;
					YKApplication.getInstance().setUserSelectCity(id, name);
					queryDefaultTeacherList();
					updatePhotoList(true);
				}
				dialog.dismiss();
			}
		}).create();
		// The dialog was just created and has not been shown, so this check finds it not showing.
		if(mSpinnerDialog.isShowing()){
			mSpinnerDialog.dismiss();
		}
		// A null list means provinces are still unknown, so a fetch starts and the title tells the
		// user they are loading.
		if(datas==null){
			queryProvinces();
			mSpinnerDialog.setTitle(hint);
		}else{
			mSpinnerDialog.setTitle(tip);
		}
		mSpinnerDialog.show();
	}
	
	/**
	 * The adapter is created once and afterwards only fed new lists. That lets an open dialog
	 * refresh in place when provinces arrive.
	 */
	private void updateSpinnerData(ArrayList<LocationBean.Data> datas) {
		if(spinnerAdapter==null){
			spinnerAdapter = new SpinnerListAdapter(datas);
		}else{
			spinnerAdapter.changeData(datas);
		}
	}
	
	/**
	 * Scrolls to position 0, which is the header row, and hides the return-to-top button.
	 */
	private void returnTop() {
		mPublicCommentListView.setSelection(0);
		hideReturnView();
	}

	private void hideReturnView() {
		mReturnTopView.setVisibility(View.GONE);
	}
	
	private void showRerutnView() {
		mReturnTopView.setVisibility(View.VISIBLE);
	}
	
	private void hideFilterView() {
		mFilterLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Slides the teacher strip out once. The animation is built on first use and sets the strip to
	 * GONE when it ends, and it starts only while the strip is visible, so repeated upward swipes
	 * do not restart it.
	 */
	private void hideTeacherLayout() {
		if(hideAnima==null){
			hideAnima = AnimationUtils.loadAnimation(getActivity(), R.anim.image_off_anim);
			hideAnima.setDuration(500);
			hideAnima.setAnimationListener(new SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mTeacherLayout.setVisibility(View.GONE);
				}
			});
		}
		mTeacherLayout.clearAnimation();
		if(mTeacherLayout.getVisibility()==View.VISIBLE){
			mTeacherLayout.startAnimation(hideAnima);
		}
	}
	/**
	 * Brings the strip back only when it is GONE, so calls made while it is already visible do
	 * nothing beyond clearing any running animation.
	 */
	private void showTeacherLayout(){
		if(filterAnima==null){
			filterAnima = AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim);
		}
		mTeacherLayout.clearAnimation();
		if(mTeacherLayout.getVisibility()==View.GONE){
			mTeacherLayout.setVisibility(View.VISIBLE);
			mTeacherLayout.startAnimation(filterAnima);
		}
	}
	
	/**
	 * Makes the filter panel visible and plays the show animation on it each time it is opened.
	 */
	private void showFilterView() {
		if (showAnima == null) {
			showAnima = AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim);
		}
		mFilterLayout.setVisibility(View.VISIBLE);
		mFilterLayout.startAnimation(showAnima);
	}
	
	private void initView() {
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mTeacherLayout = findViewById(R.id.recommend_teacher_layout);
		mFilterLayout = findViewById(R.id.photo_filter_layout);
		mFilterTouchView = findViewById(R.id.filter_layout);
		// Both listeners return true and so consume every touch. Taps and drags on these overlays
		// therefore never reach the list underneath.
		mFilterTouchView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mFilterLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_comment_refresh_view);
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnTop();
			}
		});
		mLoadMoreView = findViewById(R.id.load_more_tip_layout);
		// Scroll loading is enabled and more data is assumed until the first reply sets the real
		// hasMore.
		mRefreshListView.setScrollLoadEnabled(true);
		mRefreshListView.setHasMoreData(true);
		mRefreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						updatePhotoList(true);
					}
					@Override
					public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page starting after the rows already shown.
						// With 40 rows loaded, skip becomes 40.
						if (hasMore) {
							mLoadMode = LOAD_MORE;
							skip = photoData.list.size();
							mLoadMoreView.setVisibility(View.VISIBLE);
							PublicCommentFragment.this.initData();
						} else {
							CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
						}
					}
				});
		mRefreshListView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
			
			@Override
			public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {
				// At the top of the list the teacher strip comes back. Past position 5 the
				// return-to-top button appears, and otherwise it is hidden.
				if(firstVisibleItem==0){
					showTeacherLayout();
				}
				if(firstVisibleItem>5){
					showRerutnView();
				}else{
					hideReturnView();
				}
			}
		});
		
		mTagLayout = findViewById(R.id.tag_layout);
		mTagErrorTV = (TextView) findViewById(R.id.error_tip_tv);
		mTagGridView = (GridView) findViewById(R.id.tag_grid_view);
		// Top padding of 70dp for the list head.
		int topPadding = CommonUtils.PhoneUtil.dp2px(70, getActivity());
		mRefreshListView.setHeadPadding(topPadding);
		mPublicCommentListView = mRefreshListView.getRefreshableView();
		CommonUtils.UIHelp.initListView(getActivity(), mPublicCommentListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 10));
		
		mPublicCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through parent rather than the adapter, so the position already
				// accounts for the header view added below.
				CommentPhotoBean.Data.List mData = (CommentPhotoBean.Data.List)parent.getItemAtPosition(position);
				PublicDetailBean.PhotoData photoData = buildPhotoData(mData, adapter.now);
				showCardDetailActivtiy(photoData);
			}

		});
		
		//用于隐藏显示教师头像列表Layout
		mPublicCommentListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN the Y position is recorded. During a move, the strip is hidden
				// once the finger has gone more than 50px above that point; for example, moving
				// from 400 to 340 gives 60 and hides it. Downward moves never update lastY.
				int action = event.getAction();
				if(action==MotionEvent.ACTION_DOWN){
					lastY = event.getY();
				}else if(action==MotionEvent.ACTION_MOVE){
					float currY = event.getY();
					if((int)Math.abs(currY-lastY)>50){
						if(currY<lastY){
							//向上滑动
							hideTeacherLayout();
							lastY=currY;
						}
					}
				}
				// Returns false, so the list still receives the event and scrolls normally.
				return false;
			}
		});
		
		//优秀学生头像View
		View excellentStudentView = LayoutInflater.from(getActivity()).inflate(R.layout.excellent_student_head_layout, null);
		// The header swallows its own touches, so dragging on it does not trigger the list's item
		// click.
		excellentStudentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mExcellentStudentOIV = (OvalImageView) excellentStudentView.findViewById(R.id.student_head_oiv);
		mExcellentStudentNameTV = (TextView) excellentStudentView.findViewById(R.id.student_name_tv);
		mShowMoreExcellentView = (TextView) excellentStudentView.findViewById(R.id.show_more_tv);
		mShowMoreExcellentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMoreExcellentStudent();
			}
			
		});
		// The header is added here, before any adapter exists. The adapter is set later by the
		// first successful page load.
		mPublicCommentListView.addHeaderView(excellentStudentView);
		
		//推荐教师头像列表View
		mTeacherHorizontalView = (LinearLayout) mTeacherLayout.findViewById(R.id.teacher_horizontal_view);
		// If teacher data is already held, for example after the view is recreated for the same
		// fragment instance, the strip is rebuilt from it without a new request.
		if(mTeacherBean==null){
			queryDefaultTeacherList();
		}else{
			initTeacherList();
		}
		
		mProvinceTV = (TextView)findViewById(R.id.province_tv);
		mAnswerStatuTV = (TextView)findViewById(R.id.photo_statu_tv);
		// initProvinceSpinner sets currProvinceId before initData sends its query. initFilterView
		// fills mStatuFilterBtnList, which the loop below relies on.
		initProvinceSpinner();
		initPhotoTag();
		initFilterView();
		// A logged-in user whose itr is 1 starts with the "未点评" status, id "1". Both the current
		// and the staged values are set, and only that button is marked selected.
		if(YKApplication.getInstance().isLogin()){
			if(YKApplication.getInstance().getUserInfo().data.itr == 1){
				currAnswerStatu = "未点评";
				currAnswerStatuId = "1";
				lastStatu = "未点评";
				lastStatuId = "1";
				for(Button btn : mStatuFilterBtnList){
					btn.setSelected(btn.getId()==R.id.un_comment_btn);
				}
			}else{
				currAnswerStatu = "全部";
				currAnswerStatuId = "0";
			}
		}
		mAnswerStatuTV.setText(currAnswerStatu);
	}

	private void showMoreExcellentStudent() {
		startActivity(new Intent(getActivity(),ExcellentStudentActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Opens the full teacher list for the province currently chosen.
	 */
	private void showMoreTeacherActivity() {
		startActivity(new Intent(getActivity(),RecommendTeacherActivity.class)
		.putExtra("ProvinceId", currProvinceId)
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * 初始化教师头像列表
	 */
	private void initTeacherList(){
		mTeacherHorizontalView.removeAllViews();
		int headSize = CommonUtils.PhoneUtil.dpToPx(getResources(), 54);
		int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 5);
		// One params object is shared by all head views, so each head is 54dp square with 5dp side
		// margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(headSize, headSize);
		params.setMargins(margin, 0, margin, 0);
		int count = mTeacherBean.data.size();
		if(count>10){
			count=10;
		}
		for (int i = 0; i < count; i++) {
			final SimpleUser data = mTeacherBean.data.get(i).base;
			String headKey = data.avatar;
			String headPath = YKConstance.QiNiu.HOST+headKey+"-AvatarThumb";
			if(!TextUtils.isEmpty(headKey)&&headKey.startsWith("http")){
				headPath = headKey;
			}
			CircleHeadView chv = new CircleHeadView(getActivity());
			OvalImageView mTeacherOIV = chv.getHeadView();
			chv.setVip(data.vip==1);
			mTeacherOIV.setLayoutParams(params);
			// An empty avatar key skips loading and shows the default head directly. A failed load
			// falls back to the same drawable.
			if (!TextUtils.isEmpty(headKey)) {
				ImageLoader.getInstance().displayImage(headPath, mTeacherOIV, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						((OvalImageView)view).setImageResource(R.drawable.default_head);
					}
				});
			}else{
				mTeacherOIV.setImageResource(R.drawable.default_head);
			}
			chv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A click on the logged-in user's own head switches MainActivity to the
					// matching own-profile fragment for itr 1, 2 or 0. Other users open the user
					// center.
					if(data!=null&&!TextUtils.isEmpty(data.id)){
						String loginId = YKApplication.getInstance().getUserInfo().data.id;
						if(data.id.equals(loginId)){
							MainActivity act = (MainActivity)getActivity();
							if(data.itr==1){
								act.showSelfTeacherFragment();
							}else if(data.itr==2){
								act.showOrginazationFragment();
							}else if(data.itr==0){
								act.showSelfFragment();
							}
						}else{
							showUserCenter(data.itr,data);
						}
					}
				}
			});
			mTeacherHorizontalView.addView(chv);
		}
		
		// The "更多" cell is 40dp square and is added last, so it always sits after the heads.
		int dp_32 = CommonUtils.PhoneUtil.dpToPx(getResources(), 40);
		TextView lastNumbTV = new TextView(getActivity());
		lastNumbTV.setLayoutParams(new LinearLayout.LayoutParams(dp_32,dp_32));
		lastNumbTV.setTextColor(getResources().getColor(R.color.gray_text_color2));
		lastNumbTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		lastNumbTV.setMaxEms(4);
		lastNumbTV.setEllipsize(TextUtils.TruncateAt.END);
		lastNumbTV.setText("更多");
		lastNumbTV.setGravity(Gravity.CENTER);
		lastNumbTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));
		lastNumbTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMoreTeacherActivity();
			}
		});
		mTeacherHorizontalView.addView(lastNumbTV);
	}
	
	/**
	 * Opens the full-size image viewer for a picture key. ShowHead tells the viewer whether to
	 * show the head.
	 */
	private void showSingleLagerImage(String key,boolean isShowHead) {
		startActivity(new Intent(getActivity(), LagerImageActivity.class)
			.putExtra("ImageKey", key)
			.putExtra("ShowHead",isShowHead)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		);
		// Passing -1 for both animation resources overrides the activity transition.
		getActivity().overridePendingTransition(-1, -1);
	}
	
	private void initPhotoTag() {
		requestTagsForComment();
	}
	
	/**
	 * Registers the status buttons with one shared listener and builds the tag filter row. The
	 * "全部" tag button is a quarter of the screen width minus 30dp; at 1080px and density 3 that is
	 * 270 - 90 = 180px.
	 */
	private void initFilterView() {
		mTagFilterBtnList = new ArrayList<Button>();
		mStatuFilterBtnList = new ArrayList<Button>();
		OnStatuClickListener sl = new OnStatuClickListener();
		Button mAllStatuBtn = (Button)findViewById(R.id.all_statu_btn);
		mAllStatuBtn.setSelected(true);
		mStatuFilterBtnList.add(mAllStatuBtn);
		mStatuFilterBtnList.add((Button)findViewById(R.id.un_comment_btn));
		mStatuFilterBtnList.add((Button)findViewById(R.id.commented_btn));
		mStatuFilterBtnList.add((Button)findViewById(R.id.accepted_btn));
		mStatuFilterBtnList.add((Button)findViewById(R.id.hight_ybean_btn));
		for(Button btn : mStatuFilterBtnList){
			btn.setOnClickListener(sl);
		}
		int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
		Button mAllTagBtn = (Button)findViewById(R.id.all_type_btn);
		mAllTagBtn.getLayoutParams().width=PIC_WIDTH/4-CommonUtils.PhoneUtil.dpToPx(getResources(), 30);
		mAllTagBtn.setSelected(true);
		mAllTagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting "全部" first clears every tag button, including those added by
				// PhotoTagAdapter, and then stages it.
				for(Button btn : mTagFilterBtnList){
					btn.setSelected(false);
				}
				v.setSelected(true);
				lastPhotoTag="全部";
				lastPhotoTagId="0";
			}
		});
		mTagFilterBtnList.add(mAllTagBtn);
		mAnswerStatuTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilterView();
			}
		});
		mTagErrorTV = (TextView) findViewById(R.id.error_tip_tv);
		mTagLayout = findViewById(R.id.tag_layout);
		mTagGridView = (GridView) findViewById(R.id.tag_grid_view);
		// Confirm makes the staged choices current. The label shows a single "全部" when both are
		// "全部"; otherwise it shows the status and the tag on two lines. The photo list then
		// reloads from page one.
		findViewById(R.id.confrim_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currAnswerStatu = lastStatu;
				currAnswerStatuId = lastStatuId;
				currPhotoTag = lastPhotoTag;
				currPhotoTagId = lastPhotoTagId;
				if("全部".equals(currAnswerStatu)&&"全部".equals(currPhotoTag)){
					mAnswerStatuTV.setText("全部");
				}else{
					mAnswerStatuTV.setText(String.format("%s\n%s", currAnswerStatu,currPhotoTag));
				}
				updatePhotoList(true);
				hideFilterView();
			}
		});
		// Tapping outside closes the panel without applying anything. The staged last* values are
		// kept for the next time it is opened.
		findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilterLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Wires the province label to the dialog and restores the saved province. The nationwide entry
	 * with id "-1" is put at index 0 so that position 0 means all provinces.
	 */
	private void initProvinceSpinner() {
		mProvinceTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProvinceSelectView();
			}
		});
		provinces = YKApplication.getInstance().getProvinces();
		LocationBean.Data allProvince = new LocationBean.Data("-1",  "全国");
		if(provinces==null){
			queryProvinces();
		}else{
			if(!provinces.contains(allProvince)){
				provinces.add(0,allProvince);
			}
			// The saved selection is "id:name". For "-1:全国", the id is "-1" and the name is "全国".
			// If no entry matches, the ids are still set but the label and the checked index stay
			// unchanged.
			String city = YKApplication.getInstance().getUserSelectCity();
			if(!TextUtils.isEmpty(city)){
				currProvinceId = city.split(":")[0];
				currProvince = city.split(":")[1];
				for (int i = 0; i < provinces.size(); i++) {
					LocationBean.Data data = provinces.get(i);
					if(data.id.equals(currProvinceId)){
						mProvinceTV.setText(currProvince);
						provinceCheckedPosi=i;
						return;
					}
				}
			}else{
				currProvince = "全国";
				mProvinceTV.setText(currProvince);
				provinceCheckedPosi=-1;
			}
		}
	}
	
	/**
	 * Loads the province list from the server, prepends the nationwide entry, feeds the adapter so
	 * an open dialog fills in, caches the raw reply in the application, and then restores the
	 * saved province in the same way initProvinceSpinner does.
	 */
	private void queryProvinces(){
		YKRequesetApi.queryProvinceList(new RequestCallback(getActivity()) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG,content);
				LocationBean bean = new Gson().fromJson(content, LocationBean.class);
				if(bean!=null&&"0".equals(bean.code)){
					LocationBean.Data allProvince = new LocationBean.Data("-1", "全国");
					if(bean.data!=null&&!bean.data.contains(allProvince)){
						bean.data.add(0,allProvince);
					}
					provinces = bean.data;
					updateSpinnerData(provinces);
					YKApplication.getInstance().saveProvinceList(content);
					String city = YKApplication.getInstance().getUserSelectCity();
					if(!TextUtils.isEmpty(city)){
						currProvinceId = city.split(":")[0];
						currProvince = city.split(":")[1];
						if(provinces!=null){
							for (int i = 0; i < provinces.size(); i++) {
								LocationBean.Data data = provinces.get(i);
								if(data.id.equals(currProvinceId)){
									mProvinceTV.setText(currProvince);
									provinceCheckedPosi=i;
									return;
								}
							}
						}
					}else{
						currProvince = "全国";
						mProvinceTV.setText(currProvince);
						provinceCheckedPosi=-1;
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	private void requestTagsForComment() {
		// Tags are fetched once and the cached mLableBean is reused after that. Clearing the
		// underline drops the one left by a failed attempt, and clearing the listener stops
		// retries while a request is pending.
		if(mLableBean==null){
			mTagErrorTV.setText("获取分类中...");
			mTagErrorTV.getPaint().setUnderlineText(false);
			mTagErrorTV.setOnClickListener(null);
			YKRequesetApi.requestCommentTags(new RequestCallback(getActivity()){
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
					mTagErrorTV.setText("获取数据失败,点击重试!");
					mTagErrorTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTagErrorTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestTagsForComment();
						}
					});
				};
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG,content);
					LableBean mBean = new Gson().fromJson(content  , LableBean.class);
					// Only code "0" shows the tag grid and caches the bean. Any other code puts
					// the tap-to-retry text back.
					if("0".equals(mBean.code)) {
						mTagErrorTV.setVisibility(View.GONE);
						mTagLayout.setVisibility(View.VISIBLE);
						mLableBean = mBean;
						updateTagDdata();
					}else{
						mTagErrorTV.setText("获取数据失败,点击重试!");
						mTagErrorTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						mTagErrorTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestTagsForComment();
							}
						});
					}
				}
			});
		}else{
			updateTagDdata();
		}
	}

	/**
	 * Binds the tag list list0 to the grid. The adapter is created once and only swapped after
	 * that.
	 */
	private void updateTagDdata() {
		if(mTagAdapter==null){
			mTagAdapter = new PhotoTagAdapter(mLableBean.data.list0);
			mTagGridView.setAdapter(mTagAdapter);
		}else{
			mTagAdapter.changeData(mLableBean.data.list0);
		}
	}

	/**
	 * Started from the host activity with request code 56, so the result goes to the activity's
	 * onActivityResult and not to this fragment's.
	 */
	private void showCardDetailActivtiy(PublicDetailBean.PhotoData photoData){
		getActivity().startActivityForResult(new Intent(getActivity(),PulbicCommentDetailActivity.class)
		.putExtra("PhotoData", photoData)
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 56);
	}
	
	/**
	 * 登录弹框
	 */
	private void showLoginDialog() {
		// Asks the dialog activity for a confirm or cancel prompt with the login tip. The result
		// returns to the host activity under request code 35.
		getActivity().startActivityForResult(new Intent(getActivity(),YKDialogActivity.class)
		.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
		.putExtra("TaskMessage", getString(R.string.login_tip))
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 35);
	}
	
	/**
	 * Grid adapter for photo tags. Each bound button is also added to mTagFilterBtnList, so any
	 * tag click can clear the selection of all the others.
	 */
	class PhotoTagAdapter extends BaseAdapter{
		private ArrayList<LableBean.Data.List0> mArrayList;
		
		public PhotoTagAdapter(ArrayList<LableBean.Data.List0> mArrayList) {
			super();
			this.mArrayList = mArrayList;
		}

		public void changeData(ArrayList<LableBean.Data.List0> mArrayList){
			this.mArrayList=mArrayList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mArrayList==null?0:mArrayList.size();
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
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_filter_item, null);
			}
			Button tagBtn = (Button)convertView.findViewById(R.id.tag_btn);
			tagBtn.setText(data.name);
			// Every getView call adds the button again, so a recycled button can appear in the
			// list more than once. The list is only walked to clear selection.
			mTagFilterBtnList.add(tagBtn);
			tagBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mTagFilterBtnList!=null){
						for(Button btn : mTagFilterBtnList){
							btn.setSelected(false);
						}
					}
					v.setSelected(true);
					String text = ((Button)v).getText().toString();
					// A button reading "全部" stages id "0"; any other tag stages its own id. The
					// button text becomes the staged label.
					if("全部".equals(text)){
						lastPhotoTagId = "0";
					}else{
						lastPhotoTagId=data.id;
					}
					lastPhotoTag=text;
				}
			});
			return convertView;
		}
	}

	/**
	 * Copies the list row's fields into a detail object for the detail screen. The publish time is
	 * made relative to the server's now, and a null row gives null.
	 */
	private PublicDetailBean.PhotoData buildPhotoData(CommentPhotoBean.Data.List list,long now) {
		PublicDetailBean.PhotoData photoData = null;
		if(list==null){
			return photoData;
		}
		photoData = new PublicDetailBean.PhotoData();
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
	 * Maps each status button to its label and id: "全部" 0, "未点评" 1, "已点评" 2, "已采纳" 3, "高悬赏" 10.
	 * These are staged only until the panel's confirm button.
	 */
	class OnStatuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for(Button btn : mStatuFilterBtnList){
				btn.setSelected(false);
			}
			v.setSelected(true);
			switch(v.getId()){
				case R.id.all_statu_btn:
					lastStatu = "全部";
					lastStatuId = "0";
					break;
				case R.id.un_comment_btn:
					lastStatu = "未点评";
					lastStatuId = "1";
					break;
				case R.id.commented_btn:
					lastStatu = "已点评";
					lastStatuId = "2";
					break;
				case R.id.accepted_btn:
					lastStatu = "已采纳";
					lastStatuId = "3";
					break;
				case R.id.hight_ybean_btn:
					lastStatu = "高悬赏";
					lastStatuId = "10";
					break;
			}
		}
	}
	
	/**
	 * Renders photo rows. It holds the list reference and the server's now, and relative times are
	 * computed from that now rather than the device clock.
	 */
	class PublicItemAdapter extends BaseAdapter {
		private ArrayList<CommentPhotoBean.Data.List> data;
		/**
		 * One holder field is reassigned on each getView, so it always points at the row being
		 * bound at that moment.
		 */
		private ViewHolder holder=null;
		/**
		 * Starts at 8, but initLastZanView recalculates it from the screen width before using it.
		 */
		private int MAX_NUM=8;
		/**
		 * Public so the item click handler can pass the same server time to buildPhotoData.
		 */
		public long now;
		
		public PublicItemAdapter(ArrayList<CommentPhotoBean.Data.List> data,long now) {
			super();
			this.data = data;
			this.now=now;
		}
		
		public void changeData(ArrayList<CommentPhotoBean.Data.List> data,long now){
			this.data=data;
			this.now=now;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return data==null||data.size()==0?0:data.get(position).hashCode();
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			final CommentPhotoBean.Data.List mData = data.get(arg0);
			if (convertView == null) {
				// A new row inflates its layout and caches the view lookups in its tag. A recycled
				// row reuses the holder stored there.
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.public_comment_item, null);
				initViewHolder(holder,convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The previous photo and its color background are cleared, so a recycled row does not
			// show the old image while the new one loads.
			holder.mPhotoIV.setBackgroundDrawable(null);
			holder.mPhotoIV.setImageDrawable(null);
			
			String headKey = mData.user.avatar;
			String headPath = YKConstance.QiNiu.HOST+headKey+"-AvatarThumb";
			if(!TextUtils.isEmpty(headKey)&&headKey.startsWith("http")){
				headPath = mData.user.avatar;
			}
			ImageLoader.getInstance().displayImage(headPath, holder.mUserHeadOIV, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					((OvalImageView)view).setImageResource(R.drawable.default_head);
				}
			});
			holder.mUserHeadOIV.setOnClickListener(new ShowUserCenterListener(mData.user));
			holder.mUserNameTV.setText(mData.user.name.trim());
			String roleStr = "(%s)";
			String role = CommonUtils.StringUtil.isEmpty(mData.user.role)?getString(R.string.default_role):mData.user.role;
			holder.mUserRoleTV.setText(String.format(roleStr, role));
			// Act 3 shows the accepted badge and hides the bounty. Otherwise the bounty appears
			// only when ybean is present and not zero, so "0" is hidden and "15" is shown.
			if(mData.act==3){
				holder.mYidouTV.setVisibility(View.GONE);
				holder.mAcceptedView.setVisibility(View.VISIBLE);
			}else{
				if(TextUtils.isEmpty(mData.ybean)){
					holder.mYidouTV.setVisibility(View.GONE);
				}else{
					if(Integer.parseInt(mData.ybean)==0){
						holder.mYidouTV.setVisibility(View.GONE);
					}else{
						holder.mYidouTV.setVisibility(View.VISIBLE);
						holder.mYidouTV.setText(mData.ybean);
					}
				}
				holder.mAcceptedView.setVisibility(View.GONE);
			}
			String time = CommonUtils.StringUtil.getTimeFormatText(mData.utime,now);
			final PublicDetailBean.PhotoData photoData = buildPhotoData(mData, now);
			final UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			// The "comment now" entry is visible only for a logged-in user, on a photo with act 1,
			// posted by someone else. INVISIBLE keeps its space in the row layout.
			if(YKApplication.getInstance().isLogin()){
				if(userInfo!=null){
					String loginId = userInfo.data.id;
					if(1==mData.act&&!mData.user.id.equals(loginId)){
						holder.mDoCommentView.setVisibility(View.VISIBLE);
					}else{
						holder.mDoCommentView.setVisibility(View.INVISIBLE);
					}
					holder.mDoCommentView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(YKApplication.getInstance().isLogin()){
								showCardDetailActivtiy(photoData);
							}else{
								showLoginDialog();
							}
						}
					});
				}else{
					holder.mDoCommentView.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.mDoCommentView.setVisibility(View.INVISIBLE);
			}
			holder.mPublishTimeTV.setText(time+"更新");
			if(TextUtils.isEmpty(mData.text)){
				holder.mPhotoDescTV.setVisibility(View.GONE);
			}else{
				holder.mPhotoDescTV.setVisibility(View.VISIBLE);
				holder.mPhotoDescTV.setText(mData.text.trim());
			}
			// The photo is half the screen width minus 20dp wide and a quarter of the screen
			// height tall. At 1080x1920 and density 3 that is 540 - 60 = 480 by 480px.
			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
			int photoHeight = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).y/4;
			int photoWidth = PIC_WIDTH/2-CommonUtils.PhoneUtil.dpToPx(getResources(), 20);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			int margin10 = CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
			params.addRule(RelativeLayout.BELOW, R.id.comment_info_layout);
			params.setMargins(margin10, margin10/2, margin10, margin10/2);
			holder.mPhotoIV.setLayoutParams(params);
			// The row's rgb color paints the placeholder while the image loads. Anything with
			// fewer than three parts falls back to black.
			int[] color = mData.color;
			if(color==null||color.length<3){
				color = new int[]{0,0,0};
			}
			holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			// The image URL is the QiNiu host, then the picture key, then a size suffix for the
			// computed width.
			String photoPath = YKConstance.QiNiu.HOST+mData.pic+YKConstance.QiNiu.getImageUrlInWidth(photoWidth);
			ImageLoader.getInstance().displayImage(photoPath,holder.mPhotoIV,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
				}
			});
			holder.mPhotoIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSingleLagerImage(mData.pic,false);
				}
			});
			holder.mVisitTV.setText(""+mData.visit);
			holder.mCommentTV.setText(mData.reply_n);
			Drawable zanDraw = getResources().getDrawable(R.drawable.public_praise_selector);
			zanDraw.setBounds(zanDraw.getIntrinsicWidth(), zanDraw.getIntrinsicHeight(), 0, 0);
			// A photo already liked shows yellow "已赞" with no icon. Otherwise it shows the gray
			// "赞" with the praise drawable.
			if("1".equals(mData.like_s)){
				holder.mZangTV.setCompoundDrawables(null, null, null, null);
				holder.mZangTV.setTextColor(getResources().getColor(R.color.yellow));
				holder.mZangTV.setText("已赞");
			}else{
				holder.mZangTV.setCompoundDrawablesWithIntrinsicBounds(zanDraw, null, null, null);
				holder.mZangTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
				holder.mZangTV.setText("赞");
			}
			holder.mZangTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A like is sent and then applied locally at once: like_s becomes "1", the
					// current user's avatar goes to the front of like_u, and the list redraws. The
					// request result is only logged and never changes this state.
					UserInfo userInfo = YKApplication.getInstance().getUserInfo();
					if(YKApplication.getInstance().isLogin()&&userInfo!=null&&!TextUtils.isEmpty(userInfo.data.id)){
						if("1".equals(mData.like_s)){
							CommonUtils.UIHelp.showShortToast("已经赞过了");
						}else{
							toLike(mData,userInfo,v);
							mData.like_s="1";
							((TextView)v).setCompoundDrawables(null, null, null, null);
							((TextView)v).setTextColor(getResources().getColor(R.color.yellow));
							((TextView)v).setText("已赞");
							SimpleUser like_u = new SimpleUser();
							like_u.avatar = userInfo.data.avatar;
							like_u.id = userInfo.data.id;
							mData.like_u.add(0,like_u);
							notifyDataSetChanged();
						}
					}else{
						showLoginDialog();
					}
				}
			});
			// Rebuilds the strip of recent likers for this row. like_n is the text shown on the
			// overflow button.
			initLastZanView(holder.mLastZanListView,mData.like_u,mData.like_n,mData.id);
			// Shows "@name" linking to the invited user only when an invite user with a name
			// exists; otherwise the line is removed.
			if(mData.invite_u!=null&&!TextUtils.isEmpty(mData.invite_u.name)){
				holder.mInviteNameTV.setVisibility(View.VISIBLE);
				holder.mInviteNameTV.setText(String.format("@%s", mData.invite_u.name));
				holder.mInviteNameTV.setOnClickListener(new ShowUserCenterListener(mData.invite_u));
			}else{
				holder.mInviteNameTV.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Posts the like for one photo id. Both outcomes are only logged.
		 */
		private void toLike(CommentPhotoBean.Data.List mData,UserInfo userInfo,final View zanView) {
			YKRequesetApi.likeCommentPhoto(mData.id, new RequestCallback(getActivity()){
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG,content);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG,content);
				}
			});
		}

		private void initViewHolder(final ViewHolder holder, View convertView) {
			holder.mLastZanListView = (LinearLayout)convertView.findViewById(R.id.last_zan_user_list);
			// The liker strip consumes its touches, so tapping between heads does not fire the
			// list's item click.
			holder.mLastZanListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
       holder.mDoCommentView= convertView.findViewById(R.id.comment_now_tv);
       holder. mUserHeadOIV= (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
       holder. mUserNameTV= (TextView) convertView.findViewById(R.id.user_name_tv);
       holder. mUserRoleTV= (TextView) convertView.findViewById(R.id.user_role_tv);
       holder. mYidouTV= (TextView) convertView.findViewById(R.id.yidou_numb_tv);
       holder. mPublishTimeTV= (TextView) convertView.findViewById(R.id.publish_time_tv);
       holder. mPhotoDescTV= (TextView) convertView.findViewById(R.id.photo_desc_tv);
       holder. mPhotoIV= (ImageView) convertView.findViewById(R.id.photo_iv);
       holder. mZangTV= (TextView) convertView.findViewById(R.id.zang_tv);
       holder. mVisitTV= (TextView) convertView.findViewById(R.id.visit_tv);
       holder. mCommentTV= (TextView) convertView.findViewById(R.id.comment_tv);
       holder. mInviteNameTV= (TextView) convertView.findViewById(R.id.photo_invite_tv);
       holder. mAcceptedView= convertView.findViewById(R.id.accepted_icon_tv);
		}
		
		/**
		 * Cached child views of one photo row, stored as the row view's tag.
		 */
		class ViewHolder{
			public LinearLayout mLastZanListView;
			public View mDoCommentView;
			public OvalImageView mUserHeadOIV;
			public TextView mUserNameTV;
			public TextView mUserRoleTV;
			public TextView mYidouTV;
			public TextView mPublishTimeTV;
			public TextView mPhotoDescTV;
			public ImageView mPhotoIV;
			public TextView mZangTV;
			public TextView mVisitTV;
			public TextView mCommentTV;
			public TextView mInviteNameTV;
			public View mAcceptedView;
		}
		
		/**
		 * Fills a row's liker strip on a worker thread, which builds the views and posts their
		 * addition to the main thread. A recycled strip that already has children turns INVISIBLE
		 * so the row keeps its height; otherwise it collapses to GONE.
		 */
		private void initLastZanView(final LinearLayout zanListView, final ArrayList<SimpleUser> listUsers,final  String like_n,final String photoId) {
			if(zanListView.getChildCount()>0){
				zanListView.setVisibility(View.INVISIBLE);
			}else{
				zanListView.setVisibility(View.GONE);
			}
			zanListView.removeAllViews();
			// A fresh token marks the current binding. Each posted runnable checks it, so when a
			// recycled strip is bound to another row, additions still queued for the old row are
			// dropped.
			final Object bindToken = new Object();
			zanListView.setTag(bindToken);
			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
			int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 88);
			int headMargin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
			// Each head is a tenth of the width left after 88dp. At 1080 px and density 3 this is
			// (1080 - 264) / 10 = 81 px. MAX_NUM then becomes (1080 - 264) / (81 + 12) - 1 = 7.
			final int width = (PIC_WIDTH - margin)/10;
			// With no likers the strip stays hidden and nothing is built.
			if(listUsers==null||listUsers.size()==0){
				return;
			}
			new Thread(){
				public void run() {
					super.run();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
					params.setMargins(headMargin,0,headMargin, 0);
					MAX_NUM = (PIC_WIDTH - margin)/(width+2*headMargin) - 1;
					// With MAX_NUM 7 and 12 likers, 7 heads are added plus a button showing like_n
					// that opens the full list. With 5 likers, 5 heads are added and no button.
					boolean isShowMore = listUsers.size()>MAX_NUM;
					final int count = isShowMore?MAX_NUM:listUsers.size();
					for(int i=0;i<count;i++){
						final SimpleUser u = listUsers.get(i);
						String key = u.avatar;
						String headPath = YKConstance.QiNiu.HOST+key+"-AvatarThumb";
						if(!TextUtils.isEmpty(key)&&key.startsWith("http")){
							headPath = key;
						}
						final String path = headPath;
						ImageView oiv = new ImageView(getActivity());
						oiv.setLayoutParams(params);
						oiv.setImageResource(R.drawable.default_head);
						oiv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Clicking one's own head opens the matching own-profile fragment
								// by itr, just as in the teacher strip. Other users open the user
								// center.
								String loginId = YKApplication.getInstance().getUserInfo().data.id;
								if(u.id.equals(loginId)){
									MainActivity act = (MainActivity)getActivity();
									if(u.itr==1){
										act.showSelfTeacherFragment();
									}else if(u.itr==2){
										act.showOrginazationFragment();
									}else if(u.itr==0){
										act.showSelfFragment();
									}
								}else{
									showUserCenter(u.itr,u);
								}
							}
						});
						// The head's image loading and its addition to the strip both run on the
						// main thread through mHandler.
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								if(zanListView.getTag()!=bindToken){
									return;
								}
								ImageLoader.getInstance().displayImage(path, oiv);
								zanListView.addView(oiv);
							}});
					}
					if(isShowMore){
						TextView moreUserBtn = new TextView(getActivity());
						moreUserBtn.setLayoutParams(params);
						moreUserBtn.setTextColor(getResources().getColor(R.color.gray_text_color2));
						moreUserBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						moreUserBtn.setMaxEms(4);
						moreUserBtn.setEllipsize(TextUtils.TruncateAt.END);
						moreUserBtn.setText(like_n);
						moreUserBtn.setGravity(Gravity.CENTER);
						moreUserBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));
						moreUserBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showPhotoZanList(photoId);
							}
						});
						mHandler.post(new Runnable(){@Override
							public void run() {
								if(zanListView.getTag()!=bindToken){
									return;
								}
								zanListView.addView(moreUserBtn);
							}});
					}
					// Posted after all the additions. Handler runs posts in order, so the strip is
					// revealed and animated only once its heads are already in place.
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							try {
								if(zanListView.getTag()!=bindToken){
									return;
								}
								zanListView.setVisibility(View.VISIBLE);
								zanListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}});
				};
			}.start();
		}
		/**
		 * Opens the full list of users who liked the given photo id.
		 */
		private void showPhotoZanList(String vuid) {
			startActivity(new Intent(getActivity(),PhotoZanListActivity.class)
			.putExtra("PhotoId", vuid)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
	
	/**
	 * Rows of the province dialog. It shares the provinces list through updateSpinnerData, and it
	 * reads provinceCheckedPosi each time a row is bound to decide which row shows as selected.
	 */
	class SpinnerListAdapter extends BaseAdapter{
		private ArrayList<LocationBean.Data> datas;
		
		public SpinnerListAdapter(ArrayList<LocationBean.Data> datas) {
			super();
			this.datas = datas;
		}

		public void changeData(ArrayList<LocationBean.Data> datas){
			this.datas = datas;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datas==null?0:datas.size();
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
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item, null);
			}
			TextView nameTV = (TextView)convertView.findViewById(R.id.item);
			nameTV.setText(data.name);
			// The highlight is read at bind time, so after a new pick the selected row changes the
			// next time the rows are drawn.
			int checkedPosi = provinceCheckedPosi;
			nameTV.setSelected(checkedPosi==position);
			return convertView;
		}
		
	}
}
