/*
 * Shows the subcategories of the ImageType passed in the launching intent as a two-column grid of
 * covers with name and image count, and opens ImageListActivity for the one tapped. onCreate
 * builds the views first, then initData reads the intent and calls queryImageType, which fetches
 * the whole list in one request. The list has no paging: scroll loading is off, the load-more
 * footer is hidden and pull-up does nothing, so only pull-down re-runs the same query. Each
 * successful reply replaces the adapter's list.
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
import com.elrovo.artist.bean.ImageType;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class ImageTypeCenterActivity extends BaseActivity {

    /**
     * The category whose children are listed; its name becomes the title and the first half of
     * each child's label.
     */
    private ImageType imageType;

    private ExceptionView mExceptionView;
    private View mReturnTopView;

    private GridView mImageGridView;
    private PullToRefreshGridView mRefreshGridView;

    private ImageGridAdapter gridAdapter;

    private int skip = 0;
    private int LIMIT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_center_layout);

        initViews();
        initData();
    }

    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imageType = (ImageType) intent.getSerializableExtra("ImageType");
            TextView titleTV = (TextView) findViewById(R.id.title_tv);
            // The intent must carry an ImageType extra, since its name and id are read without a
            // null check.
            titleTV.setText(imageType.name);

            queryImageType();
        }
    }

    private void queryImageType() {
        mRefreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryImageTypes(imageType.id, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);

                // A failure shows the exception view with an error message; the next successful
                // reply hides it again.
                mExceptionView.setVisibility(View.VISIBLE);
                mExceptionView.showErrorView("加载失败");

                mRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);

                hideExceptionView();

                mRefreshGridView.onRefreshComplete();

                // The adapter changes only for a JSON reply with code "0"; on any other reply the
                // grid keeps its previous content.
                if (YKRequesetApi.isJsonResult(headers)) {
                    ImageTypeBean imageTypeBean = new Gson().fromJson(content, ImageTypeBean.class);
                    if (imageTypeBean != null && "0".equals(imageTypeBean.code)) {
                        // The first good reply creates and attaches the adapter; later pull-down
                        // refreshes swap in the new list.
                        if (gridAdapter == null) {
                            gridAdapter = new ImageGridAdapter(imageTypeBean.data);
                            mImageGridView.setAdapter(gridAdapter);
                        }else{
                            gridAdapter.changeData(imageTypeBean.data);
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        mReturnTopView = findViewById(R.id.return_top_iv);
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                mImageGridView.setSelection(0);
            }
        });

        // This screen loads everything at once, so the shared layout's load-more footer is hidden
        // and scroll loading is disabled below.
        findViewById(R.id.load_more_view).setVisibility(View.GONE);

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

        mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid_view);
        mRefreshGridView.setScrollLoadEnabled(false);
        mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                queryImageType();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {

            }
        });

        mRefreshGridView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {
                // The back-to-top button appears once the first visible item is past index 10.
                mReturnTopView.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
            }
        });

        mImageGridView = mRefreshGridView.getRefreshableView();
        mImageGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
        mImageGridView.setNumColumns(2);
        mImageGridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        mImageGridView.setVerticalScrollBarEnabled(false);
    }

    class ImageGridAdapter extends BaseAdapter {

        public ArrayList<ImageType> imageTypes;

        public ImageGridAdapter(ArrayList<ImageType> imageTypes) {
            this.imageTypes = imageTypes;
        }

        public void changeData(ArrayList<ImageType> imageTypes) {
            this.imageTypes = imageTypes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imageTypes == null ? 0 : imageTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return imageTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return imageTypes.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageType data = imageTypes.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_center_item_layout, null);
            }

            // Two columns share the width, so each cover is PIC_WIDTH minus 15dp, halved. For
            // example, 1080 px with 15dp at 45 px gives 517 px after integer division.
            int height = (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15, getBaseContext())) / 2;
            ImageView coverIV = (ImageView) convertView.findViewById(R.id.image_cover_iv);
            coverIV.getLayoutParams().height = height;

            TextView nameTV = (TextView) convertView.findViewById(R.id.image_type_tv);
            TextView countTV = (TextView) convertView.findViewById(R.id.image_count_tv);

            String coverPath = YKConstance.QiNiu.HOST + data.cover + YKConstance.QiNiu.getImageUrlInWidth(320);
            ImageLoader.getInstance().displayImage(coverPath, coverIV);

            nameTV.setText(data.name);
            // Renders the count with the 张 suffix, so 12 becomes "12张".
            countTV.setText(String.format("%d张", data.count));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imageType here is the activity's field, the parent, while data is the tapped
                    // child. A parent named A and a child named B give the label "A B".
                    showImageListActivity(data, String.format("%s %s", imageType.name, data.name));
                }
            });
            return convertView;
        }
    }

    /**
     * The parameter shadows the field: it is the child category that ImageListActivity will query,
     * and parentKey becomes its gallery label.
     */
    private void showImageListActivity(ImageType imageType, String parentKey) {
        startActivity(new Intent(this, ImageListActivity.class)
                        .putExtra("ImageType", imageType)
                        .putExtra(ImageListActivity.PARENT_KEY, parentKey)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }

    /**
     * Gson target for the subcategory reply: code comes from BaseBean, and data holds the child
     * categories.
     */
    public class ImageTypeBean extends BaseBean {
        public ArrayList<ImageType> data;
    }
}
