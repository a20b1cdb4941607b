/*
 * Runs a keyword photo search and shows the results in a three-column pull-to-refresh grid. A
 * query can come from the launching Intent's SearchKey extra, from the text field (search button
 * or Enter), or from a tapped hot-key chip; each path sets currKey, loadMode and skip before
 * calling doSearchPhoto. The request callback parses the JSON with Gson and either replaces the
 * adapter's list (REFRESH) or appends to it (LOAD_MORE). Pull-down restarts at the first page, and
 * pull-up fetches the next page while hasMoreData is set. Tapping a result opens a gallery over
 * all loaded pictures, and its result scrolls the grid back to the returned position.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchActivity extends BaseActivity {
	/**
	 * Intent extra key read by initData; a non-empty value fills the field and starts a search as
	 * soon as the activity is created.
	 */
	public static final String SEARCH_KEY = "SearchKey";

	private View mNoDataView;
	private View mClearContentView;
	private View mLoadMoreView;
	private View mSearchHotKeyLayout;
	private View mReturnTopView;
	
	private EditText mSearchContentET;
	
	private PullToRefreshGridView mRefreshGridView;
	private GridView mResultGridView;
	
	private LinearLayout mSuMiaoKeyLayout;
	private LinearLayout mSeCaiKeyLayout;
	private LinearLayout mSuXieKeyLayout;

	private SearchResultAdapter adapter;
	
	/**
	 * Offset sent with each search: 0 for a refresh, or the adapter's item count for a load-more,
	 * so with LIMIT 30 the second page asks for skip 30.
	 */
	private int skip = 0;
	private int LIMIT = 30;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Set by every trigger before doSearchPhoto, which copies it per request so the callback still
	 * knows whether to replace or append.
	 */
	private int loadMode = REFRESH;
	/**
	 * True only when the last successful page held exactly LIMIT items, so 30 results keep pull-up
	 * paging on and 12 turn it off.
	 */
	private boolean hasMoreData;
	
	private String currKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// initViews must run first because initData writes to mSearchContentET and may start a
		// search that uses the grid and the hint views.
		initViews();
		initData();
	}
	
	@Override
	protected void onResume() {
		// The inherited title is assigned before super.onResume() so it is already set when the
		// base implementation runs.
		title = getString(R.string.search);
		super.onResume();
	}
	
	
	/**
	 * Relies on the field defaults (REFRESH, skip 0), so a key from the Intent loads the first
	 * page; with no key the hot-key layout stays visible.
	 */
	private void initData() {
		if (getIntent() != null) {
			currKey = getIntent().getStringExtra(SEARCH_KEY);
			if (!TextUtils.isEmpty(currKey)) {
				mSearchContentET.setText(currKey);
				hideSearchKeyLayout();
				doSearchPhoto();
			}
		}
	}
	
	private void doSearchPhoto() {
		// An empty or null key sends no request, so neither callback runs.
		if (TextUtils.isEmpty(currKey)) {
			UIHelp.showShortToast("请输入搜索内容");
		} else {
			mNoDataView.setVisibility(View.GONE);
			hideSearchKeyLayout();
			mRefreshGridView.setLastUpdatedLabel(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			// Captured in a final local because loadMode can be changed by another trigger before
			// this response arrives.
			final int requestMode = loadMode;
			YKRequesetApi.searchPhoto(currKey, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(this) {
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
					// A failure resets the load-more tip, dialog and pull indicator but leaves the
					// data and hasMoreData unchanged, so a failed pull-up can be retried.
					mLoadMoreView.setVisibility(View.GONE);
					UIHelp.closeLoadingDialog();
					mRefreshGridView.onRefreshComplete();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					// Gson returns null for empty content; in that case the only effect is that
					// paging stops.
					SearchResultBean resultBean = new Gson().fromJson(content, SearchResultBean.class);
					if (resultBean == null) {
						hasMoreData = false;
					}
					// Only code "0" counts as success; any other code leaves the list and
					// hasMoreData as they were.
					if (resultBean != null && "0".equals(resultBean.code)) {
					    if (requestMode == REFRESH) {
                            // The first successful refresh creates and attaches the adapter; later
                            // refreshes swap its list in place.
                            if (adapter == null) {
                                adapter = new SearchResultAdapter(resultBean.data);
                                mResultGridView.setAdapter(adapter);
                            } else {
                                adapter.changeData(resultBean.data);
                            }
                           	// An empty or null page on refresh shows the no-data hint instead of
                           	// the grid content.
                           	if (resultBean.data == null || resultBean.data.size() == 0) {
                           		showNoData();
                           	} else {
                           		showContentView();
                           	}
                           	
                        } else if (requestMode == LOAD_MORE) {
                            // The adapter's own list is extended in place, so changeData then
                            // receives the same list and mainly triggers notifyDataSetChanged.
                            ArrayList<SearchResultBean.Data> bean = adapter.data;
                            if (resultBean.data != null) {
                                for (int i = 0; i < resultBean.data.size(); i ++) {
                                    bean.add(resultBean.data.get(i));
                                }
                            }
                            adapter.changeData(bean);
                            mLoadMoreView.setVisibility(View.GONE);
                        }
					    // A full page (size equals LIMIT) means more may exist; a short or null
					    // page ends paging.
					    hasMoreData = resultBean.data == null ? false : resultBean.data.size() == LIMIT ? true : false;
					}
					// Runs after every success, whatever the code, so the tip, the loading dialog
					// and the pull indicator are always reset.
					mLoadMoreView.setVisibility(View.GONE);
					UIHelp.closeLoadingDialog();
					mRefreshGridView.onRefreshComplete();
				}
			});
		}
	}
	
	class SearchResultAdapter extends BaseAdapter {
		/**
		 * Held by reference; the LOAD_MORE branch mutates this list directly.
		 */
		public ArrayList<SearchResultBean.Data> data;

        public SearchResultAdapter(ArrayList<SearchResultBean.Data> data) {
            this.data = data;
        }

        /**
         * Accepts null, in which case getCount reports 0 and the log shows a count of 0.
         */
        public void changeData(ArrayList<SearchResultBean.Data> data) {
            this.data = data;
            notifyDataSetChanged();
            int i = data == null ? 0 : data.size();
            LogUtil.i(TAG, "作品数量: " + i);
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
			// Data does not override hashCode, so the id is identity-based and differs for each
			// parsed object.
			return data.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SearchResultBean.Data bean = data.get(position);
			int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
			int dp_10 = PhoneUtil.dpToPx(getResources(), 10);
			// Row height is one third of the picture width less 10dp; for example, a width of
			// 1080px and 10dp of 30px gives (1080 - 30) / 3 = 350px.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (PIC_WIDTH - dp_10) / 3);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.discover_banner, null);
			}
			convertView.setLayoutParams(params);
			ImageView photoIV = (ImageView) convertView.findViewById(R.id.banner_icon_iv);
			final TextView photoText  = (TextView) convertView.findViewById(R.id.banner_text_view);
			// Background and placeholder are reset first, so a recycled cell does not show its
			// previous picture while the new one loads.
			photoIV.setBackgroundColor(getResColor(R.color.common_bg_color));
			photoIV.setImageDrawable(getImageDrawable(R.drawable.transparent));
			// The full URL is the host, then the item's pic path, then a width-dependent suffix.
			String path = YKConstance.QiNiu.HOST + bean.pic + YKConstance.QiNiu.getUrlByPicWidth();
			ImageLoader.getInstance().displayImage(path, photoIV, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			photoText.setVisibility(View.GONE);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Collects pic from every loaded item in adapter order, so position indexes
					// the same picture inside the gallery.
					ArrayList<String> imageList = new ArrayList<String>();
					for (int i = 0; i < data.size(); i ++) {
						String pic = data.get(i).pic;
						imageList.add(pic);
					}
					showLagerImageGellary(imageList, position);
				}
			});
			return convertView;
		}
	}
	
	private void showLagerImageGellary(ArrayList<String> imageList, int position) {
		// Request code 17 must match the check in onActivityResult, and the extra key "Potision"
		// is read back from the returned Intent.
		startActivityForResult(new Intent(this, LagerImageGellryActivity.class)
		.putExtra("ImageArray", imageList)
		.putExtra("Potision", position), 17);
	}
	
	private void showSearchKeyLayout() {
		mSearchHotKeyLayout.setVisibility(View.VISIBLE);
		// Called whenever the field becomes empty, so the hot keys fade back in over the results.
		mSearchHotKeyLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_show_anim));
	}
	
	private void showNoData() {
		mNoDataView.setVisibility(View.VISIBLE);
		mSearchHotKeyLayout.setVisibility(View.GONE);
	}
	
	private void showContentView() {
		mNoDataView.setVisibility(View.GONE);
		mSearchHotKeyLayout.setVisibility(View.GONE);
	}
	
	private void hideSearchKeyLayout() {
		mSearchHotKeyLayout.setVisibility(View.GONE);
	}
	
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
		mSuMiaoKeyLayout = (LinearLayout) findViewById(R.id.sm_key_list);
		mSeCaiKeyLayout = (LinearLayout) findViewById(R.id.sc_key_list);
		mSuXieKeyLayout = (LinearLayout) findViewById(R.id.sx_key_list);
		mNoDataView = findViewById(R.id.no_data_tip);
		findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Button, Enter key and hot-key taps share one sequence: take the query, reset to
				// the first page, show the dialog, then search.
				currKey = mSearchContentET.getText().toString();
				loadMode = REFRESH;
				skip = 0;
				UIHelp.showLoadingDialog(SearchActivity.this, "搜索中...", true);
				doSearchPhoto();
			}
		});
		mClearContentView = findViewById(R.id.clear_input_text_tv);
		mSearchContentET = (EditText) findViewById(R.id.search_content_et);
		mClearContentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSearchContentET.setText("");
			}
		});
		
		
		mSearchContentET.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP searches once per press instead of on both down and up;
				// returning false leaves the key to the EditText as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					currKey = mSearchContentET.getText().toString();
					loadMode = REFRESH;
					skip = 0;
					UIHelp.showLoadingDialog(SearchActivity.this, "搜索中...", true);
					doSearchPhoto();
				}
				return false;
			}
		});
		
		mSearchContentET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text hides the clear button and brings back the hot keys; any text
				// shows the clear button.
				if (TextUtils.isEmpty(s)) {
					mClearContentView.setVisibility(View.GONE);
					showSearchKeyLayout();
				} else {
					mClearContentView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mLoadMoreView = findViewById(R.id.load_more_tip_layout);
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResultGridView.setSelection(0);
			}
		});

		mSearchHotKeyLayout = findViewById(R.id.search_hotkey_layout);
		// Swallow touches so they don't reach the result grid underneath
		mSearchHotKeyLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.search_result_gridview);
		// Enables the pull-up gesture that triggers onPullUpToLoad.
		mRefreshGridView.setScrollLoadEnabled(true);
		mRefreshGridView.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {
			
			@Override
			public void onVisibleItemChanged(int visibleItem, int totalItem) {
				// The return-to-top button appears once the reported visible item passes 10 and
				// hides again at 10 or below.
				if (visibleItem > 10) {
					mReturnTopView.setVisibility(View.VISIBLE);
				} else {
					mReturnTopView.setVisibility(View.GONE);
				}
				
			}
		});
		mRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads the first page without the loading dialog; onRefreshComplete
				// in the callback ends the pull indicator.
				loadMode = REFRESH;
				skip = 0;
				doSearchPhoto();
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
				// Does nothing when the last page was short, so paging stops at the end of the
				// results.
				if (hasMoreData) {
					mLoadMoreView.setVisibility(View.VISIBLE);
					loadMode = LOAD_MORE;
					skip = adapter == null ? 0 : adapter.getCount();
					doSearchPhoto();
				}
			}
		});
		
		mResultGridView = mRefreshGridView.getRefreshableView();
		mResultGridView.setHorizontalSpacing(PhoneUtil.dp2px(5, this));
		mResultGridView.setVerticalSpacing(PhoneUtil.dp2px(5, this));
		// Three columns with 5dp spacing, matching the one-third height formula in getView.
		mResultGridView.setNumColumns(3);
		mResultGridView.setSelector(getImageDrawable(R.drawable.transparent));

		initHotKey();
	}
	
	private void initHotKey() {
		String [] mSuMiaoKeys = new String[]{
				"陶罐", "衬布", "玻璃", "塑料", "不锈钢", "花卉", "水果", "正面头像", "侧面头像", "四分之三侧面", "鼻子", "耳朵", "眼睛", "嘴巴", "男青年", "女青年"
		};
		// The third argument becomes each chip's tag and is prefixed to the key when it is tapped.
		showKeyList(mSuMiaoKeyLayout, mSuMiaoKeys, "素描");
		
		String [] mSeCaiKeys = new String[]{
				"水果", "花卉", "陶罐", "蔬菜", "玻璃", "塑料", "不锈钢", "正面头像", "侧面头像", "四分之三侧面", "男青年", "女青年", "冷色调", "暖色调"
		};
		showKeyList(mSeCaiKeyLayout, mSeCaiKeys, "色彩");
		
		String [] mSuXieKeys = new String[]{
				"站姿", "坐姿", "蹲姿"
		};
		showKeyList(mSuXieKeyLayout, mSuXieKeys, "速写");
	}
	
	private void showKeyList(LinearLayout parentView, final String[] keys, final String parent) {
		// Null or empty input leaves the layout untouched.
		if (parentView == null || keys == null || keys.length == 0) {
			return;
		}
		LogUtil.e(TAG, "show " + parent + " hot key");
		int padding = PhoneUtil.dpToPx(getResources(), 20);
		int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
		LogUtil.i(TAG, "PIC_WIDTH= " + PIC_WIDTH);
		// Row width budget: the picture width less 20dp of padding.
		final int WEGDIT_WIDTH = PIC_WIDTH - padding;
		// Clearing first keeps repeated calls from duplicating chips.
		parentView.removeAllViews();
		int margin = PhoneUtil.dpToPx(getResources(), 5);
		LogUtil.i(TAG, "margin= " + margin);
		float layoutLenght = 0;
		LinearLayout mHorLinerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// One LayoutParams instance with a 7dp top margin is shared by every row.
		params.setMargins(0, PhoneUtil.dpToPx(getResources(), 7), 0, 0);
		mHorLinerLayout.setLayoutParams(params);
		mHorLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		parentView.addView(mHorLinerLayout);
		for (int i = 0; i < keys.length; i ++) {
			final String key = keys[i];
			TextView keyView = (TextView) LayoutInflater.from(this).inflate(R.layout.hot_key_text_view, null);
			keyView.setText(key);
			keyView.setTag(parent);
			keyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The query is the category tag followed by the key, and it is also shown in
					// the field.
					currKey = (String) v.getTag() + key;
					mSearchContentET.setText(currKey);
					loadMode = REFRESH;
					skip = 0;
					UIHelp.showLoadingDialog(SearchActivity.this, "搜索中...", true);
					doSearchPhoto();
				}
			});
			float textLength = keyView.getPaint().measureText(key);
			// Each chip's width is estimated as its measured text plus a margin on each side.
			float keyViewLength = textLength + (margin * 2);
			layoutLenght += keyViewLength;
			// Wraps once the running width exceeds the budget; for example, with a budget of 1000
			// and chips of 230, four fit (920), and the fifth (1150) starts a new row whose
			// running width restarts at 230.
			if (layoutLenght > WEGDIT_WIDTH) {
				LogUtil.d(TAG, "add new line");
				mHorLinerLayout = new LinearLayout(this);
				mHorLinerLayout.setLayoutParams(params);
				mHorLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
				parentView.addView(mHorLinerLayout);
				layoutLenght = keyViewLength;
			}
			mHorLinerLayout.addView(keyView);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the gallery (code 17) are handled, and the default -1 means no
		// position was returned, so the grid is not scrolled.
		if (requestCode == 17) {
			if(data != null) {
				int posi = data.getIntExtra("Potision", -1);
				if (posi != -1) {
					mResultGridView.setSelection(posi);
				}
			}
		}
	}
	
	/**
	 * Gson target for the search response: the code comes from BaseBean, and each Data holds the
	 * pic path used to build image URLs.
	 */
	class SearchResultBean extends BaseBean {
		public ArrayList<Data> data;
		public class Data {
			public String pic;
			public String title;
		}
	}
}
