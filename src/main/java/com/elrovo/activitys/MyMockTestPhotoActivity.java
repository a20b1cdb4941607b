/*
 * Shows the signed-in user's own mock-test photos in a two-column pull-to-refresh grid. It pages
 * LIMIT items at a time from the server and puts stored failed uploads at the front as retry
 * tiles. The list lives in the application object: onResume reads it, every successful response
 * writes it back, and onDestroy clears it. initData sends the request, and its callback either
 * replaces the list or appends to it, depending on LoadMode, which the refresh listener or the
 * publish receiver sets beforehand. Two receivers, registered in initViews and unregistered in
 * onDestroy, patch items on delete or like and reload the list when a publish succeeds.
 */
package com.elrovo.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.CommentCardView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.PublishPhotoHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

// 我的模考图片列表
public class MyMockTestPhotoActivity extends BaseActivity {

	private PullToRefreshGridView mRefreshView;
	private ExceptionView mExceptionView;
	private CustomBroadcastReceiver mBroadcastReceiver;
	// 评论图片的评论数据
	private UserMockTestActivity.MockPhotoBean bean = null;
	private PhotoDataAdapter adapter;
	private GridView mPhotoListView;
	/**
	 * Page size. A response with exactly LIMIT items is taken to mean more pages exist, so a last
	 * page of exactly 20 still enables one more pull-up.
	 */
	private static final int LIMIT = 20;
	
	/**
	 * Offset of the next request. Pull-down resets it to 0, and pull-up sets it to the number of
	 * server items already shown, not counting failed-upload tiles.
	 */
	private int skip = 0;
	private final int REFRESH = 0;
	private final int LOAD_MORE = 1;
	/**
	 * Must be set before initData is called, because the callback reads it only when the response
	 * arrives, not when the request is sent.
	 */
	private int LoadMode = REFRESH;
	
	// 发布图片广播接收者
	private PublishTaskReceiver mPublishTaskReceiver;
	private View mLoadMoreView;
	
