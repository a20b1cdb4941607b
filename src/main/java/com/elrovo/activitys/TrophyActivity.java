/*
 * Shows a two-column pull-to-refresh grid of high-scoring works, loaded page by page through
 * queryWeekList. initData requests LIMIT items starting at offset skip. A pull down resets skip
 * and replaces the list, while a pull up sets skip to the loaded count and appends. Each JSON
 * response is stored in YKApplication through setTrophyListData, and onResume reads
 * getTrophyPhotoList back into trophy and refreshes the adapter. Tapping a card opens
 * MockTestDetailActivity with DataType 2 and the card's position.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.customview.CommentCardView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

public class TrophyActivity extends BaseActivity {

	/**
	 * The displayed list; it is null until the first successful load, and the adapter reads
	 * trophy.data directly.
	 */
	private UserMockTestActivity.MockPhotoBean trophy;
	
	/**
	 * skip is the request offset and LIMIT the page size; loadMode decides whether initData's
	 * callback replaces or appends.
	 */
	private int skip = 0,LIMIT = 20,loadMode = REFRESH;
	
	private static final int REFRESH=0,LOAD_MORE=1;
	
	private PullToRefreshGridView mRefreshGridView;
	
	private TrophyListAdapter adapter;
	
	private View mLoadMoreView,mReturnTopView;

    private GridView mTagGridView,mGridView;
	
	private ExceptionView mExceptionView;
	
	private boolean hasMoreData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trophy_layout);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		// Set before super.onResume, so the value is already in place when BaseActivity's onResume
		// runs.
		title = "高分作品";
		super.onResume();
		UserMockTestActivity.MockPhotoBean cpb = YKApplication.getInstance().getTrophyPhotoList();
		// The list held by the application replaces this screen's list, but only once trophy
		// exists.
		if(trophy != null && cpb != null){
			trophy.data = cpb.data;
		}
		if(cpb != null && cpb.data != null){
			if(adapter == null){
				adapter = new TrophyListAdapter();
				mGridView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initData() {
		// The full-screen loading view appears only before the first load; later loads rely on the
		// pull header or the load-more tip.
		if(this.trophy == null){
			showLoadingView();
		}
		mRefreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryWeekList(String.valueOf(skip),String.valueOf(LIMIT),new RequestCallback(this){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				mExceptionView.setVisibility(View.GONE);
				mRefreshGridView.onRefreshComplete();
				mLoadMoreView.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// A response without JSON headers is treated as unusable: the indicators are
				// hidden and the list is left unchanged.
				if(YKRequesetApi.isJsonResult(headers)){
					UserMockTestActivity.MockPhotoBean trophyBean = new Gson().fromJson(content, UserMockTestActivity.MockPhotoBean.class);
					if(trophyBean != null){
						if("0".equals(trophyBean.code)){
							for(int i = 0;i < trophyBean.data.size();i ++){
								// Every fetched item is given state 2 before it is shown.
								trophyBean.data.get(i).state = 2;
							}
							if(loadMode == REFRESH){
								trophy = trophyBean;
							}else if(loadMode == LOAD_MORE){
								//加载更多
								for(CommentPhotoBean.Data.List tro : trophyBean.data){
									trophy.data.add(tro);
								}
							}
							// A full page means more may follow: 20 items returned gives true,
							// while 13 gives false, after which a pull up only shows a toast.
							hasMoreData = trophyBean.data.size() == LIMIT;
							mRefreshGridView.setHasMoreData(hasMoreData);
							if(adapter == null){
								adapter = new TrophyListAdapter();
								mGridView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else{
							CommonUtils.UIHelp.showShortToast(trophyBean.msg);
						}
					}
					mLoadMoreView.setVisibility(View.GONE);
					mExceptionView.setVisibility(View.GONE);
					mRefreshGridView.onRefreshComplete();
					// This runs for any parsed JSON response, so a non-"0" code stores the
					// previous trophy.
					YKApplication.getInstance().setTrophyListData(trophy);
				}else{
					LogUtil.e(TAG, content);
					mLoadMoreView.setVisibility(View.GONE);
					mExceptionView.setVisibility(View.GONE);
					mRefreshGridView.onRefreshComplete();
				}
			}
		});
	}
	
	class TrophyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports 0 before the first load, so the grid shows nothing until then.
			return trophy == null ? 0 : trophy.data.size();
		}

		@Override
		public Object getItem(int position) {
			return trophy.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return trophy.data.get(position).hashCode();
		}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int PIC_WIDTH=CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
            // Card height is derived from screen width: (width - 15dp) / 2. For example, 1080px at
            // 3x density gives (1080 - 45) / 2 = 517px.
            final int height =  (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15, getBaseContext()))/2;
            final CommentPhotoBean.Data.List data = trophy.data.get(position);
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.comment_card_ll, parent, false);
                holder.mItem = (CommentCardView) convertView.findViewById(R.id.item);
                // Height is set only when the view is inflated; recycled views keep it.
                holder.mItem.getLayoutParams().height = height;
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
                // Resets the view count on a recycled card before it is bound to new data.
                holder.mItem.showViewCount(0);
            }
            int[] color = data.color;
            // Falls back to black when the color array is missing or has fewer than three parts.
            if (color == null || color.length < 3){
                color = new int[]{0, 0, 0};
            }
            // Requests an image one third of the screen width through the URL suffix from getUrl.
            int imageWidth = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x / 3;
            String imagePath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getUrl(imageWidth);
            // Clears the recycled image, so the previous item's picture does not show while the
            // new one loads.
            holder.mItem.getPhotoView().setImageDrawable(null);
            holder.mItem.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
            ImageLoader.getInstance().displayImage(imagePath, holder.mItem.getPhotoView(), null, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(),R.anim.image_show_anim));
                }
            });
            String soreStr = String.valueOf(data.score);
            holder.mItem.setPhotoScore(soreStr);
            holder.mItem.hideCommentStatu();
            // The concatenation is never empty, so the count always comes from parsing the text of
            // visit.
            holder.mItem.showViewCount(TextUtils.isEmpty("" + data.visit) ? 0 : Integer.parseInt("" + data.visit));

            // The listener is set again on each bind, so a recycled view opens its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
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
	
	private void showCommentDetail(int position){
		// Passes only the index and DataType 2, not the item itself.
		startActivity(new Intent(this,MockTestDetailActivity.class)
						.putExtra("DataType", 2)
						.putExtra("Position", position)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	private void showLoadingView(){
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}
	
	private void initView() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

		((TextView) findViewById(R.id.title_tv)).setText("高分作品");
		mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.trophy_refresh_view);
		mRefreshGridView.setScrollLoadEnabled(true);
		mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull down always starts again from offset 0 and replaces the list.
				skip = 0;
				loadMode = REFRESH;
				initData();
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
				if(hasMoreData){
					// The next offset equals the number of items already loaded; for example, 40
					// loaded gives skip = 40.
					skip = trophy.data.size();
	                loadMode = LOAD_MORE;
	                mLoadMoreView.setVisibility(View.VISIBLE);
	                initData();
				}else{
					CommonUtils.UIHelp.showShortToast("没有更多了");
				}
			}
		});
		
		mRefreshGridView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener(){
			@Override
			public void onVisibleItemChanged(int visibleItem,int totalItem){
				// The return-to-top button shows once the visible-item value passes 10.
				if(visibleItem > 10){
		        	mReturnTopView.setVisibility(View.VISIBLE);
		        }else{
		        	mReturnTopView.setVisibility(View.GONE);
		        }
			}
		});

		mGridView = mRefreshGridView.getRefreshableView();
		mGridView.setSelector(getResources().getDrawable(R.drawable.transparent));
		// Two columns, which matches the halved width used for the card height in getView.
		mGridView.setNumColumns(2);
		
		mGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
		mGridView.setVerticalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
		mTagGridView = (GridView) findViewById(R.id.tag_grid_view);
		mExceptionView = (ExceptionView) findViewById(R.id.exception_layout);
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGridView.setSelection(0);
			}
		});
		mLoadMoreView = findViewById(R.id.load_more_tip_layout);
	}

}
