/*
 * Shows tag choices in two grids, one for list0 (the gaokao grid) and one for list1 (the normal
 * grid). Tags come from a LableBean passed in the launching intent or, if none was passed, from a
 * comment-tags request parsed with Gson. Either source feeds updateTagData, stores the bean on
 * YKApplication and switches to the content layout. Tapping a cell passes RESULT_OK and an intent
 * holding the tag's id, its name and which grid it came from to _DestorySelf.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.LableBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class SelectLableActivity extends BaseActivity {
    private GridView mGaokaoGridView;
    private GridView mNormalGridView;
    private LableListAdapter gaokaoAdapter;
    private LableListAdapter normalAdapter;
    private LableBean mBean;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo_lable_layout);
        // initViews must run before initData, because updateTagData and showContentLayout use the
        // grid and layout fields it assigns.
        initViews();
        initData();
    }


    // 高考作品
    public final static String IS_GAOKAO_TYPE = "IsGaoKaoType";
    // 发布类型
    public final static String PUBLISH_TYPE = "PublishType";
    private ExceptionView mExceptionLayout;
    private View mContetLayout;

    private void initData() {
        // Falls back to 1 when the launching intent has no PUBLISH_TYPE extra.
        type = getIntent().getIntExtra(PUBLISH_TYPE, 1);
        mBean = (LableBean) getIntent().getSerializableExtra("LableBean");
        // A bean passed in the intent skips the request, and unlike the request path its code
        // field is not checked against "0".
        if (mBean != null) {
            updateTagData(mBean.data);
            YKApplication.getInstance().setLabBean(mBean);
            showContentLayout();
        } else {
            requestTagsForComment();
        }
    }

    // 标签id
    public final static String LABLE_ID = "LableId";
    // 标签名称
    public final static String LABLE_NAME = "LableName";

    private void updateTagData(LableBean.Data data) {
        if (data != null) {
            // A grid gets an adapter only when its list is non-empty, so a null or empty list
            // leaves that grid with no adapter. On a later call the existing adapter keeps the
            // list it was built with and is only told to redraw.
            if (data.list0 != null && data.list0.size() > 0) {
                if (gaokaoAdapter == null) {
                    gaokaoAdapter = new LableListAdapter(data.list0, true);
                    mGaokaoGridView.setAdapter(gaokaoAdapter);
                } else {
                    gaokaoAdapter.notifyDataSetChanged();
                }
            }
            if (data.list1 != null && data.list1.size() > 0) {
                if (normalAdapter == null) {
                    normalAdapter = new LableListAdapter(data.list1, false);
                    mNormalGridView.setAdapter(normalAdapter);
                } else {
                    normalAdapter.notifyDataSetChanged();
                }
            } else {
                // 如果没有 其他类型就影藏提示语
                findViewById(R.id.other_photo_tip_tv).setVisibility(View.GONE);
            }
        }
    }

    private void requestTagsForComment() {
        YKRequesetApi.requestCommentTags(new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request is only logged here, so the layouts stay as they were.
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                mBean = new Gson().fromJson(content, LableBean.class);
                // Only a code of "0" counts as success. Otherwise the error view gets the bean's
                // msg, or null when Gson returned no bean, for example when the content is empty.
                if (mBean != null && "0".equals(mBean.code)) {
                    updateTagData(mBean.data);
                    YKApplication.getInstance().setLabBean(mBean);
                    showContentLayout();
                } else {
                    mExceptionLayout.showErrorView(mBean != null ? mBean.msg : null);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        title = getString(R.string.lable);
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        super.onResume();
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        mGaokaoGridView = (GridView) findViewById(R.id.gaokao_grid_view);
        mExceptionLayout = (ExceptionView) findViewById(R.id.exception_layout);
        mContetLayout = findViewById(R.id.content_layout);
        mNormalGridView = (GridView) findViewById(R.id.normal_grid_view);
    }

    private void showExceptionLayout() {
        mExceptionLayout.setVisibility(View.VISIBLE);
        mContetLayout.setVisibility(View.GONE);
    }

    private void showContentLayout() {
        mExceptionLayout.setVisibility(View.GONE);
        mContetLayout.setVisibility(View.VISIBLE);
    }

    private String labId;
    private String name;

    /**
     * Both grids use this adapter over List0 items. isGaokaoType only marks which grid a tap came
     * from, so the caller can tell the two lists apart.
     */
    class LableListAdapter extends BaseAdapter {

        private ArrayList<LableBean.Data.List0> data;
        private boolean isGaokaoType = false;

        public LableListAdapter(ArrayList<LableBean.Data.List0> data, boolean isGaokaoType) {
            this.data = data;
            this.isGaokaoType = isGaokaoType;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's hashCode, so two items can share an id.
            return data.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LableBean.Data.List0 lab = (LableBean.Data.List0) getItem(position);
            if (convertView == null) {
                // Only a missing convertView is inflated. A recycled view is rebound below, so
                // every field it shows must be reset here.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.lable_item_layout, null);
            }
            final TextView itemName = (TextView) convertView.findViewById(R.id.item);
            itemName.setText(lab.name);
            // Selection comes from the item's isSelect flag, so a recycled view does not keep the
            // highlight of the item it showed before.
            itemName.setSelected(lab.isSelect);
            ImageView iconIV = (ImageView) convertView.findViewById(R.id.type_icon);
            // The icon URL is the QiNiu HOST constant followed directly by the item's ico path,
            // with nothing added between them.
            String iconPath = YKConstance.QiNiu.HOST + lab.ico;
            ImageLoader.getInstance().displayImage(iconPath, iconIV);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell is highlighted and the item is marked selected before the result is
                    // built. The id and name are also kept in the activity's labId and name
                    // fields.
                    itemName.setSelected(true);
                    lab.isSelect = true;
                    labId = lab.id;
                    name = lab.name;
                    _DestorySelf(RESULT_OK, new Intent().putExtra(LABLE_ID, lab.id).putExtra(LABLE_NAME, lab.name).putExtra(IS_GAOKAO_TYPE, isGaokaoType));
                    // The enter animation is 0 (none) and the exit uses activity_off. This is
                    // applied right after the result is handed to _DestorySelf.
                    overridePendingTransition(0, R.anim.activity_off);
                }
            });
            return convertView;
        }
    }
}
