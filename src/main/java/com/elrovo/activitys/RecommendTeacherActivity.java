/*
 * Shows teachers under four tabs. The recommended tab is a two-column grid, and ART_TEACHER,
 * FANS_MOST and COMMENT_MOST share one list. Each tab has its own cached TeacherBean and has-more
 * flag, while all four share one skip offset and one load mode. A tab tap sets currPosi, resets
 * the offset and mode, and calls updateUI, which draws the tab's cache or requests its first page.
 * Pull-down and pull-up set skip and mLoadMode before calling the tab's query. Each callback
 * merges into its own cache, recomputes its has-more flag and redraws only if its tab is still
 * current.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.TeacherBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Every tab reads the same skip and mLoadMode fields when it sends a request, so each handler that
 * sends a request sets both first.
 */
public class RecommendTeacherActivity extends BaseActivity {

    /**
     * Intent extra key. Its value becomes currProvinceId, which is passed only to the
     * recommended-teacher query.
     */
    public static final String PROVINCE_ID = "ProvinceId";
    /**
     * Pull-to-refresh container for the recommended grid. mRefreshListView below wraps the single
     * list used by the other three tabs.
     */
    private PullToRefreshGridView mRefreshView;
    private PullToRefreshListView mRefreshListView;
    /**
     * Footer shown by the pull-up handlers before a MORE request. Every query callback hides it
     * again, on success and on failure.
     */
    private View mLoadMoreView;
    /**
     * Offset sent with each query. It is 0 after a pull-down or a tab tap, and the cached list
     * size on pull-up. For example, after two full pages of 20 a pull-up sends skip 40.
     */
    private int skip;
    /**
     * Page size sent with each query. A response with fewer than 20 entries, or no data list,
     * marks that tab as having no more pages.
     */
    private int LIMIT = 20;

    /**
     * REFRESH replaces the cached list and MORE appends to it. The value is read when the request
     * is sent, and its response uses that value.
     */
    private int mLoadMode = REFRESH;
    private static final int MORE = 1;
    private static final int REFRESH = 0;