	/**
	 * Holds the last failed task looked up by PublishTaskReceiver, with its error type written in.
	 */
	private PublishPhotoHelper.PublishTask mPublishTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment_photo_layout);
		initViews();
		// Keeps the grid hidden until the first response or the failed-task merge switches to the
		// content or empty view.
		showExceptionView();
		initData();
	}

	@Override
	protected void onResume() {
		title = getString(R.string.my_photo);
		super.onResume();
		// Re-reads the application-wide list on every resume and redraws the grid. When that list
		// is null, the existing adapter is not notified.
		bean = YKApplication.getInstance().getSelfPhotoList();
		if (bean != null) {
			if (adapter == null) {
				adapter = new PhotoDataAdapter();
				mPhotoListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Reads this user's stored failed uploads on a worker thread. On the main thread, where the
	 * adapter and setSelfPhoto read bean, it prepends them to bean, marking each with state -1 and
	 * isPublishFailed so getView draws it as a retry tile. Each task is inserted at index 0, so the
	 * last stored task ends up first. This also decides between the empty view and the content
	 * view after a refresh.
	 */
	private void queryPublishFailTask(){
		new Thread(){
			public void run() {
				// The user id selects whose stored failed tasks are loaded; it is read here on the
				// worker thread.
				String id = YKApplication.getInstance().getUserInfo().data.id;
				
				ArrayList<PublishPhotoHelper.PublishTask> mPublishTasks = YKApplication.getInstance().getPublishFailTaskList(id);
				
				// Moves back to the main thread through mHandler before touching bean or any view.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mPublishTasks != null) {
							if (bean.data == null) {
								bean.data = new ArrayList<CommentPhotoBean.Data.List>();
							}
							for (PublishPhotoHelper.PublishTask pt : mPublishTasks) {
								CommentPhotoBean.Data.List data = new CommentPhotoBean.Data.List();
								data.mPublishTask = pt;
								data.isPublishFailed = true;
								data.state = -1;
								// With stored tasks [A, B], A is inserted at 0 and then B at 0,
								// giving [B, A, server items...].
								bean.data.add(0, data);
							}
						}
						
						// The empty view appears only when there are neither server items nor
						// failed tasks.
						if(bean == null || bean.data == null || bean.data.size() == 0){
							showNoData();
		                }else{
		                	showContentView();
		                }
						
						if (adapter == null) {
							adapter = new PhotoDataAdapter();
							mPhotoListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
	                	
	                	// The REFRESH path ends here asynchronously, so the footer and the refresh
	                	// animation are cleared again after the merge.
	                	mLoadMoreView.setVisibility(View.GONE);
	                	mRefreshView.onRefreshComplete();
					}
				});
				
			};
		}.start();
		
	}
	
	/**
	 * Keeps the refresh view's footer state and the hasMore flag read by onPullUpToLoad in step.
	 */
	private void setHasMoreData(boolean hasMore){
		mRefreshView.setHasMoreData(hasMore);
		this.hasMore = hasMore;
	}
	
	private void initData() {

		// The loading view is shown only when nothing is cached, so a refresh over an existing
		// list leaves it on screen.
		if (bean == null) {
			mExceptionView.showLoadingView();
		}

		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		// skip and LIMIT are sent as strings; skip must already be set by the caller for the
		// chosen mode.
		YKRequesetApi.queryMineCommentPhoto(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(
                this) {

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure, only the footer and the refresh animation are reset; bean and the
                // visible view stay as they were.
                super.onFailure(error, content);
                LogUtil.e(BaseActivity.TAG, content);
                mLoadMoreView.setVisibility(View.GONE);
    			mRefreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(BaseActivity.TAG, content);

                UserMockTestActivity.MockPhotoBean mBean = new Gson().fromJson(content,
                		UserMockTestActivity.MockPhotoBean.class);

                // Only code "0" is treated as success; any other code is logged and the list is
                // left unchanged.
                if (mBean != null && "0".equals(mBean.code)) {
                	
                	if (LoadMode == REFRESH) {
                		// Replaces the whole list. Failed tasks are added later through the posted
                		// runnable, so the notify below first shows only server items.
                		bean = mBean;
                		queryPublishFailTask();
                	} else if (LoadMode == LOAD_MORE) {
                        if (mBean.data != null) {
                            for (CommentPhotoBean.Data.List data : mBean.data) {
                                // New items go after the existing ones, in server order.
                                bean.data.add(data);
                            }
                        }
                    }
                	
                	if (adapter == null) {
 						adapter = new PhotoDataAdapter();
 						mPhotoListView.setAdapter(adapter);
 					} else {
 						adapter.notifyDataSetChanged();
 					}
                	
                	// For example, 20 items sets hasMore true, while 7 items or a null list sets
                	// it false.
                	if (mBean.data != null && mBean.data.size() == LIMIT) {
						setHasMoreData(true);
					} else {
						setHasMoreData(false);

					}
                	
                	// Writes the list back to the application object, so onResume reads the same
                	// list again.
                	YKApplication.getInstance().setSelfPhoto(bean);
                	
                } else {
                    LogUtil.e(BaseActivity.TAG, content);
                }

                // Shows the grid even when the code is not "0". For a refresh,
                // queryPublishFailTask may later switch to the empty view.
                showContentView();
                mLoadMoreView.setVisibility(View.GONE);
                mRefreshView.onRefreshComplete();
            }

        });
	}

	/**
	 * Counts only server items, so retry tiles don't shift the paging offset. For example, 2 retry
	 * tiles plus 20 server items gives 20, which becomes the next skip.
	 */
	private int countServerItems() {
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!((CommentPhotoBean.Data.List) adapter.getItem(i)).isPublishFailed) {
				count++;
			}
		}
		return count;
	}

	private void showNoData() {
		showExceptionView();
		mExceptionView.showErrorImage(R.drawable.no_photo_tip);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in initViews is unregistered here, once.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mPublishTaskReceiver);
		
		//清空评论照片列表数据
		YKApplication.getInstance().setSelfPhoto(null);
	}

	class CustomBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// These action strings must match the ones added to the filter in initViews.
			if (intent.getAction().equals("com.elrovo.artist.DeletePhotoAction")) {
				String photoId = intent.getStringExtra("Id");

				for (int i = 0; i < adapter.getCount(); i++) {
					CommentPhotoBean.Data.List data = (CommentPhotoBean.Data.List) adapter.getItem(i);
					if (data.id != null && data.id.equals(photoId)) {
						// Removes by adapter index, which equals the bean.data index because the
						// adapter reads bean.data directly. The loop stops at the first match.
						bean.data.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (intent.getAction().equals("com.elrovo.artist.LikeCommentPhotoAction")) {
				String photoId = intent.getStringExtra("Id");

				for (int i = 0; i < adapter.getCount(); i++) {
					CommentPhotoBean.Data.List data = (CommentPhotoBean.Data.List) adapter.getItem(i);
					if (data.id != null && data.id.equals(photoId)) {
						data.is_like = "1"; // 点赞
						// like_count is parsed as an integer and incremented, so "5" becomes "6".
						data.like_count = String.valueOf(Integer.parseInt(data.like_count) + 1);
						adapter.notifyDataSetChanged();
						break;
					}
				}

			}
		}
	}

	private void showCommentDetail(final int position) {
		// Position is the index in bean.data, counting any retry tiles at the front. DataType is 0
		// and the request code is 56.
		startActivityForResult(new Intent(this, MockTestDetailActivity.class)
				.putExtra("Position", position).putExtra("DataType", 0)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 56);
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new BaseActivity.OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText(R.string.my_photo);

		// 下发图片广播接收者
		mPublishTaskReceiver = new PublishTaskReceiver();
		// Registered before the first request, so publish results that arrive during loading are
		// still received.
		registerReceiver(mPublishTaskReceiver, new IntentFilter("com.elrovo.artist.PublishStatuChanged"));

		mBroadcastReceiver = new CustomBroadcastReceiver();
		IntentFilter intentF = new IntentFilter();
		intentF.addAction("com.elrovo.artist.DeletePhotoAction");
		intentF.addAction("com.elrovo.artist.LikeCommentPhotoAction");
		registerReceiver(mBroadcastReceiver, intentF);

		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mLoadMoreView = findViewById(R.id.load_more_tip_layout);
		
		mRefreshView = (PullToRefreshGridView) findViewById(R.id.photo_grid_view);
		
		// Enables scroll loading, so reaching the bottom of the grid calls onPullUpToLoad.
		mRefreshView.setScrollLoadEnabled(true);
		// 下拉刷新与加载更多
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-down always restarts from the first page and replaces the list.
				LoadMode = REFRESH;
				skip = 0;
				initData();
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
				// hasMore comes from the size of the last response.
				if (hasMore) {
					
					mLoadMoreView.setVisibility(View.VISIBLE);
					LoadMode = LOAD_MORE;
					// The next page starts after the server items currently in the adapter.
					skip = countServerItems();
					initData();
					
				} else {
					CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
				}

			}

		});
	
		mPhotoListView = mRefreshView.getRefreshableView();
		mPhotoListView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
		mPhotoListView.setVerticalScrollBarEnabled(false);
		// Two columns, which matches the tile height computed in getView as (width - 15dp) / 2.
		mPhotoListView.setNumColumns(2);
		mPhotoListView.setSelector(getResources().getDrawable(R.drawable.transparent));

	}

	private void showContentView() {
		mRefreshView.setVisibility(View.VISIBLE);
		mExceptionView.setVisibility(View.GONE);
	}

	private void showExceptionView() {
		mRefreshView.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
	}

	private void showErrorImage(final int resId) {
		mRefreshView.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showErrorImage(resId);
	}

	/**
	 * Gson-shaped model holding a list of Data entries, each describing a photo with its score,
	 * author, likers, colour, state and publish-task fields.
	 */
	public static class MockTestBean extends BaseBean {
		public ArrayList<Data> data = new ArrayList<Data>();

		public static class Data implements Serializable {
			public int score;
			public int ybena;
			public SimpleUser user = new SimpleUser();
			public ArrayList<SimpleUser> like_u = new ArrayList<SimpleUser>();
			public int like_n;
			public String id;
			public long ctime;
			public String text;
			public String pic;
			public String annot;
			public int act;
			public int[] color;
			public float ratio;
			public int state;
			public int visit;public int reply_n;
			public int like_s;
			
			public int read; // 是否看过
			
			public int fav_s;
			public long rtime;
			
			public PublishPhotoHelper.PublishTask mPublishTask; // 正在下发的任务
			public boolean isPublishFailed; // 是否是下发失败任务
			
		}
	}
	
	/**
	 * 接收图片下发状态广播
	 */
	class PublishTaskReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, final Intent intent) {

			String action = intent.getAction();
			LogUtil.i(BaseActivity.TAG, "Action=" + action);
			if (action.equals("com.elrovo.artist.PublishStatuChanged")) {

				// Only PublishType 1 is handled; any other type, including a missing extra,
				// returns at once.
				int type = intent.getIntExtra("PublishType", -1);

				if (type != 1) {
					return;
				}

				// Status -1 means progress, 0 means error and -3 means success. The default of 1
				// matches none of these branches.
				int statu = intent.getIntExtra("PublishStatu", 1);

				if (statu == -1) {

					LogUtil.i(BaseActivity.TAG, "onPublishProgress");
					intent.getLongExtra("Progress", 0);
					intent.getLongExtra("TotalProgress", 0);
					
					mHandler.post(new Runnable() {

						@Override
						public void run() {
						}
					});

				} else if (statu == 0) {

					LogUtil.i(BaseActivity.TAG, "onPublishError");
					final int errorType = intent.getIntExtra("ErrorStatu", -1);

					int id = intent.getIntExtra("Id", -1);

					// Looks up the failed task by id and stores its error type. MainActivity, which
					// hears every failure, saves it per user for queryPublishFailTask.
					mPublishTask = PublishPhotoHelper.getInstance(getBaseContext()).queryErrorTaskById(id);
					
					mPublishTask.mStatu = errorType;
					
					
					mHandler.post(new Runnable() {

						@Override
						public void run() {
						}
					});

				} else if (statu == -3) {

					LogUtil.i(BaseActivity.TAG, "onPublishSuccess");
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// After a successful publish, the list is reloaded from the first page
							// on the main thread.
							LoadMode = REFRESH;
							skip = 0;
	    					initData();
						}
					});
					
				}
			}
		}
		
	}
	
	/**
	 * Reads bean directly and keeps no copy of its own, so any change to bean.data needs
	 * notifyDataSetChanged.
	 */
	class PhotoDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bean == null || bean.data == null ? 0 : bean.data.size();
		}

		@Override
		public Object getItem(int position) {
			return bean.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the hashCode of the item.
			return bean.data.get(position).hashCode();
		}
		
		/**
		 * Hands the task back to the helper for another upload, then sets the card status to 1
		 * even when the task is null.
		 */
		private void rePublishPhoto(PublishPhotoHelper.PublishTask mPublishTask, CommentCardView mItem){
			if(mPublishTask != null){
				PublishPhotoHelper.getInstance(YKApplication.getInstance()).rePublishPhoto(mPublishTask);
			}
			mItem.updataCommentStatu(1);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final CommentPhotoBean.Data.List data = bean.data.get(position);
			final int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
			// For example, a width of 1080 with 15dp equal to 45px at density 3 gives (1080 - 45)
			// / 2 = 517 px per tile.
			final int height =  (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15, getBaseContext()))/2;
			if (convertView != null) {
				((LinearLayout) convertView).removeAllViews();
			}
			// A new card is inflated on every call; a recycled view only has its children removed.
			convertView = LayoutInflater.from(getBaseContext()).inflate(	R.layout.comment_card_ll, null);
			final CommentCardView mItem = (CommentCardView) convertView.findViewById(R.id.item);
			if(data.isPublishFailed){

				mItem.getLayoutParams().height = height;
				ImageView mImageView = mItem.getPhotoView();
				int[] color = data.color;
				if(color == null || color.length < 3){
					color = new int[]{0,0,0};
				}
				mImageView.setBackgroundColor(Color.rgb(color[		0], 	color[1], color[2]));

				String imagePath = "file://" + data.mPublishTask.photoPath;
				ImageLoader.getInstance().displayImage(imagePath, mImageView);
				mItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rePublishPhoto(data.mPublishTask, mItem);
					}
				});
				// Retry tiles get status -1, a dark mask, no view count and an empty score.
				mItem.updataCommentStatu(-1); // 等待提交状态
				mItem.showBlackMask();
				mItem.hideViewCount();
				mItem.setPhotoScore("");
				
			}else {
				mItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showCommentDetail(position);
					}
				});
				mItem.getLayoutParams().height = height;
				ImageView mImageView = mItem.getPhotoView();
				int[] color = data.color;
				if(color == null || color.length < 3){
					color = new int[]{0,0,0};
				}
				mImageView.setBackgroundColor(Color.rgb(color[		0], 	color[1], color[2]));

				// Thumbnail URL is the host, then the photo key, then the suffix from getUrl(300).
				String imagePath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getUrl(300);
				
				ImageLoader.getInstance().displayImage(imagePath, mImageView);
				
				String soreStr = String.valueOf(data.score);
				mItem.setPhotoScore(soreStr);
				
				mItem.updataCommentStatu(data.state);
				// The view count appears only when state is 2 and read is 1; every other case
				// hides it.
				if(2 == data.state){
					if(1 == data.read){
						mItem.showViewCount(data.visit);
					}else {
						mItem.hideViewCount();
					}
				}else {
					mItem.hideViewCount();
				}
				
				// The mask is lifted only for a photo that has been read and has state 2.
				if(1 == data.read && data.state == 2){
					mItem.setStatu(data.state);
					mItem.hideBlackMask();
				}else {
					mItem.showBlackMask();
				}
				
			}
			
			return convertView;
		}
	}
}
