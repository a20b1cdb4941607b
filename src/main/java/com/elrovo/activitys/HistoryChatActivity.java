/*
 * Shows the signed-in user's recent private chat conversations from the Easemob chat SDK, newest
 * first, and lets the user filter them by nickname, open a chat, open a peer's profile, or
 * long-press a row for delete and blacklist options. Each onResume, and each new-message
 * broadcast, calls initData, which loads conversations directly when the app reports an SDK login
 * and otherwise logs in, loads groups and conversations, then loads. Loading runs on a worker
 * thread and showUI posts the result to the UI thread, where HistoryChatAdapter keeps both the
 * shown list and a full backup for searching. The options dialog shares blackList and
 * isInBlackList with showDeleteDialog and the background blacklist threads.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryChatActivity extends BaseActivity {

    /**
     * Overlay for the loading, empty and error states; it is hidden by showUI once at least one
     * conversation is listed.
     */
    private  ExceptionView mExceptionView;
    private ListView mHistoryLV;
    private HistoryChatAdapter adapter;
    private EditText mSearchET;
    private ImageButton mClearSearchIB;
    private Dialog mDeleteDialog;
    /**
     * Set by showDeleteDialog before the dialog is built, read by createDeleteDialog for the
     * button label and on click, and updated by the blacklist worker threads.
     */
    private boolean isInBlackList;
    /**
     * Fresh SDK blacklist fetched each time the options dialog opens; the add and remove threads
     * keep it in step after a successful SDK call.
     */
    List<String> blackList;
    private NewEMMessageReceiver newEMMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_chat_history_layout);
        initViews();
        newEMMessageReceiver = new NewEMMessageReceiver();
        // Only broadcasts with exactly this action reach the receiver. It is registered here and
        // unregistered in onDestroy, so reloads also happen while the activity is stopped in the
        // back stack.
        IntentFilter intentFilter = new IntentFilter("com.elrovo.artist.EMNewChatMessageAction");
        LogUtil.i(TAG,"注册新私信广播监听");
        registerReceiver(newEMMessageReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newEMMessageReceiver);
    }

    /**
     * 获取最近聊天记录
     */
    private void initData() {
        // The loading view appears only while nothing is listed, so a reload after a new message
        // or a deletion keeps the current rows on screen instead of showing a spinner over them.
        if(adapter == null || adapter.getCount() == 0){
            mExceptionView.setVisibility(View.VISIBLE);
            mExceptionView.showLoadingView();
        }
        // Fast path: the SDK session exists, so conversations are read off the UI thread and
        // handed to showUI.
        if(YKApplication.getInstance().isEMLogin()){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    List<EMConversation> conversationList = loadConversationsWithRecentChat();
                    showUI(conversationList);
                }
            }.start();

        }else {
            // The SDK account is the user's id and the password is the stored pwd; both come from
            // the app's cached user info.
            UserInfo self = YKApplication.getInstance().getUserInfo();
            String account = self.data.id;
            String pwd = self.data.pwd;
            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)){
                // UI changes from the login and load callbacks below go through runOnUiThread or
                // showUI, never directly.
                EMChatManager.getInstance().login(account, pwd, new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {
                        // Groups are loaded before conversations, and the conversation list is
                        // built only after loadAllConversations reports success.
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations(new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // The login flag is set only after conversations have loaded, so a
                                // later initData() takes the fast path only when local
                                // conversations are already available.
                                YKApplication.getInstance().setEMLogin(true);
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        // The display nickname is pushed to the SDK on the same
                                        // worker thread, before the list is built.
                                        EMChatManager.getInstance().updateCurrentUserNick(self.data.name);
                                        List<EMConversation> conversationList = loadConversationsWithRecentChat();
                                        showUI(conversationList);
                                    }
                                }.start();
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.e(TAG,s);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mExceptionView.showErrorView("加载失败");
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.e(TAG,s);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mExceptionView.showErrorView("登录聊天服务器失败");
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }else {
                // With an empty account or password no SDK login is tried; a toast is posted
                // through EventBus and showLoginActivity is called instead.
                LogUtil.e(TAG,"用户名或密码为空,无法登录环信服务器");
                EventBus.getDefault().post(new ShowToastEvent("用户信息异常,请重新登录帐号后再次尝试"));
                showLoginActivity();
            }
        }

    }

    /**
     * Builds the adapter on the first load and otherwise calls changeData, which replaces both the
     * shown list and the search backup. It posts to the UI thread, so it may be called from any
     * thread.
     */
    private void showUI(final List<EMConversation> conversationList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter == null){
                    adapter = new HistoryChatAdapter(conversationList);
                    mHistoryLV.setAdapter(adapter);
                }
                else{
                    adapter.changeData(conversationList);
                }
                // An empty result shows the no-history message; any other result hides the overlay
                // so the list is visible.
                if(conversationList == null || conversationList.size() == 0){
                    mExceptionView.showErrorView("还没有聊天记录");

                }else {
                    mExceptionView.setVisibility(View.GONE);
                }
            }

        });
    }


    @Override
    protected void onResume() {
        // initData runs on every resume, so coming back from a chat re-reads conversations and
        // refreshes ordering and unread markers.
        title = "我的私聊";
        super.onResume();
        initData();
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
        ((TextView) findViewById(R.id.title_tv)).setText("我的私聊");
        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mHistoryLV = (ListView) findViewById(R.id.chat_history_lv);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing settings screen in the task is brought forward
        // and the activities above it are finished, instead of another copy being stacked.
        findViewById(R.id.more_option_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(),PrivateChatSettingActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        mSearchET = (EditText) findViewById(R.id.query);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nickName;
                if(s == null){
                    nickName = "";
                }else {
                    nickName = s.toString();
                }
                if(adapter != null){
                    adapter.searchConversationInNickName(nickName);
                }
                mClearSearchIB.setVisibility(nickName.length() > 0? View.VISIBLE:View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Assigned after the TextWatcher is added; the watcher reads it only when the text
        // changes, which happens after initViews returns.
        mClearSearchIB = (ImageButton) findViewById(R.id.search_clear);
        mClearSearchIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                // Clearing the text fires onTextChanged with an empty string, which makes the
                // adapter restore the full list.
                mSearchET.setText("");
            }
        });
    }

    /**
     * 删除一次的聊天记录
     */
    private void showDeleteDialog(final String id){
        // The membership test must finish before createDeleteDialog, which reads isInBlackList for
        // its label. A null or empty blacklist leaves the flag false, and matching uses equals on
        // the peer id.
        blackList = EMContactManager.getInstance().getBlackListUsernames();
        isInBlackList = false;
        if(blackList != null && blackList.size() > 0){
            for(String blackListUser:blackList){
                if(blackListUser.equals(id)){
                    isInBlackList = true;
                    break;
                }
            }
        }
        // A new dialog is built on each long press, so its label always reflects the blacklist
        // just fetched.
        mDeleteDialog = createDeleteDialog(id);
        if(mDeleteDialog.isShowing()){
            mDeleteDialog.dismiss();
        }
        mDeleteDialog.show();
    }

    private Dialog createDeleteDialog(final String id){
        final Dialog loadingDialog = new Dialog(this);

        View v =  LayoutInflater.from(this).inflate(R.layout.history_chat_option_layout,null);
        loadingDialog.setContentView(v);
        View deleteView = v.findViewById(R.id.delete_item);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only this peer's conversation from the SDK, then initData rebuilds the
                // list from what remains.
                EMChatManager.getInstance().deleteConversation(id);
                initData();
                loadingDialog.dismiss();
            }
        });

        v.findViewById(R.id.clear_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty state is shown at once; deleteAllConversation also runs initData,
                // whose empty result makes showUI show the same message.
                deleteAllConversation();
                mExceptionView.setVisibility(View.VISIBLE);
                mExceptionView.showErrorView("还没有聊天记录");
                loadingDialog.dismiss();
            }
        });
        TextView blackListTV = (TextView) v.findViewById(R.id.add_to_black_list);
        blackListTV.setText(isInBlackList?"从黑名单移除":"加入黑名单");
        blackListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch reads the field at click time, while the label above was fixed when
                // the dialog was built.
                if(isInBlackList){//将从黑名单移除
                   delelteFromBlackList(id);
                }else {//将加入黑名单
                   addToBlackList(id);
                }
                loadingDialog.dismiss();
            }
        });
        v.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        Window w = loadingDialog.getWindow();
        w.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // Width is 60% of the x value from CommonUtils.PhoneUtil.getPICSize, truncated by the int
        // cast: for example, 1080 gives 648 pixels. Height wraps the content.
        w.setLayout((int) (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x * 0.6), WindowManager.LayoutParams.WRAP_CONTENT);
        w.setGravity(Gravity.CENTER);
        return loadingDialog;
    }

    /**
     * 删除所有最近聊天记录
     */
    private void deleteAllConversation() {
        EMChatManager.getInstance().deleteAllConversation();//删除所有
        initData();
    }

    /**
     * 将用户id加入黑名单
     * @param userId
     */
    private void addToBlackList(final String userId) {
        // Two independent requests run: the app server call in addInBlackList and the blocking SDK
        // call on a worker thread. The loading dialog is closed by the SDK result, or by a server
        // failure if that arrives first.
        EventBus.getDefault().post(new ShowLoadingEvent(this,"处理中..."));
        addInBlackList(userId);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    EMContactManager.getInstance().addUserToBlackList(userId,false);
                    // The contains check keeps the local list free of duplicate ids, and the flag
                    // changes only after the SDK call returns without throwing.
                    if(!blackList.contains(userId)){
                        blackList.add(userId);
                    }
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
     * 将用户id移出黑名单
     * @param userId
     */
    private void delelteFromBlackList(final String userId) {
        // Mirrors addToBlackList: a server request plus an SDK call on a worker thread. The local
        // list and flag change only when the SDK call succeeds.
        EventBus.getDefault().post(new ShowLoadingEvent(this,"处理中..."));
        removeFromBlackList(userId);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    EMContactManager.getInstance().deleteUserFromBlackList(userId);
                    if(blackList.contains(userId)){
                        blackList.remove(userId);
                    }
                    EventBus.getDefault().post(new ShowToastEvent("移除成功"));
                    isInBlackList = false;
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
     * 获取会话列表
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Conversations with no messages are dropped, so every listed conversation had at least
        // one message when loaded. The comparator and getView both dereference getLastMessage.
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0){
                list.add(conversation);
            }
        }
      /**
       * 排序
       */
        sortConversationByLastChatTime(list);
        // Never returns null. An empty SDK table yields an empty list, which the adapter
        // constructor's addAll needs.
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorts newest first. If con1's last message has time 100 and con2's has 200, the result
        // is 1, so con1 goes after con2. Equal times give 0, and Collections.sort is stable, so
        // ties keep the Hashtable's iteration order.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Fetches the peer's profile from the app server and opens the teacher page when itr is 1,
     * otherwise the user page. The extras are named TeacherBean and VUserInfo respectively.
     */
    private void showUserCenter(String userId){
        EventBus.getDefault().post(new ShowLoadingEvent(this, "加载用户数据..."));
        YKRequesetApi.queryUserBaseInfo(userId, new RequestCallback(){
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
                if (YKRequesetApi.isJsonResult(headers)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(content);
                        // A missing or non-object data field throws JSONException. That is only
                        // logged, but the loading dialog is still closed below, because the catch
                        // does not return.
                        String json = jsonObject.getJSONObject("data").toString();
                        SimpleUser user = new Gson().fromJson(json, SimpleUser.class);
                        // A null parse result gets a failure toast and no screen is opened.
                        if(user != null){
                            if(user.itr == 1){
                                startActivity(new Intent(getBaseContext(), TeacherCenterActivity.class)
                                        .putExtra("TeacherBean",user)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }else {
                                startActivity(new Intent(getBaseContext(), UserCenterActivity.class)
                                        .putExtra("VUserInfo",user)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        }else{
                            EventBus.getDefault().post(new ShowToastEvent("获取数据失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A response that isYKRequesetApi.isJsonResult rejects is only logged.
                    LogUtil.e(TAG, content);
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }

        });
    }

    /**
     * Cached in each row view's tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder{
        public OvalImageView headOIV;
        public TextView nameTV;
        public TextView textTV;
        public TextView timeTV;
        private View newMessageView;
    }

    /**
     * 将用户id加入黑名单
     * @param vuid
     */
    private void addInBlackList(String vuid){
        // Server-side half of blacklisting. Success is only logged, and a failure also closes the
        // loading dialog opened by addToBlackList.
        YKRequesetApi.addToBlackList(vuid, new RequestCallback(){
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
     * 将用户id移出黑名单
     * @param vuid
     */
    private void removeFromBlackList(String vuid){
        // Server-side half of unblocking, with the same callbacks as addInBlackList.
        YKRequesetApi.removeFromBlackList(vuid, new RequestCallback(){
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

    class NewEMMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborting only has an effect for an ordered broadcast, where it stops delivery to
            // lower-priority receivers. A full reload then follows.
            abortBroadcast();
            initData();
        }
    }

    /**
     * conversationList is what the ListView shows and may be a filtered subset.
     * copyConversationList is the full snapshot from the last load, which searches always start
     * from.
     */
    public class HistoryChatAdapter extends BaseAdapter{

        private List<EMConversation> conversationList;
        private SimpleDateFormat timeSDF;
        private List<EMConversation> copyConversationList;
        /**
         * The list must be non-null because addAll throws on null; the backup is a separate
         * ArrayList, so filtering never changes it.
         */
        public HistoryChatAdapter(List<EMConversation> objects) {
            conversationList = objects;
            // Renders a four-digit year, two-digit month and day, and a 24-hour time with seconds,
            // in the device's default time zone.
            timeSDF = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            copyConversationList = new ArrayList<>();
            copyConversationList.addAll(objects);
        }

        public void changeData(List<EMConversation> objects) {
            conversationList = objects;
            copyConversationList = new ArrayList<>();
            copyConversationList.addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return conversationList == null?0:conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // hasStableIds is not overridden and defaults to false, so the ListView does not rely
            // on these ids across data changes.
            return conversationList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMConversation conversation = conversationList.get(position);
            final EMMessage lastMessage = conversation.getLastMessage();
            final ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                // Inflating with a null parent means the root's layout_ attributes in the item
                // layout are not applied.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.conversation_item_layout,null);
                holder.headOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
                holder.textTV = (TextView) convertView.findViewById(R.id.text_tv);
                holder.timeTV = (TextView) convertView.findViewById(R.id.time_tv);
                holder.newMessageView = convertView.findViewById(R.id.new_message_iv);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            String id;
            final String headKey;
            final String nickName;
            // The peer is the recipient when the last message was sent from this side, and the
            // sender otherwise. Avatar and nick come from the matching attributes, defaulting to
            // an empty string and 未知.
            if(lastMessage.direct == EMMessage.Direct.SEND){
                id = lastMessage.getTo();
                headKey = lastMessage.getStringAttribute("to_avatar","");
                nickName = lastMessage.getStringAttribute("to_nick","未知");
            }else{
                id = lastMessage.getFrom();
                headKey = lastMessage.getStringAttribute("avatar","");
                nickName = lastMessage.getStringAttribute("nick","未知");
            }
            int unReadMsgCount = conversation.getUnreadMsgCount();
            // The dot is shown only when the SDK reports unread messages, and it is explicitly
            // hidden otherwise, because rows are recycled.
            holder.newMessageView.setVisibility(unReadMsgCount > 0 ?View.VISIBLE:View.GONE);
            // The peer built here is passed whole to the chat screen, and its id goes to the
            // profile lookup.
            final SimpleUser user = new SimpleUser();
            user.id = id;
            user.avatar = headKey;
            user.name = nickName;
            // headKey is treated as a storage key with a "-AvatarThumb" suffix; for example, "abc"
            // becomes HOST + "abc-AvatarThumb". Only values starting with "http" are used
            // unchanged.
            String headPath = YKConstance.QiNiu.HOST + headKey+"-AvatarThumb";
            if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http")){
                headPath = headKey;
            }
            // An empty key sets the default head explicitly, so a recycled row never keeps the
            // previous peer's avatar.
            if(!TextUtils.isEmpty(headKey)){
                ImageLoader.getInstance().displayImage(headPath,holder.headOIV);
            }else{
                holder.headOIV.setImageResource(R.drawable.default_head);
            }
            // Listeners are replaced on every getView call because recycled rows would otherwise
            // keep handlers bound to an earlier conversation.
            holder.headOIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserCenter(user.id);
                }
            });
            long time = lastMessage.getMsgTime();
            holder.timeTV.setText(timeSDF.format(new Date(time)));
            // A colon is appended to the nick, so Ann becomes Ann:.
            holder.nameTV.setText(String.format("%s:",nickName));
            String textContent = "";
            // Text messages show their body, and voice messages show their length, so 5 gives
            // [语音]5''. Any other type leaves the preview empty.
            if(lastMessage.getType() == EMMessage.Type.TXT){
                textContent = lastMessage.getBody() == null ? "" :
                        ((TextMessageBody) lastMessage.getBody()).getMessage();
            }else if(lastMessage.getType() == EMMessage.Type.VOICE){
                textContent = String.format("[语音]%d''",lastMessage.getBody() == null ? 0 : ((VoiceMessageBody)lastMessage.getBody()).getLength());
            }
            holder.textTV.setText(textContent);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a chat clears this conversation's unread count and the static
                    // hasNewEMMessage flag in MainActivity before starting the chat screen.
                    conversation.resetUnreadMsgCount();
                    MainActivity.hasNewEMMessage = false;
                    Intent intent = new Intent(getApplicationContext(), PrivateChatActivity.class);
                    intent.putExtra("SimpleUser",user);
                    startActivity(intent);
                }
            });
            // The long press works out the peer id by the same sent-or-received rule and opens the
            // options dialog for it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String id;
                    if(lastMessage.direct == EMMessage.Direct.SEND){
                        id = lastMessage.getTo();
                    }else{
                        id = lastMessage.getFrom();
                    }
                    showDeleteDialog(id);
                    // Returning true consumes the long press, so no click is delivered on release.
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Matching is a case-insensitive substring test of the trimmed query against each peer's
         * nick: the query " An " becomes "an" and matches Anna. When nothing matches, the full
         * list is shown again instead of an empty one.
         */
        public void searchConversationInNickName(String nickName) {
            if(TextUtils.isEmpty(nickName)){
                changeData(copyConversationList);
            } else{
                List<EMConversation> newConversationList = new ArrayList<>();
                // 始终在完整列表中搜索，而不是上一次的过滤结果
                for(EMConversation conversation:copyConversationList){
                    // The peer's nick, by the same rule as getView(): to_nick when the last
                    // message was sent from this side, nick when it was received.
                    EMMessage last = conversation.getLastMessage();
                    String conversationNick = last.getStringAttribute(last.direct == EMMessage.Direct.SEND ? "to_nick" : "nick","未知");
                    if(conversationNick.toLowerCase().contains(nickName.toLowerCase().trim())){
                        newConversationList.add(conversation);
                    }
                }
                // A match replaces only the shown list; calling changeData here would overwrite
                // the backup with the filtered subset.
                if(newConversationList.size() > 0){
                    this.conversationList = newConversationList;
                    notifyDataSetChanged();
                }else {
                    changeData(copyConversationList);
                }
            }
        }
    }
}
