/*
 * Runs a one-to-one chat screen with a single peer on the Easemob SDK. It shows stored messages in
 * a pull-to-refresh list and sends text messages or hold-to-talk voice messages. initData reads
 * the peer from the launching Intent, logs in to the SDK when needed, then loads the conversation
 * and binds it through showUI to the nested ChatListAdapter. Recording runs through VoiceRecorder
 * with a one-second ticker on mHandler, and both send paths share the isSending flag. Incoming
 * messages arrive through a registered broadcast receiver that refreshes the list, and the option
 * dialog clears history or toggles the peer's blacklist state on both the app server and the SDK.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;
import com.gauss.speex.encode.SpeexDecoder;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.event.ShowUIEvent;
import com.elrovo.utils.AudioUtil;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.SpeexRecordHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 说明:私信聊天界面
 */
public class PrivateChatActivity extends BaseActivity {

    /**
     * Page size for each pull-down load of older messages from the local database.
     */
    private static final int LIMIT = 20;
    /**
     * Values stored in inputStatu. VOICE is 0, the int default, so a new screen starts in
     * hold-to-talk mode until the switch button is tapped.
     */
    public static final int VOICE = 0;
    public static final int TEXT = 1;
    private PullToRefreshListView refreshListView;
    private ListView mChatListView;
    private View mRecordingView;
    /**
     * Current input mode, VOICE or TEXT. The finish callback in startRecordVoice sends a file only
     * while this is VOICE.
     */
    private int inputStatu;
    private VoiceRecorder voiceRecorder;
    /**
     * True from ACTION_DOWN to ACTION_UP on the talk button. The delayed recording start checks
     * it, so a press released within 500 ms never starts a recording.
     */
    private boolean isInTouch = false;
    /**
     * Updated on each ACTION_MOVE as the finger slides up or back down. When it is true at
     * release, the recording is discarded instead of sent, and the status tip gets a highlight
     * background.
     */
    private boolean isCancelRecord = false;
    private TextView mSendTextView;
    private EditText mTextCommentET;
    private View mTextInputView;
    private TextView mWordInputTV;
    private TextView mRecordingStatuTV;
    private View mWordTouchView;
    private ChatListAdapter adapter;
    private View mRecordingTipView;
    private ImageView switchInputModeView;
    /**
     * Formats the elapsed recording time. seekRecordTime sets its zone to GMT so a millisecond
     * count formats as a plain duration; for example, 65000 gives "01:05".
     */
    private SimpleDateFormat durationSDF = new SimpleDateFormat("mm:ss");
    /**
     * Elapsed recording time in milliseconds. It is reset to 0 when a recording starts and raised
     * by ONE_SECOND_DURATION on each tick.
     */
    private int duration;
    /**
     * Created anew by initMediaPlayer for each playback and set back to null after release, so
     * null means no EM voice is playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The list the adapter shows. loadMoreMessage uses the id of its first element as the anchor
     * for loading older messages.
     */
    private List<EMMessage> historyMessages;
    private EMConversation conversation;
    private NewMessageReceiver newMessageReceiver;
    private TextView mHasMoreMessageTV;
    private ExceptionView mExceptionView;
    private TextView mRecordDutationTV;
    /**
     * Ticker task posted to mHandler once a second. It is created lazily, and stopSeekTime nulls
     * it, so each recording starts a fresh chain.
     */
    private Runnable seekRunnable;
    private View mReturnTopView;
    /**
     * True between onPrepared and stopPlayEMVoice. While it is set, pressing the talk button or
     * tapping any voice row stops the playback first.
     */
    private boolean isPlaying;
    private View mWordInputTouchView;
    private AudioManager audioManager;
    /**
     * Rebuilt on every showOptionDialog call. Its null state only marks the first opening, which
     * is when the blacklist is scanned.
     */
    private Dialog mOptionDialog;
    /**
     * Whether the peer is on the SDK blacklist. It sets the option dialog label and decides
     * whether that button adds or removes the peer.
     */
    boolean isInBlackList = false;

