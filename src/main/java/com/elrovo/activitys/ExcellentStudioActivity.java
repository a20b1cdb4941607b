/*
 * Shows a screen of painting studios in two tabs, a two-column grid of recommended studios and a
 * province-filtered list of all studios, each in its own pull-to-refresh view. Pulling down resets
 * skip and mLoadMode to 0 and refetches; pulling up sets skip to the loaded count and mLoadMode to
 * 1 so the next page is appended. Gson turns each response into a bean cached in
 * mRecomendStudioBean or mAllStudioBean, and updataStudioList hands the list to the adapter of the
 * selected tab. A province dialog, fed by a cached or fetched list, sets currPid for the
 * all-studio query. Follow buttons in both adapters go through toggleFollow.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.TeacherBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 优秀画室
 */
public class ExcellentStudioActivity extends BaseActivity
{
    /**
     * Set after each all-studio page: true only when the page held exactly LIMIT items, so a short
     * page ends pull-up loading for the list.
     */
    private boolean hasMoreAll;
    private boolean hasMoreRecommend;

    /**
     * Offset sent with both queries and shared by both tabs: 0 for a fresh load, otherwise the
     * item count already shown, set just before each call.
     */
    private int     skip          = 0;
    /**
     * Page size sent as the limit; a page with fewer items than this turns off further loading.
     */
    private int     LIMIT         = 20;
    /**
     * Province id for the all-studio query. "0" means none is chosen yet, and the first all-studio
     * response then replaces it with the server's city id. "-1" is the whole-country entry.
     */
    private String  currPid       = "0";
    /**
     * Name of the current province, shown in mProvinceTV.
     */
    private String  currProvince;
    /**
     * Shared by both tabs; each scroll listener shows it past its own threshold, and a click
     * scrolls the selected tab to the top.
     */
    private View  mReturnTopView;
    private View  mLoadMoreView;
    private View  mRevcommendTabView;
    private View  mAllStudioTabView;
    /**
     * Opens the province dialog; it is visible only while the all-studio tab is selected.
     */
    private View  mProvinceTouchView;
    private TextView mProvinceTV;

    private ExceptionView mExceptionView;
    private PullToRefreshGridView mRefreshGridView;
    private PullToRefreshListView mRefreshListView;
    private GridView                         mStudioGridView;
    private ListView                         mStudioListView;
    private RecommendStudioAdapter           recommendStudioAdapter;
    private AllStudioAdapter                 allStudioAdapter;
    /**
     * Province list with the "-1" whole-country entry at index 0. It is null until it is loaded
     * from the application cache or the server.
     */
    private ArrayList<LocationBean.Data>     provinces;
    /**
     * Cached recommend response; null means no data yet, which triggers the full-screen loader
     * and, on tab switch, a new query.
     */
    private TeacherBean                      mRecomendStudioBean;
    /**
     * Cached all-studio response, with the same null meaning as the recommend cache.
     */
    private AllStudioBean                    mAllStudioBean;
    private SpinnerListAdapter               spinnerAdapter;
    private Dialog                           mSpinnerDialog;
    /**
     * Index into provinces of the checked row in the province dialog, or -1 when no province is
     * known.
     */
    private int                              provinceCheckedPosi;
    /**
     * Adapter for the province dialog. Each row shows a province name and is marked selected when
     * its position equals provinceCheckedPosi, read at bind time.
     */
    class SpinnerListAdapter extends BaseAdapter
    {
        private ArrayList<LocationBean.Data> datas;

        public SpinnerListAdapter(ArrayList<LocationBean.Data> datas)
        {
            this.datas = datas;
        }

