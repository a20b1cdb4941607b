/*
 * Shows a pull-to-refresh list with a header of up to five hot places, a list of the user's own
 * places, and a footer button whose text and action change with login and data state. onCreateView
 * builds the header, footer and listeners in initViews, then initData requests the hot places and
 * the user's own places; pulling down runs initData again. onResume refetches the user's places
 * when logged in and the list is empty, or installs a data-less adapter when logged out. Both
 * responses are parsed with Gson into HotPlaceBean. Each own-place row holds a horizontal strip of
 * thumbnails fed by ItemListAdapter.
 */
package com.elrovo.artist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.AllHotPlaceActivity;
import com.elrovo.activitys.AllPlaceActivity;
import com.elrovo.activitys.PlaceDetailActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.LoginActivity;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PlaceBean;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class ArtistPlaceFragment extends BaseFragment {
    public static final String TAG = "ArtistPlaceFragment";
    /**
     * Root of the inflated layout; the private findViewById helper reads it, so it must be set
     * before initViews runs.
     */
    private View rootView;
    private LinearLayout mHotPlaceLL;
    private View mUnloginLayout;
    private PullToRefreshListView refreshListView;
    private ListView mSelfPlaceLV;
    /**
     * Null until the first successful own-place response or a logged-out onResume. Whether its
     * list is null or not decides the mode getView renders in.
     */
    private SelfPlaceListAdapter adapter;
    /**
     * Slot i shows data.get(i) from the hot list; each image's tag holds its PlaceBean so
     * HotItemOnClickListener can open it.
     */
    private ImageView mHotImage0, mHotImage1, mHotImage2, mHotImage3, mHotImage4;
    private TextView mHotName0, mHotName1, mHotName2, mHotName3, mHotName4;
    /**
     * The single button in the list footer. onResume and every getView call overwrite its text and
     * listener, so the last of them to run decides what it shows.
     */
    private Button doLoginBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.artist_place_layout, null);
        // initViews must run first because initData uses refreshListView, which initViews assigns.
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = YKApplication.getInstance().isLogin();
        if (isLogin) {
            // This refetches when there is no adapter, the adapter is in null-data placeholder
            // mode, or the last result was empty.
            if (adapter == null || adapter.placeBeans == null || adapter.getCount() == 0) {
                querySelfPlaceList();
            }
        } else {
            // Logged out: a null-data adapter replaces any earlier list and yields one placeholder
            // row. When that row is laid out, getView also rewrites this button's text and
            // listener.
            adapter = new SelfPlaceListAdapter(null);
            mSelfPlaceLV.setAdapter(adapter);
            doLoginBtn.setText("您还没有登录,立即登录!");
            doLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        }
    }

    /**
     * Fetches the user's own places. A code of "0" either creates the adapter or swaps its data; a
     * null data list puts the adapter into placeholder mode. Failures and other codes only log or
     * are ignored, and the current list stays as it is.
     */
    private void querySelfPlaceList() {
        YKRequesetApi.querySelfPlace(new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // Only responses whose headers mark JSON are parsed; any other body is logged and
                // dropped.
                if (YKRequesetApi.isJsonResult(headers)) {
                    // The own-place response is read with the same shape as the hot list: a code,
                    // a message and a data list of places.
                    HotPlaceBean bean = new Gson().fromJson(content, HotPlaceBean.class);
                    if (bean != null && "0".equals(bean.code)) {
                        if (adapter == null) {
                            adapter = new SelfPlaceListAdapter(bean.data);
                            mSelfPlaceLV.setAdapter(adapter);
                        } else {
                            adapter.changeData(bean.data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stamps the refresh label, asks for five hot places, then starts the own-place request. The
     * two requests run independently, and only the hot request ends the pull-to-refresh animation.
     */
    private void initData() {
        refreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("MM-dd HH:mm:ss"));
        YKRequesetApi.queryHotPlace("5", new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                // Called on failure as well as on success, so a failed request still stops the
                // refresh spinner.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                refreshListView.onRefreshComplete();
                if (YKRequesetApi.isJsonResult(headers)) {
                    HotPlaceBean bean = new Gson().fromJson(content, HotPlaceBean.class);
                    if (bean != null) {
                        // The header is filled only for code "0" with a non-null list. Any other
                        // outcome posts the server message as a toast event on the default
                        // EventBus.
                        if ("0".equals(bean.code) && bean.data != null) {
                            showHotPlace(bean.data);
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }
            }
        });
        // Own places are refetched on every initData call, including each pull-down, whatever the
        // hot result is.
        querySelfPlaceList();
    }

    /**
     * This fills the header slots by index, up to five. Slots beyond data.size() keep their
     * earlier name, image and tag. A place without thumbs gets no image URL.
     */
    private void showHotPlace(ArrayList<PlaceBean> data) {
        // Suffix appended to every header image URL; the same suffix is used for all five slots.
        String imageTag = YKConstance.QiNiu.getImageUrlInWidth(640);
        // Each guard checks the list size. With three places, slots 0 to 2 are filled and slots 3
        // and 4 are left untouched.
        if (data.size() > 0) {
            PlaceBean hotPlace0 = data.get(0);
            String iconPath0 = hotIconPath(hotPlace0, imageTag);
            mHotName0.setText(hotPlace0.name);
            mHotImage0.setTag(hotPlace0);
            // The listener only calls the superclass, so loading behaves as in the plain
            // displayImage calls.
            ImageLoader.getInstance().displayImage(iconPath0, mHotImage0, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                }
            });
        }
        if (data.size() > 1) {
            PlaceBean hotPlace1 = data.get(1);
            String iconPath1 = hotIconPath(hotPlace1, imageTag);
            mHotName1.setText(hotPlace1.name);
            mHotImage1.setTag(hotPlace1);
            ImageLoader.getInstance().displayImage(iconPath1, mHotImage1);
        }
        if (data.size() > 2) {
            PlaceBean hotPlace2 = data.get(2);
            String iconPath2 = hotIconPath(hotPlace2, imageTag);
            mHotName2.setText(hotPlace2.name);
            mHotImage2.setTag(hotPlace2);
            ImageLoader.getInstance().displayImage(iconPath2, mHotImage2);
        }
        if (data.size() > 3) {
            PlaceBean hotPlace3 = data.get(3);
            String iconPath3 = hotIconPath(hotPlace3, imageTag);
            mHotName3.setText(hotPlace3.name);
            mHotImage3.setTag(hotPlace3);
            ImageLoader.getInstance().displayImage(iconPath3, mHotImage3);
        }
        if (data.size() > 4) {
            PlaceBean hotPlace4 = data.get(4);
            String iconPath4 = hotIconPath(hotPlace4, imageTag);
            mHotName4.setText(hotPlace4.name);
            mHotImage4.setTag(hotPlace4);
            ImageLoader.getInstance().displayImage(iconPath4, mHotImage4, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                }
            });
        }
    }

    /**
     * Builds HOST + first thumb + suffix. For thumbs {"a.jpg", "b.jpg"} the result is HOST +
     * "a.jpg" + imageTag. It returns null for a null or empty thumbs array, and that null is
     * passed straight to displayImage.
     */
    private String hotIconPath(PlaceBean place, String imageTag) {
        if (place.thumbs == null || place.thumbs.length == 0) {
            return null;
        }
        return YKConstance.QiNiu.HOST + place.thumbs[0] + imageTag;
    }

    /**
     * Looks up views in rootView, so it works only after onCreateView has inflated the layout.
     */
    private View findViewById(int resourseId) {
        return rootView.findViewById(resourseId);
    }

    private void initViews() {
        // The header is inflated on its own because it becomes a ListView header. That is why it
        // takes AbsListView params: width PIC_WIDTH, height PIC_WIDTH plus 65dp for the names
        // under the images.
        mHotPlaceLL = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_artist_place_layout, null);
        mHotPlaceLL.setLayoutParams(new AbsListView.LayoutParams(PIC_WIDTH, PIC_WIDTH + CommonUtils.PhoneUtil.dpToPx(getResources(), 65)));
        mHotImage0 = (ImageView) mHotPlaceLL.findViewById(R.id.hot_place_1);
        mHotImage1 = (ImageView) mHotPlaceLL.findViewById(R.id.hot_place_2);
        mHotImage2 = (ImageView) mHotPlaceLL.findViewById(R.id.hot_place_3);
        mHotImage3 = (ImageView) mHotPlaceLL.findViewById(R.id.hot_place_4);
        mHotImage4 = (ImageView) mHotPlaceLL.findViewById(R.id.hot_place_5);
        // One listener instance serves all five images and tells them apart by view id.
        HotItemOnClickListener hotItemClickListener = new HotItemOnClickListener();
        mHotImage0.setOnClickListener(hotItemClickListener);
        mHotImage1.setOnClickListener(hotItemClickListener);
        mHotImage2.setOnClickListener(hotItemClickListener);
        mHotImage3.setOnClickListener(hotItemClickListener);
        mHotImage4.setOnClickListener(hotItemClickListener);
        mHotName0 = (TextView) mHotPlaceLL.findViewById(R.id.hot_place_name_0_tv);
        mHotName1 = (TextView) mHotPlaceLL.findViewById(R.id.hot_place_name_1_tv);
        mHotName2 = (TextView) mHotPlaceLL.findViewById(R.id.hot_place_name_2_tv);
        mHotName3 = (TextView) mHotPlaceLL.findViewById(R.id.hot_place_name_3_tv);
        mHotName4 = (TextView) mHotPlaceLL.findViewById(R.id.hot_place_name_4_tv);
        mHotPlaceLL.findViewById(R.id.hot_place_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AllHotPlaceActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });


        // Footer view holding doLoginBtn; it is added to the list below.
        mUnloginLayout = LayoutInflater.from(getActivity()).inflate(R.layout.place_foot_view, null);
        doLoginBtn = (Button) mUnloginLayout.findViewById(R.id.login_btn);
        // more_place_tv lives in the fragment's own layout, not in the header, so it is found
        // through rootView.
        findViewById(R.id.more_place_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllPlaceActivity();
            }
        });

        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Pulling down reruns the full initData load; pulling up does nothing.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mSelfPlaceLV = refreshListView.getRefreshableView();
        CommonUtils.UIHelp.initListView(getActivity(), mSelfPlaceLV, 0);

        // Header and footer are added here, before any setAdapter call in onResume or a response
        // handler. Older ListView versions reject addHeaderView after an adapter is set.
        mSelfPlaceLV.addHeaderView(mHotPlaceLL);
        mSelfPlaceLV.addFooterView(mUnloginLayout);
    }

    private void showAllPlaceActivity() {
        startActivity(new Intent(getActivity(), AllPlaceActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showPlaceDetailActivity(PlaceBean bean) {
        startActivity(new Intent(getActivity(), PlaceDetailActivity.class).putExtra("PlaceBean", bean).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Maps the clicked image id to its slot and opens that slot's tagged place. A slot that never
     * received data has a null tag, so its click does nothing.
     */
    class HotItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hot_place_1:
                    PlaceBean placeBean = (PlaceBean) mHotImage0.getTag();
                    if (placeBean != null) {
                        showPlaceDetailActivity(placeBean);
                    }
                    break;
                case R.id.hot_place_2:
                    placeBean = (PlaceBean) mHotImage1.getTag();
                    if (placeBean != null) {
                        showPlaceDetailActivity(placeBean);
                    }
                    break;
                case R.id.hot_place_3:
                    placeBean = (PlaceBean) mHotImage2.getTag();
                    if (placeBean != null) {
                        showPlaceDetailActivity(placeBean);
                    }
                    break;
                case R.id.hot_place_4:
                    placeBean = (PlaceBean) mHotImage3.getTag();
                    if (placeBean != null) {
                        showPlaceDetailActivity(placeBean);
                    }
                    break;
                case R.id.hot_place_5:
                    placeBean = (PlaceBean) mHotImage4.getTag();
                    if (placeBean != null) {
                        showPlaceDetailActivity(placeBean);
                    }
                    break;
            }
        }
    }

    /**
     * Works in two modes: a null list shows one placeholder row and a join prompt in the footer; a
     * non-null list shows one row per place and a link to all places.
     */
    class SelfPlaceListAdapter extends BaseAdapter {
        private ArrayList<PlaceBean> placeBeans;

        public SelfPlaceListAdapter(ArrayList<PlaceBean> placeBeans) {
            this.placeBeans = placeBeans;
        }

        public void changeData(ArrayList<PlaceBean> placeBeans) {
            this.placeBeans = placeBeans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data gives 1 for the placeholder row. An empty list gives 0, so getView never
            // runs and the footer keeps whatever text it had; onResume refetches in that case.
            return placeBeans == null ? 1 : placeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // In placeholder mode the position itself is returned as the item.
            return placeBeans == null ? position : placeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from each PlaceBean's hashCode.
            return placeBeans == null ? position : placeBeans.get(position).hashCode();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (placeBeans == null) {
                // Without data, a one-pixel placeholder row is shown
                view = new View(getActivity());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                view.setTag("empty");
                // Placeholder mode: the footer offers joining. The click opens all places when
                // logged in, otherwise it asks the host activity, cast to MainActivity, for the
                // login dialog.
                doLoginBtn.setText("+加入圈子,结识志趣相投的朋友");
                doLoginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (YKApplication.getInstance().isLogin()) {
                            showAllPlaceActivity();
                        } else {
                            ((MainActivity) getActivity()).showLoginDialog();
                        }
                    }
                });
            } else {
                // Recycled placeholder views are bare Views tagged "empty" and lack the item
                // layout, so they are re-inflated instead of reused.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.self_place_item_layout, null);
                } else {
                    String tag = (String) convertView.getTag();
                    if ("empty".equals(tag)) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.self_place_item_layout, null);
                    }
                    convertView.setTag("item");
                }
                // Data mode: the footer links to the full place list, replacing the placeholder or
                // logged-out text.
                doLoginBtn.setText("关注更多...");
                doLoginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAllPlaceActivity();
                    }
                });
                final PlaceBean placeBean = placeBeans.get(position);
                TextView nameTV = (TextView) convertView.findViewById(R.id.place_name_tv);
                TextView countTV = (TextView) convertView.findViewById(R.id.place_count_tv);
                // The join icon is hidden because these rows are places the user already has.
                convertView.findViewById(R.id.join_place_iv).setVisibility(View.INVISIBLE);
                RecyclerView mChildRV = (RecyclerView) convertView.findViewById(R.id.child_horization_rv);

                nameTV.setText(placeBean.name);
                // The badge text shows only for positive counts. A badge of 3 shows "3"; a badge
                // of 0 shows nothing.
                countTV.setText(placeBean.badge > 0 ? "" + placeBean.badge : "");
                // The strip height is a third of PIC_WIDTH. With PIC_WIDTH 720 the strip is 240px
                // tall, which fits the 232px-square thumbnails sized in ItemHolder.
                int picSize = PIC_WIDTH / 3;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mChildRV.setLayoutManager(layoutManager);
                mChildRV.getLayoutParams().height = picSize;
                // Each bind creates a new adapter. A tapped thumbnail opens the same place detail
                // as tapping the row.
                mChildRV.setAdapter(new ItemListAdapter(placeBean.thumbs, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlaceDetailActivity(placeBean);
                    }
                }));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlaceDetailActivity(placeBean);
                    }
                });
                view = convertView;
            }
            return view;
        }
    }

    /**
     * Shows one place's thumbnail keys as images; every holder shares the single click listener
     * passed in.
     */
    public class ItemListAdapter extends RecyclerView.Adapter {
        private String[] items;
        private View.OnClickListener clickListener;

        public ItemListAdapter(final String[] items, final View.OnClickListener clickListener) {
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.image_item, null);
            ItemHolder holder = new ItemHolder(content);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemHolder holder = (ItemHolder) viewHolder;
            // Thumbnail URL is HOST + key + the width-320 suffix, a smaller size than the header's
            // 640.
            final String imagePath = YKConstance.QiNiu.HOST + items[position] + YKConstance.QiNiu.getImageUrlInWidth(320);
            ImageLoader.getInstance().displayImage(imagePath, holder.imageView);
        }

        @Override
        public int getItemCount() {
            // A place with null thumbs shows an empty strip.
            return items == null ? 0 : items.length;
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ItemHolder(View itemView) {
                super(itemView);
                int picMagin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
                imageView = (ImageView) itemView.findViewById(R.id.image_item);
                // Three images fit across PIC_WIDTH minus 12dp, which covers the 2dp left and
                // right margins of each. With PIC_WIDTH 720 and 12dp at 24px, each image is (720 -
                // 24) / 3 = 232px.
                int picWidth = (PIC_WIDTH - CommonUtils.PhoneUtil.dpToPx(getResources(), 12)) / 3;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picWidth);
                layoutParams.setMargins(picMagin, 0, picMagin, 0);
                imageView.setLayoutParams(layoutParams);
                // The listener goes on the whole item view, so a tap anywhere on a thumbnail cell
                // triggers it.
                itemView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Gson target for both the hot-place and own-place responses; data stays null when the JSON
     * has no data list.
     */
    class HotPlaceBean extends BaseBean {
        public ArrayList<PlaceBean> data;
    }

}
