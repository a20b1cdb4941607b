/*
 * Builds a discovery screen: a pull-to-refresh list whose header holds an auto-rotating banner
 * pager and three shortcut tiles, and whose rows are titled horizontal strips of photos or user
 * cards. onCreateView finds and wires the views, then fires two independent requests. The banner
 * query fills the pager and starts a handler loop that advances it every five seconds; the home
 * query creates or refreshes DiscoverItemAdapter. Each list row builds its own ItemListAdapter,
 * and the row's numeric type picks both its layout (photo or user) and the screen opened on tap.
 * onStart re-requests banners when a page lost its image, and onDestroy stops the rotation loop.
 */
package com.elrovo.artist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.BannerCardListActivity;
import com.elrovo.activitys.ExcellentStudioActivity;
import com.elrovo.activitys.HuatiCardDetailAcctivity;
import com.elrovo.activitys.RecommendTeacherActivity;
import com.elrovo.activitys.ScoreSearchActivity;
import com.elrovo.activitys.SearchCourseActivity;
import com.elrovo.activitys.TeacherPhotoActivity;
import com.elrovo.activitys.TrophyActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.ArtistDiscoverBean;
import com.elrovo.artist.bean.BannerBean;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class StudyDiscoverFragment extends BaseFragment {
    public static final String TAG = "StudyDiscoverFragment";


    private DiscoverItemAdapter adapter;

    /**
     * Values of ArtistDiscoverBean.type that getView compares against: 4 and 5 give a user-card
     * strip, any other value a photo strip, and each of the five values picks the screen opened
     * from that row.
     */
    private static final int HEIGHT_SCORE_PHOTO = 1;
    private static final int TEACHER_PHOTOS = 2;
    private static final int STUDIO_PHOTOS = 3;
    private static final int RECOMMEND_TEACHER = 4;
    private static final int RECOMMEND_STUDIO = 5;

    /**
     * mHeadTabView is inflated apart from rootView and added as the list header, so the banner and
     * shortcut tiles scroll away with the rows.
     */
    private View rootView, mHeadTabView;
    private ExceptionView exceptionView;

    private PullToRefreshListView refreshListView;
    private ListView mItemListView;

    private ViewPager mBannerPager;
    private ArrayList<BannerBean.Data> banners;
    /**
     * Written by both the page listener and the rotation runnable, so a manual swipe changes where
     * auto-rotation continues.
     */
    private int mBannerIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_discover_layout, null);
        // initViews must run before both requests, because their callbacks use the pager, list and
        // exception view it looks up.
        initViews();
        initBannerData();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen asks for banners again if a page shows
        // no image.
        checkBanner();
    }

    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    private void initViews() {
        // Banner height is 7/16 of PIC_WIDTH, multiplied before dividing so integer division drops
        // less; with 1080 it gives 7560 / 16 = 472.
        int height = PIC_WIDTH * 7 / 16;
        mHeadTabView = LayoutInflater.from(getActivity()).inflate(R.layout.artist_study_head_tab_view, null);
        mBannerPager = (ViewPager) mHeadTabView.findViewById(R.id.banner_pager);
        // The header was inflated with no parent, so its layout's own params are dropped and the
        // pager height has to be set in code.
        mBannerPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the rotation in step with swipes: after a swipe to page 2 the next tick
                // shows page 2 again, then wraps or moves on.
                mBannerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mHeadTabView.findViewById(R.id.find_studio_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExcellentStudioActivity();
            }
        });
        mHeadTabView.findViewById(R.id.find_teacher_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArtistTeacherActivity();
            }
        });
        mHeadTabView.findViewById(R.id.find_course_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchCourse();
            }
        });

        exceptionView = (ExceptionView) findViewById(R.id.exception_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reruns the same home query; pull-up does nothing, so the list never
                // pages.
                initData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mItemListView = refreshListView.getRefreshableView();
        CommonUtils.UIHelp.initListView(getActivity(), mItemListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 10));
        // The header is added here, before any adapter exists, because setAdapter only happens
        // later in the request callback; older ListView versions refuse headers added after
        // setAdapter.
        mItemListView.addHeaderView(mHeadTabView);
    }

    private void initData() {
        // The label takes the time the request is sent, not the time it answers.
        refreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("MM-dd HH:mm:ss"));
        YKRequesetApi.queryDiscoverHome(new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Both callbacks end the refresh, otherwise the pull header would keep spinning
                // after a failed or successful request.
                refreshListView.onRefreshComplete();
                exceptionView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                refreshListView.onRefreshComplete();
                exceptionView.setVisibility(View.GONE);
                // The body is parsed only when isJsonResult accepts the headers; "0".equals(...)
                // also holds when code is null.
                if (YKRequesetApi.isJsonResult(headers)) {
                    DiscoverHomeBean bean = new Gson().fromJson(content, DiscoverHomeBean.class);
                    if (bean != null && "0".equals(bean.code) && isAtechActivity) {
                        // The first answer, or the first after the view was made again, creates
                        // and attaches the adapter. Later refreshes swap its data in place.
                        if (adapter == null || mItemListView.getAdapter() == null) {
                            adapter = new DiscoverItemAdapter(bean.data);
                            mItemListView.setAdapter(adapter);
                        } else {
                            adapter.changeData(bean.data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Created once and reused, so removeCallbacks can match the same instance that is pending.
     */
    private Runnable seekBannerRunnable;

    private void seekBannerRunnable() {
        // First call builds the loop; each later call, such as after a banner reload, first
        // cancels the pending post so only one chain runs and the interval stays at five seconds.
        if (seekBannerRunnable == null) {
            seekBannerRunnable = new Runnable() {
                @Override
                public void run() {
                    mBannerPager.setCurrentItem(mBannerIndex);
                    mBannerIndex++;
                    // Wraps past the last page: with 3 banners the shown pages go 0, 1, 2, then
                    // mBannerIndex reaches 3 > 2 and resets to 0.
                    if (mBannerIndex > mBannerPager.getAdapter().getCount() - 1) {
                        mBannerIndex = 0;
                    }
                    // The runnable reposts itself, which keeps the rotation going until its
                    // callbacks are removed.
                    mHandler.postDelayed(seekBannerRunnable, 5000);
                }
            };
        } else {
            mHandler.removeCallbacks(seekBannerRunnable);
        }
        // Posted without delay, so the first page shows as soon as the adapter is set.
        mHandler.post(seekBannerRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending post, so the chain stops and no tick touches the pager after
        // destruction.
        if (seekBannerRunnable != null) {
            mHandler.removeCallbacks(seekBannerRunnable);
        }
    }

    /**
     * Adds one square ImageView per key in bean.pic to childLL, all sharing one params object, and
     * returns at once when there are no keys.
     */
    private void initPhotoList(ArtistDiscoverBean bean, LinearLayout childLL, View.OnClickListener itemOnClick) {
        if (bean == null || bean.pic == null || bean.pic.length == 0) {
            return;
        }
        LinearLayout.LayoutParams params;
        ImageView iv;
        int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
        // Three tiles per width: with PIC_WIDTH 1080 and 2 dp as 6 px, (1080 - 96) / 3 = 328 px
        // per side.
        int height = (PIC_WIDTH - margin * 16) / 3;
        params = new LinearLayout.LayoutParams(height, height);
        params.setMargins(margin, 0, margin, 0);
        for (String key : bean.pic) {
            iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);
            iv.setBackgroundColor(getResColor(R.color.common_bg_color));
            // An empty key gets a gray placeholder and no image request.
            if (TextUtils.isEmpty(key)) {
                iv.setBackgroundColor(getResColor(R.color.gray_text_color));
            } else {
                // The image URL is the host, the key, then a size suffix built from the tile size.
                String imagePath = YKConstance.QiNiu.HOST + key + YKConstance.QiNiu.getUrl(height);
                ImageLoader.getInstance().displayImage(imagePath, iv, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
            iv.setOnClickListener(itemOnClick);
            childLL.addView(iv);
        }
        // The row itself takes the same listener, so a tap between tiles also opens the section.
        childLL.setOnClickListener(itemOnClick);
    }

    /**
     * Same pattern as initPhotoList but with inflated user cards, four per width.
     */
    private void initUserList(ArtistDiscoverBean bean, LinearLayout childLL, View.OnClickListener itemOnClick) {
        if (bean == null || bean.users.size() == 0) {
            return;
        }
        int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
        // With PIC_WIDTH 1080 and 2 dp as 6 px, (1080 - 96) / 4 = 246 px per card; height wraps
        // content.
        int height = (PIC_WIDTH - margin * 16) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        View userItem;
        OvalImageView headOIV;
        TextView nameTV, roleTV;
        for (SimpleUser user : bean.users) {
            userItem = LayoutInflater.from(getActivity()).inflate(R.layout.discover_user_item, null);
            userItem.setLayoutParams(params);
            headOIV = (OvalImageView) userItem.findViewById(R.id.user_head_oiv);
            nameTV = (TextView) userItem.findViewById(R.id.user_name_tv);
            roleTV = (TextView) userItem.findViewById(R.id.user_role_tv);
            String key = user.avatar;
            String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
            // A key that already starts with "http" is used as the whole URL; any other key gets
            // the host prefix and the "-AvatarThumb" suffix.
            if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
                headPath = key;
            }
            ImageLoader.getInstance().displayImage(headPath, headOIV);
            nameTV.setText(user.name);
            roleTV.setText(String.format("(%s)", user.role));
            userItem.setOnClickListener(itemOnClick);
            childLL.addView(userItem);
        }
        childLL.setOnClickListener(itemOnClick);
    }

    private void checkBanner() {
        if (mBannerPager != null) {
            // Only pages the pager currently holds as children are checked; with none, the loop is
            // skipped and the state is logged as normal.
            int count = mBannerPager.getChildCount();
            ImageView childIV;
            for (int i = 0; i < count; i++) {
                childIV = (ImageView) mBannerPager.getChildAt(i).findViewById(R.id.banner_icon_iv);
                // The first page without a drawable triggers a full banner reload and ends the
                // check.
                if (childIV.getDrawable() == null) {
                    initBannerData();
                    LogUtil.e(TAG, "banner状态异常");
                    return;
                }
            }
            LogUtil.i(TAG, "banner状态正常");
        }
    }

    private void initBannerData() {
        LogUtil.i(TAG, "初始化顶部Banner");
        YKRequesetApi.queryDiscoverBanner(new RequestCallback(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                BannerBean bean = new Gson().fromJson(content, BannerBean.class);
                // Each success installs a new BannerAdapter, which rebuilds every page, then
                // restarts the rotation loop through seekBannerRunnable.
                if (bean != null && "0".equals(bean.code) && isAtechActivity) {
                    banners = bean.data;
                    mBannerPager.setAdapter(new BannerAdapter(banners));
                    seekBannerRunnable();
                } else {
                    LogUtil.e(TAG, content);
                }
            }
        });
    }

    /**
     * Gson target for the home query; the field name data must match the JSON key.
     */
    class DiscoverHomeBean extends BaseBean {
        public ArrayList<ArtistDiscoverBean> data;
    }

    //轮播广告控件适配器
    class BannerAdapter extends PagerAdapter {
        private ArrayList<BannerBean.Data> banners;
        int PIC_WIDTH;

        public BannerAdapter(ArrayList<BannerBean.Data> banners) {
            this.banners = banners;
            PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
        }

        @Override
        public int getCount() {
            // A null list counts as no pages, so the pager shows nothing instead of failing.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem, which returns the view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.discover_banner, null);
            // Final so the click listener below can read the banner's type and fields.
            final BannerBean.Data bean = banners.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.banner_icon_iv);
            String path = YKConstance.QiNiu.HOST + bean.pic + YKConstance.QiNiu.getUrlByPicWidth();
            ImageLoader.getInstance().displayImage(path, imageView);
            // The text overlay in the banner layout is hidden, so only the image shows.
            view.findViewById(R.id.banner_text_view).setVisibility(View.GONE);
            // The page must be added to the container here; the pager does not add it itself.
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 1 to 5 each open a screen; any other type makes the banner ignore
                    // taps.
                    switch (bean.type) {
                        case 1:
                            showCardDetail(bean.id, bean.name, bean.perms);
                            break;
                        case 2://美在讯
                            // Argument order is url, share content, title: bean.title goes in as
                            // share content and the fixed string becomes the screen title.
                            showWebSiteDetail(String.format(BannerCardListActivity.newsUrl, bean.id), bean.title, getString(R.string.artist_news));
                            break;
                        case 3://一天系列
                            showWebSiteDetail(String.format(BannerCardListActivity.studyUrl, bean.id), bean.title, getString(R.string.study_one_day));
                            break;
                        case 4://报考指南
                            showWebSiteDetail(String.format(BannerCardListActivity.guideUrl, bean.id), bean.title, getString(R.string.applying_guide));
                            break;
                        case 5://成绩查询
                            showWebSiteDetail(String.format(ScoreSearchActivity.scoreUrl, bean.id), bean.title, getString(R.string.score_check));
                            break;
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }

    /**
     * Feeds the list one row per ArtistDiscoverBean, each row a title and a horizontal
     * RecyclerView.
     */
    class DiscoverItemAdapter extends BaseAdapter {

        private ArrayList<ArtistDiscoverBean> discoverBeans;
        private LinearLayoutManager layoutManager;

        public DiscoverItemAdapter(ArrayList<ArtistDiscoverBean> discoverBeans) {
            this.discoverBeans = discoverBeans;
        }

        /**
         * Replaces the list reference rather than copying it, then redraws the rows.
         */
        public void changeData(ArrayList<ArtistDiscoverBean> discoverBeans) {
            this.discoverBeans = discoverBeans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives an empty list view instead of a failure.
            return discoverBeans == null ? 0 : discoverBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return discoverBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the bean's hashCode, so it is only as stable as that hash.
            return discoverBeans.get(position).hashCode();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final ArtistDiscoverBean data = discoverBeans.get(position);
            RecyclerView childLL;
            // Rows are reused, so everything below is set again on every bind.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.discover_item_layout, null);
            }
            TextView titleTV = (TextView) v.findViewById(R.id.item_title_tv);
            titleTV.setText(data.title);
            childLL = (RecyclerView) v.findViewById(R.id.child_horization_rv);
            // A new manager per bind, because one layout manager cannot serve two RecyclerViews;
            // the field keeps only the latest.
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 12);
            // Photo rows: with PIC_WIDTH 1080, 12 dp as 36 px and 10 dp as 30 px, (1080 - 36) / 3
            // + 30 = 378 px, the photo tile plus 10 dp.
            int height = (PIC_WIDTH - margin) / 3 + CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
            childLL.setLayoutManager(layoutManager);
            childLL.setBackgroundColor(Color.WHITE);
            int itemType = 0;
            if (data.type == RECOMMEND_TEACHER || data.type == RECOMMEND_STUDIO) {//推荐老师,优秀工作室
                itemType = 1;
                // User rows are shorter: 1080 / 3 - 45 = 315 px with 15 dp as 45 px.
                height = PIC_WIDTH / 3 - CommonUtils.PhoneUtil.dpToPx(getResources(), 15);
            }
            childLL.getLayoutParams().height = height;
            // A new child adapter per bind swaps in this row's content; its listener opens the
            // list screen for the row's type.
            childLL.setAdapter(new ItemListAdapter(data, itemType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (data.type) {
                        case HEIGHT_SCORE_PHOTO://高分优作
                            showTrophyActivty();
                            break;
                        case TEACHER_PHOTOS:
                            showTeacherPhotoActivity();
                            break;
                        case STUDIO_PHOTOS:
                            showStudioPhotoActivity();
                            break;
                        case RECOMMEND_TEACHER:
                            showArtistTeacherActivity();
                            break;
                        case RECOMMEND_STUDIO:
                            showExcellentStudioActivity();
                            break;
                    }
                }
            }));
            return v;
        }
    }

    /**
     * Shows either the row's photo keys or its users, chosen by itemType, which is fixed for the
     * adapter's life.
     */
    public class ItemListAdapter extends RecyclerView.Adapter {
        public static final int PHOTO = 0;
        public static final int USER = 1;
        private int itemType = PHOTO;
        private String[] items;
        private ArrayList<SimpleUser> users;
        private View.OnClickListener clickListener;

        public ItemListAdapter(ArtistDiscoverBean data, int itemType, View.OnClickListener clickListener) {
            this.itemType = itemType;
            // Both arrays are kept, but only the one matching itemType is read.
            this.items = data.pic;
            this.users = data.users;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Photo layout by default; user rows swap in the user card layout.
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.image_item, null);
            if (itemType == USER) {
                content = LayoutInflater.from(getActivity()).inflate(R.layout.discover_user_item, null);
            }
            ItemHolder holder = new ItemHolder(content);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemHolder holder = (ItemHolder) viewHolder;
            if (itemType == PHOTO) {
                // Photo URL: host, key, and a suffix asking for an image 320 wide.
                String imagePath = YKConstance.QiNiu.HOST + items[position] + YKConstance.QiNiu.getImageUrlInWidth(320);
                ImageLoader.getInstance().displayImage(imagePath, holder.imageView);
            } else if (itemType == USER) {
                SimpleUser user = users.get(position);
                String key = user.avatar;
                // Same avatar rule as initUserList: a key starting with "http" is used as is,
                // others get the host and "-AvatarThumb".
                String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
                if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
                    headPath = key;
                }
                ImageLoader.getInstance().displayImage(headPath, holder.headOIV);
                holder.nameTV.setText(user.name);
                holder.roleTV.setText(String.format("(%s)", user.role));
            }
        }

        @Override
        public int getItemCount() {
            // Null arrays count as zero items, so a row with no data shows an empty strip.
            int count = 0;
            if (itemType == PHOTO) {
                count = items == null ? 0 : items.length;
            } else if (itemType == USER) {
                count = users == null ? 0 : users.size();
            }
            return count;
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public OvalImageView headOIV;
            public TextView nameTV, roleTV;

            /**
             * Looks up only the views for the adapter's type; the other fields stay null and
             * onBindViewHolder never reads them.
             */
            public ItemHolder(View itemView) {
                super(itemView);
                int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
                if (itemType == PHOTO) {
                    imageView = (ImageView) itemView.findViewById(R.id.image_item);
                    // Square tiles of (1080 - 36) / 3 = 348 px, which leaves the 10 dp of extra
                    // row height from getView.
                    int height = (PIC_WIDTH - CommonUtils.PhoneUtil.dpToPx(getResources(), 12)) / 3;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                    params.setMargins(margin, 0, margin, 0);
                    imageView.setLayoutParams(params);
                } else {
                    headOIV = (OvalImageView) itemView.findViewById(R.id.user_head_oiv);
                    nameTV = (TextView) itemView.findViewById(R.id.user_name_tv);
                    roleTV = (TextView) itemView.findViewById(R.id.user_role_tv);
                }
                // Every tile gets the row's listener, so any tile opens the same section screen.
                itemView.setOnClickListener(clickListener);
            }
        }
    }

    private void showTeacherPhotoActivity() {
        // Opens the same activity as showStudioPhotoActivity; the PhotoOwer extra, 1 here and 2
        // there, is the only difference.
        startActivity(new Intent(getActivity(), TeacherPhotoActivity.class).putExtra("PhotoOwer", 1).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void showStudioPhotoActivity() {
        startActivity(new Intent(getActivity(), TeacherPhotoActivity.class).putExtra("PhotoOwer", 2).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * The banner's id, name and perms are passed on as extras to the card detail screen.
     */
    private void showCardDetail(String id, String name, int perms) {
        startActivity(new Intent(getActivity(), HuatiCardDetailAcctivity.class)
                .putExtra("TypeId", id)
                .putExtra("TypeName", name)
                .putExtra("CanPerms", perms)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }

    /**
     * setFlags replaces any flags the intent had, leaving only FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void showWebSiteDetail(String url, String content, String title) {
        startActivity(new Intent(getActivity(), WebSetContentActivty.class)
                .putExtra("WebSet", url)
                .putExtra("Title", title)
                .putExtra("ShareContent", content)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }

    private void showSearchCourse() {
        startActivity(new Intent(getActivity(), SearchCourseActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showArtistTeacherActivity() {
        startActivity(new Intent(getActivity(), RecommendTeacherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showTrophyActivty() {
        startActivity(new Intent(getActivity(), TrophyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showExcellentStudioActivity() {
        startActivity(new Intent(getActivity(), ExcellentStudioActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
