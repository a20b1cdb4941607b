package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.OrgTeacherBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Shows an organisation's teachers with pull-down refresh and pull-up paging. It reads the VUID
 * and IS_SELF extras; the add-member action appears only when IS_SELF is true.
 */
public class OrginazationTeacherActivity extends BaseActivity {
    public static final String VUID = "Vuid";
    public static final String IS_SELF = "IsSelf";

    private TextView mActionTV;
    private View mReturnView, mLoadMoreView, mEmptyTipView;
    private PullToRefreshListView mRefreshView;
    private ListView mTeacherListView;
    private boolean isSelf;
    private ArrayList<SimpleUser> teachers;
    private OrgTeacherListAdapter adapter;
    /**
     * skip is the row offset sent with the next query, and LIMIT is the page size. A full page of
     * 20 list1 rows is what signals that more data may exist.
     */
    private int skip = 0, LIMIT = 20;
    private String vuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orginazation_teacher_layout);
        initViews();
        // initViews must run first, because initData reads mActionTV and mRefreshView, which are
        // null until then.
        initData();
    }

    private void initData() {
        isSelf = getIntent().getBooleanExtra(IS_SELF, false);
        vuid = getIntent().getStringExtra(VUID);
        // This overrides the VISIBLE set in initViews, so without the IS_SELF extra the action
        // stays hidden.
        mActionTV.setVisibility(isSelf ? View.VISIBLE:View.GONE);
        queryTeacherList();
    }

    /**
     * 查询机构的老师列表
     */
    private void queryTeacherList() {
        EventBus.getDefault().post(new ShowLoadingEvent(this, "加载数据中..."));
        // Both callbacks clear the loading dialog and the refresh state, so neither is left
        // showing after any response.
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryOrgTeacherList(vuid, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMoreView();
                mRefreshView.onRefreshComplete();
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    OrgTeacherBean bean = new Gson().fromJson(content, OrgTeacherBean.class);
                    if (bean != null) {
                        // 0: pull-down refresh, 1: pull-up load more
                        if (mLoadMode == 0) {
                            // A refresh builds a new list, and changeData swaps it in. The list0
                            // rows come before the list1 rows.
                            teachers = new ArrayList<SimpleUser>();
                            if(bean.data.list0 != null)
                                teachers.addAll(bean.data.list0);
                            if(bean.data.list1 != null)
                                teachers.addAll(bean.data.list1);

                            // The empty tip is updated only on refresh; a load-more never hides or
                            // shows it.
                            if(teachers.size() == 0) {
                                mEmptyTipView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyTipView.setVisibility(View.GONE);
                            }
                        } else if (mLoadMode == 1) {
                            // Load-more appends only list1, so list0 rows are taken from the first
                            // page alone.
                            if (bean.data.list1 != null) {
                                for(SimpleUser user : bean.data.list1) {
                                    teachers.add(user);
                                }
                            }
                        }
                        // Only list1 decides paging. For example, 20 list1 rows keep loading
                        // enabled, while 19 rows or a null list1 stop it.
                        setHasMoreData(mRefreshView, bean.data.list1 == null || bean.data.list1.size() != LIMIT ? false : true);

                        // The adapter is created once; later responses hand it the current list.
                        if (adapter == null) {
                            adapter = new OrgTeacherListAdapter(teachers);
                            mTeacherListView.setAdapter(adapter);
                        } else {
                            adapter.changeData(teachers);
                        }
                    }
                }
                // This runs on every success, including non-JSON or unparsed bodies, so the footer
                // and spinners always close.
                hideLoadMoreView();
                mRefreshView.onRefreshComplete();
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    /**
     * 删除老师
     * @param id
     */
    private void deleteTeacher(final String id) {
        EventBus.getDefault().post(new ShowLoadingEvent(this, "删除中..."));
        YKRequesetApi.deleteOrgTeacher(id, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // The loading dialog is closed before the code is checked. The delete dialog is
                // dismissed only when code is "0" and otherwise stays open.
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if (bean != null && "0".equals(bean.code)) {
                        CommonUtils.UIHelp.showShortToast("删除成功");
                        removeTeacherItem(id);
                        mDeleteItemDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 删除列表中的老师
     * @param id
     */
    private void removeTeacherItem(String id) {
        // Only the first row with a matching id is removed. Because the adapter holds this same
        // list, changeData just refreshes the view.
        for (int i = 0; i < teachers.size(); i++) {
            String tid = teachers.get(i).id;
            if (tid.equals(id)) {
                teachers.remove(i);
                adapter.changeData(teachers);
                return;
            }
        }
    }

    private void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMoreView() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    private void showSearchTeacherActivity() {
        startActivity(new Intent(this, SearchUserActivity.class).putExtra("SearchRole", "1").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("师资队伍");
        mActionTV = (TextView) findViewById(R.id.confrim_tv);
        mActionTV.setVisibility(View.VISIBLE);
        mActionTV.setText("添加成员");
        mActionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchTeacherActivity();
            }
        });

        mReturnView = findViewById(R.id.return_top_tv);
        mReturnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTeacherListView.setSelection(0);
            }
        });

        mLoadMoreView = findViewById(R.id.load_more_view);

        mRefreshView = (PullToRefreshListView) findViewById(R.id.teacher_refresh_view);
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mLoadMode = 0;
                // A pull-down always restarts from the first page.
                skip = 0;
                queryTeacherList();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                showLoadMoreView();
                mLoadMode = 1;
                // The offset is the number of rows shown, which includes any list0 rows.
                skip = adapter.getCount();
                queryTeacherList();
            }
        });

        mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount) {
                // The return-to-top button appears once more than 10 rows have scrolled past the
                // top.
                mReturnView.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
            }
        });
        mTeacherListView = mRefreshView.getRefreshableView();
        CommonUtils.UIHelp.initListView(this, mTeacherListView, 1);

        mEmptyTipView = findViewById(R.id.empty_content_tip_tv);
    }

    private void auditTeacherApply(String act, String tid) {
        YKRequesetApi.auditTeacherInvite(act, tid, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            CommonUtils.UIHelp.showShortToast("操作成功");
                            // After an accept or refuse, the list is reloaded from the first page
                            // so that statuses reflect the change.
                            skip = 0;
                            mLoadMode = 0;
                            queryTeacherList();
                        } else {
                            // On a non-zero code, the server's msg is shown as the toast.
                            CommonUtils.UIHelp.showShortToast(bean.msg);
                        }
                    }
                }
            }
        });
    }

    class OrgTeacherListAdapter extends BaseAdapter {
        private ArrayList<SimpleUser> orgTeachers;

        public OrgTeacherListAdapter(ArrayList<SimpleUser> orgTeachers) {
            this.orgTeachers = orgTeachers;
        }

        public void changeData(ArrayList<SimpleUser> orgTeachers) {
            this.orgTeachers = orgTeachers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orgTeachers == null ? 0 : orgTeachers.size();
        }

        @Override
        public Object getItem(int position) {
            return orgTeachers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return orgTeachers.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SimpleUser teacher = orgTeachers.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated with no parent, and the holder is cached in the tag for reuse.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.org_teacher_list_item_layout, null);
                holder.headOIV = (OvalImageView) convertView.findViewById(R.id.teacher_head_oiv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
                holder.addressTV = (TextView) convertView.findViewById(R.id.address_tv);
                holder.statuTV = (TextView) convertView.findViewById(R.id.statu_tv);
                holder.roleTV = (TextView) convertView.findViewById(R.id.role_tv);
                holder.actionView = convertView.findViewById(R.id.action_layout);
                holder.acceptView = convertView.findViewById(R.id.accept_tv);
                holder.refuseView = convertView.findViewById(R.id.refuse_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String headKey = teacher.avatar;
            // A key that starts with "http" is used as is. Any other key gets the host prefix and
            // the "-AvatarThumb" suffix, so a key "abc" becomes HOST + "abc-AvatarThumb".
            String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
                headPath = headKey;
            }

            // The default head is set first so that a recycled row does not keep showing the
            // previous teacher's avatar while the new image loads.
            holder.headOIV.setImageResource(R.drawable.default_head);
            ImageLoader.getInstance().displayImage(headPath, holder.headOIV);
            // The accept and refuse buttons appear only for org_s 1. An org_s of 2 only shows a
            // status, and other values leave the status blank.
            holder.actionView.setVisibility(teacher.org_s == 1 ? View.VISIBLE : View.GONE);
            holder.nameTV.setText(teacher.name);
            holder.roleTV.setText(String.format("(%s)", teacher.role));
            holder.addressTV.setText(TextUtils.isEmpty(teacher.address) ?
                    getString(R.string.default_address) : teacher.address);
            String statuStr = "";
            if (teacher.org_s == 1) {
                statuStr = "申请加入";
            } else if (teacher.org_s == 2) {
                statuStr = "已发出邀请";
            }
            holder.statuTV.setText(statuStr);
            // Listeners are set again on every bind because rows are recycled, and each listener
            // must capture this position's teacher.
            holder.acceptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An act of "1" accepts and "0" refuses.
                    auditTeacherApply("1", teacher.id);
                }
            });

            holder.refuseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditTeacherApply("0", teacher.id);
                }
            });

            convertView.setOnClickListener(new ShowUserCenterListener(teacher));
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only org_s 3 rows offer deletion on a long press.
                    if (teacher.org_s == 3) {
                        showDeleteItemDialog(teacher.name, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteTeacher(teacher.id);
                            }
                        });
                    }
                    // The long press is always consumed, even when no dialog opens, so the click
                    // listener does not also fire.
                    return true;
                }
            });
            return convertView;
        }

        class ViewHolder {
            public OvalImageView headOIV;
            public TextView nameTV;
            public TextView roleTV;
            public TextView addressTV;
            public TextView statuTV;
            public View actionView;
            public View acceptView;
            public View refuseView;
        }
    }
}
