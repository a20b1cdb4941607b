/*
 * Shows a paged, pull-to-refresh list of messages of one type (topic, response or notification),
 * chosen by the launching intent, and routes taps on each entry to the matching detail screen.
 * queryMessageList fetches pages of LIMIT rows starting at skip. mLoadMode decides whether a
 * successful response replaces messageBean or is appended to it, and MessageListAdapter reads
 * messageBean directly for every row. Tapping a row marks it read on the server and locally, then
 * either opens a detail activity at once or first fetches the detail data through
 * queryProductionDetail or queryHuatiProductionDetail. Long-pressing a row opens a dialog that
 * deletes that message or sends the type-wide delete request, and either delete reloads the list
 * from the first page.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.activitys.SingleHuatiDetailActivity.HuatiDetailBean;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.MessageBean;
import com.elrovo.artist.bean.MessageBean.Data;
import com.elrovo.artist.bean.PublicDetailBean.PhotoData;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the screen title. initData reads it, and onResume re-applies it to
     * title on every resume.
     */
    public static final String MESSAGE_TITLE = "MessageTitle";
    /**
     * Values of the MESSAGE_TYPE extra. They are sent to the server as the list filter, and they
     * also choose which branch of the row click handler runs.
     */
    public static final int HUATI_MESSAGE = 1;// 话题
    public static final int PUBLIC_COMMIT_MESSAGE = 2;// 响应
    public static final int NOTIFCATION_MESSAGE = 3;// 通知
    /**
     * Intent extra key for the message type. initData falls back to PUBLIC_COMMIT_MESSAGE when an
     * intent exists but the extra is absent.
     */
    public static final String MESSAGE_TYPE = "MessageType";

    private PullToRefreshListView mRefreshView;
    private ListView mListView;
    private View mReturnTopView;
    private View mLoadMoreView;
    private ExceptionView mExceptionView;
    /**
     * Holds the rows from all pages loaded so far. It stays null until the first successful
     * response, and queryMessageList uses that null to decide whether to show the full-screen
     * loading view.
     */
    private MessageBean messageBean;
    private int messageType;
    private String messageTitle;
    private MessageListAdapter adapter;
    /**
     * Holds the most recently built delete dialog; every long press replaces it with a new one.
     */
    private Dialog mDeleteDialog;

    /**
     * Offset of the next page request. It is 0 for a refresh and after deletes, and
     * adapter.getCount() when loading more; for example, after two full pages of 20 rows the next
     * load-more sends skip 40.
     */
    private int skip = 0;
    /**
     * Page size. A response with at least this many rows is taken to mean that more pages may
     * exist.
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
        // Assigned before calling super.onResume, so the value is already in place when the
        // superclass's onResume runs.
        title = messageTitle;
        super.onResume();
    }

    /**
     * The loading, empty and content states are exclusive: the list and mExceptionView are toggled
     * so that only one of them is visible.
     */
    private void showLoading() {
        mRefreshView.setVisibility(View.GONE);
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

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
     * Footer indicator shown only while a load-more request is in flight; both the success path
     * and the failure path of queryMessageList hide it again.
     */
    private void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.image_show_anim));
    }

    private void hideLoadMoreView() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    /**
     * Wires the back button, the back-to-top shortcut, the pull-to-refresh callbacks and the
     * scroll watcher. mListView is taken from mRefreshView only at the end, which is fine because
     * the listeners that use it run only after initViews returns.
     */
    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        mReturnTopView = findViewById(R.id.return_top_tv);
        mReturnTopView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to the first row and hides the shortcut straight away instead of waiting
                // for the next visible-item callback.
                mListView.setSelection(0);
                hideReturnView();
            }
        });
        mLoadMoreView = findViewById(R.id.load_more_view);
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Scroll loading starts enabled; every successful page then switches it on or off through
        // setHasMoreData.
        mRefreshView.setHasMoreData(true);
        mRefreshView.setScrollLoadEnabled(true);
        mRefreshView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down restarts at offset 0 with mLoadMode 0, so the response
                        // replaces messageBean instead of being appended to it.
                        skip = 0;
                        mLoadMode = 0;
                        queryMessageList();
                    }

                    @Override
                    public void onPullUpToLoad(
                            PullToRefreshBase<ListView> refreshView) {
                        // hasMore gates paging. When it is false, no request is sent and only a
                        // toast is shown.
                        if (hasMore) {
                            // The next page starts after the rows already shown; for example, 20
                            // displayed rows give skip 20.
                            skip = adapter.getCount();
                            mLoadMode = 1;
                            showLoadMoreView();
                            queryMessageList();
                        } else {
                            UIHelp.showShortToast(R.string.no_more_data);
                        }

                    }
                });
        mRefreshView
                .setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {

                    @Override
                    public void onVisibleItemChanged(int position, int count) {
                        // The back-to-top shortcut appears once the reported position passes 10,
                        // and it hides at 10 or below.
                        if (position > 10) {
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
        // With no intent, messageType keeps its field default of 0 and messageTitle stays null.
        if (getIntent() != null) {
            messageType = getIntent().getIntExtra(MESSAGE_TYPE,
                    PUBLIC_COMMIT_MESSAGE);
            messageTitle = getIntent().getStringExtra(MESSAGE_TITLE);
        }
        ((TextView) findViewById(R.id.title_tv)).setText(messageTitle);
        queryMessageList();
    }

    private void queryMessageList() {
        // The full-screen loading view appears only before any list has been received. Later
        // refreshes and page loads keep the current rows visible while they run.
        if (messageBean == null) {
            showLoading();
        }
        mRefreshView.setLastUpdatedLabel(StringUtil
                .getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryMessageList(skip, LIMIT, messageType,
                new RequestCallback(this) {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);
                        // On failure the content view is shown even if nothing was ever loaded,
                        // and both indicators are reset so the user can pull again to retry.
                        showContentView();
                        hideLoadMoreView();
                        mRefreshView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);
                        // Gson returns null for an empty body, and that case falls into the
                        // logging-only branch below.
                        MessageBean bean = new Gson().fromJson(content,
                                MessageBean.class);
                        if (bean != null) {
                            // Code "0" marks success. Any other code shows the server's msg and
                            // leaves messageBean unchanged.
                            if ("0".equals(bean.code)) {
                                // Mode 0 replaces the whole list. Mode 1 appends this page's rows,
                                // in order, to the existing list.
                                if (mLoadMode == 0) {
                                    messageBean = bean;
                                } else if (mLoadMode == 1) {
                                    for (MessageBean.Data data : bean.data) {
                                        messageBean.data.add(data);
                                    }
                                }
                                // A full page of 20 or more rows keeps paging on; a short or
                                // missing page, such as 7 rows, turns it off.
                                if (bean.data != null
                                        && bean.data.size() >= LIMIT) {
                                    setHasMoreData(mRefreshView, true);
                                } else {
                                    setHasMoreData(mRefreshView, false);
                                }
                                // The adapter is created on the first success only. Later
                                // responses just notify it, because it reads messageBean on every
                                // call.
                                if (adapter == null) {
                                    adapter = new MessageListAdapter();
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                UIHelp.showShortToast(bean.msg);
                            }
                        } else {
                            LogUtil.e(TAG, content);
                        }
                        // The empty or content state is chosen from the accumulated list, not from
                        // this response, so an error code or a null body after earlier pages still
                        // leaves the old rows on screen.
                        if (messageBean == null || messageBean.data == null || messageBean.data.size() == 0) {
                            showEmptyData();
                        } else {
                            showContentView();
                        }
                        hideLoadMoreView();
                        mRefreshView.onRefreshComplete();
                    }
                });
    }

    /**
     * Fetches one topic production by id behind a loading dialog and, on code "0", opens
     * SingleHuatiDetailActivity with the parsed bean. Each success and failure path closes the
     * dialog.
     */
    private void queryHuatiProductionDetail(String productionId) {
        UIHelp.showLoadingDialog(this, getString(R.string.loading), true);
        YKRequesetApi.queryHuatiProductionDetail(productionId,
                new RequestCallback(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);
                        HuatiDetailBean bean = new Gson().fromJson(content,
                                HuatiDetailBean.class);
                        if (bean != null) {
                            if ("0".equals(bean.code)) {
                                showHuatiDetail(bean);
                            } else {
                                UIHelp.showShortToast(bean.msg);
                            }
                        } else {
                            LogUtil.e(TAG, content);
                        }
                        UIHelp.closeLoadingDialog();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);
                        UIHelp.closeLoadingDialog();
                    }
                });
    }

    /**
     * Fetches a production by id, parses it into ProductionBean and, on code "0", hands its
     * PhotoData to showPhotoCommentDetail. The loading dialog is closed on both paths.
     */
    private void queryProductionDetail(String productionId) {
        UIHelp.showLoadingDialog(this, getString(R.string.loading), true);
        YKRequesetApi.queryProductionDetail(productionId,
                new RequestCallback(this) {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);
                        UIHelp.closeLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);
                        ProductionBean bean = new Gson().fromJson(content,
                                ProductionBean.class);
                        if (bean != null) {
                            if ("0".equals(bean.code)) {
                                showPhotoCommentDetail(bean.data);
                            } else {
                                UIHelp.showShortToast(bean.msg);
                            }
                        } else {
                            LogUtil.e(TAG, content);
                        }
                        UIHelp.closeLoadingDialog();
                    }
                });
    }

    /**
     * Deletes one message by id. On success it resets to mode 0 and offset 0 and reloads the first
     * page, so the list is replaced rather than edited in place.
     */
    private void deleteMessage(String id) {
        YKRequesetApi.deleteMessage(id, new RequestCallback(this) {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if (bean != null) {
                    if ("0".equals(bean.code)) {
                        UIHelp.showShortToast("删除成功");
                        mLoadMode = 0;
                        skip = 0;
                        queryMessageList();
                    } else {
                        UIHelp.showShortToast(bean.msg);
                    }
                } else {
                    LogUtil.e(TAG, content);
                }
            }
        });
    }

    /**
     * Sends the current message type as a string, for example "3" on the notification screen. On
     * success it reloads from the first page, as deleteMessage does.
     */
    private void deleteReadedMessage() {
        YKRequesetApi.deleteReadedMessage(String.valueOf(messageType),
                new RequestCallback(this) {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);
                        BaseBean bean = new Gson().fromJson(content,
                                BaseBean.class);
                        if (bean != null) {
                            if ("0".equals(bean.code)) {
                                UIHelp.showShortToast("删除成功");
                                mLoadMode = 0;
                                skip = 0;
                                queryMessageList();
                            } else {
                                UIHelp.showShortToast(bean.msg);
                            }
                        } else {
                            LogUtil.e(TAG, content);
                        }
                    }
                });
    }

    /**
     * Reads rows straight from messageBean, so changing messageBean and then calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    class MessageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while nothing has loaded, so an attached adapter shows no rows.
            return (messageBean != null && messageBean.data != null) ? messageBean.data
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return messageBean.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each Data object's hashCode, not from its row position.
            return messageBean.data.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Row views are recycled, so every view and listener below is rebound on each call;
            // nothing from the previous row's data is kept.
            final Data data = messageBean.data.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.message_detail_item, null);
            }
            OvalImageView mHeadOIV = (OvalImageView) convertView
                    .findViewById(R.id.head_oiv);
            TextView mTimeTV = (TextView) convertView
                    .findViewById(R.id.time_tv);
            final TextView mContentTV = (TextView) convertView
                    .findViewById(R.id.text_tv);
            ImageView mImageIV = (ImageView) convertView
                    .findViewById(R.id.iamge_iv);
            // Clears the recycled image first so that a stale picture is not shown while the new
            // one loads.
            mImageIV.setImageBitmap(null);
            String headKey = data.source.avatar;
            // An avatar key is turned into a storage URL with the -AvatarThumb suffix. A value
            // that already starts with "http" is used as it is.
            String headPath = QiNiu.HOST + headKey + "-AvatarThumb";
            if (TextUtils.isEmpty(headKey) || !headKey.startsWith("http")) {
            } else {
                headPath = data.source.avatar;
            }
            ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
            mHeadOIV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // itr chooses which profile screen opens: 1 and 2 each have their own screen,
                    // and every other value opens the user center.
                    if (data.source.itr == 1) {
                        showTeacherCenter(data.source);
                    } else if (data.source.itr == 2) {
                        showOrginazationCenter(data.source);
                    } else {
                        showUserCenter(data.source);
                    }
                }
            });
            // The time is shown relative to the list's server-supplied now, not the device clock.
            mTimeTV.setText(StringUtil.getTimeFormatText(data.time,
                    messageBean.now));
            mContentTV.setText(data.text);
            // The picture URL is the storage host, followed by the pic key and the size suffix
            // from QiNiu.getUrl(200).
            String imagePath = QiNiu.HOST + data.pic + QiNiu.getUrl(200);
            ImageLoader.getInstance().displayImage(imagePath, mImageIV);
            // A row whose read equals "1" is drawn grey, and any other row black. read must not be
            // null here, since equals is called on it.
            mContentTV.setTextColor(data.read.equals("1") ? getResColor(R.color.low_gray_text_color)
                    : getResColor(R.color.black_text_color));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An unread row is marked read on the server and in messageBean, and it is
                    // recoloured at once. Because messageBean holds the flag, the grey colour
                    // survives rebinding without a reload.
                    if (!data.read.equals("1")) {
                        readMessage(data.id);
                        messageBean.data.get(position).read = "1";
                        mContentTV
                                .setTextColor(getResColor(R.color.low_gray_text_color));
                    }
                    // Navigation depends on both the screen's message type and the row's type; any
                    // pair not listed does nothing beyond marking the row read. For example, on
                    // the response screen type 5 opens the answer detail directly, while type 4
                    // first fetches the production.
                    if (messageType == PUBLIC_COMMIT_MESSAGE) {
                        if (data.type == 4 || data.type == -2
                                || data.type == 16) {
                            queryProductionDetail(data.obj_id);
                        } else if (data.type == 5 || data.type == 6) {
                            showAnswerDetail(data.obj_id);
                        }
                    } else if (messageType == HUATI_MESSAGE) {
                        if (data.type == 1) {
                            queryHuatiProductionDetail(data.obj_id);
                        }
                    } else if (messageType == NOTIFCATION_MESSAGE) {
                        // On the notification screen, types 7 and 8 open a production, 9 and 10 a
                        // topic production, and 11 the sender's profile, chosen by itr as in the
                        // avatar click.
                        switch (data.type) {
                        case 7:
                            queryProductionDetail(data.obj_id);
                            break;
                        case 8:
                            queryProductionDetail(data.obj_id);
                            break;
                        case 9:
                            queryHuatiProductionDetail(data.obj_id);
                            break;
                        case 10:
                            queryHuatiProductionDetail(data.obj_id);
                            break;
                        case 11:
                            if (data.source.itr == 1) {
                                showTeacherCenter(data.source);
                            } else if (data.source.itr == 2) {
                                showOrginazationCenter(data.source);
                            } else {
                                showUserCenter(data.source);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            });
            convertView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    showDeleteDialog(data.id);
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Replaces mDeleteDialog with a dialog bound to this message id and shows it.
     */
    private void showDeleteDialog(final String messageId) {
        mDeleteDialog = createDeleteDialog(messageId);
        if (mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        mDeleteDialog.show();
    }

    /**
     * Builds the three-button dialog: delete this message, the type-wide delete, and cancel, each
     * of which dismisses it. The window is transparent and centred, and its width is 60% of the x
     * value from PhoneUtil.getPICSize; for example, 1080 gives 648 pixels.
     */
    private Dialog createDeleteDialog(final String messageId) {
        final Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.message_delete_layout, null);
        dialog.setContentView(contentView);
        View deleteView = contentView.findViewById(R.id.delete_btn);
        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMessage(messageId);
            }
        });
        View deleteALlView = contentView.findViewById(R.id.delete_all_btn);
        deleteALlView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteReadedMessage();
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        win.setLayout((int) (PhoneUtil.getPICSize(getWindowManager()).x * 0.6),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Only logs success. With no onFailure override, the read flag that the caller has already set
     * locally stays in place even if this request fails.
     */
    private void readMessage(String messageId) {
        YKRequesetApi.readMessage(messageId, new RequestCallback(this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
            }
        });
    }

    /**
     * Opens the comment detail with the PhotoData as an extra and request code 56.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity in the task to the top
     * instead of stacking another one.
     */
    private void showPhotoCommentDetail(PhotoData photoData) {
        startActivityForResult(
                new Intent(this, PulbicCommentDetailActivity.class).putExtra(
                        "PhotoData", photoData)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                56);
    }

    private void showAnswerDetail(String answerId) {
        startActivity(new Intent(this, TeacherAnswerDetailActivity.class)
                .putExtra("AnswerId", answerId)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showHuatiDetail(HuatiDetailBean huatiDetailBean) {
        startActivity(new Intent(this, SingleHuatiDetailActivity.class)
                .putExtra("HuatiDetailBean",
                        huatiDetailBean)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Response shape for queryProductionDetail: BaseBean's code and msg plus a single PhotoData.
     */
    public class ProductionBean extends BaseBean {
        public PhotoData data;
    }

}
