/*
 * Shows a paged list of score-check entries fetched from the server and opens a chosen entry's
 * detail page in a web view activity. onCreate builds the views, then initData starts the first
 * request. The pull-down and pull-up listeners set skip and mLoadMode before calling
 * queryScoreCheckList again. The response callback either replaces listData (refresh) or appends
 * to it (more), updates hasMore from the page size, and hands the list to the adapter. mLoadMode
 * and skip are shared state that must be set before each request, because the callback reads
 * mLoadMode only when the reply arrives.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.ArtistNewsBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 成绩查询
 */
public class ScoreSearchActivity extends BaseActivity {
    /**
     * Load modes read by the response callback: REFRESH replaces the list, MORE appends the new
     * page to it.
     */
    private static final int REFRESH = 0;
    private static final int MORE = 1;

    private int mLoadMode = REFRESH;
    /**
     * Offset of the first entry to request; reset to 0 on pull-down and set to the current row
     * count on pull-up.
     */
    private int skip = 0;
    /**
     * Page size sent with each request; a reply with exactly this many entries is taken to mean
     * more pages may exist.
     */
    private int LIMIT = 10;

    private CardListAdapter adapter;

    private ExceptionView mExceptionView;
    private View mReturnTopView;
    private View mLoadMoreView;
    private PullToRefreshListView mRefreshView;
    private ListView mCardListView;

