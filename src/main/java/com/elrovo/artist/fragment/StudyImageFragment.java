/*
 * Shows a searchable two-column grid of image categories fetched from the server, with pull-down
 * refresh and a loading/exception overlay. onCreateView calls initViews, which must run first
 * because queryImageType and its callback use the views it assigns. The callback parses a JSON
 * reply into ImageTypeBean and feeds the list to ImageGridAdapter, creating the adapter once and
 * swapping its data afterwards. Tapping a cell opens ImageCenterActivity with that category; the
 * search button opens SearchActivity with the typed text.
 */
package com.elrovo.artist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.activitys.ImageCenterActivity;
import com.elrovo.activitys.SearchActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.ImageType;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseFragment;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 学画报Fragment
 */
public class StudyImageFragment extends BaseFragment {
    /**
     * 打印TAG
     */
    public static final String TAG = "StudyImageFragment";

    /**
     * 父标签值
     */
    private String parent = "0";

    /**
     * 根View
     */
    private View rootView;

    /**
     * 清楚关键字View
     */
    private View clearKeyView;

    /**
     * GridView
     */
    private GridView mImageGridView;

    /**
     * 下拉刷新View
     */
    private PullToRefreshGridView mRefreshGridView;

    /**
     * 搜索关键字输入框
     */
    private EditText mSearchKeyET;

    /**
     * 异常界面展示
     */
    private ExceptionView mExceptionView;

    /**
     * 图片适配器
     */
    private ImageGridAdapter gridAdapter;

    /**
     * The layout is inflated again on every call, but the adapter field survives, so an existing
     * adapter is reattached to the new grid and old categories appear at once while the query
     * runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_image_layout, null);
        initViews();
        if (gridAdapter != null) {
            mImageGridView.setAdapter(gridAdapter);
        }
        queryImageType();
        return rootView;
    }

    /**
     * 查询照片分类
     */
    private void queryImageType() {
        // The full-screen loading view appears only before the first successful load; later
        // refreshes keep the old grid visible and rely on the pull header.
        if (gridAdapter == null) {
            showLoading();
        }

        mRefreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil
                .getCurrentTime("yyyy-MM-dd HH:mm:ss"));

        // The parent value is sent as is; nothing in this class changes it from "0".
        YKRequesetApi.queryImageTypes(parent, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideExceptionView();
                mRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                hideExceptionView();
                mRefreshGridView.onRefreshComplete();
                if (YKRequesetApi.isJsonResult(headers)) {
                    ImageTypeBean bean = new Gson().fromJson(content, ImageTypeBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            // Parsed data is dropped unless the inherited isAtechActivity flag is
                            // true.
                            if (isAtechActivity) {
                                if (gridAdapter == null) {
                                    gridAdapter = new ImageGridAdapter(bean.data);
                                    mImageGridView.setAdapter(gridAdapter);
                                } else {
                                    // Later loads replace the whole list reference; nothing is
                                    // merged with the old list.
                                    gridAdapter.changeData(bean.data);
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * 隐藏网络异常或加载失败信息
     */
    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    /**
     * 显示加载界面
     */
    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    /**
     * 通过View ID获取View
     * @param id  View Id
     * @return 获取ID对应的View对象
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mSearchKeyET = (EditText) findViewById(R.id.search_content_et);
        clearKeyView = findViewById(R.id.clear_input_text_tv);
        // Emptying the text fires onTextChanged below, which then hides this clear button again.
        clearKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchKeyET.setText("");
            }
        });

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mSearchKeyET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key;
                if (s == null) {
                    key = "";
                } else {
                    key = s.toString();
                }

                // The clear button is shown only while there is text; a null sequence counts as
                // empty.
                clearKeyView.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid_view);
        // Pull-up loading is turned off, which is why onPullUpToLoad below does nothing.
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
            public void onVisibleItemChanged(int firstVisibleItem, int visibleItemCount) {
            }

        });

        // The grid must be taken from the refresh view here, because onCreateView calls setAdapter
        // on it right after initViews returns.
        mImageGridView = mRefreshGridView.getRefreshableView();
        mImageGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, getActivity()));
        mImageGridView.setVerticalSpacing(CommonUtils.PhoneUtil.dp2px(5, getActivity()));
        // Two columns with 5dp spacing; getView sizes each cover from the same screen width.
        mImageGridView.setNumColumns(2);
        mImageGridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        mImageGridView.setVerticalScrollBarEnabled(false);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The raw text is passed on untrimmed and may be empty.
                String searchKey = mSearchKeyET.getText().toString();
                showSearchPhotoActivity(searchKey);
            }

        });
    }

    /**
     * 显示图片搜索界面
     * @param searchKey 搜索关键字
     */
    private void showSearchPhotoActivity(String searchKey) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("SearchKey", searchKey);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the target
        // in the task instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 展示图片列表
     * @param imageType 照片分类
     */
    private void showImageListByType(ImageType imageType) {
        Intent intent = new Intent(getActivity(), ImageCenterActivity.class);
        // Putting the category in the intent requires ImageType to be Serializable or Parcelable.
        intent.putExtra("ImageType", imageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 照片分类适配器
     */
    class ImageGridAdapter extends BaseAdapter {
        /** 照片分类数据 **/
        public ArrayList<ImageType> imageTypes;

        /**
         * The list is kept by reference, not copied; a null list gives a count of zero.
         */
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
            // getItem, getItemId and getView assume a non-null list and an in-range position,
            // which holds whenever getCount is above zero.
            return imageTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from hashCode, so it is not guaranteed unique across items.
            return imageTypes.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, so every field and the click listener are set
            // again below to avoid showing an earlier row's values.
            final ImageType imageType = imageTypes.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.image_center_item_layout, null);
            }

            // Cover height is half of PIC_WIDTH minus 15dp; for example, if PIC_WIDTH were 1080
            // and 15dp were 45px, the height would be (1080 - 45) / 2 = 517px.
            int height = (BaseFragment.PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15, getActivity()))
                    / 2;

            ImageView coverIV = (ImageView) convertView.findViewById(R.id.image_cover_iv);
            coverIV.getLayoutParams().height = height;
            TextView nameTV = (TextView) convertView.findViewById(R.id.image_type_tv);
            TextView countTV = (TextView) convertView.findViewById(R.id.image_count_tv);

            // The cover URL is the host, the item's cover path and a size suffix joined without
            // separators.
            String coverPath = YKConstance.QiNiu.HOST + imageType.cover + YKConstance.QiNiu.getUrlByPicWidth();
            ImageLoader.getInstance().displayImage(coverPath, coverIV);
            nameTV.setText(imageType.name);
            // The count is printed with the suffix 张, so a count of 12 shows as "12张".
            countTV.setText(String.format("%d张", imageType.count));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showImageListByType(imageType);
                }

            });
            return convertView;
        }

    }

    /**
     * Gson target for the category reply; code comes from BaseBean and data holds the list handed
     * to the adapter.
     */
    public class ImageTypeBean extends BaseBean {
        public ArrayList<ImageType> data;
    }
}