    /**
     * Unit for the ticker interval, the 120-second cap and the shortest voice length that may be
     * sent.
     */
    private static final int ONE_SECOND_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_chat_layout);
        // initViews must run before initData, because initData and its showUI call use
        // mExceptionView and mChatListView. The receiver is registered last, after the list it
        // refreshes exists.
        initViews();
        initData();
        regidetReceiver();
    }

    /**
     * Listens for the SDK's new-message broadcast action at priority 3. For ordered delivery, this
     * receiver runs ahead of lower-priority ones and can abort the broadcast. The matching
     * unregister is in onDestroy.
     */
    private void regidetReceiver() {
        newMessageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter =
                new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(newMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // A player left over from playback is released and the audio mode set back to normal,
        // since initMediaPlayer may have switched it to in-call mode for earpiece output.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        unregisterReceiver(newMessageReceiver);
    }

    @Override
    protected void onResume() {
        // The title is assigned before super.onResume() runs.
        title = "私信";
        super.onResume();
    }

    /**
     * Pulls up to LIMIT older messages from the local database, keyed on the id of the first
     * message in historyMessages. It then rebinds the adapter and selects position moreCount - 1,
     * so the list stays near the row being read; for example, 20 loaded messages select position
     * 19. A missing or empty list, or an empty result, shows the no-more-records toast instead.
     * onRefreshComplete runs on every path so the pull header always resets.
     */
    private void loadMoreMessage() {
        int count = 0;
        if (historyMessages == null || historyMessages.size() == 0) {
            CommonUtils.UIHelp.showShortToast("没有更多记录了");
        } else {
            String startId = historyMessages.get(0).getMsgId();
            List<EMMessage> moreHistoryMessages = conversation.loadMoreMsgFromDB(startId, LIMIT);
            // count is only logged; the branch below checks the list itself.
            count = (moreHistoryMessages == null ? 0 : moreHistoryMessages.size());
            LogUtil.i(TAG, "more message count = " + count);
            if (moreHistoryMessages != null && moreHistoryMessages.size() > 0) {
                int moreCount = moreHistoryMessages.size();
                adapter.changeData(historyMessages);
                mChatListView.setSelection((moreCount - 1));
            } else {
                CommonUtils.UIHelp.showShortToast("没有更多记录了");
            }
        }
        refreshListView.onRefreshComplete();
    }

    private void showVoiceRecordingView() {
        mRecordingView.setVisibility(View.VISIBLE);
    }

    private void hideVoiceRecordingView() {
        mRecordingView.setVisibility(View.GONE);
    }

    private void hideReturnTop() {
        mReturnTopView.setVisibility(View.GONE);
    }

    private void showHasNewMessageView() {
        mHasMoreMessageTV.setVisibility(View.VISIBLE);
        mHasMoreMessageTV.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_show_anim));
    }

    /**
     * The background follows isCancelRecord, so callers set the flag before calling. The cancel
     * state shows a highlight drawable, and the normal state clears it.
     */
    private void setRecordingStatuText(String text) {
        mRecordingStatuTV.setText(text);
        if (isCancelRecord) {
            mRecordingStatuTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.fource_concer_bg));
        } else {
            mRecordingStatuTV.setBackgroundDrawable(null);
        }
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
        mHasMoreMessageTV = (TextView) findViewById(R.id.has_more_message_view);

        refreshListView = (PullToRefreshListView) findViewById(R.id.chat_refresh_view);
        // Scroll-up loading is off. Only the pull-down gesture is used, and it loads older
        // history, not newer data.
        refreshListView.setHasMoreData(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setLastUpdatedLabel(null);
        refreshListView.setRefreshText("下拉加载更多记录", "松开更新记录");
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mLoadMode = 1;
                loadMoreMessage();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
            }
        });
        refreshListView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int visibleItem, int totalItem) {
            }
        });

        mChatListView = refreshListView.getRefreshableView();
        CommonUtils.UIHelp.initListView(this, mChatListView, 0);
        // When scrolling stops at the bottom, the new-message banner is hidden because the newest
        // rows are already in view. For example, with 30 rows, a last visible position of 29 hides
        // it.
        mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // adapter stays null until showUI first runs, so the count falls back to 0.
                    int itemCount = (adapter == null ? 0 : adapter.getCount());
                    if (mChatListView.getLastVisiblePosition() >= itemCount - 1) {
                        if (mHasMoreMessageTV.getVisibility() == View.VISIBLE) {
                            mHasMoreMessageTV.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Tapping the banner jumps to the last row, which holds the newest message, and hides the
        // banner.
        mHasMoreMessageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lastIndex = adapter.getCount();
                mChatListView.setSelection(lastIndex - 1);
                mHasMoreMessageTV.setVisibility(View.GONE);
            }
        });

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

        mRecordingView = findViewById(R.id.record_view);
        mReturnTopView = findViewById(R.id.return_top_tv);
        // Jumps to the first row, the oldest message loaded so far.
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatListView.setSelection(0);
                hideReturnTop();
            }
        });

        mRecordingView = findViewById(R.id.record_view);
        mSendTextView = (TextView) findViewById(R.id.send_text_tv);
        mTextCommentET = (EditText) findViewById(R.id.text_input_et);
        // The listener returns false, so the EditText still handles the key itself after the send
        // attempt.
        mTextCommentET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key down of Enter calls sendTextMessage, and the isSending gate drops
                // another call while the first is still in flight.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendTextMessage(mTextCommentET.getText().toString());
                }
                return false;
            }
        });
        // The send button and the Enter key both pass the current text to sendTextMessage, which
        // rejects empty text and ignores calls while a send is pending.
        mSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(mTextCommentET.getText().toString());
            }
        });

        mTextInputView = findViewById(R.id.text_input_view);
        mWordTouchView = findViewById(R.id.wrod_input_view);
        mRecordingTipView = findViewById(R.id.record_view);
        final Drawable textInputDraw = getResources().getDrawable(R.drawable.text_input);
        final Drawable wordInputDraw = getResources().getDrawable(R.drawable.talk_icon_while);
        switchInputModeView = (ImageView) findViewById(R.id.text_input_ib);
        // Toggles inputStatu. Voice mode shows the talk button and clears any typed text; text
        // mode shows the input box. The icon shown is the one for the other mode, the mode a tap
        // would switch to.
        switchInputModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputStatu = (inputStatu == VOICE ? TEXT : VOICE);
                if (inputStatu == VOICE) {
                    switchInputModeView.setImageDrawable(textInputDraw);
                    mTextCommentET.setText("");
                    mTextInputView.setVisibility(View.GONE);
                    mWordTouchView.setVisibility(View.VISIBLE);
                } else {
                    switchInputModeView.setImageDrawable(wordInputDraw);
                    mTextInputView.setVisibility(View.VISIBLE);
                    mWordTouchView.setVisibility(View.GONE);
                }
            }
        });

        final Drawable upDraw = getResources().getDrawable(R.drawable.word_touch_in_bg);
        final Drawable downDraw = getResources().getDrawable(R.drawable.touch_down);
        mRecordingStatuTV = (TextView) findViewById(R.id.input_statu_tip_tv);
        mWordInputTV = (TextView) findViewById(R.id.wrod_inpuf_tv);
        mRecordDutationTV = (TextView) findViewById(R.id.record_duration_tv);
        mWordInputTouchView = findViewById(R.id.wrod_input_view);
        // Read once, when initViews runs, and used as the reference point for the upward slide
        // that cancels a recording.
        final int inputViewHeight = mWordInputTouchView.getTop();
        // Hold-to-talk: a press starts recording, a slide more than 150 pixels upward marks it for
        // cancelling, and release stops it and either sends or discards it. Returning true for
        // every event keeps the MOVE and UP events coming to this listener.
        mWordInputTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isInTouch = true;
                        mWordInputTouchView.setBackgroundDrawable(downDraw);
                        showVoiceRecordingView();
                        setRecordingStatuText("手指上滑,取消发送");
                        mWordInputTV.setText("松开 结束");
                        //使用环信录音
                        if (voiceRecorder == null) {
                            voiceRecorder = new VoiceRecorder(mHandler);
                        }
                        //如果正在播放,停止播放语音
                        if(isPlaying){
                            // Playback and recording share the audio device, so any voice that is
                            // playing is stopped and released, the audio mode is reset, and the
                            // row animations are cleared before recording.
                            isPlaying = false;
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            adapter.clearVoiceAnimation();
                        }
                        // Recording starts after a 500 ms delay and only if the finger is still
                        // down, so a quick tap produces no recording.
                        if (!voiceRecorder.isRecording()) {
                            mRecordDutationTV.setText("准备中...");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isInTouch) {
                                        startRecordVoiceByEM();
                                    }
                                }
                            }, 500);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // event.getY() is relative to this view, so a finger above it gives a
                        // negative y. With a stored top of 0 and y = -160, moveY is 160, which is
                        // above 150 and marks the recording for cancelling. Sliding back down
                        // clears the flag again.
                        float y = event.getY();
                        int moveY =(int)(inputViewHeight - y);
                        isCancelRecord = moveY > 150;
                        if (isCancelRecord){
                            setRecordingStatuText("松开手指,取消发送");
                        }else {
                            setRecordingStatuText("手指上滑,取消发送");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isInTouch = false;
                        mWordInputTouchView.setBackgroundDrawable(upDraw);
                        mWordInputTV.setText("按住 说话");
                        // stopEMRecord reads isCancelRecord as the last MOVE event left it, to
                        // choose between discard and send.
                        stopEMRecord();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.more_option_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog();
            }
        });
    }

    /**
     * Handles the answer from the confirm dialog opened by showClearConfrimDialog. On confirm, the
     * SDK conversation is cleared and the adapter is given null, which makes getCount return 0. On
     * either answer, the option dialog is closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == YKRequestCode.CONFRIM_OR_CANCEL){
            if(resultCode == RESULT_OK){
                clearChatList();
                adapter.changeData(null);
            }
            if(mOptionDialog.isShowing()){
                mOptionDialog.dismiss();
            }
        }
    }

    private void clearChatList() {
        // Clears the stored conversation in the SDK, keyed on the peer's id. The caller empties
        // the on-screen list separately.
        EMChatManager.getInstance().clearConversation(toInfo.id);
    }
    private void showClearConfrimDialog() {
        // Opens YKDialogActivity with a task code and message passed as extras. The answer returns
        // to onActivityResult under CONFRIM_OR_CANCEL.
        startActivityForResult(new Intent(this,YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
                .putExtra("TaskMessage", "确认清空记录么?删除记录后将无法找回!")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),YKRequestCode.CONFRIM_OR_CANCEL);
        overridePendingTransition(-1,-1);
    }

    private void showOptionDialog() {
        //首次打开时根据黑名单判断对方是否已被拉黑
        if(mOptionDialog == null){
            // The scan only ever sets isInBlackList to true. After the first opening, only the add
            // and remove threads change the flag.
            List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
            if(blackList != null && blackList.size() > 0){
                for(String userName : blackList){
                    if(userName.equals(toInfo.id)){
                        isInBlackList = true;
                        break;
                    }
                }
            }
        }
        // A fresh dialog is built on each call, so its blacklist label reflects the current
        // isInBlackList.
        mOptionDialog = createOptionDialog();
        if(mOptionDialog.isShowing())
        mOptionDialog.dismiss();
        mOptionDialog.show();
    }

    private Dialog createOptionDialog() {
        final Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.chat_option_layout, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.clear_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearConfrimDialog();
            }
        });

        TextView blackListTV = (TextView) contentView.findViewById(R.id.add_to_black_list);
        // The label is fixed when the dialog is built, while the click handler reads isInBlackList
        // again at click time to choose add or remove.
        blackListTV.setText(isInBlackList ? "从黑名单移除" : "加入黑名单");
        blackListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isInBlackList){
                    delelteFromBlackList(toInfo.id);
                }else{
                    addToBlackList(toInfo.id);
                }
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shown as a full-width sheet anchored to the bottom of the window, with a transparent
        // background and its own enter and exit animation style.
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_in_out_animation);
        return dialog;
    }

    /**
     * Adds userName to the blacklist in two places: the app server through addInServerBlackList,
     * and the SDK through addUserToBlackList on a separate thread. That worker thread reports its
     * outcome as ShowToastEvent posts on EventBus.
     */
    private void addToBlackList(final String userName){
        //加入黑名单
        EventBus.getDefault().post(new ShowLoadingEvent(this,"处理中..."));
        // The server request and the SDK call run in parallel. The loading dialog is closed by the
        // SDK thread, or by the server callback on failure.
        addInServerBlackList(userName);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    EMContactManager.getInstance().addUserToBlackList(userName,false);
                    // The flag changes only when the SDK call does not throw. On EaseMobException
                    // it keeps its old value.
                    isInBlackList = true;
                    EventBus.getDefault().post(new ShowToastEvent("添加成功"));
                    CommonUtils.UIHelp.closeLoadingDialog();
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new ShowToastEvent("添加失败"));
                    CommonUtils.UIHelp.closeLoadingDialog();
                }
            }
        }.start();
    }

    /**
     * Mirrors addToBlackList. It removes the user on the app server and, on a separate thread,
     * from the SDK blacklist. isInBlackList becomes false only when deleteUserFromBlackList
     * returns without throwing, and either outcome posts a toast and closes the loading dialog.
     */
    private void delelteFromBlackList(final String userName){
        //移除黑名单
        EventBus.getDefault().post(new ShowLoadingEvent(this,"处理中..."));
        removeFromBlackList(userName);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    EMContactManager.getInstance().deleteUserFromBlackList(userName);
                    isInBlackList = false;
                    EventBus.getDefault().post(new ShowToastEvent("移除成功"));
                    CommonUtils.UIHelp.closeLoadingDialog();
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new ShowToastEvent("移除失败"));
                    CommonUtils.UIHelp.closeLoadingDialog();
                }
            }
        }.start();
    }

    /**
     * Server half of adding to the blacklist. Success is only logged. Failure closes the loading
     * dialog, which the SDK thread may also close.
     */
    private void addInServerBlackList(String vuid) {
        YKRequesetApi.addToBlackList(vuid,new RequestCallback() {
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
            }
        });
    }

    /**
     * Server half of removal, handled the same way: failure logs and closes the loading dialog,
     * and success only logs.
     */
    private void removeFromBlackList(String vuid) {
        YKRequesetApi.removeFromBlackList(vuid,new RequestCallback() {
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
            }
        });
    }

    /**
     * One tick of the recording timer. It shows the elapsed time, adds one second, then either
     * reposts itself for one second later or stops at the cap. The first call shows 00:00 and sets
     * duration to 1000. The call that shows 01:59 raises it to 120000, which reaches the limit, so
     * the ticker is stopped and the recording is passed to stopEMRecord about 119 seconds after it
     * began.
     */
    private void seekRecordTime() {
        if (seekRunnable == null) {
            seekRunnable = new Runnable() {
                @Override
                public void run() {
                    // The chain ends on its own once the recorder stops recording, for example
                    // after the finger is lifted.
                    if (voiceRecorder.isRecording()) {
                        seekRecordTime();
                    }
                }
            };
        }
        // GMT keeps the local time zone offset out of the formatted duration, so 0 ms formats as
        // 00:00.
        durationSDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dura = durationSDF.format(new Date(duration));
        mRecordDutationTV.setText(dura + "(120秒以内)");
        duration += ONE_SECOND_DURATION;
        if (duration >= 120 * ONE_SECOND_DURATION) {
            CommonUtils.UIHelp.showShortToast("单条语音时长达到上限(120秒),已自动发送");
            stopSeekTime();
            stopEMRecord();
        } else {
            mHandler.postDelayed(seekRunnable, ONE_SECOND_DURATION);
        }
    }

    /**
     * Removes any pending tick and drops the runnable, so the next seekRecordTime call builds a
     * new one.
     */
    private void stopSeekTime() {
        if (seekRunnable != null)
            mHandler.removeCallbacks(seekRunnable);
        seekRunnable = null;
    }


    /**
     * Checks isInTouch again because this runs from the delayed task, and the finger may have
     * lifted during the 500 ms wait. On any exception, the partial recording is discarded and the
     * overlay hidden.
     */
    private void startRecordVoiceByEM() {
        if (isInTouch) {
            try {
                voiceRecorder.startRecording(null, toInfo.id, this);
                //重置时间
                duration = 0;
                // Resetting before the first tick makes the display start at 00:00.
                seekRecordTime();
            } catch (Exception e) {
                e.printStackTrace();
                voiceRecorder.discardRecording();
                hideVoiceRecordingView();
            }
        }
    }

    /**
     * Alternative recording path through SpeexRecordHelper. Its callbacks post timer starts, sends
     * and overlay hiding to mHandler so that this work runs on the main thread.
     */
    private void startRecordVoice() {
        if (isInTouch)
            //开始讲话
            SpeexRecordHelper.getInstance().startRecord(new SpeexRecordHelper.RecordRunnable() {
                @Override
                public void onSart() {
                    LogUtil.i(TAG, "开始录音");
                    //重置时间
                    duration = 0;
                    //通知主线程开始计时
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            seekRecordTime();
                        }
                    });
                }

                @Override
                public void onRecording(int readSize, int encodeSize) {
                    LogUtil.i(TAG, "readSize= " + readSize + ";encodeSize= " + encodeSize);
                }

                @Override
                public void onFinish(final String filePath) {
                    LogUtil.i(TAG, "录音完成: " + filePath);
                    // The finished file is sent only while the screen is still in voice mode, and
                    // the length passed is duration, the value the ticker kept.
                    if (inputStatu == VOICE) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //发送语音
                                sendVoiceMessage(new File(filePath), duration);
                            }
                        });
                    }
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.e(TAG, msg);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //关闭动画
                            hideVoiceRecordingView();
                        }
                    });
                }
            });
    }

    /**
     * Hides the overlay first. It then either discards the recording, when cancel was marked, or
     * stops it and sends the file with the length that stopRecoding returns. Nothing is sent when
     * the recorder reports no file path.
     */
    private void stopEMRecord() {
        //识别环信模式
        hideVoiceRecordingView();
        if (isCancelRecord) {
            voiceRecorder.discardRecording();
        } else {
            int len = voiceRecorder.stopRecoding();
            String voicePath = voiceRecorder.getVoiceFilePath();
            //发送语音
            if (voicePath != null)
                sendVoiceMessage(new File(voicePath), len);
        }
    }

    /**
     * Stops the Speex recorder and any AudioUtil playback. An IllegalStateException from either is
     * caught and only printed.
     */
    private void stopRecord() {
        hideVoiceRecordingView();
        try {
            //结束说话
            SpeexRecordHelper.getInstance().stopRecord();
            if (AudioUtil.getInstance().isPlaying()) {
                AudioUtil.getInstance().stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The peer, read from the "SimpleUser" extra. Sending, the conversation lookup and the
     * receiver's sender filter all key on its id.
     */
    private SimpleUser toInfo;

    /**
     * When toInfo is null, nothing else runs: no loading view, no login and no conversation.
     * Otherwise, the loading view is shown and the conversation is loaded. If the SDK login flag
     * is already set, this happens at once; if not, it follows a login with the stored account id
     * and password and a load of all groups and conversations.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            toInfo = (SimpleUser) intent.getSerializableExtra("SimpleUser");
        }

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        if (toInfo != null) {
            LogUtil.i(TAG, "toId= " + toInfo.id);
            ((TextView) findViewById(R.id.title_tv)).setText(String.format(getString(R.string.private_chat_title), toInfo.name));
            mExceptionView.setVisibility(View.VISIBLE);
            mExceptionView.showLoadingView();
            if(YKApplication.getInstance().isEMLogin()){
                // The conversation work is wrapped in a ShowUIEvent posted to EventBus. Its show()
                // loads all messages and binds them with the list scrolled to the end.
                EventBus.getDefault().post(new ShowUIEvent() {
                    @Override
                    public void show() {
                        conversation = EMChatManager.getInstance().getConversation(toInfo.id);
                        historyMessages = conversation.getAllMessages();
                        showUI(true);
                    }
                });
            }else {
                //获取本地存储的用户信息
                final UserInfo self = YKApplication.getInstance().getUserInfo();
                String account = self.data.id;
                String pwd = self.data.pwd;
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    // The login flag is set only after both the login and the conversation load
                    // succeed. An error at either step shows the load error view.
                    EMChatManager.getInstance().login(account, pwd, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations(new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    YKApplication.getInstance().setEMLogin(true);
                                    EventBus.getDefault().post(new ShowUIEvent() {
                                        @Override
                                        public void show() {
                                            EMChatManager.getInstance().updateCurrentUserNick(self.data.name);
                                            conversation = EMChatManager.getInstance().getConversation(toInfo.id);
                                            historyMessages = conversation.getAllMessages();
                                            showUI(true);
                                        }
                                    });

                                }

                                @Override
                                public void onError(int i, String s) {
                                    LogUtil.e(TAG, s);
                                    showLoadError();
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }
                            });
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtil.e(TAG, s);
                            showLoadError();
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                } else {
                    // Without stored credentials the screen cannot log in, so it posts a toast,
                    // waits one second and closes.
                    LogUtil.e(TAG, "用户名或密码为空,无法登录环信服务器");
                    EventBus.getDefault().post(new ShowToastEvent("用户信息异常,请重新登录帐号后再次尝试"));
                    SystemClock.sleep(1000);
                    finish();
                }
            }


        }


    }

    /**
     * Called from SDK callbacks, so the error view is updated through runOnUiThread.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mExceptionView.showErrorView("加载失败");
            }
        });
    }

    /**
     * Chooses the output route from the SDK's speaker option. With the speaker option on, it uses
     * normal mode, speakerphone on and the ring stream. Otherwise it uses in-call mode,
     * speakerphone off and the voice-call stream. The paths that release the player set the mode
     * back to normal.
     */
    private void initMediaPlayer() {
        mediaPlayer= new MediaPlayer();
        if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * A null history shows the empty-state error view. Otherwise, the adapter is created once and
     * later rebound to historyMessages, the loading view is hidden and, when asked, the last row
     * is selected; for example, 15 messages select position 14.
     */
    private void showUI(boolean isScrollToEnd) {
        if (historyMessages == null) {
            mExceptionView.showErrorView("没有记录");
        } else {
            if (adapter == null) {
                adapter = new ChatListAdapter(historyMessages);
                mChatListView.setAdapter(adapter);
            } else {
                adapter.changeData(historyMessages);
            }
            mExceptionView.setVisibility(View.GONE);
            if (isScrollToEnd) {
                mChatListView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * True from the start of a send until its callback runs. While it is set, both send methods
     * return without doing anything, so only one message is in flight at a time.
     */
    private boolean isSending;
    /**
     * Sends a recorded voice file as a message to the peer, or deletes the file when the recording
     * was marked as cancelled. A missing file only shows a toast.
     */
    private void sendVoiceMessage(File voiceFile, int len) {
        if (!isSending) {
            if (isCancelRecord) {
                if(voiceFile != null && voiceFile.exists()){
                    voiceFile.delete();
                }
            } else {
                if(voiceFile != null && voiceFile.exists()){
                    // A len of 1 or less is refused: len * 1000 is compared with
                    // ONE_SECOND_DURATION, so a len of 1 gives 1000 <= 1000 and the too-short
                    // toast, while a len of 2 is sent.
                    if((len * 1000) <= ONE_SECOND_DURATION){
                        EventBus.getDefault().post(new ShowToastEvent("语音时长过短,请重试"));
                    }else{
                        //发送语音
                        isSending = true;
                        EventBus.getDefault().post(new ShowLoadingEvent(this, "发送中..."));
                        final String toId = toInfo.id;
                        //获取本地存储的用户信息
                        UserInfo self = YKApplication.getInstance().getUserInfo();
                        // The message is stored in the local conversation before the network send
                        // starts.
                        conversation = EMChatManager.getInstance().getConversation(toId);
                        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                        message.setChatType(EMMessage.ChatType.Chat);
                        VoiceMessageBody body = new VoiceMessageBody(voiceFile, len);
                        message.addBody(body);
                        message.setFrom(self.data.id);
                        message.setReceipt(toId);
                        //Ext扩展部分带上引用需要的数据
                        message.setAttribute("avatar", self.data.avatar);
                        // The sender's avatar and nick, and the peer's as to_avatar and to_nick,
                        // travel as string attributes; onReceive reads "avatar" back from incoming
                        // messages.
                        message.setAttribute("nick", self.data.name);
                        message.setAttribute("to_avatar", toInfo.avatar);
                        message.setAttribute("to_nick", toInfo.name);
                        message.setUnread(false);
                        conversation.addMessage(message);
                        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                LogUtil.i(TAG, "语音消息发送成功");
                                // Success rebuilds the list through runOnUiThread, scrolled to the
                                // end. Error only resets isSending and closes the loading dialog,
                                // leaving the stored message in place.
                                PrivateChatActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSending = false;
                                        showUI(true);
                                        CommonUtils.UIHelp.closeLoadingDialog();
                                    }
                                });
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.e(TAG, s);
                                isSending = false;
                                CommonUtils.UIHelp.closeLoadingDialog();
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }
                }else{
                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.file_not_exits)));
                }
            }
        }
    }

    /**
     * Builds a text message with the same sender and peer attributes as a voice message, stores it
     * in the conversation and sends it. Empty or null content only shows a toast. The input box is
     * cleared only on success, so text from a failed send stays for another try.
     */
    private void sendTextMessage(String content) {
        if (!isSending) {
            if (TextUtils.isEmpty(content)) {
                EventBus.getDefault().post(new ShowToastEvent(getString(R.string.text_content_null)));
            } else {
                isSending = true;
                EventBus.getDefault().post(new ShowLoadingEvent(this, "发送中..."));
                String toId = toInfo.id;
                //获取本地存储的用户信息
                UserInfo self = YKApplication.getInstance().getUserInfo();
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.Chat);
                TextMessageBody textMessageBody = new TextMessageBody(content);
                message.addBody(textMessageBody);
                message.setFrom(self.data.id);
                message.setReceipt(toId);
                //Ext扩展部分带上引用需要的数据
                message.setAttribute("avatar", self.data.avatar);
                message.setAttribute("nick", self.data.name);
                message.setAttribute("to_avatar", toInfo.avatar);
                message.setAttribute("to_nick", toInfo.name);
                message.setUnread(false);
                conversation = EMChatManager.getInstance().getConversation(toId);
                conversation.addMessage(message);
                EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil.i(TAG, "文本消息发送成功");
                        PrivateChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextCommentET.setText(null);
                                isSending = false;
                                showUI(true);
                                CommonUtils.UIHelp.closeLoadingDialog();
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.e(TAG, s);
                        isSending = false;
                        CommonUtils.UIHelp.closeLoadingDialog();
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        }

    }


    /**
     * Binds messages to rows. Own messages, whose sender matches selfId, use the right layout
     * without an avatar; all others use the left layout with the peer's avatar and vip badge.
     * Voice rows get a width scaled by length and a click listener that plays them. Their
     * animation icons are kept in two lists so clearVoiceAnimation can reset them.
     */
    class ChatListAdapter extends BaseAdapter {

        /**
         * Bounds for a voice bubble's width: at least 40 dp, and at most half the x value from
         * getPICSize plus 40 dp.
         */
        private final int MIN_WIDTH = CommonUtils.PhoneUtil.dpToPx(getResources(), 40);
        private final int HALF_WIDTH = (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x / 2);
        private final int MAX_WIDTH = HALF_WIDTH + CommonUtils.PhoneUtil.dpToPx(getResources(), 40);
        /**
         * Formats each row's message time for display.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * Refreshed in the constructor and in changeData, so a change of the logged-in user is
         * picked up on each rebind.
         */
        private String selfId = YKApplication.getInstance().getUserInfo().data.id;
        private ArrayList<ImageView> rightAnimaViewList = new ArrayList<>();
        private ArrayList<ImageView> leftAnimaViewList = new ArrayList<>();
        private List<EMMessage> messages;

        public ChatListAdapter(List<EMMessage> messages) {
            selfId = YKApplication.getInstance().getUserInfo().data.id;
            this.messages = messages;
        }

        /**
         * Swaps the list and redraws. null is accepted and shows an empty list.
         */
        public void changeData(List<EMMessage> messages) {
            this.messages = messages;
            selfId = YKApplication.getInstance().getUserInfo().data.id;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).hashCode();
        }

        /**
         * A new row is inflated on each call, and convertView is not reused. Rows are routed first
         * by comparing selfId with the message sender, then by message type. Types other than text
         * and voice leave the content views as they were inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final EMMessage message = messages.get(position);
            if (selfId.equals(message.getFrom())) {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.right_answer_item, null);
                View mWordView = view.findViewById(R.id.word_content_view);
                TextView mTextTV = (TextView) view.findViewById(R.id.text_content_view);
                TextView mDurationTV = (TextView) view.findViewById(R.id.word_duration_tv);
                TextView mTimeTV = (TextView) view.findViewById(R.id.time_tv);
                mTimeTV.setText(sdf.format(new Date(message.getMsgTime())));
                if (message.getType() == EMMessage.Type.VOICE) {
                    initRightVoiceView(mWordView, mTextTV, mDurationTV, (VoiceMessageBody) message.getBody(), position);
                } else if (message.getType() == EMMessage.Type.TXT) {
                    initTextView(mTextTV, mWordView, mDurationTV, ((TextMessageBody) message.getBody()).getMessage());
                }

            } else {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.left_answer_item, null);
                OvalImageView mHeadOIV = (OvalImageView) view.findViewById(R.id.user_head_oiv);
                View mWordView = view.findViewById(R.id.word_content_view);
                View mVipView = view.findViewById(R.id.vip_iv);
                TextView mTextTV = (TextView) view.findViewById(R.id.text_content_view);
                TextView mDurationTV = (TextView) view.findViewById(R.id.word_duration_tv);
                TextView mTimeTV = (TextView) view.findViewById(R.id.time_tv);
                mTimeTV.setText(sdf.format(new Date(message.getMsgTime())));
                // The avatar value is either a full http URL, used as it is, or a key placed after
                // the QiNiu host with the "-AvatarThumb" suffix. An empty value loads no image.
                String key = toInfo.avatar;
                int vip = toInfo.vip;
                String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
                if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
                    headPath = key;
                }
                // A vip value of 1 shows the badge. Any other value hides it but keeps its space.
                mVipView.setVisibility(vip == 1 ? View.VISIBLE : View.INVISIBLE);
                if (!TextUtils.isEmpty(key))
                    ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
                if (message.getType() == EMMessage.Type.TXT) {
                    initTextView(mTextTV, mWordView, mDurationTV, ((TextMessageBody) message.getBody()).getMessage());
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    initLeftVoiceView(mWordView, mTextTV, mDurationTV, (VoiceMessageBody) message.getBody(), position);
                }
            }
            return view;
        }

        /**
         * Text rows hide the voice bubble and the duration label.
         */
        private void initTextView(TextView mTextCommentTV, View mWordView, TextView mDurationTV, String text) {
            mTextCommentTV.setVisibility(View.VISIBLE);
            mWordView.setVisibility(View.GONE);
            mTextCommentTV.setText(text);
            mDurationTV.setVisibility(View.GONE);
        }

        /**
         * Shows the length with a '' suffix and scales the bubble linearly, so a length of 60
         * fills HALF_WIDTH. With an x of 1080, HALF_WIDTH is 540, so a length of 10 gives 90
         * pixels. A length of 2 gives 18, which is raised to MIN_WIDTH. At 3 pixels per dp,
         * MAX_WIDTH is 660, reached from a length of 74 upward.
         */
        private void initRightVoiceView(View mWordView, View mTextCommentTV, TextView mDurationTV, VoiceMessageBody data, int position) {
            mWordView.setVisibility(View.VISIBLE);
            mTextCommentTV.setVisibility(View.INVISIBLE);
            mDurationTV.setVisibility(View.VISIBLE);
            mDurationTV.setText(data.getLength() + "''");
            ImageView mWordAnimaView = (ImageView) mWordView.findViewById(R.id.word_anma_icon_iv);
            mWordAnimaView.setTag("" + position);
            // This local value shadows the field and uses the same computation.
            int HALF_WIDTH = (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x / 2);
            int width = data.getLength() * HALF_WIDTH / 60;
            if (width < MIN_WIDTH) {
                width = MIN_WIDTH;
            }
            if (width > MAX_WIDTH) {
                width = MAX_WIDTH;
            }
            mWordView.getLayoutParams().width = width;
            // The icon is recorded so clearVoiceAnimation can reset it. The contains check keeps
            // the same view from being added twice.
            if (!rightAnimaViewList.contains(mWordAnimaView)) {
                rightAnimaViewList.add(mWordAnimaView);
            }
            mWordView.setOnClickListener(new VoiceOnClickListener(data, VoiceOnClickListener.RIGHT));
        }

        /**
         * Same sizing as the right-side bubble, using the HALF_WIDTH field. The duration label's
         * visibility is left as the layout sets it.
         */
        private void initLeftVoiceView(View mWordView, View mTextCommentTV, TextView mDurationTV, VoiceMessageBody data, int position) {
            mWordView.setVisibility(View.VISIBLE);
            mTextCommentTV.setVisibility(View.INVISIBLE);
            mDurationTV.setText(data.getLength() + "''");
            ImageView mWordAnimaView = (ImageView) mWordView.findViewById(R.id.word_anma_icon_iv);
            mWordAnimaView.setTag(""+position);
            int width = HALF_WIDTH * data.getLength() / 60;
            if (width < MIN_WIDTH) {
                width = MIN_WIDTH;
            }
            if (width > MAX_WIDTH) {
                width = MAX_WIDTH;
            }
            mWordView.getLayoutParams().width = width;
            if (!leftAnimaViewList.contains(mWordAnimaView)) {
                leftAnimaViewList.add(mWordAnimaView);
            }
            mWordView.setOnClickListener(new VoiceOnClickListener(data, VoiceOnClickListener.LEFT));
        }

        /**
         * Posted to mHandler, so playback callbacks can call it from other threads. Each icon is
         * set to the last frame of its side's animation, word_icon3 on the left and word_orange_3
         * on the right.
         */
        public void clearVoiceAnimation(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ImageView view : leftAnimaViewList) {
                        view.clearAnimation();
                        view.setImageResource(R.drawable.word_icon3);
                    }
                    for (ImageView view : rightAnimaViewList) {
                        view.clearAnimation();
                        view.setImageResource(R.drawable.word_orange_3);
                    }
                }
            });
        }

        /**
         * Replaces the icon's image with the frame animation and starts it. A null view is
         * ignored.
         */
        private void playWordAnimation(ImageView animaView, AnimationDrawable ad){
            LogUtil.i(TAG,"播放动画");
            if(animaView != null){
                if (animaView.getAnimation()!= null) {
                    animaView.clearAnimation();
                }
                animaView.setImageDrawable(ad);
                ad.start();
            }
        }

        /**
         * Plays a file through AudioUtil and clears the animations when it finishes. It returns
         * true only when the file exists and playAudio did not throw IOException; a missing file
         * returns false.
         */
        private boolean playVoice(String voicePath){
            try {
                File wordFile = new File(voicePath);
                if (wordFile != null && wordFile.exists()) {
                    String wordPath = wordFile.getAbsolutePath();
                    AudioUtil.getInstance().playAudio(wordPath, new SpeexDecoder.OnAudioFinishListener() {
                        @Override
                        public void onFinish(String audioPath) {
                            clearVoiceAnimation();
                        }
                    });
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.writeDebugLogToFile("播放语音IO异常");
            }
            return false;
        }

        /**
         * Builds a new player with the chosen output route and prepares it asynchronously. On
         * prepared, it sets isPlaying, hides the loading bar and starts the row animation and
         * playback. Completion goes through stopPlayEMVoice, and an IOException is only printed.
         */
        private void playEMVoice(String voicePath, final View loadView, final ImageView animaView, final AnimationDrawable ad){
            try {
                initMediaPlayer();
                mediaPlayer.setDataSource(voicePath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPlaying = true;
                        loadView.setVisibility(View.INVISIBLE);
                        playWordAnimation(animaView, ad);
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayEMVoice();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears isPlaying, cancels any pending ticker, releases the player and sets the audio
         * mode back to normal, then resets all row animations.
         */
        private void stopPlayEMVoice(){
            isPlaying = false;
            stopSeekTime();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            clearVoiceAnimation();
        }

        /**
         * One listener per bound voice row. It holds that row's voice body and a three-frame
         * animation chosen by side.
         */
        private class VoiceOnClickListener implements View.OnClickListener {
            private VoiceMessageBody data;
            public static final int LEFT = 1;
            public static final int RIGHT = 2;
            private int animaType = -1;
            private AnimationDrawable mAnima;
            private ProgressBar mLoadingBar;

            public VoiceOnClickListener(VoiceMessageBody data, int animaType) {
                this.animaType = animaType;
                this.data = data;
                initAnima();
            }

            /**
             * Each frame lasts 200 ms and the animation loops until cleared, so a full cycle takes
             * 600 ms. An animaType other than LEFT or RIGHT leaves the animation without frames.
             */
            private void initAnima(){
                mAnima = new AnimationDrawable();
                mAnima.setOneShot(false);
                switch (animaType) {
                    case LEFT:
                        mAnima.addFrame(getResources().getDrawable(R.drawable.word_icon1), 200);
                        mAnima.addFrame(getResources().getDrawable(R.drawable.word_icon2), 200);
                        mAnima.addFrame(getResources().getDrawable(R.drawable.word_icon3), 200);
                        break;
                    case RIGHT:
                        mAnima.addFrame(getResources().getDrawable(R.drawable.word_orange_1), 200);
                        mAnima.addFrame(getResources().getDrawable(R.drawable.word_orange_2), 200);
                        mAnima.addFrame(getResources().getDrawable(R.drawable.word_orange_3), 200);
                        break;
                }
            }

            /**
             * A tap during any playback stops that playback instead of starting this row, so a
             * second tap is needed to play. Otherwise, the cached local file plays at once. If
             * that file is missing, the remote file is downloaded to the local path, with a
             * progress bar shown in place of the icon, and playback starts on mHandler once the
             * download finishes.
             */
            @Override
            public void onClick(View v) {
                mLoadingBar = (ProgressBar)v.findViewById(R.id.voice_progressBar);
                final ImageView mWordAnimaView = (ImageView) v.findViewById(R.id.word_anma_icon_iv);
                if(isPlaying){
                    stopPlayEMVoice();
                    clearVoiceAnimation();
                }else{
                    String cachePath = data.getLocalUrl();
                    File cacheFile = new File(cachePath);
                    if(cacheFile != null && cacheFile.exists()){
                        LogUtil.i(TAG, "播放本地语音");
                        LogUtil.writeDebugLogToFile("播放本地语音");
                        playEMVoice(cachePath, mLoadingBar, mWordAnimaView, mAnima);
                        return;
                    }else{
                        final String url = data.getRemoteUrl();
                        LogUtil.i(TAG, "播放网络语音并缓存到本地...");
                        LogUtil.writeDebugLogToFile("播放网络语音并缓存到本地:" + "语音文件地址= " + url);
                        mLoadingBar.setVisibility(View.VISIBLE);
                        mWordAnimaView.setVisibility(View.GONE);
                        CommonUtils.NetworkUtil.downloadHttpFile(url, cachePath, new CommonUtils.OnDownloadFinishListener() {
                            @Override
                            public void onFinish(final String path) {
                                LogUtil.writeDebugLogToFile("语音下载完成,开始播放...");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playEMVoice(path, mLoadingBar, mWordAnimaView, mAnima);
                                    }
                                });

                            }

                            // On a failed download, the bar is hidden, the icon comes back and a
                            // toast reports the failure, all posted to mHandler.
                            @Override
                            public void onFail(String msg) {
                                LogUtil.e(TAG, msg);
                                LogUtil.writeDebugLogToFile("语音下载失败:" + msg);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingBar.setVisibility(View.GONE);
                                        mWordAnimaView.setVisibility(View.VISIBLE);
                                        CommonUtils.UIHelp.showShortToast("语音拉取失败!");
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Receives the SDK's new-message broadcasts while the activity is registered, from onCreate to
     * onDestroy.
     */
    class NewMessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a message from this chat's user is handled here. If the broadcast is ordered,
            // aborting it keeps receivers of lower priority from also handling that message.
            String username = intent.getStringExtra("from");
            if (toInfo == null || !toInfo.id.equals(username)) {
                return;
            }
            abortBroadcast();
            // The message is read from the SDK by the id carried in the "msgid" extra.
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            EMChatManager.getInstance().getConversation(username);
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                //群聊
                message.getTo();
            }
            // The "avatar" attribute is only logged. A failed read throws EaseMobException, which
            // is caught and printed.
            try {
                String headKey = message.getStringAttribute("avatar");
                LogUtil.i(TAG, "头像Key= " + headKey);
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
            if (message.getType() == EMMessage.Type.VOICE) {
                //语音
                VoiceMessageBody voiceMessageBody = (VoiceMessageBody) message
                        .getBody();
                LogUtil.i(TAG, "VoiceMessage:" + voiceMessageBody.getLocalUrl());
            } else if (message.getType() == EMMessage.Type.TXT) {
                //文本
                TextMessageBody textMessageBody = (TextMessageBody) message
                        .getBody();
                LogUtil.i(TAG, "TextMessage:" + textMessageBody.getMessage());
            }

            //刷新消息列表
            if(historyMessages == null){
                // A message that arrives before the conversation has loaded fills historyMessages
                // straight from the SDK.
                historyMessages = EMChatManager.getInstance().getConversation(toInfo.id).getAllMessages();
            }
            // Refresh rule: if the last visible row is more than three rows above the end, the
            // list is treated as scrolled back, so the banner appears and the list refreshes
            // without moving. Otherwise it scrolls to the newest message. With 30 rows, a last
            // visible position of 25 is below 27 and shows the banner, while 27 scrolls to the
            // end.
            int lastVisibleIndex = mChatListView.getLastVisiblePosition();
            int listCount = (adapter == null ? 0 : adapter.getCount());
            LogUtil.i(TAG, "最后一个可见view的index=" + lastVisibleIndex + ";列表消息总数=" + listCount);
            if (lastVisibleIndex < listCount - 3) {
                showHasNewMessageView();
                showUI(false);
            } else {
                showUI(true);
            }
        }
    }
}
