/*
 * Shows a pull-to-refresh list of popular places fetched from the server, each row with a name, a
 * join/leave icon and a horizontal strip of thumbnails. onCreate sets up the views, then initData
 * requests the list; on result code "0" it replaces allHotList and either creates the
 * PlaceListAdapter or notifies it. Both adapters read the activity's allHotList and PIC_WIDTH.
 * Tapping the icon flips sub_s and the icon at once, then calls joinPlace or exitPlace, whose
 * callbacks set sub_s back when the request fails or returns another code. Tapping a row or a
 * thumbnail opens PlaceDetailActivity with that row's PlaceBean.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PlaceBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class AllHotPlaceActivity extends BaseActivity {

    /**
     * Adapter for one row's thumbnail strip; each item is an image path that is turned into a full
     * URL when bound.
     */
    public class ItemListAdapter extends RecyclerView.Adapter {

        private String[] items;

        private View.OnClickListener clickListener;

        public ItemListAdapter(String[] pics, View.OnClickListener clickListener) {
            super();
            this.items = pics;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // A place with null thumbs gets an empty strip instead of an exception.
            return items == null ? 0 : items.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemHolder holder = (ItemHolder) viewHolder;
            // The URL is QiNiu.HOST, then the stored path, then the suffix returned by
            // getImageUrlInWidth(320).
            String path = YKConstance.QiNiu.HOST + items[position] + YKConstance.QiNiu.getImageUrlInWidth(320);
            ImageLoader.getInstance().displayImage(path, holder.imageView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Inflated without a parent, so the holder sets explicit layout params on the image
            // instead of relying on the XML root.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_item, null);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;

            public ItemHolder(View itemView) {
                super(itemView);
                int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
                imageView = (ImageView) itemView.findViewById(R.id.image_item);
                // Fits three images across PIC_WIDTH after taking away sixteen margins, with
                // integer division. For example, with PIC_WIDTH 1080 and a 2dp margin of 6px:
                // (1080 - 96) / 3 = 328.
                int width = (PIC_WIDTH - margin * 16) / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(margin, 0, margin, 0);
                imageView.setLayoutParams(params);
                // Every thumbnail in a strip shares the one listener given to the adapter, so any
                // thumbnail opens the same place.
                itemView.setOnClickListener(clickListener);
            }

        }
    }

    /**
     * List adapter over the activity's allHotList field, read on every call, so after initData
     * swaps the list, notifyDataSetChanged is enough to show the new data.
     */
    class PlaceListAdapter extends BaseAdapter {

        /**
         * Loaded once per adapter. The plus icon means not joined (sub_s 0) and the cut icon means
         * joined.
         */
        private Drawable plusDraw = getImageDrawable(R.drawable.orange_plus_icon);
        private Drawable cutDraw = getImageDrawable(R.drawable.gray_cut_icon);

        /**
         * Only updates the model. Callers must call notifyDataSetChanged when the visible icon
         * also has to change.
         */
        public void changeSubStatu(int position, boolean isSub) {
            allHotList.get(position).sub_s = isSub ? 1 : 0;
        }

        @Override
        public int getCount() {
            return allHotList == null ? 0 : allHotList.size();
        }

        @Override
        public Object getItem(int position) {
            return allHotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the bean's hashCode, not from its position.
            return allHotList.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PlaceBean data = allHotList.get(position);

            // Rows are recycled, so every view and listener below is rebound on each call; a
            // reused row never keeps the previous place's handlers.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.self_place_item_layout, null);
            }
            TextView nameTV = (TextView) convertView.findViewById(R.id.place_name_tv);
            TextView countTV = (TextView) convertView.findViewById(R.id.place_count_tv);
            final ImageView joinPlaceIV = (ImageView) convertView.findViewById(R.id.join_place_iv);
            RecyclerView mChildRV = (RecyclerView) convertView.findViewById(R.id.child_horization_rv);

            nameTV.setText(data.name);
            countTV.setVisibility(View.INVISIBLE);
            joinPlaceIV.setVisibility(View.VISIBLE);
            joinPlaceIV.setImageDrawable(data.sub_s == 0 ? plusDraw : cutDraw);
            joinPlaceIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (YKApplication.getInstance().isLogin()) {
                        // The decision uses the state before the tap: 1 means leave, anything else
                        // means join.
                        boolean isJoined = data.sub_s == 1;
                        if (isJoined) {
                            exitPlace(data.id, position);
                        } else {
                            joinPlace(data.id, position);
                        }
                        // The model and icon are changed before the server answers. For example,
                        // with sub_s 0, joinPlace runs, sub_s becomes 1 and the cut icon shows; if
                        // the request then fails, joinPlace sets sub_s to 0 and notifies, which
                        // brings back the plus icon.
                        allHotList.get(position).sub_s = isJoined ? 0 : 1;
                        joinPlaceIV.setImageDrawable(isJoined ? plusDraw : cutDraw);
                    } else {
                        // When not logged in, neither the state nor the icon changes.
                        showLoginDialog();
                    }
                }
            });

            // The strip is PIC_WIDTH / 3 high, a little more than the thumbnail size set in
            // ItemHolder, which also subtracts margins.
            int width = PIC_WIDTH / 3;
            // A new layout manager and adapter are made on each bind, so a recycled row always
            // shows the current place's thumbs.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mChildRV.setLayoutManager(mLayoutManager);
            mChildRV.getLayoutParams().height = width;
            ItemListAdapter itemAdapter = new ItemListAdapter(data.thumbs, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlaceDetailActivity(data);
                }
            });
            mChildRV.setAdapter(itemAdapter);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlaceDetailActivity(data);
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_hot_artist_place_layout);
        // initViews must run first, because initData uses mRefreshListView, mExceptionView and
        // mPlaceListView.
        initViews();
        initData();
    }

    private ListView mPlaceListView;
    private View mReturnTopView;
    private PullToRefreshListView mRefreshListView;
    private PlaceListAdapter adapter;
    private ArrayList<PlaceBean> allHotList;
    private ExceptionView mExceptionView;

    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The full-screen loading view appears only before the first successful load. On a
        // pull-to-refresh the old list stays visible under the pull header.
        if (allHotList == null) {
            showLoading();
        }
        mRefreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryHotPlace(String.valueOf(10), new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                // On failure the exception view is hidden and the pull header closed, while any
                // list already shown is left as it was.
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
                // The body is parsed only when the response headers mark it as JSON. Otherwise the
                // request ends with nothing but the loading states cleared.
                if (YKRequesetApi.isJsonResult(headers)) {
                    HotListBean result = new Gson().fromJson(content, HotListBean.class);
                    if (result != null) {
                        if ("0".equals(result.code)) {
                            // The whole list is replaced. The adapter is created on the first
                            // success only; later successes just notify it.
                            allHotList = result.data;
                            if (adapter == null) {
                                adapter = new PlaceListAdapter();
                                mPlaceListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any code other than "0" shows the server's msg as a toast and leaves
                            // the current list untouched.
                            EventBus.getDefault().post(new ShowToastEvent(result.msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("热门艺圈");
        mReturnTopView = findViewById(R.id.return_top_tv);
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReturnTopView.setVisibility(View.GONE);
                // Hides the button and jumps straight to the first row.
                mPlaceListView.setSelection(0);
            }
        });
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Loading more on scroll is off, which is why onPullUpToLoad is empty; only a pull down
        // triggers a request.
        mRefreshListView.setScrollLoadEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
            }
        });

        mRefreshListView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {
                // The return-to-top button shows once the first visible item index reaches 5, and
                // hides again below that.
                mReturnTopView.setVisibility(firstVisibleItem >= 5 ? View.VISIBLE : View.GONE);
            }
        });
        // The inner ListView is taken from the refresh view; initData later sets the adapter on
        // it.
        mPlaceListView = mRefreshListView.getRefreshableView();
        CommonUtils.UIHelp.initListView(this, mPlaceListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 0));
    }

    private void showPlaceDetailActivity(PlaceBean data) {
        // The bean travels as the "PlaceBean" extra. FLAG_ACTIVITY_CLEAR_TOP means that if a
        // PlaceDetailActivity is already in the task, the activities above it are closed instead
        // of stacking another copy.
        startActivity(new Intent(AllHotPlaceActivity.this, PlaceDetailActivity.class).putExtra("PlaceBean", data).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void joinPlace(String id, final int position) {
        // Opens a loading dialog through EventBus; both callbacks close it.
        EventBus.getDefault().post(new ShowLoadingEvent(AllHotPlaceActivity.this, "加入中..."));
        YKRequesetApi.addPlace(id, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                // A failed request undoes the change from the click, setting sub_s back to 0 and
                // redrawing so the plus icon returns.
                adapter.changeSubStatu(position, false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean result = new Gson().fromJson(content, BaseBean.class);
                    if (result != null) {
                        if ("0".equals(result.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("加入成功"));
                            // No redraw is needed here, because the click handler has already
                            // shown the cut icon.
                            adapter.changeSubStatu(position, true);
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(result.msg));
                            // A rejected join goes back to not joined, and the list is redrawn to
                            // match.
                            adapter.changeSubStatu(position, false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors joinPlace: on failure or a code other than "0" it restores sub_s to 1 and redraws,
     * and on success it only confirms 0.
     */
    private void exitPlace(String id, final int position) {
        EventBus.getDefault().post(new ShowLoadingEvent(AllHotPlaceActivity.this, "取消中..."));
        YKRequesetApi.exitPlace(id, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                adapter.changeSubStatu(position, true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean result = new Gson().fromJson(content, BaseBean.class);
                    if (result != null) {
                        if ("0".equals(result.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("取消成功"));
                            // The leave already shows the plus icon from the click, so only the
                            // model is confirmed.
                            adapter.changeSubStatu(position, false);
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(result.msg));
                            adapter.changeSubStatu(position, true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Gson target for the hot-place response: BaseBean's code and msg fields plus the list of
     * places in data.
     */
    class HotListBean extends BaseBean {

        public ArrayList<PlaceBean> data;

    }

}
