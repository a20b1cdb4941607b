/*
 * Shows the latest news in a paged pull-to-refresh list under a header line, beside four shortcut
 * entries that open list and search screens. queryNewsList sends the current skip and LIMIT; its
 * callback either replaces listDatas or appends to it, depending on mLoadMode, which the pull
 * listeners set just before calling it. More pages are offered only while a page comes back full.
 * Tapping a row picks a detail URL template by the row's type and opens WebSetContentActivty with
 * it. A return-to-top button appears once the list has scrolled a few items down.
 */
package com.elrovo.artist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.BannerCardListActivity;
import com.elrovo.activitys.ScoreSearchActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.ArtistNewsBean;
import com.elrovo.artist.bean.ArtistNewsBean.Data;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseFragment;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class StudyNewsFragment extends BaseFragment {

    /**
     * Detail URL templates; the %s in each is filled with the row's id when the row is tapped.
     */
    public static String newsUrl = YKConstance.SERVICE_HOST
            + "discover/news/detail?id=%s";
    /**
     * MORE and REFRESH are the two values of mLoadMode, which decides whether a reply appends to
     * the list or replaces it.
     */
    private static final int MORE = 1;

    private static final int REFRESH = 0;
    /**
     * These values are matched against Data.type in the row click handler to pick a URL template
     * and title.
     */
    public static final int ARTIST_NEWS = 12;
    public static final int DAY_STUDY = 13;
    public static final int APPLYING_GUIDE = 14;
    public static final int CHECK_SCORE = 15;

    public static String scoreUrl = YKConstance.SERVICE_HOST
            + "discover/score/detail?id=%s";
    public static String guideUrl = YKConstance.SERVICE_HOST
            + "discover/guide/detail?id=%s";
    public static String studyUrl = YKConstance.SERVICE_HOST
            + "discover/learn/detail?id=%s";

    /**
     * Offset sent to the server; pull-down resets it to 0 and pull-up sets it to the current row
     * count.
     */
    private int skip = 0;

    /** 每次加载新闻的数量 **/
    private int LIMIT = 20;

    /**
     * Starts as REFRESH so the first load replaces rather than appends.
     */
    private int mLoadMode = REFRESH;

    /**
     * The same list object is held by the adapter, so appending in MORE mode also changes the
     * adapter's data before changeData is called.
     */
    private ArrayList<Data> listDatas;

    private View rootView;

    private View returnTopView;
    private ListView mItemListView;
    private PullToRefreshListView mRefreshView;
    private ItemListAdapter adapter;
    private ExceptionView mExceptionView;
    /**
     * Footer shown during a pull-up load and hidden when any reply arrives.
     */
    private View loadMoreView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_news_layout, null);
        initViews();
        queryNewsList();
        return rootView;
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);
    }

    private void initViews() {
        // Header label built in code with 10dp padding on three sides and half that at the bottom;
        // at a density of 3 that is 30px and 15px.
        TextView mTipView = new TextView(getActivity());
        int pading_10 = CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
        mTipView.setPadding(pading_10, pading_10, pading_10, pading_10 / 2);
        mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        mTipView.setTextColor(getResColor(R.color.gray_text_color2));
        mTipView.setText("最新动态");

        loadMoreView = findViewById(R.id.load_more_view);
        returnTopView = findViewById(R.id.return_top_view);
        returnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header label, so this scrolls all the way to the top.
                mItemListView.setSelection(0);
            }
        });
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Enables pull-up, which triggers onPullUpToLoad.
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Mode and offset must be set before the query, because the request reads
                        // skip and the reply reads mLoadMode.
                        mLoadMode = REFRESH;
                        skip = 0;
                        queryNewsList();
                    }

                    @Override
                    public void onPullUpToLoad(
                            PullToRefreshBase<ListView> refreshView) {
                        showLoadMore();
                        mLoadMode = MORE;
                        // The next page starts after the rows already held in the list; the
                        // header view is not counted. For example, after two full pages of 20 the
                        // offset is 40.
                        skip = listDatas == null ? 0 : listDatas.size();
                        queryNewsList();
                    }
                });
        mRefreshView
                .setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
                    @Override
                    public void onVisibleItemChanged(int firstVisibleItem,
                            int visibleItemCount) {
                        // The button shows once the first visible position is 3 or more and hides
                        // again as soon as the user scrolls back above that.
                        returnTopView
                                .setVisibility((firstVisibleItem >= 3) ? View.VISIBLE
                                        : View.GONE);
                    }
                });

        mItemListView = mRefreshView.getRefreshableView();
        CommonUtils.UIHelp.initListView(getActivity(), mItemListView,
                pading_10);
        // The header is added here, before the adapter is first set in the query callback.
        mItemListView.addHeaderView(mTipView);
        findViewById(R.id.artist_news_item).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showArtistNewsActivity();
                    }
                });
        findViewById(R.id.day_study_item).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDayStudyActivity();
                    }
                });
        findViewById(R.id.applying_guide_item).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showApplyingGuideActivity();
                    }
                });
        findViewById(R.id.score_check_item).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showScoreCheckActivity();
                    }
                });

        // The load-more footer starts hidden until the first pull-up.
        hideLoadMore();
    }

    /**
     * skip and LIMIT are read when the request is sent, but mLoadMode is read only when the reply
     * arrives, so the reply is handled in whatever mode the last pull gesture set.
     */
    private void queryNewsList() {
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil
                .getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryLastNews(String.valueOf(skip),
                String.valueOf(LIMIT), new RequestCallback() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On failure the list keeps its current rows; only the footer, the refresh
                        // animation and the overlay are cleared.
                        super.onFailure(error, content);
                        hideLoadMore();
                        mRefreshView.onRefreshComplete();
                        mExceptionView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String content) {
                        super.onSuccess(statusCode, headers, content);
                        hideLoadMore();
                        mRefreshView.onRefreshComplete();
                        mExceptionView.setVisibility(View.GONE);
                        // Non-JSON replies and a null bean are ignored without any message.
                        if (YKRequesetApi.isJsonResult(headers)) {
                            ArtistNewsBean bean = new Gson().fromJson(content,
                                    ArtistNewsBean.class);
                            if (bean != null) {
                                if ("0".equals(bean.code)) {
                                    if (mLoadMode == REFRESH) {
                                        // In REFRESH mode the reference is replaced outright; a
                                        // null data field leaves the list null and the adapter
                                        // then reports zero rows.
                                        listDatas = bean.data;
                                    } else if (mLoadMode == MORE && bean.data != null) {
                                        if (listDatas == null) {
                                            listDatas = new ArrayList<Data>();
                                        }
                                        // MORE mode appends the new rows in server order; a null
                                        // data field leaves the list as it was.
                                        for (Data data : bean.data) {
                                            listDatas.add(data);
                                        }
                                    }
                                    // More data is offered only when the page held exactly LIMIT
                                    // rows; with LIMIT 20, a page of 20 keeps pull-up active,
                                    // while 13 rows or null data stops it. This runs in both
                                    // modes.
                                    mRefreshView
                                            .setHasMoreData((bean.data == null || bean.data
                                                    .size() != LIMIT) ? false
                                                    : true);
                                    // The adapter is created or updated only when the inherited
                                    // isAtechActivity flag is true; otherwise the merged list is
                                    // kept but not shown.
                                    if (isAtechActivity) {
                                        if (adapter == null) {
                                            adapter = new ItemListAdapter(
                                                    listDatas);
                                            mItemListView.setAdapter(adapter);
                                        } else {
                                            adapter.changeData(listDatas);
                                        }
                                    }
                                } else {
                                    // A non-zero code shows the server's msg as a top toast and
                                    // leaves the list unchanged.
                                    CommonUtils.UIHelp.showTopTost(bean.msg);
                                }
                            }
                        }
                    }
                });
    }

    private void showArtistNewsActivity() {
        Intent intent = new Intent(getActivity(), BannerCardListActivity.class);
        // BannerType 0, 1 and 2 choose which list BannerCardListActivity shows for the first three
        // shortcuts; the score entry opens ScoreSearchActivity with no extras.
        intent.putExtra("BannerType", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showDayStudyActivity() {
        Intent intent = new Intent(getActivity(), BannerCardListActivity.class);
        intent.putExtra("BannerType", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showApplyingGuideActivity() {
        Intent intent = new Intent(getActivity(), BannerCardListActivity.class);
        intent.putExtra("BannerType", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showScoreCheckActivity() {
        Intent intent = new Intent(getActivity(), ScoreSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Callers pass the row title as shareInfo and the section name as shareTitle, so the row title
     * goes into "ShareContent" and the section name into "Title".
     */
    private void showCardDetail(String webUrl, String shareInfo,
            String shareTitle, String shareImage) {
        Intent intent = new Intent(getActivity(), WebSetContentActivty.class);
        intent.putExtra("WebSet", webUrl);
        intent.putExtra("Title", shareTitle);
        intent.putExtra("ShareContent", shareInfo);
        intent.putExtra("ImageUrl", shareImage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    class ItemListAdapter extends BaseAdapter {
        /**
         * Shares its reference with listDatas, so a null list yields zero rows.
         */
        private ArrayList<Data> datas;

        public ItemListAdapter(ArrayList<Data> datas) {
            this.datas = datas;
        }

        public void changeData(ArrayList<Data> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from hashCode, so it is not guaranteed unique across rows.
            return datas.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Data data = datas.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.news_item_layout, null);
            }

            // Cover height is 7/16 of PIC_WIDTH, multiplied first to keep precision; if PIC_WIDTH
            // were 1080 the height would be 7560 / 16 = 472px after integer truncation.
            int height = PIC_WIDTH * 7 / 16;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            ImageView mImageIV = (ImageView) convertView
                    .findViewById(R.id.news_cover_iv);
            TextView textTV = (TextView) convertView
                    .findViewById(R.id.news_descript_tv);
            TextView hotTV = (TextView) convertView
                    .findViewById(R.id.news_hot_tv);

            // A recycled row is cleared to a plain background so the previous cover does not show
            // while the new one loads.
            mImageIV.setImageBitmap(null);
            mImageIV.setBackgroundColor(getResColor(R.color.common_bg_color));
            mImageIV.setLayoutParams(params);
            // Kept final because the click handler also sends this URL as the share image.
            final String imagePath = YKConstance.QiNiu.HOST + data.cover
                    + YKConstance.QiNiu.getUrlByPicWidth(BaseFragment.PIC_WIDTH);

            ImageLoader.getInstance().displayImage(imagePath, mImageIV,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Each completed load fades the image in with the image_show_anim
                            // animation.
                            Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim);
                            view.startAnimation(showAnim);
                        }
                    });

            // Visit count under the 热度 label, so 350 visits show as "热度:350".
            hotTV.setText(String.format("热度:%d", data.visit_n));
            textTV.setText(data.title);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A type that matches no case leaves webUrl empty, so String.format below
                    // returns an empty URL and the title stays empty.
                    String webUrl = "";
                    String cardTitle = "";
                    switch (data.type) {
                    case ARTIST_NEWS:
                        webUrl = newsUrl;
                        cardTitle = getString(R.string.artist_news);
                        break;
                    case DAY_STUDY:
                        webUrl = studyUrl;
                        cardTitle = getString(R.string.study_one_day);
                        break;
                    case APPLYING_GUIDE:
                        webUrl = guideUrl;
                        cardTitle = getString(R.string.applying_guide);
                        break;
                    case CHECK_SCORE:
                        webUrl = scoreUrl;
                        cardTitle = getString(R.string.score_check);
                        break;
                    }
                    // Fills the template's %s with the row id; with newsUrl and id 57 the result
                    // is SERVICE_HOST followed by "discover/news/detail?id=57".
                    String detailUrl = String.format(webUrl, data.id);
                    showCardDetail(detailUrl, data.title, cardTitle, imagePath);
                }
            });
            return convertView;
        }

    }
}
