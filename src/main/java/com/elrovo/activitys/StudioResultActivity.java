/*
 * Shows a two-column grid of teaching results for the user whose id arrives in the VUID extra,
 * fetched from the server in pages of 20. queryResultList sends the current skip offset and,
 * depending on mLoadMode, either replaces teachResults or appends to it, then hands the list to
 * showUI and the adapter. Pull-down resets the offset and pull-up advances it to the adapter's
 * count. When IS_SELF is true, the add button and each item's edit and delete gestures open
 * AddOrEditStudioResultActivity or the delete request, and their results are merged back into the
 * same list.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class StudioResultActivity extends BaseActivity {


    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a newly added
     * item from an edited one.
     */
    public static final int INTENT_CODE_ADD_RESULT = 0;
    public static final int INTENT_CODE_UPDATE_RESULT = 1;


    /**
     * Intent extra keys read in initData; a missing IS_SELF counts as false.
     */
    public static final String VUID = "Vuid";
    public static final String IS_SELF = "IsSelf";


    private GridView mResultGridView;
    private TextView mActionTV;
    private ExceptionView mExceptionView;
    /**
     * Full-screen viewer for one image, opened by showLagerImage and closed by tapping it.
     */
    private PhotoView mLagerImagePV;
    private View mLoadMoreView;
    private PullToRefreshGridView refreshGridView;

    /**
     * One list shared by the query callback, the adapter, updateTeachResult, deleteResultItem and
     * onActivityResult; it is mostly changed in place and then passed back through
     * adapter.changeData to refresh the grid.
     */
    private ArrayList<TeachResult> teachResults;

    /**
     * Offset and page size sent to the server; for example, after two full pages the adapter holds
     * 40 items, so the next pull-up sends skip 40 and limit 20.
     */
    private int skip = 0;
    private int LIMIT = 20;
    private ResultListAdapter adapter;
    private boolean isSelf;
    private String vuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studio_result_layout);
        // initViews must run first, because initData touches mActionTV and starts a query that
        // uses refreshGridView and mExceptionView.
        initViews();
        initData();
    }

    private void initData() {
        isSelf = getIntent().getBooleanExtra(IS_SELF, false);
        vuid = getIntent().getStringExtra(VUID);
        // INVISIBLE hides the add button but keeps its space in the title bar.
        mActionTV.setVisibility(isSelf?View.VISIBLE : View.INVISIBLE);
        queryResultList();
    }

    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
    }

    private void showEmptyContentView() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showErrorImage(R.drawable.empty_teach_result);
    }

    //查询老师教授的教学成绩列表
    private void queryResultList() {
        // The loading overlay appears only when nothing is shown yet; later refreshes rely on the
        // pull indicator and keep the current grid visible.
        if(teachResults == null || teachResults.size() == 0) {
            showLoading();
        }
        refreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryTeachResult(vuid, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(BaseActivity.TAG, content);
                // On failure only the overlay and indicators are cleared; teachResults and the
                // grid keep their previous content.
                hideExceptionView();
                hideLoadMoreView();
                refreshGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(BaseActivity.TAG, content);
                hideExceptionView();
                hideLoadMoreView();
                refreshGridView.onRefreshComplete();
                // Only responses whose headers mark JSON are parsed; any other response ends here.
                if(YKRequesetApi.isJsonResult(headers)) {
                    TeachResultBean bean = new Gson().fromJson(content, TeachResultBean.class);
                    if(bean != null) {
                        if("0".equals(bean.code)) {
                            // load mode 1 appends a page, 0 replaces the list
                            if(mLoadMode == 1) {
                                // Append mode adds the page to the list the adapter already holds.
                                if(bean.data != null) {
                                    for (TeachResult tr : bean.data) {
                                        teachResults.add(tr);
                                    }
                                }

                            }else if(mLoadMode == 0) {

                                // Replace mode takes the parsed list itself, which may be null;
                                // showUI then shows the empty image.
                                teachResults = bean.data;
                            }
                            // More data is assumed only after a full page: with LIMIT 20, 20 items
                            // keeps loading enabled, while 7 items or null turns it off.
                            setHasMoreData(refreshGridView, !(bean.data == null || bean.data.size() != LIMIT));
                            showUI(teachResults);
                        }
                    }else {
                        // A null bean shows the empty image; a non-"0" code leaves the screen as
                        // the hide calls above left it.
                        showEmptyContentView();
                    }
                }
            }
        });
    }



    //删除教学成绩
    private void deleteTeachResult(final String id) {
        // The loading dialog is posted through EventBus and closed in both callbacks.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "删除数据中..."));
        YKRequesetApi.deleteTeachResult(id, new RequestCallback() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(BaseActivity.TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(BaseActivity.TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
                if(YKRequesetApi.isJsonResult(headers)) {
                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if(bean != null) {
                        if("0".equals(bean.code)) {
                            // The local list changes only after the server answers with code "0";
                            // on any other outcome the confirmation dialog stays open.
                            deleteResultItem(id);
                            mDeleteItemDialog.dismiss();
                            CommonUtils.UIHelp.showShortToast("删除成功");
                        }else {
                            CommonUtils.UIHelp.showShortToast(bean.msg);
                        }
                    }
                }
            }
        });
    }


    /**
     * A null or empty list shows the empty image; the adapter is created on the first non-empty
     * list and reused afterwards.
     */
    private void showUI(ArrayList<TeachResult> results) {
        if(results == null || results.size() == 0) {
            showEmptyContentView();
        }else {
            hideExceptionView();
            if(adapter == null) {
                adapter = new ResultListAdapter(results);
                mResultGridView.setAdapter(adapter);
            }else {
                adapter.changeData(results);
            }
        }
    }

    private void showLagerImage(String key) {
        if(!TextUtils.isEmpty(key)) {
            String path = YKConstance.QiNiu.HOST + key + YKConstance.QiNiu.getUrlByPicWidth();
            // Clearing to the transparent drawable first keeps the previously enlarged picture
            // from showing while the new one loads.
            mLagerImagePV.setImageResource(R.drawable.transparent);
            ImageLoader.getInstance().displayImage(path, mLagerImagePV);
            mLagerImagePV.setVisibility(View.VISIBLE);
        }
    }
    private void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMoreView() {
        mLoadMoreView.setVisibility(View.GONE);
    }


    /**
     * Holds a reference to the caller's list rather than a copy, so changes to teachResults appear
     * after notifyDataSetChanged.
     */
    class ResultListAdapter extends BaseAdapter {

        private ArrayList<TeachResult> results;

        public ResultListAdapter( ArrayList<TeachResult> data) {
            this.results = data;
        }

        public void changeData(ArrayList<TeachResult> data) {
            this.results = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // TeachResult does not override hashCode, so the id comes from the object's identity
            // hash.
            return results.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TeachResult data = results.get(position);
            ViewHolder holder;
            // Views are inflated once per recycled cell and their children cached in the tag, so
            // rebinding skips findViewById.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.teach_result_item_layout, null);
                convertView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                holder.imageIV = (ImageView) convertView.findViewById(R.id.result_image_iv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.student_name_tv);
                holder.rankTV = (TextView) convertView.findViewById(R.id.student_rank_tv);
                holder.schoolTV = (TextView) convertView.findViewById(R.id.student_school_tv);
                holder.yearTV = (TextView) convertView.findViewById(R.id.student_year_tv);
                holder.userInfoView = convertView.findViewById(R.id.user_info_view);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cell height is half of the x value after subtracting 15dp of spacing; for example,
            // with x 1080 and 15dp at 45px, the height is (1080 - 45) / 2 = 517.
            int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
            int height = (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15, getBaseContext())) / 2;
            convertView.getLayoutParams().height = height;

            // The requested image width is half of x, clamped to 320..640; x 1080 gives 540, x 600
            // gives 320 and x 1440 gives 640.
            int showPicWidth = PIC_WIDTH / 2;

            showPicWidth = showPicWidth < 320 ? 320 : showPicWidth;
            showPicWidth = showPicWidth > 640 ? 640 : showPicWidth;


            String path = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getImageUrlInWidth(showPicWidth);
            ImageLoader.getInstance().displayImage(path, holder.imageIV);

            holder.nameTV.setText(data.name);
            // A rank of 0 shows nothing, and any other rank shows as, for example, 第3名.
            holder.rankTV.setText(data.rank == 0 ? "" : String.format("第%d名", data.rank));
            holder.schoolTV.setText(data.college);
            holder.yearTV.setText(String.format("%d届", data.year));

            // Listeners are set again on every bind, because cells are recycled and each click
            // must capture this position's data.
            holder.imageIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLagerImage(data.pic);
                }
            });
            // For the owner, a tap opens the edit screen and a long press asks before deleting by
            // the item's id.
            if(isSelf) {
                holder.userInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddOrEditResultActivity(data);
                    }
                });
            }
            if(isSelf) {
                holder.userInfoView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteItemDialog(data.name, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteTeachResult(data.id);
                            }
                        });
                        // Returning true consumes the long press, so no click fires after it.
                        return true;
                    }
                });
            }else {
                // For other viewers, every touch on the info area is consumed, so it ignores taps.
                holder.userInfoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }

            return convertView;
        }


        class ViewHolder {
            public ImageView imageIV;
            public TextView nameTV;
            public TextView rankTV;
            public TextView schoolTV;
            public TextView yearTV;
            public View userInfoView;
        }

    }


    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.studio_result));
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mActionTV = (TextView) findViewById(R.id.confrim_tv);
        mActionTV.setText("添加");
        mLagerImagePV = (PhotoView) findViewById(R.id.lager_image_pv);
        // Tapping the enlarged image clears and hides it, bringing the grid back.
        mLagerImagePV.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                mLagerImagePV.setImageResource(R.drawable.transparent);
                mLagerImagePV.setVisibility(View.GONE);
            }
        });
        mLoadMoreView = findViewById(R.id.load_more_view);
        // The load-more footer stays hidden until a pull-up finds more data.
        mLoadMoreView.setVisibility(View.GONE);
        mActionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddOrEditResultActivity(null);
            }
        });

        refreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid_view);
        // Enables loading when the user scrolls to the bottom, which triggers onPullUpToLoad.
        refreshGridView.setScrollLoadEnabled(true);
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Offset 0 and mode 0 make the response replace the whole list.
                skip = 0;
                mLoadMode = 0;
                queryResultList();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
                if(hasMore) {
                    showLoadMoreView();
                    // The next page starts after the items already shown, and mode 1 appends it.
                    skip = adapter.getCount();
                    mLoadMode = 1;
                    queryResultList();
                }else {
                    // No request is sent when the last page was short; only a toast appears.
                    EventBus.getDefault().post(new ShowToastEvent("没有更多了"));
                }
            }
        });
        mResultGridView = refreshGridView.getRefreshableView();
        int spacing = CommonUtils.PhoneUtil.dp2px(10, this);
        mResultGridView.setHorizontalSpacing(spacing);
        mResultGridView.setVerticalSpacing(spacing);
        mResultGridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        // Two columns, which matches the halved width used for cell height in getView.
        mResultGridView.setNumColumns(2);
    }




    /**
     * Gson target for the list response; code and msg come from BaseBean, and data may be null.
     */
    public class TeachResultBean extends BaseBean {
        public static final String TAG = "TeachResultBean";

        public ArrayList<TeachResult> data;

    }


    /**
     * Serializable so it can travel in Intent extras: out as "TeachResultBean" and back as "Data".
     */
    public class TeachResult implements Serializable {
        public String id;
        public String uid;
        public String college;
        public String name;
        public int rank;
        public int year;
        public String pic;
    }


    /**
     * Copies the editable fields into the existing list object with the same id, then refreshes;
     * only the first match changes, and an unknown id changes nothing.
     */
    private void updateTeachResult(TeachResult result) {
        if(result != null) {
            for (TeachResult tr : teachResults) {
                if(tr.id.equals(result.id)) {
                    tr.name = result.name;
                    tr.rank = result.rank;
                    tr.college = result.college;
                    tr.pic = result.pic;
                    tr.year = result.year;
                    adapter.changeData(teachResults);
                    break;
                }
            }
        }
    }


    /**
     * Removes the first item whose id matches; breaking right after the removal keeps the loop
     * from reading shifted indices.
     */
    private void deleteResultItem(String id) {
        for(int i = 0;i< teachResults.size();i++) {
            TeachResult result = teachResults.get(i);
            if(result.id.equals(id)) {
                teachResults.remove(i);
                adapter.changeData(teachResults);
                break;
            }

        }

    }

    /**
     * A null item opens the screen in add mode with code 0, and an existing item opens it in edit
     * mode with code 1.
     */
    private void showAddOrEditResultActivity(TeachResult result) {
        startActivityForResult(new Intent(
                this, AddOrEditStudioResultActivity.class).
                putExtra("TeachResultBean", result).
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), result == null ? INTENT_CODE_ADD_RESULT : INTENT_CODE_UPDATE_RESULT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new item is inserted at the top and the list is created if no load has produced one;
        // returns other than RESULT_OK are ignored.
        if(requestCode == INTENT_CODE_ADD_RESULT && resultCode == RESULT_OK) {
            TeachResult result = (TeachResult) data.getSerializableExtra("Data");
            if(teachResults == null) {
                teachResults = new ArrayList<>();
            }
            teachResults.add(0, result);
            showUI(teachResults);
        }else if(requestCode == INTENT_CODE_UPDATE_RESULT && resultCode == RESULT_OK) {
            TeachResult result = (TeachResult) data.getSerializableExtra("Data");
            updateTeachResult(result);
        }
    }
}