        public void changeData(ArrayList<LocationBean.Data> datas)
        {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override public int getCount()
        {
            // A null list counts as empty, so the dialog can be built before provinces arrive.
            return datas == null ? 0 : datas.size();
        }

        @Override public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override public long getItemId(int position)
        {
            // The row id is the entry's hashCode, so it is unique only as far as that hash is.
            return datas.get(position).hashCode();
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent)
        {
            final LocationBean.Data data = datas.get(position);
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.spinner_item, null);
            }
            TextView nameTV = (TextView) convertView.findViewById(R.id.item);
            nameTV.setText(data.name);
            // Compared on every bind so a recycled row loses the selected mark from its previous
            // position.
            int checkedPosi = provinceCheckedPosi;
            nameTV.setSelected(checkedPosi == position);
            return convertView;
        }
    }

    /**
     * Gson target for the all-studio response: data carries the city the server resolved and a
     * list of studio entries in the same shape as TeacherBean.Data.
     */
    class AllStudioBean extends BaseBean
    {
        public Data data;

        public class Data
        {
            public City                             city;
            public ArrayList<TeacherBean.Data> list;
        }

        public class City
        {
            public String id;
            public String name;
        }
    }
    /**
     * Binds all-studio entries to list rows with avatar, vip badge, name, address and a follow
     * button; the role label is hidden.
     */
    class AllStudioAdapter extends BaseAdapter
    {
        ArrayList<TeacherBean.Data> datas;

        public AllStudioAdapter(ArrayList<TeacherBean.Data> datas)
        {
            this.datas = datas;
        }

        public void changeData(ArrayList<TeacherBean.Data> datas)
        {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override public int getCount()
        {
            return datas == null ? 0 : datas.size();
        }

        @Override public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override public long getItemId(int position)
        {
            return datas.get(position).hashCode();
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            final TeacherBean.Data data = datas.get(position);
            ViewHolder holder;
            // Reuses the recycled row and its tagged ViewHolder so findViewById runs only once per
            // inflated row.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.ask_teacher_item, null);
                holder = initViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Avatar path: a plain key gets the QiNiu host in front and "-AvatarThumb" after it,
            // for example "k.jpg" becomes HOST + "k.jpg-AvatarThumb". A key that starts with
            // "http" is used as it is.
            String headKey = data.base.avatar;
            String headPath = YKConstance.QiNiu.HOST + data.base.avatar + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http"))
            {
                headPath = headKey;
            }
            // Clears the image before the asynchronous load so a recycled row does not show the
            // previous entry's avatar while loading.
            holder.mHeadOIV.setImageResource(R.drawable.default_head);
            ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
            holder.mVipIV.setVisibility(data.base.vip == 1 ? View.VISIBLE : View.GONE);
            holder.mNameTV.setText(data.base.name);
            // An empty address falls back to the default_address string.
            holder.mAddressTV.setText(TextUtils.isEmpty(data.base.address) ? getString(R.string.default_address) : data.base.address);
            holder.mRoleTV.setVisibility(View.GONE);
            // follow_s "1" marks the button selected, and the label below follows that state:
            // cancel_follow when selected, follow otherwise.
            holder.mActionTV.setSelected("1".equals(data.base.follow_s));
            // Hides the follow button on the row whose id equals the signed-in user's id.
            holder.mActionTV.setVisibility(!data.base.id.equals(YKApplication.getInstance().getUserInfo().data.id) ? View.VISIBLE : View.GONE);
            holder.mActionTV.setText(holder.mActionTV.isSelected() ? R.string.cancel_follow : R.string.follow);

            // The listener is set again on each bind, so it captures this position's entry.
            // Selected sends act "0" (unfollow) and unselected sends "1"; a signed-out user gets
            // the login dialog.
            holder.mActionTV.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    if (YKApplication.getInstance().isLogin())
                    {
                        String act = v.isSelected() ? "0" : "1";
                        toggleFollow(data, act, (TextView) v);
                    }
                    else
                    {
                        showLoginDialog();
                    }
                }
            });
            // Routes by itr: 1 opens the teacher center, 2 the organization center, and any other
            // value does nothing.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    if (data.base.itr == 1)
                    {
                        showTeacherCenter(data.base);
                    }
                    else if (data.base.itr == 2)
                    {
                        showOrginazationCenter(data.base);
                    }
                }
            });
            return convertView;
        }

        public ViewHolder initViewHolder(View convertView)
        {
            ViewHolder holder = new ViewHolder();
            holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
            holder.mVipIV = (ImageView) convertView.findViewById(R.id.vip_iv);
            holder.mNameTV = ((TextView) (convertView.findViewById(R.id.teacher_name_tv)));
            holder.mRoleTV = ((TextView) (convertView.findViewById(R.id.teacher_role_tv)));
            holder.mAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
            holder.mActionTV = (TextView) convertView.findViewById(R.id.action_tv);
            return holder;
        }

        class ViewHolder
        {
            public OvalImageView mHeadOIV;
            public ImageView     mVipIV;
            public TextView      mNameTV;
            public TextView      mRoleTV;
            public TextView      mAddressTV;
            public TextView      mActionTV;
        }
    }

    /**
     * Binds recommended studios to grid cells. Compared with the list rows it adds a role in
     * parentheses, the studio name after the address, and work and reply counts, and it always
     * shows the follow button.
     */
    class RecommendStudioAdapter extends BaseAdapter
    {
        ArrayList<TeacherBean.Data> datas;

        public RecommendStudioAdapter(ArrayList<TeacherBean.Data> datas)
        {
            this.datas = datas;
        }

        public void changeData(ArrayList<TeacherBean.Data> datas)
        {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override public int getCount()
        {
            return datas == null ? 0 : datas.size();
        }

        @Override public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override public long getItemId(int position)
        {
            return datas.get(position).hashCode();
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            final TeacherBean.Data data = datas.get(position);
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.recommend_teacher_item, null);
                holder = initViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            String headKey = data.base.avatar;
            String headPath = YKConstance.QiNiu.HOST + data.base.avatar + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http"))
            {
                headPath = headKey;
            }
            // Unlike the list adapter, the image is not reset to the default avatar before
            // loading.
            ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
            holder.mVipIV.setVisibility(data.base.vip == 1 ? View.VISIBLE : View.GONE);
            holder.mNameTV.setText(data.base.name);
            // Wraps the role in parentheses, for example "(x)", and uses default_role when the
            // role is empty.
            holder.mRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.base.role) ? getString(R.string.default_role) : data.base.role));
            String asddress;
            if (TextUtils.isEmpty(data.base.address))
            {
                asddress = getString(R.string.default_address);
            }
            else
            {
                asddress = data.base.address;
            }
            // Address, or its default, followed by a space and the studio name.
            holder.mAddressTV.setText(asddress + " " + data.base.studio);
            // The empty-string prefix turns the count into text, so setText takes it as characters
            // and not as a resource id.
            holder.mPhotoCountTV.setText("" + data.ext.works_n);
            holder.mCommentedCountTV.setText(data.ext.reply_n);
            holder.mActionTV.setSelected("1".equals(data.base.follow_s));
            holder.mActionTV.setText(holder.mActionTV.isSelected() ? R.string.cancel_follow : R.string.follow);

            holder.mActionTV.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    if (YKApplication.getInstance().isLogin())
                    {
                        String act = v.isSelected() ? "0" : "1";
                        toggleFollow(data, act, (TextView) v);
                    }
                    else
                    {
                        showLoginDialog();
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    if (data.base.itr == 1)
                    {
                        showTeacherCenter(data.base);
                    }
                    else if (data.base.itr == 2)
                    {
                        showOrginazationCenter(data.base);
                    }
                }
            });
            return convertView;
        }

        public ViewHolder initViewHolder(View convertView)
        {
            ViewHolder holder = new ViewHolder();
            holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
            holder.mVipIV = (ImageView) convertView.findViewById(R.id.vip_iv);
            holder.mNameTV = ((TextView) (convertView.findViewById(R.id.teacher_name_tv)));
            holder.mRoleTV = ((TextView) (convertView.findViewById(R.id.teacher_role_tv)));
            holder.mAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
            holder.mActionTV = (TextView) convertView.findViewById(R.id.action_tv);
            holder.mPhotoCountTV = ((TextView) (convertView.findViewById(R.id.photo_count_tv)));
            holder.mCommentedCountTV = ((TextView) (convertView.findViewById(R.id.comment_photo_tv)));
            return holder;
        }

        class ViewHolder
        {
            public OvalImageView mHeadOIV;
            public ImageView     mVipIV;
            public TextView      mNameTV;
            public TextView      mRoleTV;
            public TextView      mAddressTV;
            public TextView      mActionTV;
            public TextView      mPhotoCountTV;
            public TextView      mCommentedCountTV;
        }
    }


    /**
     * Views must exist before the first query because its callbacks use the refresh views and the
     * tabs; initViews selects the recommend tab so this first query fills the grid.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excellent_studio_layout);
        initViews();
        queryRecommendStudioList();
    }

    /**
     * Assigns the inherited title field before handing over to the base onResume.
     */
    @Override protected void onResume()
    {
        title = "找画室";
        super.onResume();
    }

    /**
     * Loads one page of all studios for currPid, sending the last known location, or "0.0" for
     * both coordinates when there is none. Depending on mLoadMode it replaces or appends to the
     * cache, and it tears down every loading indicator on both success and failure.
     */
    private void queryAllStudioList()
    {
        // The full-screen loader appears only before the first data; later loads rely on the pull
        // header or the load-more view.
        if (mAllStudioBean == null)
        {
            showLoadingView();
        }
        // The location array is read as latitude at index 0 and longitude at index 1.
        String[] location = YKApplication.getInstance().getLastLocation();
        String lat = "0.0";
        String lon = "0.0";
        if (location != null)
        {
            lat = location[0];
            lon = location[1];
        }
        mRefreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryAllStudio(currPid, lat, lon, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback()
        {
            // Stops every indicator and completes the refresh so the list can be pulled again; the
            // cached data is left as it was.
            @Override public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMoreView();
                hideLoadingView();
                CommonUtils.UIHelp.closeLoadingDialog();
                mExceptionView.setVisibility(View.GONE);
                mRefreshListView.onRefreshComplete();
            }

            @Override public void onSuccess(int statusCode, Header[] headers, String content)
            {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // The body is parsed only when the headers mark it as JSON; otherwise only the
                // cleanup below runs.
                if (YKRequesetApi.isJsonResult(headers))
                {
                    AllStudioBean bean = new Gson().fromJson(content, AllStudioBean.class);
                    if (bean != null && "0".equals(bean.code))
                    {
                        // Mode 0 replaces the cache. Mode 1 appends in place to the cached list,
                        // which the adapter already holds, so the new rows show once changeData
                        // notifies.
                        if (mLoadMode == 0)
                        {
                            mAllStudioBean = bean;
                        }
                        else if (mLoadMode == 1)
                        {
                            for (TeacherBean.Data data : bean.data.list)
                            {
                                mAllStudioBean.data.list.add(data);
                            }
                        }
                        // For example, a page of 20 with LIMIT 20 leaves loading on, and a page of
                        // 13 turns it off.
                        hasMoreAll = bean.data != null && bean.data.list.size() == LIMIT;

                        // Stores the server's city as the user's studio city only when none is
                        // stored yet.
                        String studioCity = YKApplication.getInstance().getUserStudioCity();
                        AllStudioBean.City city = bean.data.city;
                        if (TextUtils.isEmpty(studioCity))
                        {
                            YKApplication.getInstance().setUserStudioCity(city.id, city.name);
                        }
                        /**
                         * 首次加载，不区分省份。首次保存服务器返回的位置信息
                         */
                        if ("0".equals(currPid))
                        {
                            currPid = city.id;
                            mProvinceTV.setText(city.name);
                        }
                        setHasMoreData(mRefreshListView, hasMoreAll);
                        // When the user has switched to the other tab, the data stays cached and
                        // is shown on the next switch back.
                        if (mAllStudioTabView.isSelected())
                        {
                            updataStudioList(mAllStudioBean.data.list);
                        }
                    }
                    else if (bean != null)
                    {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                }
                // Runs after both a success and an error code, so the loader and refresh header
                // never stay up.
                hideLoadMoreView();
                hideLoadingView();
                CommonUtils.UIHelp.closeLoadingDialog();
                mExceptionView.setVisibility(View.GONE);
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Loads one page of recommended studios with the same skip/LIMIT paging and replace-or-append
     * rule. The response's data is the entry list itself, with no location or province.
     */
    private void queryRecommendStudioList()
    {
        if (mRecomendStudioBean == null)
        {
            showLoadingView();
        }
        mRefreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryExcellentStudio(String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(ExcellentStudioActivity.this)
        {
            @Override public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMoreView();
                hideLoadingView();
                mExceptionView.setVisibility(View.GONE);
                mRefreshGridView.onRefreshComplete();
            }

            @Override public void onSuccess(int statusCode, Header[] headers, String content)
            {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // Unlike the all-studio query, the body is parsed without a JSON header check.
                TeacherBean bean = new Gson().fromJson(content, TeacherBean.class);
                if (bean != null)
                {
                    if ("0".equals(bean.code))
                    {
                        if (mLoadMode == 0)
                        {
                            mRecomendStudioBean = bean;
                        }
                        else if (mLoadMode == 1)
                        {
                            for (TeacherBean.Data data : bean.data)
                            {
                                mRecomendStudioBean.data.add(data);
                            }
                        }
                        // A full page of LIMIT items keeps pull-up enabled on the grid; a shorter
                        // page turns it off.
                        hasMoreRecommend = bean.data != null && bean.data.size() == LIMIT;
                        setHasMoreData(mRefreshGridView, hasMoreRecommend);
                        if (mRevcommendTabView.isSelected())
                        {
                            updataStudioList(mRecomendStudioBean.data);
                        }
                    }
                    else
                    {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                }
                hideLoadMoreView();
                hideLoadingView();
                mExceptionView.setVisibility(View.GONE);
                mRefreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Sends the list to the adapter of the selected tab, creating and attaching that adapter on
     * first use and swapping its list afterwards. With neither tab selected it does nothing.
     */
    private void updataStudioList(ArrayList<TeacherBean.Data> datas)
    {
        if (mRevcommendTabView.isSelected())
        {
            if (recommendStudioAdapter == null)
            {
                recommendStudioAdapter = new RecommendStudioAdapter(datas);
                mStudioGridView.setAdapter(recommendStudioAdapter);
            }
            else
            {
                recommendStudioAdapter.changeData(datas);
            }
        }
        else if (mAllStudioTabView.isSelected())
        {
            if (allStudioAdapter == null)
            {
                allStudioAdapter = new AllStudioAdapter(datas);
                mStudioListView.setAdapter(allStudioAdapter);
            }
            else
            {
                allStudioAdapter.changeData(datas);
            }
        }
    }

    /**
     * Shows the footer loading view with a fade-in animation; both query callbacks hide it.
     */
    private void showLoadMoreView()
    {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_show_anim));
    }

    private void hideLoadMoreView()
    {
        mLoadMoreView.setVisibility(View.GONE);
    }

    /**
     * The exception view serves as the full-screen loading overlay; hiding it hides the whole
     * view.
     */
    private void showLoadingView()
    {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    private void hideLoadingView()
    {
        mExceptionView.setVisibility(View.GONE);
    }

    /**
     * Wires the back and search buttons, both refresh views, the tabs and the province picker. The
     * recommend tab is selected here, and the province spinner is set up last because it writes to
     * mProvinceTV.
     */
    private void initViews()
    {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        mReturnTopView = findViewById(R.id.return_top_tv);
        mLoadMoreView = findViewById(R.id.load_more_view);
        mReturnTopView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (mRevcommendTabView.isSelected())
                {
                    mStudioGridView.setSelection(0);
                }
                else if (mAllStudioTabView.isSelected())
                {
                    mStudioListView.setSelection(0);
                }
            }
        });
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

        mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid_view);
        // Allows pull-up loading on the grid, which calls onPullUpToLoad.
        mRefreshGridView.setScrollLoadEnabled(true);
        mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
        {
            @Override public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                skip = 0;
                mLoadMode = 0;
                queryRecommendStudioList();
            }

            @Override public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView)
            {
                showLoadMoreView();
                // The next page starts after the items already shown, for example skip 20 after
                // one full page.
                skip = recommendStudioAdapter.getCount();
                mLoadMode = 1;
                queryRecommendStudioList();
            }
        });
        mRefreshGridView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener()
        {
            @Override public void onVisibleItemChanged(int visibleItem, int totalItem)
            {
                // The grid shows the return-top button past 6 visible items and the list past 10,
                // because a grid row holds two items.
                mReturnTopView.setVisibility(visibleItem > 6 ? View.VISIBLE : View.GONE);
            }
        });
        mStudioGridView = mRefreshGridView.getRefreshableView();
        // Two columns with 10dp spacing both ways; the transparent selector removes the default
        // press highlight.
        mStudioGridView.setNumColumns(2);
        int Padding10 = CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
        mStudioGridView.setVerticalSpacing(Padding10);
        mStudioGridView.setHorizontalSpacing(Padding10);
        mStudioGridView.setVerticalScrollBarEnabled(false);
        mStudioGridView.setSelector(getResources().getDrawable(R.drawable.transparent));

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        mRefreshListView.setScrollLoadEnabled(true);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                skip = 0;
                mLoadMode = 0;
                queryAllStudioList();
            }

            @Override public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView)
            {
                showLoadMoreView();
                skip = allStudioAdapter.getCount();
                mLoadMode = 1;
                queryAllStudioList();
            }
        });
        mRefreshListView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener()
        {
            @Override public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount)
            {
                mReturnTopView.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
            }
        });

        mStudioListView = mRefreshListView.getRefreshableView();
        // A blank 40dp header view at the top of the list. It is added here, before
        // updataStudioList sets the adapter, since older ListView versions accept header views
        // only before setAdapter.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.PhoneUtil.dpToPx(getResources(), 40));
        View headView = new View(this);
        headView.setLayoutParams(params);
        mStudioListView.addHeaderView(headView);
        CommonUtils.UIHelp.initListView(this, mStudioListView, 1);

        mProvinceTouchView = findViewById(R.id.province_touch_view);
        mRevcommendTabView = findViewById(R.id.recommend_teacher_tab);
        mAllStudioTabView = findViewById(R.id.all_studio_tab);
        // Switching to the all tab shows the list and the province trigger, and clears the grid
        // adapter with a null list. It shows the cached all-studio data, or starts a fresh
        // first-page query when nothing is cached.
        mAllStudioTabView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!v.isSelected())
                {
                    v.setSelected(true);
                    mRevcommendTabView.setSelected(false);
                    mProvinceTouchView.setVisibility(View.VISIBLE);
                    mRefreshGridView.setVisibility(View.GONE);
                    mRefreshListView.setVisibility(View.VISIBLE);
                    if (recommendStudioAdapter != null)
                    {
                        recommendStudioAdapter.changeData(null);
                    }
                    if (mAllStudioBean != null)
                    {
                        updataStudioList(mAllStudioBean.data.list);
                    }
                    else
                    {
                        skip = 0;
                        mLoadMode = 0;
                        queryAllStudioList();
                    }
                }
            }
        });
        // Switching back to the recommend tab hides the province trigger, clears the list adapter
        // and shows cached recommend data, querying only when nothing is cached.
        mRevcommendTabView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!v.isSelected())
                {
                    v.setSelected(true);
                    mAllStudioTabView.setSelected(false);
                    mProvinceTouchView.setVisibility(View.GONE);
                    mRefreshGridView.setVisibility(View.VISIBLE);
                    mRefreshListView.setVisibility(View.GONE);
                    if (allStudioAdapter != null)
                    {
                        allStudioAdapter.changeData(null);
                    }
                    if (mRecomendStudioBean != null)
                    {
                        updataStudioList(mRecomendStudioBean.data);
                    }
                    else
                    {
                        queryRecommendStudioList();
                    }
                }
            }
        });
        // Starting on the recommend tab matches the query onCreate makes, so its result lands in
        // the grid.
        mRevcommendTabView.setSelected(true);

        findViewById(R.id.search_iv).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                showSearchStudioActivity();
            }
        });

        mProvinceTV = (TextView) findViewById(R.id.province_tv);
        mProvinceTouchView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                showProvinceList();
            }
        });
        initProvinceSpinner();
    }

    /**
     * Opens user search limited to role "2" in search-only mode; CLEAR_TOP reuses an existing
     * search screen in the back stack.
     */
    private void showSearchStudioActivity()
    {
        startActivity(new Intent(this, SearchUserActivity.class).putExtra("SearchRole", "2").putExtra("IsJustSearch", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Takes the province list from the application cache, or fetches it when there is none. The
     * "全国" entry with id "-1" is put at index 0 unless the list already contains it, which depends
     * on how the Data type defines equals.
     */
    private void initProvinceSpinner()
    {
        provinces = YKApplication.getInstance().getProvinces();
        final LocationBean.Data allProvince = new LocationBean.Data("-1", "全国");
        if (provinces == null)
        {
            queryProvinces();
        }
        else
        {
            if (!provinces.contains(allProvince))
            {
                provinces.add(0, allProvince);
            }
            initProvincePosi();
        }
    }

    /**
     * Reads the stored studio city as an id before the first colon and a name after it, for
     * example "7:X" gives currPid "7". It then looks up that id's index in provinces; with no
     * match, provinceCheckedPosi keeps its earlier value.
     */
    private void initProvincePosi()
    {
        String city = YKApplication.getInstance().getUserStudioCity();
        if (!TextUtils.isEmpty(city))
        {
            currPid = city.split(":")[0];
            currProvince = city.split(":")[1];
            mProvinceTV.setText(currProvince);
            for (int i = 0; i < provinces.size(); i++)
            {
                LocationBean.Data data = provinces.get(i);
                if (data.id.equals(currPid))
                {
                    provinceCheckedPosi = i;
                    break;
                }
            }
        }
        else
        {
            // With no stored city, the label shows a placeholder and currPid "0" lets the next
            // all-studio response supply the city. -1 leaves no dialog row checked.
            currProvince = "定位中...";
            currPid = "0";
            mProvinceTV.setText(currProvince);
            provinceCheckedPosi = -1;
        }
    }

    /**
     * Builds a new single-choice dialog over spinnerAdapter on each tap. Its title says the list
     * is still loading while provinces is null.
     */
    private void showProvinceList()
    {
        String hint = "获取省份列表中...";
        String tip = "请选择省份";
        int checkedPosi = provinceCheckedPosi;
        // Called before the builder so spinnerAdapter exists, being created here on first use, and
        // holds the current provinces.
        updateSpinnerData(provinces);
        mSpinnerDialog = new AlertDialog.Builder(this).setSingleChoiceItems(spinnerAdapter, checkedPosi, new DialogInterface.OnClickListener()
        {
            // A choice stores the province in memory and in the application, posts a loading
            // event, and reloads the all-studio list from its first page in replace mode.
            @Override public void onClick(DialogInterface dialog, int which)
            {
                String name = provinces.get(which).name;
                String id = provinces.get(which).id;
                provinceCheckedPosi = which;
                currProvince = name;
                mProvinceTV.setText(name);
                currPid = id;
                YKApplication.getInstance().setUserStudioCity(id, name);
                EventBus.getDefault().post(new ShowLoadingEvent(ExcellentStudioActivity.this, "更新数据中..."));
                skip = 0;
                mLoadMode = 0;
                queryAllStudioList();
                dialog.dismiss();
            }
        }).create();
        if (mSpinnerDialog.isShowing())
        {
            mSpinnerDialog.dismiss();
        }
        if (provinces == null)
        {
            mSpinnerDialog.setTitle(hint);
        }
        else
        {
            mSpinnerDialog.setTitle(tip);
        }
        mSpinnerDialog.show();
    }

    /**
     * 省份列表
     */
    private void queryProvinces()
    {
        YKRequesetApi.queryProvinceList(new RequestCallback()
        {
            @Override public void onSuccess(int statusCode, Header[] headers, String content)
            {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                final LocationBean bean = new Gson().fromJson(content, LocationBean.class);
                if (bean != null && "0".equals(bean.code))
                {
                    LocationBean.Data allProvince = new LocationBean.Data("-1", "全国");
                    if (bean.data != null && !bean.data.contains(allProvince))
                    {
                        bean.data.add(0, allProvince);
                    }
                    provinces = bean.data;

                    updateSpinnerData(provinces);
                    YKApplication.getInstance().saveProvinceList(content);
                    initProvincePosi();
                }
            }

            @Override public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Creates the dialog adapter on first use; afterwards it swaps the list and notifies.
     */
    private void updateSpinnerData(ArrayList<LocationBean.Data> datas)
    {
        if (spinnerAdapter == null)
        {
            spinnerAdapter = new SpinnerListAdapter(datas);
        }
        else
        {
            spinnerAdapter.changeData(datas);
        }
    }

    /**
     * Sends a follow ("1") or unfollow ("0") request for the entry's id. Only on result code "0"
     * does it update the tapped button's state and label and write act into follow_s, so later
     * rebinds of that entry show the new state. A failure only logs.
     */
    private void toggleFollow(final TeacherBean.Data data, final String act, final TextView mDoFollowTV)
    {
        YKRequesetApi.doFollowUser(data.base.id, act, new RequestCallback(ExcellentStudioActivity.this)
        {
            @Override public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override public void onSuccess(int statusCode, Header[] headers, String content)
            {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if (bean != null && "0".equals(bean.code))
                {
                    if (act.equals("1"))
                    {
                        mDoFollowTV.setSelected(true);
                        mDoFollowTV.setText(R.string.cancel_follow);
                    }
                    else if (act.equals("0"))
                    {
                        mDoFollowTV.setSelected(false);
                        mDoFollowTV.setText(R.string.follow);
                    }
                    data.base.follow_s = act;
                }
            }
        });
    }
}
