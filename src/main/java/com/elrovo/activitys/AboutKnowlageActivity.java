/*
 * Shows a fixed-title screen whose list always has ten rows, each inflated from one item layout
 * with no data bound to it. onCreate sets the layout and then calls initViews. initViews wires the
 * back button, the title, the list setup and the adapter, then hides the exception view.
 * showLoading would reveal the exception view with its loading state.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovo.artist.R;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.utils.CommonUtils;

/**
 * Description:相关知识点
 * <p/>
 */
public class AboutKnowlageActivity extends BaseActivity {

    /**
     * Overlay for loading or error states; it starts hidden because the list content needs no
     * loading.
     */
    private ExceptionView mExceptionView;
    private ListView mKnowlageListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_knowlage_layout);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new BaseActivity.OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("相关知识点");
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mKnowlageListView = (ListView) findViewById(R.id.knowlage_list_view);
        CommonUtils.UIHelp.initListView(this, mKnowlageListView, 0);
        mKnowlageListView.setAdapter(new KnowlageListAdapter());
        hideExceptionView();
    }

    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }


    /**
     * Static adapter whose rows carry no data, so position doubles as both item and id.
     */
    class KnowlageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed row count: the list always shows exactly ten identical rows.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list supplies one; otherwise it inflates a new row
            // without a parent, so the list adds it itself.
            convertView = convertView == null ? LayoutInflater.from(getBaseContext()).inflate(R.layout.about_knowlage_item_layout, null) : convertView;
            return convertView;
        }
    }
}
