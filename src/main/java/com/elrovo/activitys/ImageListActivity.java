/*
 * Shows a paged three-column grid of images for the category passed in the launching intent, and
 * opens a gallery when an image is tapped. onCreate wires the views before initData reads the
 * intent and sends the first request, so queryImageByType can rely on refreshGridView and
 * imageType being set. Pull-down resets skip to 0 and sets mLoadMode to 0, so the reply replaces
 * mImages. Pull-up sets skip to the current item count and mLoadMode to 1, so the reply is
 * appended. The request callback then pushes mImages into ImageListAdapter, creating it on the
 * first successful reply.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.ImageBean;
import com.elrovo.artist.bean.ImageType;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 图片二级列表
 */
public class ImageListActivity extends BaseActivity {

    /**
     * Intent extra key for the label passed on to the gallery as ParentName;
     * ImageTypeCenterActivity fills it with the parent and child category names.
     */
    public static final String PARENT_KEY = "ParentKey";

    private ImageType imageType;

    private ExceptionView mExceptionView;
    private View mReturnTopView;
    private View mLoadMoreView;

    private GridView mResultGridView;
    private PullToRefreshGridView refreshGridView;
    private ImageListAdapter adapter;

    /**
     * Every image loaded so far. After the first reply the adapter holds this same list, so items
     * appended here are what the grid shows once changeData runs.
     */
    private ArrayList<ImageBean> mImages;

    /**
     * skip is the server offset of the next request and LIMIT its page size. A reply of exactly
     * LIMIT items is what signals that more may follow.
     */
    private int skip = 0;
    private int LIMIT = 30;

    private String parentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_center_layout);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the bitmaps held in the shared image loader's memory cache when this screen is
        // destroyed.
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imageType = (ImageType) intent.getSerializableExtra("ImageType");
            parentName = intent.getStringExtra(PARENT_KEY);
            TextView titleTV = (TextView) findViewById(R.id.title_tv);
            // imageType is dereferenced without a check, so the launching intent must carry an
            // ImageType extra.
            titleTV.setText(imageType.name);

            queryImageByType();
        }
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

        mReturnTopView = findViewById(R.id.return_top_iv);
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides itself at once; the visible-item listener shows it again only after the
                // user scrolls past item 10.
                v.setVisibility(View.GONE);
                mResultGridView.setSelection(0);
            }
        });

        mLoadMoreView = findViewById(R.id.load_more_view);

        refreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid_view);
        refreshGridView.setScrollLoadEnabled(true);
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                skip = 0;
                mLoadMode = 0;
                queryImageByType();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
                // Example with LIMIT 30: after a first page of 30, skip becomes 30 and the next
                // reply is appended. If that reply holds 12 items, the grid has 42 and the size
                // check in onSuccess no longer reports a full page.
                if (hasMore) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    skip = adapter.getCount();
                    mLoadMode = 1;
                    queryImageByType();
                } else {
                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.no_more_data)));
                }
            }
        });

        refreshGridView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {
                mReturnTopView.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
            }
        });

        mResultGridView = refreshGridView.getRefreshableView();
        mResultGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
        mResultGridView.setVerticalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
        mResultGridView.setNumColumns(3);
        mResultGridView.setSelector(getImageDrawable(R.drawable.transparent));
    }

    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    private void queryImageByType() {
        // Stamps the pull-to-refresh header with the time of this request before it is sent.
        refreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

        YKRequesetApi.queryImageList(imageType.id, String.valueOf(skip), String.valueOf(LIMIT),
                new RequestCallback() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);

                        // On failure the exception view is hidden rather than shown. Both the
                        // refresh indicator and the load-more footer are stopped, so the user can
                        // retry by pulling again.
                        hideExceptionView();

                        refreshGridView.onRefreshComplete();
                        mLoadMoreView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);

                        hideExceptionView();

                        refreshGridView.onRefreshComplete();
                        mLoadMoreView.setVisibility(View.GONE);

                        // Only a reply whose headers mark it as JSON and whose code is "0" changes
                        // the list; any other reply leaves mImages and the adapter as they were.
                        if (YKRequesetApi.isJsonResult(headers)) {
                            ImageListBean bean = new Gson().fromJson(content, ImageListBean.class);
                            if (bean != null && "0".equals(bean.code)) {

                                if (mLoadMode == 0) {
                                    mImages = bean.data;
                                } else if (mLoadMode == 1) {
                                    for (ImageBean data : bean.data) {
                                        mImages.add(data);
                                    }
                                }

                                // Only a full page counts as a sign of more data, so a last page
                                // of exactly 30 still allows one more pull-up request.
                                setHasMoreData(refreshGridView, bean.data != null && bean.data.size() == LIMIT);

                                // The first successful reply creates the adapter around mImages;
                                // later replies hand it the possibly replaced list and trigger a
                                // redraw.
                                if (adapter == null) {
                                    adapter = new ImageListAdapter(mImages);
                                    mResultGridView.setAdapter(adapter);
                                } else {
                                    adapter.changeData(mImages);
                                }

                            }
                        }

                    }
                });
    }

    class ImageListAdapter extends BaseAdapter {

        public ArrayList<ImageBean> data;

        public ImageListAdapter(ArrayList<ImageBean> data) {
            this.data = data;
        }

        public void changeData(ArrayList<ImageBean> data) {
            this.data = data;
            notifyDataSetChanged();
            int count = data == null ? 0 : data.size();
            LogUtil.i(TAG, "作品数量: " + count);
        }

        @Override
        public int getCount() {
            return (data == null) ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return data.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageBean bean = data.get(position);
            int dp_10 = CommonUtils.PhoneUtil.dpToPx(getResources(), 10);
            // Three columns share the width with two 5dp gaps, so each cell is PIC_WIDTH less
            // 10dp, divided by 3. For example, 1080 px with 10dp at 30 px gives cells 350 px tall.
            int height = (PIC_WIDTH - dp_10) / 3;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.discover_banner, null);
            }
            ImageView photoIV = (ImageView) convertView.findViewById(R.id.banner_icon_iv);
            photoIV.getLayoutParams().height = height;
            TextView photoText = (TextView) convertView.findViewById(R.id.banner_text_view);

            // Clears whatever a recycled cell last showed, so the old picture does not linger
            // while the new one loads.
            photoIV.setImageDrawable(null);
            // The URL is the QiNiu host, then the item's pic path, then a suffix built for width
            // 320.
            String path = YKConstance.QiNiu.HOST + bean.pic + YKConstance.QiNiu.getImageUrlInWidth(320);
            ImageLoader.getInstance().displayImage(path, photoIV);

            photoText.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the pic path of every loaded item, so the gallery gets the whole
                    // list plus the tapped index rather than a single image.
                    ArrayList<String> imageList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        String pic = data.get(i).pic;
                        imageList.add(pic);
                    }
                    showLagerImageGellary(imageList, data, position);
                }
            });

            return convertView;
        }
    }

    private void showLagerImageGellary(ArrayList<String> imageList, ArrayList<ImageBean> imageBeans, int position) {
        // Launches the gallery with request code 17, passing the beans, their pic paths, the
        // parent label and the start position.
        startActivityForResult(new Intent(this, LagerImageGellryActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("ImageListBean", imageBeans)
                        .putExtra("ParentName", parentName)
                        .putExtra("ImageArray", imageList)
                        .putExtra("Potision", position)
                , 17);
    }

    /**
     * Gson target for the list reply: code comes from BaseBean, and data holds the page of images.
     */
    class ImageListBean extends BaseBean {
        public static final String TAG = "ImageListBean";
        public ArrayList<ImageBean> data;
    }

}
