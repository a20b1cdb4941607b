/*
 * Searches for students, teachers or organizations by text, pages through the results and lets the
 * user act on each hit. The launching Intent supplies the role to search and whether the screen is
 * for plain searching, and an empty-key search runs as soon as the views are bound. Every search
 * goes through doSearch. It sends the key with the skip/limit window, drops responses that a newer
 * search has superseded, and either replaces or extends the shared users list depending on
 * mLoadMode before handing it to UserListAdapter. In plain search mode rows offer follow/unfollow;
 * otherwise they offer invite or join buttons whose taps call the request methods below and patch
 * the list in place.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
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

public class SearchUserActivity extends BaseActivity {

    /**
     * Intent extra key carrying one of the three role codes below. The code is sent to the server
     * as the search type and also picks the hint, the empty-result text and how rows are drawn.
     */
    public final static String SEARCH_ROLE = "SearchRole";
    public final static String STUDENT = "0";
    public final static String TEACHER = "1";
    public final static String ORGNIZATION = "2";//机构

    /**
     * Backing list shared with the adapter. A first-page result replaces it wholesale; a load-more
     * result appends to it.
     */
    private ArrayList<SimpleUser> users;
    /**
     * Last submitted search text. Pull-down and pull-up reuse it, so paging continues the same
     * query rather than whatever is typed now.
     */
    private String key = "";
    private String itr = STUDENT;

    private EditText mContentET;
    private View mLoadMoreView;
    private PullToRefreshListView mRefreshView;
    private ListView mUserListView;

    /**
     * Intent extra. When true, rows show follow buttons; otherwise they show invite/join buttons.
     */
    public static final String IS_JUST_SEARCH = "IsJustSearch";
    private boolean isJustSearch;
    private TextView mEmptyResultTV;

    /**
     * Paging window sent with each search: skip is the offset and LIMIT the page size. A full page
     * of 20 means more may follow.
     */
    private int skip = 0;
    private int LIMIT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_teacher_layout);
        initViews();
        initData();
    }

    private void initData() {
        // If the extra is absent, itr becomes null, none of the role checks match, and the generic
        // hint stays.
        itr = getIntent().getStringExtra(SEARCH_ROLE);
        isJustSearch = getIntent().getBooleanExtra(IS_JUST_SEARCH, false);
        // Initial search with an empty key, shown with the loading dialog.
        doSearch("", itr, true);
        String hintMessage = "输入搜索内容";
        if (STUDENT.equals(itr)) {
            hintMessage = "输入同学名称或手机号码";
        } else if (TEACHER.equals(itr)) {
            hintMessage = "输入老师名称或手机号码";
        } else if (ORGNIZATION.equals(itr)) {
            hintMessage = "输入机构名称或手机号码";
        }
        mContentET.setHint(hintMessage);
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        mContentET = (EditText) findViewById(R.id.search_content_et);
        findViewById(R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = mContentET.getText().toString();
                key = key == null ? "" : key;
                // a new search starts again from the first page
                skip = 0;
                // Mode 0 tells the response handler to replace the list instead of appending to
                // it.
                mLoadMode = 0;
                doSearch(key, itr, true);
            }
        });
        mLoadMoreView = findViewById(R.id.load_more_view);
        // The footer stays hidden until a pull-up shows it; every search callback hides it again.
        mLoadMoreView.setVisibility(View.GONE);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.teacher_refresh_view);
        // Lets scrolling to the bottom trigger onPullUpToLoad.
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads the first page of the last submitted key without the blocking loading
                // dialog.
                skip = 0;
                mLoadMode = 0;
                doSearch(key, itr, false);
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                showLoadMoreView();
                // The next page starts after the rows already shown. For example, with 40 rows
                // loaded the request asks for skip 40, limit 20; with no adapter yet it starts at
                // 0.
                skip = adapter == null ? 0 : adapter.getCount();
                mLoadMode = 1;
                doSearch(key, itr, false);
            }
        });
        mUserListView = mRefreshView.getRefreshableView();
        CommonUtils.UIHelp.initListView(this, mUserListView, 1);
        mEmptyResultTV = (TextView) findViewById(R.id.empty_content_tip_tv);
    }

    private void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMoreView() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    /**
     * Created on the first successful search and reused afterwards.
     */
    private UserListAdapter adapter;
    /**
     * Counter stamped on each search so that a late response from an older request cannot
     * overwrite newer results.
     */
    private int mSearchSeq = 0;

    /**
     * The key parameter shadows the field; callers pass either the field or the freshly read text.
     * itr is final because the callback reads it for the empty-result message.
     */
    private void doSearch(String key, final String itr, boolean isShowLoading) {
        if (isShowLoading) {
            // Only the explicit search button and the first load show the blocking dialog; pulls
            // rely on the list's own indicators.
            EventBus.getDefault().post(new ShowLoadingEvent(this, "搜索中..."));
        }
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        // Each call takes a new number, and only the response whose number still equals mSearchSeq
        // is applied. For example, a refresh (seq 3) followed quickly by a new search (seq 4)
        // means the refresh response is ignored.
        final int seq = ++mSearchSeq;
        YKRequesetApi.searchUser(key, itr, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadMoreView();
                mRefreshView.onRefreshComplete();
                // Failure only resets the loading indicators; the list keeps its current content.
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    Gson gson = new Gson();
                    SearchResultBean bean = gson.fromJson(content, SearchResultBean.class);
                    // A stale or unparseable response falls through to the cleanup below, so the
                    // indicators are still reset.
                    if (bean != null && seq == mSearchSeq) {
                        if ("0".equals(bean.code)) {
                            // Mode 0 replaces the list and toggles the empty-result tip with a
                            // role-specific message.
                            if (mLoadMode == 0) {
                                users = bean.data;
                                if (users == null || users.size() == 0) {
                                    mEmptyResultTV.setVisibility(View.VISIBLE);
                                    if (STUDENT.equals(itr)) {
                                        mEmptyResultTV.setText("没有找到该同学");
                                    } else if (TEACHER.equals(itr)) {
                                        mEmptyResultTV.setText("没有找到该老师");
                                    } else if (ORGNIZATION.equals(itr)) {
                                        mEmptyResultTV.setText("没有找到该机构");
                                    }
                                } else {
                                    mEmptyResultTV.setVisibility(View.GONE);
                                }
                            } else if (mLoadMode == 1 && bean.data != null) {
                                // A load-more result can arrive before any first page has set
                                // users, so the list is created on demand.
                                if (users == null) {
                                    users = new ArrayList<SimpleUser>();
                                }
                                for (SimpleUser u : bean.data) {
                                    users.add(u);
                                }
                            }
                            // More data is assumed only when the page is exactly LIMIT long. A
                            // page of 20 keeps scroll loading on; 13 results or none turn it off.
                            setHasMoreData(mRefreshView, !(bean.data == null || bean.data.size() != LIMIT));
                            // The first successful result builds the adapter around users; later
                            // results swap its list and notify, so both the replace and append
                            // paths are redrawn.
                            if (adapter == null) {
                                adapter = new UserListAdapter(users);
                                mUserListView.setAdapter(adapter);
                            } else {
                                adapter.changeData(users);
                            }
                        }
                    }
                }
                // Runs for every success callback, whether or not it was applied, so the footer,
                // the refresh header and the dialog never stay stuck.
                hideLoadMoreView();
                mRefreshView.onRefreshComplete();
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    //申请加入机构
    private void applyOrgnization(String org) {
        // Sends a join request for the organization id. On code "0" it toasts and closes the
        // screen; otherwise it shows the server message. The loading dialog is closed before the
        // reply is parsed.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "稍等片刻..."));
        YKRequesetApi.addInOrgnization(org, new RequestCallback() {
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
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    Gson gson = new Gson();
                    BaseBean bean = gson.fromJson(content, BaseBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            CommonUtils.UIHelp.showShortToast("申请成功");
                            finish();
                        } else {
                            CommonUtils.UIHelp.showShortToast(bean.msg);
                        }
                    }
                }
            }
        });
    }

    //邀请老师接口
    private void inviteTeacher(final String tid) {
        // Invites the teacher with the given id. On success the matching row gets org_s 2, so its
        // button redraws as the disabled pending label.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "邀请中..."));
        YKRequesetApi.addTeacher(tid, new RequestCallback() {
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
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    Gson gson = new Gson();
                    final BaseBean bean = gson.fromJson(content, BaseBean.class);
                    if (bean != null) {
                        // The result handling is posted with runOnUiThread, which runs it on the
                        // main thread where the list and adapter are updated.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(bean.code)) {
                                    CommonUtils.UIHelp.showShortToast("邀请成功");
                                    updateInviteStatu(2, tid);
                                } else {
                                    CommonUtils.UIHelp.showShortToast(bean.msg);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sets org_s on the first row whose id matches and redraws the list. It returns early when the
     * list is null or empty.
     */
    private void updateInviteStatu(int org_s, String id) {
        if (users == null || users.size() == 0) {
            return;
        }
        for (SimpleUser u : users) {
            if (u.id.equals(id)) {
                u.org_s = org_s;
                break;
            }
        }
        adapter.changeData(users);
    }

    private void toggleFollowStatu(String id, String act) {
        // Sends follow ("1") or unfollow ("0") for the user. The row has already flipped its state
        // before this call, and the callback only logs the reply.
        YKRequesetApi.doFollowUser(id, act, new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
            }
        });
    }

    /**
     * Search response shape: the base code/msg fields plus the page of users.
     */
    class SearchResultBean extends BaseBean {
        public ArrayList<SimpleUser> data;
    }

    /**
     * Draws one row per SimpleUser in whichever list it currently holds; changeData swaps that
     * reference.
     */
    class UserListAdapter extends BaseAdapter {
        private ArrayList<SimpleUser> userArrayList;

        public UserListAdapter(ArrayList<SimpleUser> userArrayList) {
            this.userArrayList = userArrayList;
        }

        public void changeData(ArrayList<SimpleUser> userArrayList) {
            this.userArrayList = userArrayList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return userArrayList == null ? 0 : userArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return userArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is taken from the SimpleUser's hashCode.
            return userArrayList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SimpleUser user = userArrayList.get(position);
            // Rows are recycled, so every view below is reset and every listener is rebound on
            // each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.user_searh_item_layout, null);
            }
            final OvalImageView headOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
            View vipView = convertView.findViewById(R.id.vip_iv);
            TextView userNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
            TextView userAddressTV = (TextView) convertView.findViewById(R.id.teacher_address_tv);
            TextView addTV = (TextView) convertView.findViewById(R.id.add_tv);
            TextView mFollowTV = (TextView) convertView.findViewById(R.id.follow_tv);
            final TextView mRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
            String headKey = user.avatar;
            // A bare avatar key becomes a thumbnail URL on the image host. For example, "abc"
            // becomes HOST + "abc-AvatarThumb". A key that already starts with "http" is used as
            // it is.
            String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
                headPath = headKey;
            }
            ImageLoader.getInstance().displayImage(headPath, headOIV);
            headOIV.setOnClickListener(new ShowUserCenterListener(user));
            // A vip value of 1 shows the badge; any other value hides it.
            vipView.setVisibility(user.vip == 1 ? View.VISIBLE : View.GONE);
            userNameTV.setText(user.name);
            userAddressTV.setText(TextUtils.isEmpty(user.address) ? getString(R.string.default_address) : user.address);
            String role = user.role;
            // An empty role falls back by search type. For organizations it becomes an empty
            // string, and the role label is hidden below anyway.
            if (TextUtils.isEmpty(role)) {
                if (STUDENT.equals(itr)) {
                    role = getString(R.string.default_role);
                } else if (TEACHER.equals(itr)) {
                    role = "美术老师";
                } else if (ORGNIZATION.equals(itr)) {
                    role = "";
                }
            }
            mRoleTV.setText(String.format("(%s)", role));
            if (ORGNIZATION.equals(itr)) {
                mRoleTV.setVisibility(View.GONE);
            } else {
                mRoleTV.setVisibility(View.VISIBLE);
            }
            // Plain search mode shows the follow toggle and makes the add button INVISIBLE, so it
            // still keeps its layout space.
            if (isJustSearch) {
                mFollowTV.setVisibility(View.VISIBLE);
                addTV.setVisibility(View.INVISIBLE);
                mFollowTV.setSelected("1".equals(user.follow_s));
                mFollowTV.setText("1".equals(user.follow_s) ? getString(R.string.cancel_follow) : getString(R.string.follow));
                mFollowTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (YKApplication.getInstance().isLogin()) {
                            // The toggle is optimistic: the button, the row's follow_s and the
                            // text flip first, then the request is sent with the new state. A
                            // logged-out user gets the login dialog and nothing changes.
                            v.setSelected(!v.isSelected());
                            user.follow_s = v.isSelected() ? "1" : "0";
                            ((TextView) v).setText(v.isSelected() ? getString(R.string.cancel_follow) : getString(R.string.follow));
                            toggleFollowStatu(user.id, v.isSelected() ? "1" : "0");
                        } else {
                            showLoginDialog();
                        }
                    }
                });
            } else {
                // In invite mode, the button depends on the logged-in user's own itr. Type 1 sees
                // the add button only for rows whose org_s is 0.
                UserInfo loginUser = YKApplication.getInstance().getUserInfo();
                addTV.setVisibility(loginUser.data.itr == 1 && user.org_s == 0 ? View.VISIBLE : View.INVISIBLE);
                // Type 2 always sees the button, styled by the row's org_s. A value of 0 gives an
                // enabled invite button, 1 and 2 a disabled pending label, and 3 a disabled joined
                // label.
                if (loginUser.data.itr == 2) {
                    addTV.setVisibility(View.VISIBLE);
                    switch (user.org_s) {
                        case 0:
                            addTV.setEnabled(true);
                            addTV.setText("邀请加入");
                            addTV.setBackgroundDrawable(getImageDrawable(R.drawable.green_stroke_bg));
                            addTV.setTextColor(getResColor(R.color.green_text_color));
                            break;
                        case 1:
                            addTV.setEnabled(false);
                            addTV.setText("状态未处理");
                            addTV.setBackgroundDrawable(null);
                            addTV.setTextColor(getResColor(R.color.low_gray_text_color));
                            break;
                        case 2:
                            addTV.setEnabled(false);
                            addTV.setText("状态未处理");
                            addTV.setBackgroundDrawable(null);
                            addTV.setTextColor(getResColor(R.color.low_gray_text_color));
                            break;
                        case 3:
                            addTV.setEnabled(false);
                            addTV.setText("已加入画室");
                            addTV.setBackgroundDrawable(null);
                            addTV.setTextColor(getResColor(R.color.low_gray_text_color));
                            break;
                    }
                }
                // The tap action follows the searched role. Teachers get an immediate invite
                // request, and organizations get a confirm dialog that leads to a join request.
                // Student rows do nothing on tap.
                addTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TEACHER.equals(itr)) {
                            inviteTeacher(user.id);
                        } else if (ORGNIZATION.equals(itr)) {
                            showConfrimDialog(String.format("您确认加入%s机构,成为该机构的老师的老师么?", user.name), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    applyOrgnization(user.id);
                                }
                            });
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