    /**
     * Rows held by this activity; in refresh mode the reply's list replaces it, in more mode that
     * list's rows are appended.
     */
    private ArrayList<ArtistNewsBean.Data> listData;
    /**
     * Detail page address; %s is filled with the entry id when a row is clicked.
     */
    public static String scoreUrl = YKConstance.SERVICE_HOST + "discover/score/detail?id=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its children, and initViews must run
        // before initData because the request touches mRefreshView.
        setContentView(R.layout.banner_card_list_layout);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        title = "成绩查询";
        super.onResume();
    }

    private void initData() {
        // The first request runs in REFRESH mode, so this empty list is replaced by the first
        // successful reply.
        listData = new ArrayList<ArtistNewsBean.Data>();
        showLoading();
        queryScoreCheckList();
    }

    /**
     * Swaps the list out for the exception view in its loading state; showContent reverses this.
     */
    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mRefreshView.setVisibility(View.GONE);
        mExceptionView.showLoadingView();
    }

    private void showContent() {
        mExceptionView.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);
    }

    private void queryScoreCheckList() {
        if (listData == null) {
            showLoading();
        }
        // Stamps the pull header's last-updated label with the time of this request.
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

        // skip and LIMIT are sent as strings; the callback below runs when the reply arrives and
        // uses whatever mLoadMode holds at that moment.
        YKRequesetApi.queryScoreCheck(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the list is shown again with the rows it already had, and the footer
                // and pull state are cleared so another pull can start.
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                showContent();
                mLoadMoreView.setVisibility(View.GONE);
                mRefreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // A reply that cannot be parsed leaves bean null and is only logged; the view
                // state below is still reset.
                ArtistNewsBean bean = null;
                try {
                    bean = new Gson().fromJson(content, ArtistNewsBean.class);
                } catch (JsonParseException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
                if (bean != null) {
                    // "0" is the success code; any other code shows the server's msg as a toast
                    // and keeps the current rows.
                    if ("0".equals(bean.code)) {
                        if (mLoadMode == REFRESH) {
                            listData = bean.data;
                        } else if (bean.data != null) {
                            for (ArtistNewsBean.Data data : bean.data) {
                                listData.add(data);
                            }
                        }
                        // A full page suggests more rows remain: with LIMIT 10, a reply of 10 rows
                        // sets hasMore true, while 7 rows or no data sets it false, which blocks
                        // the next pull-up.
                        hasMore = (bean.data != null && bean.data.size() == LIMIT);
                        mRefreshView.setHasMoreData(hasMore);
                        updateListData(listData);
                    } else {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                // These three steps run after every reply, parsed or not, so the loading view,
                // footer and pull state do not stay stuck.
                showContent();
                mLoadMoreView.setVisibility(View.GONE);
                mRefreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates the adapter on the first reply and attaches it; later replies swap the adapter's
     * list and notify the list view.
     */
    private void updateListData(ArrayList<ArtistNewsBean.Data> datas) {
        if (adapter == null) {
            adapter = new CardListAdapter(datas);
            mCardListView.setAdapter(adapter);
        } else {
            adapter.changeData(datas);
        }
    }

    private void showReturnTopView() {
        mReturnTopView.setVisibility(View.VISIBLE);
    }

    private void hideReturnTopView() {
        mReturnTopView.setVisibility(View.GONE);
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("成绩查询");
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mReturnTopView = findViewById(R.id.return_top_tv);
        mLoadMoreView = findViewById(R.id.load_more_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);

        // Enables loading the next page when scrolled to the bottom; hasMoreData starts true so
        // pull-up is allowed before any reply.
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView.setHasMoreData(true);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from offset 0 so the reply replaces the whole list.
                skip = 0;
                mLoadMode = REFRESH;
                queryScoreCheckList();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    // The next offset is the number of rows already shown: after two full pages of
                    // 10 the request asks from 20.
                    skip = adapter.getCount();
                    mLoadMode = MORE;
                    queryScoreCheckList();
                } else {
                    // No request is sent when the last reply had fewer than LIMIT rows.
                    CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
                }
            }
        });
        mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
             public void onVisibleItemChanged(int fistVisibleItem, int visibleItemCount) {
                // The return-to-top button appears once the first visible row index passes 2, that
                // is from the fourth row on.
                if (fistVisibleItem > 2) {
                    showReturnTopView();
                } else {
                    hideReturnTopView();
                }
            }
        });
        // The inner ListView is taken from the pull container; the adapter and padding go on it,
        // not on mRefreshView.
        mCardListView = mRefreshView.getRefreshableView();
        mCardListView.setPadding(0, CommonUtils.PhoneUtil.dpToPx(this.getResources(), 5), 0, 0);
        CommonUtils.UIHelp.initListView(this, mCardListView, 2);

        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCardListView.setSelection(0);
            }
        });
    }

    /**
     * The clicked row passes its title as the share text and a fixed string resource as the page
     * title; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of that
     * activity in the task.
     */
    private void showCardDetail(String uri, String shareContent, String title, String picUrl) {
        startActivity(new Intent(this, WebSetContentActivty.class)
                .putExtra("WebSet", uri)
                .putExtra("Title", title)
                .putExtra("ShareContent", shareContent)
                .putExtra("ImageUrl", picUrl)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Binds each entry to a row with a cover image, a formatted date and a title; its list is the
     * one passed in on each update.
     */
    class CardListAdapter extends BaseAdapter {
        private ArrayList<ArtistNewsBean.Data> datas;
        private SimpleDateFormat sdf;
        /**
         * Read once per adapter from the screen-size helper and used to choose the requested image
         * size.
         */
        private int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;

        public CardListAdapter(ArrayList<ArtistNewsBean.Data> datas) {
            this.datas = datas;
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        }

        public void changeData(ArrayList<ArtistNewsBean.Data> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, as when a refresh reply carries no data, counts as zero rows.
            return datas == null ? 0 : datas.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ArtistNewsBean.Data data = datas.get(position);
            ViewHolder viewHolder;
            // Inflates a row only when the list view has none to recycle; recycled rows keep their
            // ViewHolder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.score_search_item, null);
                viewHolder = initViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may still show the previous entry's image, so it is cleared and the
            // placeholder colour set before the new load starts.
            viewHolder.mImageIV.setImageBitmap(null);
            viewHolder.mImageIV.setBackgroundColor(getResColor(R.color.common_bg_color));
            // Half the picture width is requested, capped at 640: a width of 1080 gives 540, while
            // 1440 gives 720 and is cut to 640.
            int picSize = PIC_WIDTH / 2;
            if (picSize > 640) {
                picSize = 640;
            }
            // The address joins the image host, the entry's cover path and a size suffix built
            // from picSize; it is also passed on as the share image.
            final String scoreSearchImagePath = YKConstance.QiNiu.HOST + data.cover + YKConstance.QiNiu.getUrl(picSize);
            ImageLoader.getInstance().displayImage(scoreSearchImagePath, viewHolder.mImageIV, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Fades the image in with the show animation only after loading completes.
                    view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
                }
            });

            // time is treated as seconds; multiplying by 1000L turns it into milliseconds in long
            // arithmetic before formatting as year, month and day.
            viewHolder.timeTV.setText(sdf.format(new Date(data.time * 1000L)));
            viewHolder.textTV.setText(data.title);

            // A new listener is set on every bind so a recycled row opens the entry it now shows,
            // captured in the final data.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String detailUrl = String.format(scoreUrl, data.id);
                    showCardDetail(detailUrl, data.title, getString(R.string.score_check), scoreSearchImagePath);
                }
            });

            return convertView;
        }

        /**
         * Looks up the three row views once per inflated row so later binds reuse them.
         */
        private ViewHolder initViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.mImageIV = (ImageView) convertView.findViewById(R.id.image_iv);
            holder.textTV = (TextView) convertView.findViewById(R.id.text_tv);
            holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
            return holder;
        }

        class ViewHolder {
            public ImageView mImageIV;
            public TextView textTV;
            public TextView timeTV;
        }
    }
}