    private ListView mTeacherListView;
    private GridView mTeacherGridView;
    /**
     * The four tab header views, added in the order of the tab constants. clearSelectStatu only
     * iterates over them to clear their selected state.
     */
    private ArrayList<View> mItemViews;
    private View mRemmendView;
    private View mArtTeacherView;
    private View mFansMostView;
    private View mCommentMostView;
    /**
     * Indicator views, one under each tab. clearStatuView hides all of them before the tapped
     * tab's indicator is shown.
     */
    private ArrayList<View> mStatuViews;
    private View mRommendStatuView;
    private View mArtStatuView;
    private View mFansStatuView;
    private View mCommentStatuView;
    /**
     * Shows the loading view, covering both the grid and the list, while a tab's first page is
     * loading.
     */
    private ExceptionView mExceptionView;
    /**
     * Cache for ART_TEACHER. It stays null until the first successful response, and each MORE
     * response appends to its data list.
     */
    private TeacherBean mTeacherBean;
    /**
     * Cache for FANS_MOST, filled and extended the same way as mTeacherBean.
     */
    private TeacherBean mFansBean;
    /**
     * Cache for COMMENT_MOST, filled and extended the same way as mTeacherBean.
     */
    private TeacherBean mCommentBean;
    /**
     * Cache for RECOMMEND_TEACHER. Its data list is what the grid adapter displays.
     */
    private TeacherBean mRecommendBean;
    /**
     * Single list adapter shared by the three list tabs. showListData swaps in the current tab's
     * list instead of creating a new adapter.
     */
    private TeacherListAdapter adapter;
    private RecommendListAdapter recommendAdapter;
    /**
     * Button shown when the scroll listener reports visibleItem above 10. Tapping it scrolls the
     * current container back to the top.
     */
    private View mReturnTopView;
    /**
     * Current tab, always one of the four constants below. Callbacks compare against it to decide
     * whether to redraw, and both adapters read it while binding rows.
     */
    private int currPosi = 0;
    private static final int RECOMMEND_TEACHER = 0; //推荐
    private static final int ART_TEACHER = 1;   //名师
    private static final int FANS_MOST = 2;     //粉丝最多
    private static final int COMMENT_MOST = 3;  //点评最多
    /**
     * One has-more flag per tab, set only by that tab's success callback. The pull-up handlers
     * read it before requesting more, so a true flag also means the matching cache is non-null.
     */
    private boolean hasMoreArtist;
    private boolean hasMoreFans;
    private boolean hasMoreComment;
    private boolean hasMoreRecommend;
    /**
     * Null when the intent carries no PROVINCE_ID extra.
     */
    private String currProvinceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because updateUI and the queries it starts use the
        // view fields assigned in initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_teacher_layout);
        initViews();
        initData();
    }

    private void initData() {
        // Starts on RECOMMEND_TEACHER, which matches the recommended tab that initViews marks as
        // selected.
        currPosi = 0;
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, so the recommended query may
            // be sent with a null province.
            currProvinceId = getIntent().getStringExtra(PROVINCE_ID);
        }
        updateUI();
    }

    @Override
    protected void onResume() {
        // title is a field inherited from BaseActivity. It is assigned before super.onResume()
        // runs.
        title = "推荐老师";
        super.onResume();
    }

    /**
     * A cache that is null, or whose data list is null or empty, counts as not loaded. Showing
     * such a tab sends a query with the current skip and mLoadMode instead of drawing from the
     * cache.
     */
    private void updateUI() {
        switch (currPosi) {
            case RECOMMEND_TEACHER:
                mRefreshView.setVisibility(View.VISIBLE);
                mTeacherGridView.setVisibility(View.VISIBLE);
                mRefreshListView.setVisibility(View.GONE);
                // The grid branch makes the grid visible right away. A first load then hides it
                // again inside showLoading until the reply arrives.
                if (mRecommendBean == null || mRecommendBean.data == null || mRecommendBean.data.size() == 0) {
                    queryRecommendTeacherList();
                } else {
                    showListData(mRecommendBean);
                }
                break;
            case ART_TEACHER:
                mRefreshView.setVisibility(View.GONE);
                mRefreshListView.setVisibility(View.VISIBLE);
                mTeacherListView.setVisibility(View.VISIBLE);
                if (mTeacherBean == null || mTeacherBean.data == null || mTeacherBean.data.size() == 0) {
                    queryArtistTeacherList();
                } else {
                    // The one list view is shared by three tabs, so its footer's has-more state
                    // must be restored from this tab's flag before the cached rows are shown.
                    setHasMoreData(mRefreshListView, hasMoreArtist);
                    showListData(mTeacherBean);
                }
                break;
            case FANS_MOST:
                mRefreshView.setVisibility(View.GONE);
                mRefreshListView.setVisibility(View.VISIBLE);
                mTeacherListView.setVisibility(View.VISIBLE);
                if (mFansBean == null || mFansBean.data == null || mFansBean.data.size() == 0) {
                    queryTeacherByFans();
                } else {
                    setHasMoreData(mRefreshListView, hasMoreFans);
                    showListData(mFansBean);
                }
                break;
            case COMMENT_MOST:
                mRefreshView.setVisibility(View.GONE);
                mRefreshListView.setVisibility(View.VISIBLE);
                mTeacherListView.setVisibility(View.VISIBLE);
                if (mCommentBean == null || mCommentBean.data == null || mCommentBean.data.size() == 0) {
                    queryTeacherByComment();
                } else {
                    setHasMoreData(mRefreshListView, hasMoreComment);
                    showListData(mCommentBean);
                }
                break;
        }
    }

    /**
     * Picks the adapter by currPosi, not by which bean is passed, so callers only pass the bean of
     * the current tab. Each adapter is created on first use and later just given the new list
     * reference. Because that reference is the cache's own list, entries appended in MORE mode
     * appear once the list is set again.
     */
    private void showListData(TeacherBean data) {
        if (currPosi == RECOMMEND_TEACHER) {
            if (recommendAdapter == null) {
                recommendAdapter = new RecommendListAdapter(data.data);
                mTeacherGridView.setAdapter(recommendAdapter);
            } else {
                recommendAdapter.changeData(data.data);
            }
        } else {
            if (adapter == null) {
                adapter = new TeacherListAdapter(data.data);
                mTeacherListView.setAdapter(adapter);
            } else {
                adapter.changeData(data.data);
            }
        }
    }


    /**
     * 老师推荐
     */
    private void queryRecommendTeacherList() {
        // The loading view appears only for a first load, meaning not MORE and no cache yet. A
        // pull-down over an existing cache uses the refresh header instead.
        if (mLoadMode != MORE && mRecommendBean == null) {
            showLoading();
        }
        // Stamps the pull header with the time this request is sent.
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        // Example: a pull-up sends with MORE, and a tab tap then sets mLoadMode to REFRESH before
        // the reply arrives. This response still appends, because it reads the captured copy.
        final int loadMode = mLoadMode;
        // skip and LIMIT are sent as strings. For example, a third page is sent as skip "40" and
        // limit "20" together with currProvinceId.
        YKRequesetApi.queryRecommendTeacher(currProvinceId, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure it only clears the footer, the loading view and the refresh state.
                // The cache and hasMoreRecommend stay as they were, so another pull retries the
                // same offset.
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMore();
                hideExceptionView();
                mRefreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // Only a parsed bean whose code is "0" changes state. Any other code is logged and
                // followed by the same UI cleanup as success.
                TeacherBean bean = new Gson().fromJson(content, TeacherBean.class);
                if (bean != null && "0".equals(bean.code)) {
                    // A REFRESH reply replaces the whole cache. A MORE reply also replaces it when
                    // no cache exists yet, so there is always a bean to append to later.
                    if (loadMode == REFRESH || mRecommendBean == null) {
                        mRecommendBean = bean;
                    } else {
                        // Appends into the cached list in place, which is the same list object the
                        // grid adapter already holds.
                        if (loadMode == MORE && bean.data != null) {
                            for (TeacherBean.Data d : bean.data) {
                                mRecommendBean.data.add(d);
                            }
                        }
                    }
                    // The flag depends only on this page's size. With LIMIT 20, a page of 20 gives
                    // true and a page of 7 gives false. A null data list also gives false, and a
                    // later pull-up then only posts the no-more-data toast.
                    if (bean.data == null || bean.data.size() < LIMIT) {
                        hasMoreRecommend = false;
                    } else {
                        hasMoreRecommend = true;
                    }
                    setHasMoreData(mRefreshView, hasMoreRecommend);
                    // If the user switched tabs meanwhile, the cache is still updated and updateUI
                    // draws it when the tab is shown again.
                    if (currPosi == RECOMMEND_TEACHER) {
                        showListData(mRecommendBean);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                // These cleanup steps run for both a success code and any other code.
                hideLoadMore();
                hideExceptionView();
                mRefreshView.onRefreshComplete();
            }
        });
    }
    /**
     * Same flow as the recommended query, working on mFansBean and hasMoreFans. It sends only skip
     * and LIMIT, with no province.
     */
    private void queryTeacherByFans() {
        if (mLoadMode != MORE && mFansBean == null) {
            showLoading();
        }
        final int loadMode = mLoadMode;
        YKRequesetApi.queryRecommendTeacherByFans(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMore();
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                TeacherBean bean = new Gson().fromJson(content, TeacherBean.class);
                if (bean != null && "0".equals(bean.code)) {
                    // Replaces the fans cache on REFRESH or when the cache is still null;
                    // otherwise the MORE branch appends.
                    if (loadMode == REFRESH || mFansBean == null) {
                        mFansBean = bean;
                    } else {
                        if (loadMode == MORE && bean.data != null) {
                            for (TeacherBean.Data d : bean.data) {
                                mFansBean.data.add(d);
                            }
                        }
                    }
                    // Same full-page rule as the other tabs: fewer than LIMIT entries, or none,
                    // ends paging for this tab.
                    if (bean.data == null || bean.data.size() < LIMIT) {
                        hasMoreFans = false;
                    } else {
                        hasMoreFans = true;
                    }
                    setHasMoreData(mRefreshListView, hasMoreFans);
                    // Redraws the shared list only if FANS_MOST is still showing, so another list
                    // tab's rows are not replaced.
                    if (currPosi == FANS_MOST) {
                        showListData(mFansBean);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                hideLoadMore();
                hideExceptionView();
                // Ends the shared list's refresh state whichever list tab is showing now.
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Same flow for the most-commented tab, using mCommentBean and hasMoreComment and sending only
     * skip and LIMIT.
     */
    private void queryTeacherByComment() {
        if (mLoadMode != MORE && mCommentBean == null) {
            showLoading();
        }
        final int loadMode = mLoadMode;
        YKRequesetApi.queryRecommendTeacherByComment(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMore();
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                TeacherBean bean = new Gson().fromJson(content, TeacherBean.class);
                if (bean != null && "0".equals(bean.code)) {
                    // Replaces the cache on REFRESH or when it is still null; otherwise the page
                    // is appended below.
                    if (loadMode == REFRESH || mCommentBean == null) {
                        mCommentBean = bean;
                    } else {
                        if (loadMode == MORE && bean.data != null) {
                            for (TeacherBean.Data d : bean.data) {
                                mCommentBean.data.add(d);
                            }
                        }
                    }
                    if (bean.data == null || bean.data.size() < LIMIT) {
                        hasMoreComment = false;
                    } else {
                        hasMoreComment = true;
                    }
                    setHasMoreData(mRefreshListView, hasMoreComment);
                    // Skips the redraw if the user has moved to another tab. The cache still keeps
                    // the new page.
                    if (currPosi == COMMENT_MOST) {
                        showListData(mCommentBean);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                hideLoadMore();
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Query for the ART_TEACHER tab. Like the recommended query, it stamps the header of the
     * container it refreshes, here the shared list.
     */
    private void queryArtistTeacherList() {
        if (mLoadMode != MORE && mTeacherBean == null) {
            showLoading();
        }
        mRefreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        final int loadMode = mLoadMode;
        YKRequesetApi.queryArtistTeacher(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMore();
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                TeacherBean bean = new Gson().fromJson(content, TeacherBean.class);
                if (bean != null && "0".equals(bean.code)) {
                    // Replaces the cache on REFRESH or when it is still null; otherwise the MORE
                    // branch appends to mTeacherBean.data.
                    if (loadMode == REFRESH || mTeacherBean == null) {
                        mTeacherBean = bean;
                    } else {
                        if (loadMode == MORE && bean.data != null) {
                            for (TeacherBean.Data d : bean.data) {
                                mTeacherBean.data.add(d);
                            }
                        }
                    }

                    // Example: 20 entries back with LIMIT 20 keeps pull-up enabled, while 0 to 19
                    // entries turns it off for this tab only.
                    if (bean.data == null || bean.data.size() < LIMIT) {
                        hasMoreArtist = false;
                    } else {
                        hasMoreArtist = true;
                    }
                    setHasMoreData(mRefreshListView, hasMoreArtist);
                    // Draws through the shared list adapter, but only while ART_TEACHER is still
                    // the current tab.
                    if (currPosi == ART_TEACHER) {
                        showListData(mTeacherBean);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
                hideLoadMore();
                hideExceptionView();
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Hides both the grid and the list while loading, since the caller may not yet have the
     * correct one visible.
     */
    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mTeacherGridView.setVisibility(View.GONE);
        mTeacherListView.setVisibility(View.GONE);
        mExceptionView.showLoadingView();
    }

    /**
     * Called by every query callback. It restores the grid or the list according to currPosi at
     * reply time, not at the time the request was sent, and also closes the loading dialog through
     * the shared UI helper.
     */
    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
        if (currPosi == RECOMMEND_TEACHER) {
            mTeacherGridView.setVisibility(View.VISIBLE);
            mTeacherListView.setVisibility(View.GONE);
        } else {
            mTeacherGridView.setVisibility(View.GONE);
            mTeacherListView.setVisibility(View.VISIBLE);
        }
        CommonUtils.UIHelp.closeLoadingDialog();
    }

    private void showReturnTop() {
        mReturnTopView.setVisibility(View.VISIBLE);
    }

    private void hideReturnTop() {
        mReturnTopView.setVisibility(View.GONE);
    }

    private void showLoadMore() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMore() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    /**
     * Wires the header buttons, the four tabs, both pull-to-refresh containers and their scroll
     * listeners. It must finish before any query, because the callbacks touch the fields it
     * assigns.
     */
    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("美术名师");
        findViewById(R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //搜索老师
                showSearchTeacherActivity();
            }
        });
        mReturnTopView = findViewById(R.id.return_top_tv);
        // Hides itself and moves the current tab's container to position 0. The grid serves
        // RECOMMEND_TEACHER and the shared list serves the other three tabs.
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReturnTop();
                switch (currPosi) {
                    case RECOMMEND_TEACHER:
                        mTeacherGridView.setSelection(0);
                        break;
                    case ART_TEACHER:
                        mTeacherListView.setSelection(0);
                        break;
                    case FANS_MOST:
                        mTeacherListView.setSelection(0);
                        break;
                    case COMMENT_MOST:
                        mTeacherListView.setSelection(0);
                        break;
                }
            }
        });
        mLoadMoreView = findViewById(R.id.load_more_view);

        mItemViews = new ArrayList<View>();
        mRemmendView = findViewById(R.id.recommend_teacher_view);
        // Starts with the recommended tab selected, matching currPosi 0 set in initData.
        mRemmendView.setSelected(true);
        mArtTeacherView = findViewById(R.id.art_teacher_view);
        mFansMostView = findViewById(R.id.fans_view);
        mCommentMostView = findViewById(R.id.comment_most_view);
        // One listener serves all four tabs and tells them apart by view id.
        ItemOnClickListener l = new ItemOnClickListener();
        mRemmendView.setOnClickListener(l);
        mArtTeacherView.setOnClickListener(l);
        mFansMostView.setOnClickListener(l);
        mCommentMostView.setOnClickListener(l);

        mItemViews.add(mRemmendView);
        mItemViews.add(mArtTeacherView);
        mItemViews.add(mFansMostView);
        mItemViews.add(mCommentMostView);

        mStatuViews = new ArrayList<View>();
        mRommendStatuView = findViewById(R.id.recommend_statu_view);
        mArtStatuView = findViewById(R.id.art_statu_view);
        mFansStatuView = findViewById(R.id.fans_statu_view);
        mCommentStatuView = findViewById(R.id.comment_statu_view);

        mStatuViews.add(mRommendStatuView);
        mStatuViews.add(mArtStatuView);
        mStatuViews.add(mFansStatuView);
        mStatuViews.add(mCommentStatuView);

        // setScrollLoadEnabled turns on the pull-up load callback. setHasMoreData(true) is only
        // the starting state, and the first success callback replaces it.
        mRefreshView = (PullToRefreshGridView) findViewById(R.id.teacher_grid_view);
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView.setHasMoreData(true);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down always restarts the recommended list at offset 0 in REFRESH mode.
                skip = 0;
                mLoadMode = REFRESH;
                queryRecommendTeacherList();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
                // hasMoreRecommend is true only after a successful reply that set mRecommendBean,
                // so reading its size here has a bean to read. With 40 entries cached, the next
                // request sends skip 40.
                if (hasMoreRecommend) {
                    showLoadMore();
                    skip = mRecommendBean.data.size();
                    mLoadMode = MORE;
                    queryRecommendTeacherList();
                } else {
                    // When there is nothing more to load, it posts a toast event through EventBus
                    // and sends no request.
                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.no_more_data)));
                }
            }
        });
        mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase
                .OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int visibleItem, int totalItem) {
                // Shows the return-top button once the reported visibleItem goes past 10, and
                // hides it again at 10 or below.
                if (visibleItem > 10) {
                    showReturnTop();
                } else {
                    hideReturnTop();
                }
            }
        });

        // The grid is the view inside the refresh container. It has two columns, with 10dp spacing
        // converted to pixels for both gaps.
        mTeacherGridView = mRefreshView.getRefreshableView();
        mTeacherGridView.setNumColumns(2);
        int Padding10 = CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
        mTeacherGridView.setVerticalSpacing(Padding10);
        mTeacherGridView.setHorizontalSpacing(Padding10);
        mTeacherGridView.setVerticalScrollBarEnabled(false);
        // Uses a transparent selector, so a pressed grid cell shows no highlight.
        mTeacherGridView.setSelector(getResources().getDrawable(R.drawable.transparent));

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

        // Shared list for the three non-recommended tabs. Its listener switches on currPosi to
        // reach the right query.
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.teacher_list_view);
        mRefreshListView.setScrollLoadEnabled(true);
        mRefreshListView.setHasMoreData(true);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the shared offset and mode first, so whichever list tab is current
                // reloads from offset 0.
                skip = 0;
                mLoadMode = REFRESH;
                // There is no RECOMMEND_TEACHER case because the list is hidden on that tab, and
                // the grid has its own listener.
                switch (currPosi) {
                    case ART_TEACHER:
                        queryArtistTeacherList();
                        break;
                    case FANS_MOST:
                        queryTeacherByFans();
                        break;
                    case COMMENT_MOST:
                        queryTeacherByComment();
                        break;
                }
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                // Each case checks its own has-more flag and takes skip from its own cache size. A
                // true flag implies that cache has already been set by a success callback.
                switch (currPosi) {
                    case ART_TEACHER:
                        if (hasMoreArtist) {
                            showLoadMore();
                            skip = mTeacherBean.data.size();
                            mLoadMode = MORE;
                            queryArtistTeacherList();
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(getString(R.string.no_more_data)));
                        }
                        break;
                    case FANS_MOST:
                        if (hasMoreFans) {
                            showLoadMore();
                            skip = mFansBean.data.size();
                            mLoadMode = MORE;
                            queryTeacherByFans();
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(getString(R.string.no_more_data)));
                        }
                        break;
                    case COMMENT_MOST:
                        if (hasMoreComment) {
                            showLoadMore();
                            skip = mCommentBean.data.size();
                            mLoadMode = MORE;
                            queryTeacherByComment();
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(getString(R.string.no_more_data)));
                        }
                        break;
                }

            }
        });
        mRefreshListView.setOnVisibleItemChangeListener(new PullToRefreshBase
                .OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int visibleItem, int totalItem) {
                if (visibleItem > 10) {
                    showReturnTop();
                } else {
                    hideReturnTop();
                }
            }
        });
        // The list is the view inside the refresh container and gets its styling from
        // CommonUtils.UIHelp.initListView.
        mTeacherListView = mRefreshListView.getRefreshableView();
        CommonUtils.UIHelp.initListView(this, mTeacherListView, 1);
    }

    private void showSearchTeacherActivity() {
        // Opens SearchUserActivity with SearchRole "1" and IsJustSearch true.
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come to the front,
        // closing the activities above it.
        startActivity(new Intent(this, SearchUserActivity.class)
                .putExtra("SearchRole", "1")
                .putExtra("IsJustSearch", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * 关注或取消关注
     */
    private void toggleFollow(final String vuid, final String act, final TextView mDoFollowTV) {
        // act is the requested follow state. The click handlers pass "1" when the button is not
        // selected and "0" when it is. On failure, or on a code other than "0", neither the button
        // nor the caches change.
        YKRequesetApi.doFollowUser(vuid, act, new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                BaseBean bean = new Gson().fromJson(content,
                        BaseBean.class);
                if (bean != null && "0".equals(bean.code)) {
                    // For act "1" the button becomes selected and offers cancel. For "0" it offers
                    // follow again. Any other value leaves the button as it is but still updates
                    // the caches.
                    if (act.equals("1")) {
                        mDoFollowTV.setSelected(true);
                        mDoFollowTV.setText(R.string.cancel_follow);
                    } else if (act.equals("0")) {
                        mDoFollowTV.setSelected(false);
                        mDoFollowTV.setText(R.string.follow);
                    }
                    // The button is updated above, but rows in other tabs are rebuilt from cached
                    // data, so the caches must hold the new state too.
                    updateFollowState(vuid, act);
                }
            }
        });
    }

    /**
     * Walks all four caches because one teacher can appear in several tabs. For example, following
     * id X from the grid sets follow_s to "1" on every cached entry whose base.id is X, so the
     * fans tab later shows cancel-follow for X. Caches that are null or have no data list are
     * skipped.
     */
    private void updateFollowState(String vuid, String act) {
        TeacherBean[] beans = {mRecommendBean, mTeacherBean, mFansBean, mCommentBean};
        for (TeacherBean b : beans) {
            if (b == null || b.data == null) {
                continue;
            }
            for (TeacherBean.Data d : b.data) {
                if (vuid.equals(d.base.id)) {
                    d.base.follow_s = act;
                }
            }
        }
    }

    private void clearStatuView() {
        // INVISIBLE rather than GONE, so the indicator row keeps its space when all four are
        // hidden.
        for (View view : mStatuViews) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void clearSelectStatu() {
        // Clears every tab header before ItemOnClickListener selects the tapped one, so exactly
        // one tab stays selected.
        for (View view : mItemViews) {
            view.setSelected(false);
        }
    }

    /**
     * Row adapter for the three list tabs. The third text line depends on currPosi at bind time,
     * so setting a new list re-binds rows with the current tab's field.
     */
    class TeacherListAdapter extends BaseAdapter {
        ArrayList<TeacherBean.Data> datas;

        public TeacherListAdapter(ArrayList<TeacherBean.Data> datas) {
            this.datas = datas;
        }

        /**
         * Keeps the given list reference instead of a copy, so later in-place appends to that
         * cache show on the next notify.
         */
        public void changeData(ArrayList<TeacherBean.Data> datas) {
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
            // The item id is the hash code of the data entry.
            return datas.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TeacherBean.Data data = datas.get(position);
            ViewHolder holder;
            // Inflates a row only when nothing is recycled, and caches its child views in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.ask_teacher_item, null);
                holder = initViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String headKey = data.base.avatar;
            // By default the avatar key is joined to the image host constant with the
            // "-AvatarThumb" suffix. An avatar value that starts with "http" is used unchanged
            // instead.
            String headPath = YKConstance.QiNiu.HOST + data.base.avatar + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
                headPath = headKey;
            }

            // Resets a recycled row to the default head before the asynchronous load starts, so
            // the previous row's avatar is not shown meanwhile.
            holder.mHeadOIV.setImageResource(R.drawable.default_head);
            ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
            holder.mVipIV.setVisibility(data.base.vip == 1 ? View.VISIBLE : View.GONE);
            holder.mNameTV.setText(data.base.name);
            // Shows the role in parentheses, falling back to default_role when the role is empty.
            holder.mRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.base.role)
                    ? getString(R.string.default_role)
                    : data.base.role));

            // The art tab shows the address, or default_address if empty, then a space and the
            // studio. The fans tab shows the fans count and the comment tab the reply count.
            if (currPosi == ART_TEACHER) {
                String s = TextUtils.isEmpty(data.base.address)
                        ? getString(R.string.default_address)
                        : data.base.address;
                holder.mAddressTV.setText(s + " " + data.base.studio);
            } else if (currPosi == FANS_MOST) {
                holder.mAddressTV.setText(String.format("粉丝: %s", data.ext.fans_n));
            } else if (currPosi == COMMENT_MOST) {
                holder.mAddressTV.setText(String.format("已点评: %s", data.ext.reply_n));
            }
            // Selected means already following, when follow_s is "1". The button is hidden on the
            // row whose id equals the logged-in user's id.
            holder.mActionTV.setSelected("1".equals(data.base.follow_s));
            holder.mActionTV.setVisibility(data.base.id.equals(YKApplication.getInstance().getUserInfo().data.id)
                    ? View.GONE
                    : View.VISIBLE);
            holder.mActionTV.setText(holder.mActionTV.isSelected() ? R.string.cancel_follow : R.string.follow);
            holder.mActionTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (YKApplication.getInstance().isLogin()) {
                        // Reads the button's selected state at tap time. Because toggleFollow
                        // flips that state on success, repeated taps alternate between follow and
                        // unfollow.
                        String s = v.isSelected() ? "0" : "1";
                        toggleFollow(data.base.id, s, (TextView) v);
                    } else {
                        // A tap from a user who is not logged in opens the login dialog, and no
                        // follow request is sent.
                        showLoginDialog();
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itr 1 opens the teacher center and itr 2 the organization center. Any other
                    // value makes a row tap do nothing.
                    if (data.base.itr == 1) { //老师
                        showTeacherCenter(data.base);
                    } else if (data.base.itr == 2) { //机构
                        showOrginazationCenter(data.base);
                    }
                }
            });
            return convertView;
        }

        /**
         * Looks up the row's child views once per inflated row. getView then reuses them through
         * the tag.
         */
        public ViewHolder initViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
            holder.mVipIV = (ImageView) convertView.findViewById(R.id.vip_iv);
            holder.mNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
            holder.mRoleTV = (TextView) convertView.findViewById(R.id.teacher_role_tv);
            holder.mAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
            holder.mActionTV = (TextView) convertView.findViewById(R.id.action_tv);
            return holder;
        }

        class ViewHolder {
            public OvalImageView mHeadOIV;
            public ImageView mVipIV;
            public TextView mNameTV;
            public TextView mRoleTV;
            public TextView mAddressTV;
            public TextView mActionTV;
        }
    }

    /**
     * Grid adapter for the recommended tab. Each cell always shows the address and studio line,
     * the works count and the reply count, along with the same avatar, VIP, role and follow logic
     * as the list adapter.
     */
    class RecommendListAdapter extends BaseAdapter {
        ArrayList<TeacherBean.Data> datas;

        public RecommendListAdapter(ArrayList<TeacherBean.Data> datas) {
            this.datas = datas;
        }

        /**
         * Like the list adapter, it stores the cache's own list, so MORE pages appended to
         * mRecommendBean.data are shown after the next notify.
         */
        public void changeData(ArrayList<TeacherBean.Data> datas) {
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
            return datas.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TeacherBean.Data data = datas.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.recommend_teacher_item, null);
                holder = initViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String headKey = data.base.avatar;
            // Same avatar rule as the list rows: host plus key plus "-AvatarThumb", unless the key
            // already starts with "http".
            String headPath = YKConstance.QiNiu.HOST + data.base.avatar + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
                headPath = headKey;
            }

            // Clears a recycled cell to the default head before the asynchronous image load.
            holder.mHeadOIV.setImageResource(R.drawable.default_head);
            ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
            holder.mVipIV.setVisibility(data.base.vip == 1 ? View.VISIBLE : View.GONE);
            holder.mNameTV.setText(data.base.name);
            holder.mRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.base.role)
                    ? getString(R.string.default_role)
                    : data.base.role));
            String asddress;
            // An empty address falls back to default_address, and the studio is always appended
            // after a space.
            if (TextUtils.isEmpty(data.base.address)) {
                asddress = getString(R.string.default_address);
            } else {
                asddress = data.base.address;
            }
            holder.mAddressTV.setText(asddress + " " + data.base.studio);
            // works_n is joined to an empty string so the text view receives a String.
            holder.mPhotoCountTV.setText("" + data.ext.works_n);
            holder.mCommentedCountTV.setText(data.ext.reply_n);
            // The follow state comes from follow_s, which updateFollowState keeps in step across
            // all four caches.
            holder.mActionTV.setSelected("1".equals(data.base.follow_s));
            holder.mActionTV.setText(holder.mActionTV.isSelected() ? R.string.cancel_follow : R.string.follow);
            holder.mActionTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (YKApplication.getInstance().isLogin()) {
                        // "0" asks to unfollow and "1" to follow, chosen from the button's
                        // selected state at tap time.
                        String s = v.isSelected() ? "0" : "1";
                        toggleFollow(data.base.id, s, (TextView) v);
                    } else {
                        showLoginDialog();
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens the teacher center for itr 1 and the organization center for
                    // itr 2.
                    if (data.base.itr == 1) { //老师
                        showTeacherCenter(data.base);
                    } else if (data.base.itr == 2) { //机构
                        showOrginazationCenter(data.base);
                    }
                }
            });
            return convertView;
        }

        /**
         * Same lookups as the list ViewHolder, plus the two counter fields used only by grid
         * cells.
         */
        public ViewHolder initViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
            holder.mVipIV = (ImageView) convertView.findViewById(R.id.vip_iv);
            holder.mNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
            holder.mRoleTV = (TextView) convertView.findViewById(R.id.teacher_role_tv);
            holder.mAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
            holder.mActionTV = (TextView) convertView.findViewById(R.id.action_tv);
            holder.mPhotoCountTV = (TextView) convertView.findViewById(R.id.photo_count_tv);
            holder.mCommentedCountTV = (TextView) convertView.findViewById(R.id.comment_photo_tv);
            return holder;
        }

        class ViewHolder {
            public OvalImageView mHeadOIV;
            public ImageView mVipIV;
            public TextView mNameTV;
            public TextView mRoleTV;
            public TextView mAddressTV;
            public TextView mActionTV;
            public TextView mPhotoCountTV;
            public TextView mCommentedCountTV;
        }
    }

    /**
     * Handles taps on the four tab headers. It clears every indicator and selection, marks the
     * tapped view and sets currPosi from its id, then reloads through updateUI. An unknown id
     * leaves currPosi unchanged but still runs the reset and updateUI.
     */
    class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clearStatuView();
            clearSelectStatu();
            v.setSelected(true);
            switch (v.getId()) {
                case R.id.recommend_teacher_view://推荐老师
                    mRommendStatuView.setVisibility(View.VISIBLE);
                    currPosi = RECOMMEND_TEACHER;
                    break;
                case R.id.art_teacher_view://美术名师
                    mArtStatuView.setVisibility(View.VISIBLE);
                    currPosi = ART_TEACHER;
                    break;
                case R.id.fans_view://粉丝最多
                    mFansStatuView.setVisibility(View.VISIBLE);
                    currPosi = FANS_MOST;
                    break;
                case R.id.comment_most_view://点评最多
                    mCommentStatuView.setVisibility(View.VISIBLE);
                    currPosi = COMMENT_MOST;
                    break;
            }
            // Resets the shared mode and offset so the new tab's first query starts at offset 0 in
            // REFRESH mode. A reply still pending from the old tab keeps its own captured mode.
            mLoadMode = REFRESH;
            skip = 0;
            updateUI();
        }
    }
}
