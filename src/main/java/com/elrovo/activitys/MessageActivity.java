package com.elrovo.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

/**
 * 消息中心。每一项显示它的未读数:系统消息(badge.msg0)、话题(msg1)、响应(msg2)、
 * 通知(msg3)来自服务器的badge,私聊来自聊天会话的未读数。
 * 点击进入对应的消息列表:系统消息 -> SystemMessageDetailActivity,
 * 话题/响应/通知 -> MessageDetailActivity(MessageType 1/2/3),私聊 -> HistoryChatActivity。
 */
public class MessageActivity extends BaseActivity {

    /** Counts above this show as "99+". */
    private static final int MAX_SHOWN_COUNT = 99;

    private TextView mSystemCountTV;
    private TextView mHuatiCountTV;
    private TextView mResponseCountTV;
    private TextView mNotifCountTV;
    private TextView mChatCountTV;

    private NewMessageReceiver mNewMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        initViews();
    }

    /**
     * The detail screens mark messages read, so the counts are shown again, and asked for anew,
     * every time the hub comes back.
     */
    @Override
    protected void onResume() {
        title = getString(R.string.message);
        super.onResume();
        updateCountViews(MainActivity.mMessageBean != null ? MainActivity.mMessageBean.badge : null);
        queryNewMessageCount();
        mNewMessageReceiver = new NewMessageReceiver();
        IntentFilter filter = new IntentFilter(YKRequestCode.HAS_NEW_MESSAGE_ACTION);
        filter.addAction(YKRequestCode.NEW_CHAT_MESSAGE_ACTION);
        registerReceiver(mNewMessageReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNewMessageReceiver != null) {
            unregisterReceiver(mNewMessageReceiver);
            mNewMessageReceiver = null;
        }
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.message);

        mSystemCountTV = (TextView) findViewById(R.id.system_red_iv);
        mHuatiCountTV = (TextView) findViewById(R.id.huati_red_iv);
        mResponseCountTV = (TextView) findViewById(R.id.public_comment_red_iv);
        mNotifCountTV = (TextView) findViewById(R.id.notif_red_iv);
        mChatCountTV = (TextView) findViewById(R.id.chat_red_iv);

        MessageItemClickListener l = new MessageItemClickListener();
        findViewById(R.id.system_item).setOnClickListener(l);
        findViewById(R.id.huati_item).setOnClickListener(l);
        findViewById(R.id.public_comment_item).setOnClickListener(l);
        findViewById(R.id.notif_item).setOnClickListener(l);
        findViewById(R.id.chat_item).setOnClickListener(l);
    }

    /**
     * Asks the server for the current badge (only a logged-in user has one) and keeps it in
     * MainActivity.mMessageBean, where the tab red dots read it too.
     */
    private void queryNewMessageCount() {
        if (!YKApplication.getInstance().isLogin()) {
            return;
        }
        YKRequesetApi.updataNewMessage(new RequestCallback(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, "updataNewMessage:" + content);
                BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                if (bean != null && bean.badge != null) {
                    MainActivity.mMessageBean = bean;
                    updateCountViews(bean.badge);
                }
            }
        });
    }

    private void updateCountViews(BaseBean.Badge badge) {
        if (badge != null) {
            showCount(mSystemCountTV, badge.msg0);
            showCount(mHuatiCountTV, badge.msg1);
            showCount(mResponseCountTV, badge.msg2);
            showCount(mNotifCountTV, badge.msg3);
        }
        showCount(mChatCountTV, getUnreadChatCount());
    }

    /**
     * Unread private messages over all conversations the chat client has loaded; none before the
     * chat login.
     */
    private int getUnreadChatCount() {
        if (!YKApplication.getInstance().isEMLogin()) {
            return 0;
        }
        int count = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    private void showCount(TextView countView, int count) {
        if (count > 0) {
            countView.setText(count > MAX_SHOWN_COUNT ? MAX_SHOWN_COUNT + "+" : String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    private void showMessageDetail(int messageType, String messageTitle) {
        startActivity(new Intent(this, MessageDetailActivity.class)
                .putExtra(MessageDetailActivity.MESSAGE_TYPE, messageType)
                .putExtra(MessageDetailActivity.MESSAGE_TITLE, messageTitle)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    class MessageItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.system_item:
                    startActivity(new Intent(MessageActivity.this, SystemMessageDetailActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                case R.id.huati_item:
                    showMessageDetail(MessageDetailActivity.HUATI_MESSAGE, "话题");
                    break;
                case R.id.public_comment_item:
                    showMessageDetail(MessageDetailActivity.PUBLIC_COMMIT_MESSAGE, "响应");
                    break;
                case R.id.notif_item:
                    showMessageDetail(MessageDetailActivity.NOTIFCATION_MESSAGE, "通知");
                    break;
                case R.id.chat_item:
                    startActivity(new Intent(MessageActivity.this, HistoryChatActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
            }
        }
    }

    /**
     * A push or a new private message changes the counts while the hub is shown.
     */
    class NewMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (YKRequestCode.NEW_CHAT_MESSAGE_ACTION.equals(intent.getAction())) {
                showCount(mChatCountTV, getUnreadChatCount());
            } else {
                queryNewMessageCount();
            }
        }
    }
}
