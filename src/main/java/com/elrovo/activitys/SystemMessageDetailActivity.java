/*
 * Shows the system messages of type TYPE_SYS_DETAIL as a pull-to-refresh list, loaded from the
 * server in pages of LIMIT rows. queryMessageList is the single loading path: pulling down and
 * each successful delete reset skip to 0 with mLoadMode 0, so the response replaces messageBean,
 * while pulling up sets skip to the current row count with mode 1, so the response is appended.
 * MessageListAdapter reads messageBean directly, so the request callbacks and the adapter share
 * that one object. Tapping a row marks it read and, for some types, opens a web page; a long press
 * offers to delete that message or all read ones.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.MessageBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;

import org.apache.http.Header;

import static com.elrovo.utils.LogUtil.e;
import static com.elrovo.utils.LogUtil.i;

public class SystemMessageDetailActivity extends BaseActivity {
    public static final int SYSTEM_MESSAGE = 0;
    private PullToRefreshListView mRefreshView;
    private ExceptionView mExceptionView;
    private ListView mListView;
    private View mLoadMoreView;
    private MessageListAdapter adapter;
    private View mReturnTopView;
    /**
     * Replaced by a newly built dialog on every long press, so it only ever refers to the most
     * recent one.
     */
    private Dialog mDeleteDialog ;

    /**
     * Holds every row loaded so far. It stays null until a response with code "0" arrives while
     * mLoadMode is 0, and queryMessageList uses that null state to decide whether to show the
     * full-screen loading view.
     */
    private MessageBean messageBean;

    /**
     * Offset of the first row to request: 0 when the list is replaced, the adapter's row count
     * when a page is appended.
     */
    private int skip = 0;
    /**
     * Page size sent with each request; a page with fewer than this many rows means there is
     * nothing more to load.
     */
    private int LIMIT = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_layout);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        // Assigned before super.onResume() runs, so any use of title in the base implementation
        // already sees the message-detail text.
        title = "消息详情";
        super.onResume();
    }

    /**
     * Hides the list and shows the spinner in its place; only used before any data has been
     * stored.
     */
    private void showLoading() {
        mRefreshView.setVisibility(View.GONE);
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    /**
     * Empty state: the list is hidden and the exception view shows an image with the text "No
     * messages".
     */
    private void showEmptyData() {
        mRefreshView.setVisibility(View.GONE);
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showErrorImage(R.drawable.null_message_icon, "没有消息");
    }

    private void showContentView() {
        mRefreshView.setVisibility(View.VISIBLE);
        mExceptionView.setVisibility(View.GONE);
    }

    private void hideReturnView() {
        mReturnTopView.setVisibility(View.GONE);
    }

    private void showRerutnView() {
        mReturnTopView.setVisibility(View.VISIBLE);
    }

    /**
     * The footer fades in with image_show_anim; both request callbacks hide it again when the
     * request ends.
     */
    private void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(SystemMessageDetailActivity.this, R.anim.image_show_anim));
    }

    private void hideLoadMoreView() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView)findViewById(R.id.title_tv)).setText("消息详情");
        mReturnTopView = findViewById(R.id.return_top_tv);
        // Jumps straight to row 0 and hides the button, since the list is now at the top.
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
                hideReturnView();
            }
        });
        mLoadMoreView = findViewById(R.id.load_more_view);
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Starts with more data allowed so the first pull-up can fire; each successful load then
        // sets it from the page size.
        mRefreshView.setHasMoreData(true);
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listPullToRefreshBase) {
                skip = 0;
                // 0: refresh from the first page
                mLoadMode = 0;
                queryMessageList();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> listPullToRefreshBase) {
                // hasMore is not declared here; when it is false only a toast appears and no
                // request is sent.
                if (hasMore) {
                    // Appending continues after the rows already held, e.g. after two full pages
                    // the count is 40, so the next request asks for rows from 40.
                    skip = adapter.getCount();
                    // 1: append the next page
                    mLoadMode = 1;
                    showLoadMoreView();
                    queryMessageList();
                } else {
                    UIHelp.showShortToast(R.string.no_more_data);
                }
            }
        });
        mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int topItem, int visbleCount) {
                // The return-to-top button appears once the first visible row index passes 10,
                // e.g. 11 shows it and 10 hides it.
                if (topItem > 10) {
                    showRerutnView();
                } else {
                    hideReturnView();
                }
            }
        });
        mListView = mRefreshView.getRefreshableView();
        UIHelp.initListView(this, mListView, 2);
    }

    private void initData() {
        queryMessageList();
    }

    /**
     * Message type sent with the list query and, as the string "0", with the delete-all-read
     * request.
     */
    private final static int TYPE_SYS_DETAIL = 0;

    private void queryMessageList() {
        // The full-screen spinner is used only when nothing has been stored yet, so refreshes and
        // page loads keep the current rows on screen.
        if(messageBean == null){
            showLoading();
        }
        // The pull header's last-updated label gets the request time, formatted before the
        // response comes back.
        mRefreshView.setLastUpdatedLabel(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryMessageList(skip, LIMIT, TYPE_SYS_DETAIL, new RequestCallback(SystemMessageDetailActivity.this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                e(TAG, content);
                // On failure the list is shown again with whatever it already held, the footer is
                // hidden and the pull indicator is stopped.
                showContentView();
                hideLoadMoreView();
                mRefreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                i(TAG, content);
                MessageBean bean;
                try {
                    // A body Gson cannot parse ends up as null and is only logged, the same as any
                    // other unreadable response.
                    bean = new Gson().fromJson(content, MessageBean.class);
                } catch (JsonParseException ex) {
                    bean = null;
                }
                if (bean != null) {
                    // Code "0" means success; any other code shows the server's msg and leaves the
                    // stored rows unchanged.
                    if ("0".equals(bean.code)) {
                        if (mLoadMode == 0) {
                            messageBean = bean;
                        } else if (mLoadMode == 1 && bean.data != null) {
                            for (MessageBean.Data data : bean.data) {
                                messageBean.data.add(data);
                            }
                        }
                        // A full page means more may follow: 20 rows sets it to true, 7 rows or a
                        // null list sets it to false.
                        if (bean.data != null && bean.data.size() >= LIMIT) {
                            setHasMoreData(mRefreshView,true);
                        } else {
                            setHasMoreData(mRefreshView,false);
                        }
                        // The adapter is created on the first successful load and only notified on
                        // later ones.
                        if(adapter == null){
                            adapter = new MessageListAdapter();
                            mListView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    e(TAG, content);
                }
                // The empty state is judged on all stored rows, not this page, so an empty
                // appended page leaves existing rows visible.
                if (messageBean == null || messageBean.data == null || messageBean.data.size() == 0) {
                    showEmptyData();
                } else {
                    showContentView();
                }
                // These run after every response, parsed or not, so the footer and pull indicator
                // never stay active.
                hideLoadMoreView();
                mRefreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Requests a production's details and only logs the outcome; nothing on screen changes.
     */
    private void queryProductionDetail(String productionId) {
        YKRequesetApi.queryProductionDetail(productionId, new RequestCallback(SystemMessageDetailActivity.this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                i(TAG, content);
            }
        });
    }

    /**
     * Deletes one message by id; on code "0" it shows "Deleted successfully" and reloads,
     * otherwise it shows the server's msg.
     */
    private void deleteMessage(String id){
        YKRequesetApi.deleteMessage(id, new RequestCallback(SystemMessageDetailActivity.this){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                i(TAG, content);
                BaseBean bean;
                try {
                    bean = new Gson().fromJson(content, BaseBean.class);
                } catch (JsonParseException ex) {
                    bean = null;
                }
                if (bean != null) {
                    if ("0".equals(bean.code)) {
                        UIHelp.showShortToast("删除成功");
                        // After a successful delete the list is fetched again from the first page,
                        // replacing it, so the removed row disappears.
                        mLoadMode = 0;
                        skip = 0;
                        queryMessageList();
                    }else{
                        UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    e(TAG, content);
                }
            }
        });
    }

    /**
     * Sends the delete-read request for this message type; success and error handling match
     * deleteMessage, including the reload from the first page.
     */
    private void deleteReadedMessage(){
        YKRequesetApi.deleteReadedMessage(String.valueOf(TYPE_SYS_DETAIL), new RequestCallback(SystemMessageDetailActivity.this){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                i(TAG, content);
                BaseBean bean;
                try {
                    bean = new Gson().fromJson(content, BaseBean.class);
                } catch (JsonParseException ex) {
                    bean = null;
                }
                if (bean != null) {
                    if ("0".equals(bean.code)) {
                        UIHelp.showShortToast("删除成功");
                        mLoadMode = 0;
                        skip = 0;
                        queryMessageList();
                    }else{
                        UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    e(TAG, content);
                }
            }
        });
    }

    /**
     * A new dialog is built for each long press, bound to that message's id, and kept in
     * mDeleteDialog.
     */
    private void showDeleteDialog(String messageId){
        mDeleteDialog = createDeleteDialog(messageId);
        if(mDeleteDialog.isShowing()){
            mDeleteDialog.dismiss();
        }
        mDeleteDialog.show();
    }

    private Dialog createDeleteDialog(final String messageId){
        // The dialog has three buttons: delete this message, delete all read messages, and cancel;
        // each one dismisses the dialog.
        final Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.message_delete_layout,null);
        dialog.setContentView(contentView);
        View deleteView = contentView.findViewById(R.id.delete_btn);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMessage(messageId);
            }
        });
        contentView.findViewById(R.id.delete_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReadedMessage();
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window win = dialog.getWindow();
        // The transparent window background leaves only the inflated layout visible.
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // Width is 60% of the x value from PhoneUtil.getPICSize, truncated to int, e.g. 1080 gives
        // 648 pixels; height wraps the content.
        win.setLayout((int)(PhoneUtil.getPICSize(getWindowManager()).x * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Marks a message read on the server and only logs success; the row has already been greyed
     * locally, and failure is left to RequestCallback's default.
     */
    private void readMessage(String messageId){
        YKRequesetApi.readMessage(messageId, new RequestCallback(this){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                i(TAG, content);
            }
        });
    }

    /**
     * Opens the news page in WebSetContentActivty, passing the page URL built from the id, a
     * title, and the text and image used for sharing; FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing instance of that activity in the task.
     */
    private void showArtistNewsActivity(String id, String shareContent, String imageUrl) {
        startActivity(new Intent(this, WebSetContentActivty.class)
                .putExtra("WebSet", String.format(BannerCardListActivity.newsUrl, id))
                .putExtra("Title", getString(R.string.artist_news))
                .putExtra("ShareContent", shareContent)
                .putExtra("ImageUrl", imageUrl)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Same intent shape as the news page, with the study URL and title.
     */
    private void showDayStudyActivity(String id,String shareContent,String imageUrl) {
        startActivity(new Intent(this,WebSetContentActivty.class)
                .putExtra("WebSet", String.format(BannerCardListActivity.studyUrl, id))
                .putExtra("Title", getString(R.string.study_one_day))
                .putExtra("ShareContent", shareContent)
                .putExtra("ImageUrl", imageUrl)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Same intent shape, with the applying-guide URL and title.
     */
    private void showApplyingGuideActivity(String id,String shareContent,String imageUrl) {
        startActivity(new Intent(this,WebSetContentActivty.class)
                .putExtra("WebSet", String.format(BannerCardListActivity.guideUrl, id))
                .putExtra("Title", getString(R.string.applying_guide))
                .putExtra("ShareContent",shareContent)
                .putExtra("ImageUrl",imageUrl)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Same intent shape, with the score URL from ScoreSearchActivity and the score-check title.
     */
    private void showScoreCheckActivity(String id,String shareContent,String imageUrl) {
        startActivity(new Intent(this,WebSetContentActivty.class)
                .putExtra("WebSet", String.format(ScoreSearchActivity.scoreUrl, id))
                .putExtra("Title", getString(R.string.score_check))
                .putExtra("ShareContent",shareContent)
                .putExtra("ImageUrl",imageUrl)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Has no data of its own: every call reads messageBean, so callers must change that object and
     * then call notifyDataSetChanged.
     */
    class MessageListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reports zero rows while nothing has been loaded or the server sent no data list.
            return (messageBean != null && messageBean.data != null) ? messageBean.data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return messageBean.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the row object's hashCode.
            return messageBean.data.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MessageBean.Data data = messageBean.data.get(position);
            // Recycled rows are reused and a layout is inflated only when none is given; the
            // listeners are set again on every call so they refer to this position's data.
            if(convertView == null){
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.system_message_item,null);
            }
            final TextView mContentTV = (TextView)convertView.findViewById(R.id.item);
            TextView timeTV = (TextView)convertView.findViewById(R.id.time_tv);
            mContentTV.setText(data.text);
            timeTV.setText(StringUtil.getTimeFormatText(data.time, messageBean.now));
            // Read rows ("1") are drawn in light grey and unread rows in black.
            mContentTV.setTextColor("1".equals(data.read) ? getResColor(R.color.low_gray_text_color) : getResColor(R.color.black_text_color));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an unread row tells the server, greys the text at once and stores
                    // read = "1" in messageBean, so the row stays grey when it is drawn again.
                    if(!"1".equals(data.read)){
                        readMessage(data.id);
                        mContentTV.setTextColor(getResColor(R.color.low_gray_text_color));
                        messageBean.data.get(position).read = "1";
                    }
                    // Types 12 to 15 open a web page; any other type is only marked read.
                    switch (data.type){
                        case 12:
                            showArtistNewsActivity(data.obj_id,data.text,getImageUrl(data.pic));
                            break;
                        case 13:
                            showDayStudyActivity(data.obj_id,data.text,getImageUrl(data.pic));
                            break;
                        case 14:
                            showApplyingGuideActivity(data.obj_id,data.text,getImageUrl(data.pic));
                            break;
                        case 15:
                            showScoreCheckActivity(data.obj_id,data.text,getImageUrl(data.pic));
                            break;
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(data.id);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Image URLs are the QiNiu host with the row's pic key appended.
         */
        private String getImageUrl(String key){
            return YKConstance.QiNiu.HOST + key;
        }
    }

}
