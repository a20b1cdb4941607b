/*
 * Shows the conversation thread for one answer, identified by the id in the launching Intent, and
 * lets the user add to it by text or by a held-down voice recording. queryAskList fetches the
 * thread and turns the reply into the first list row. It passes the attached work to showPhotoUI,
 * which fills the photo header, the title, the action bar and the footer that matches the accept
 * or thank state. Sending checks login and the isSended flag, then uploads if needed, posts the
 * message and reloads the thread. Recording state (isInTouch, isCancelRecord, duration) is shared
 * between the touch listener, the timer and the recorder callbacks. The nested adapter draws rows
 * as left or right bubbles and plays voice rows from a local cache or after downloading them.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gauss.speex.encode.SpeexDecoder.OnAudioFinishListener;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.TeacherAnswerDetailActivity.AskBean.Data.Ask;
import com.elrovo.activitys.TeacherAnswerDetailActivity.AskBean.Data.Reply;
import com.elrovo.activitys.TeacherAnswerDetailActivity.AskBean.Data.Works;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.AudioUtil;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.NetworkUtil;
import com.elrovo.utils.CommonUtils.OnDownloadFinishListener;
import com.elrovo.utils.CommonUtils.OnUpdateFinishListener;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.SpeexRecordHelper;
import com.elrovo.utils.SpeexRecordHelper.RecordRunnable;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

/**
 * 老师问答詳情界面
 */
public class TeacherAnswerDetailActivity extends BaseActivity {

	// 答案ID
	public static final String ANSWER_ID = "AnswerId";
	public static final String NEED_UPDATE = "NeedUpadate";
	/**
	 * TEXT and VOICE are the two values of inputStatu. The field starts at 0, so the first mode is
	 * VOICE and the send button and Enter key do nothing until the user switches to TEXT.
	 */
	public static final int TEXT = 1;
	public static final int VOICE = 0;

	private PullToRefreshListView mRefreshView;
	private ListView mAnswerListView;
	private ExceptionView mExceptionView;
	private View mUserActionView;
	private ImageView mUserPhotoIV;
	private PhotoView mFullPhotoView;
	private View mTextInputView;
	private TextView mPhotoDescriptTV;
	private View mRecordingTipView;
	private EditText mTextCommentET;
	private ImageView switchInputModeView;
	private TextView mWordInputTV;
	private View mWordInputTouchView;
	private TextView mRecordDutationTV;
	private View mThankEndView;
	private View mAcceptedEndView;
	private View mAcceptActionFootView;
	private View mThankActionFootView;
	private View mCurrFootView;
	private View mWordTouchView;
	private TextView mRecordingStatuTV;
	private TextView mSendTextView;
	private TextView mTitleTV;

	/**
	 * Formats the recording length. seekRecordTime sets it to UTC so a Date built from the elapsed
	 * milliseconds prints as minutes:seconds, e.g. 65000 prints as 01:05.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	// 录音时长
	private long duration;
	/**
	 * Created lazily by seekRecordTime and removed and nulled by stopSeekTime, so the timer has at
	 * most one pending callback.
	 */
	private Runnable seekRunnable;
	/**
	 * True between ACTION_DOWN and ACTION_UP. startRecordVoice checks it after the 500 ms delay,
	 * so a tap released within that time never starts the recorder.
	 */
	private boolean isInTouch;
	// 是否取消录音
	private boolean isCancelRecord;
	/**
	 * Read once from the Intent in initData and passed to every request (query, post, accept or
	 * thank).
	 */
	private String answerId;
	// 发送文本或语音
	private boolean isSended;
	// 回答状态
	private int answerStatu;
	// 输入模式: 语音或文字
	private int inputStatu = 0;

	// 适配器
	private AnswerListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_answer_detail_layout);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		title = "问答详情";
		super.onResume();
	}

	/**
	 * When there is no Intent, answerId stays null and no query is made.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			answerId = intent.getStringExtra(ANSWER_ID);
			queryAskList(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YKRequestCode.ACCEPT_CONFRIM && resultCode == RESULT_OK) {
			doAcceptOrThank("2");
		}
	}

	/**
	 * Both arguments come from the same response. When data is non-null, reply is dereferenced
	 * too, so both must be present. Called on every successful query, so each refresh rebuilds the
	 * title, the buttons, the action bar and the footer.
	 */
	private void showPhotoUI(final Works data, Reply reply) {
		if (data != null) {
			answerStatu = reply.adopt;
			// The image URL is the host prefix, then the picture key, then a width suffix from
			// QiNiu.getUrlByPicWidth().
			String photoPath = QiNiu.HOST + data.pic + QiNiu.getUrlByPicWidth();
			ImageLoader.getInstance().displayImage(photoPath, mUserPhotoIV, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// The full-screen PhotoView gets the same bitmap once loading finishes, so
					// tapping the thumbnail shows it without a second load.
					mFullPhotoView.setImageBitmap(loadedImage);
				}
			});
			if (TextUtils.isEmpty(data.text)) {
				mPhotoDescriptTV.setVisibility(View.GONE);
			} else {
				mPhotoDescriptTV.setText(data.text);
			}
			// The listeners are set again on each refresh and replace the earlier ones. Accept
			// passes the work's id on to the confirmation dialog, while thank sends act "1" at
			// once.
			mAcceptActionFootView.findViewById(R.id.accept_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAccpetDialog(data.id);
				}
			});
			mThankActionFootView.findViewById(R.id.thank_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doAcceptOrThank("1");
				}
			});
			mTitleTV.setText(String.format("%s的回答", reply.user.name));
			// The list sits below the title bar. It is also placed above the action bar only when
			// that bar is shown, so the bar never covers the last rows.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_bar);
			String loginId = YKApplication.getInstance().getUserInfo().data.id;
			// The action bar is visible to the author of the reply and to the owner of the work.
			// Everyone else sees the thread read-only.
			if (loginId.equals(reply.user.id) || loginId.equals(data.user.id)) {
				params.addRule(RelativeLayout.ABOVE, R.id.user_action_layout);
				mUserActionView.setVisibility(View.VISIBLE);
			} else {
				mUserActionView.setVisibility(View.GONE);
			}
			mRefreshView.setLayoutParams(params);
			// isSelf stays false for a logged-out user, so neither action footer is added in that
			// case.
			boolean isSelf = false;
			if (YKApplication.getInstance().isLogin()) {
				isSelf = YKApplication.getInstance().getUserInfo().data.id.equals(data.user.id);
			}
			
			// The previous footer is removed first, so repeated refreshes replace the footer
			// instead of stacking copies.
			if(mCurrFootView != null){
				mAnswerListView.removeFooterView(mCurrFootView);
			}
			// Footer choice: with act 3, adopt 1 shows the thank end view, adopt 2 shows the
			// accepted end view, and any other adopt value shows the thank button to the work
			// owner. Any act other than 3 shows the accept button to the owner. Example: act 3,
			// adopt 0, owner viewing → thank button.
			if (data.act == 3) {
				if (answerStatu == 1) {
					mAnswerListView.addFooterView(mThankEndView);
					mCurrFootView = mThankEndView;
					// The reward shown is at least 1: ybean 0 prints " +1" and ybean 5 prints "
					// +5".
					String ybean = String.format(" +%d", reply.ybean ==0? 1:reply.ybean);
					((TextView) mCurrFootView.findViewById(R.id.yidou_tv)).setText(ybean);
				} else if (answerStatu == 2) {
					mAnswerListView.addFooterView(mAcceptedEndView);
					mCurrFootView = mAcceptedEndView;
					String ybean = String.format(" +%d", reply.ybean ==0? 1:reply.ybean);
					((TextView) mCurrFootView.findViewById(R.id.yidou_tv)).setText(ybean);
				} else {
					if (isSelf) {
						mAnswerListView.addFooterView(mThankActionFootView);
						mCurrFootView = mThankActionFootView;
					}
				}
			} else {
				if (isSelf) {
					mAnswerListView.addFooterView(mAcceptActionFootView);
					mCurrFootView = mAcceptActionFootView;
				}
			}
		}
	}
	
	/**
	 * Copies the reply's mode, text, time, user and voice data into an Ask with t = 1, so the
	 * adapter draws it with the left layout. A null reply gives null.
	 */
	private Ask buildAskData(Reply reply){
		Ask data = null;
		if(reply != null){
			data = new Ask();
			data.m = reply.m;
			data.t = 1;
			data.text = reply.text;
			data.time = reply.time;
			data.user = reply.user;
			data.voc = reply.voc;
		}
		return data;
	}

	/**
	 * The dialog's result comes back to onActivityResult under YKRequestCode.ACCEPT_CONFRIM. The
	 * id extra is the work id passed in from the accept button.
	 */
	private void showAccpetDialog(String id) {
		startActivityForResult(new Intent(this, YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.ACCEPT_CONFRIM).putExtra("Id", id).putExtra("TaskMessage", "一幅作品只能有一个点评被采纳, 确定采纳这条点评吗")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), YKRequestCode.ACCEPT_CONFRIM);
	}

	/**
	 * Only called when the list is still empty, so a pull-to-refresh over existing rows shows no
	 * full-screen loading view.
	 */
	private void showLoading() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}

	private void hideExceptionView() {
		mExceptionView.setVisibility(View.GONE);
	}

	/**
	 * The four footers are inflated without a parent so they can be added to and removed from the
	 * list later. The photo and description headers are built in code.
	 */
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mAcceptedEndView = LayoutInflater.from(this).inflate(R.layout.accepted_end_layout, null);
		mThankEndView = LayoutInflater.from(this).inflate(R.layout.thanks_end_layout, null);
		mAcceptActionFootView = LayoutInflater.from(this).inflate(R.layout.accept_action_layout, null);
		mThankActionFootView = LayoutInflater.from(this).inflate(R.layout.thank_action_layout, null);
		mSendTextView = (TextView) findViewById(R.id.send_text_tv);
		mSendTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user gets the login dialog first. After that, only TEXT mode sends
				// anything.
				if (!YKApplication.getInstance().isLogin()) {
					showLoginDialog();
					return;
				}
				switch (inputStatu) {
				case TEXT:
					sendText();
					break;
				}
			}
		});
		mTextInputView = findViewById(R.id.text_input_view);
		mTitleTV = (TextView) findViewById(R.id.title_tv);
		mUserActionView = findViewById(R.id.user_action_layout);
		// The work thumbnail is wrapped in a right-aligned LinearLayout so it becomes the first
		// list header.
		mUserPhotoIV = new ImageView(this);
		int padd10 = PhoneUtil.dpToPx(getResources(), 10);
		mUserPhotoIV.setPadding(padd10 / 2, padd10, padd10 / 2, padd10);
		mUserPhotoIV.setBackgroundDrawable(getResources().getDrawable(R.drawable.word_right_background_shape));
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.RIGHT);
		ll.addView(mUserPhotoIV);
		// The thumbnail is a square one fifth of getPICSize().y on each side. For example, a y of
		// 1920 gives 384 px.
		int height = (PhoneUtil.getPICSize(getWindowManager())).y / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
		params.setMargins(padd10, 0, padd10, 0);
		mUserPhotoIV.setLayoutParams(params);
		mFullPhotoView = (PhotoView) findViewById(R.id.full_screan_photo_pv);
		mFullPhotoView.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				mFullPhotoView.setVisibility(View.GONE);
			}
		});
		// Tapping the thumbnail reveals the full-screen PhotoView, and tapping the photo hides it
		// again.
		mUserPhotoIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFullPhotoView.setVisibility(View.VISIBLE);
			}
		});
		// The description bubble is the second header, right-aligned under the thumbnail with the
		// same 10 dp side margins.
		LinearLayout lt = new LinearLayout(this);
		lt.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins(padd10, 0, padd10, 0);
		mPhotoDescriptTV = new TextView(this);
		mPhotoDescriptTV.setLayoutParams(params1);
		mPhotoDescriptTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.word_right_background_shape));
		mPhotoDescriptTV.setPadding(padd10 / 2, padd10 / 2, padd10 / 2, padd10 / 2);
		mPhotoDescriptTV.setTextColor(getResources().getColor(R.color.black_text_color));
		lt.addView(mPhotoDescriptTV);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.answer_refresh_view);
		// Only pull-down refresh is active, and it reloads the whole thread, so the empty
		// onPullUpToLoad is never reached.
		mRefreshView.setScrollLoadEnabled(false);
		mRefreshView.setPullLoadEnabled(false);
		mRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryAskList(false);
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {

			}
		});
		mAnswerListView = mRefreshView.getRefreshableView();
		// Headers are added here, before queryAskList sets the adapter. Their order puts the photo
		// above the description.
		mAnswerListView.addHeaderView(ll);
		mAnswerListView.addHeaderView(lt);
		UIHelp.initListView(this, mAnswerListView, PhoneUtil.dpToPx(getResources(), 20));
		mTextCommentET = (EditText) findViewById(R.id.text_input_et);
		// The key listener acts only on ENTER down. The isSended guard in sendText keeps another
		// event from sending again while the first request is pending. Returning false lets the
		// EditText still handle the key.
		mTextCommentET.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!YKApplication.getInstance().isLogin()) {
						showLoginDialog();
						return false;
					}
					switch (inputStatu) {
					case TEXT:
						sendText();
						break;
					}
				}
				return false;
			}
		});
		// mWordTouchView and mWordInputTouchView (below) look up the same view id, so they refer
		// to the same view.
		mWordTouchView = findViewById(R.id.wrod_input_view);
		mRecordingTipView = findViewById(R.id.record_view);
		final Drawable textInputDraw = getResources().getDrawable(R.drawable.text_input);
		final Drawable wordInputDraw = getResources().getDrawable(R.drawable.talk_icon_while);
		switchInputModeView = (ImageView) findViewById(R.id.text_input_ib);
		switchInputModeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode toggles between VOICE and TEXT. Entering voice mode clears any typed
				// text and swaps the text box for the hold-to-talk area.
				inputStatu = inputStatu == VOICE ? TEXT : VOICE;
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
		// This is read once during setup and used as the reference for the cancel gesture in
		// ACTION_MOVE.
		final int inputViewHeight = mWordInputTouchView.getTop();
		mWordInputTouchView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Returning false on ACTION_DOWN when logged out means this gesture delivers
					// no MOVE or UP events.
					if (!YKApplication.getInstance().isLogin()) {
						showLoginDialog();
						return false;
					}
					isInTouch = true;
					isCancelRecord = false;
					mWordInputTouchView.setBackgroundDrawable(downDraw);
					showWordRecordingView();
					setRecordingStatuText("手指上滑,取消发送");
					mWordInputTV.setText("松开 结束");
					// The start is scheduled only if the recorder is idle. The 500 ms delay lets a
					// quick tap end before recording begins, because startRecordVoice checks
					// isInTouch.
					if (!SpeexRecordHelper.getInstance().isRecording()) {
						mRecordDutationTV.setText("准备中...");
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startRecordVoice();
							}
						}, 500);
					}
					break;
				// Lifting the finger only stops the recorder. Sending happens later in the
				// recorder's onFinish, which calls sendVoice.
				case MotionEvent.ACTION_UP:
					isInTouch = false;
					mWordInputTouchView.setBackgroundDrawable(upDraw);
					mWordInputTV.setText("按住 说话");
					stopRecord();
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					// y is relative to the touch view, so moving up makes y smaller and deffY
					// larger. Example: if inputViewHeight is 0, a finger at y = -200 gives deffY
					// 200, which is more than 150, so the recording is marked cancelled.
					int deffY = (int) (inputViewHeight - y);
					isCancelRecord = deffY > 150 ? true : false;
					if (isCancelRecord) {
						setRecordingStatuText("松开手指,取消发送");
					} else {
						setRecordingStatuText("手指上滑,取消发送");
					}
					break;
				}
				// Returning true keeps MOVE and UP events coming to this listener for the rest of
				// the gesture.
				return true;
			}
		});
		// Message what 0 carries a toast string in obj. Background callbacks (upload failure,
		// too-short recording) use it to show text on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					String message = (String) msg.obj;
					showToastMessage(message);
					break;
				}
			}
		};
	}

	/**
	 * Posting through mHandler lets recorder callbacks, which may run off the main thread, change
	 * the view.
	 */
	private void showWordRecordingView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRecordingTipView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideWordRecordingView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRecordingTipView.setVisibility(View.GONE);
				mRecordDutationTV.setText("");
			}
		});
	}

	/**
	 * The highlighted background marks the cancel state. It reads isCancelRecord, so the
	 * ACTION_MOVE handler sets the flag before calling this.
	 */
	private void setRecordingStatuText(String text) {
		mRecordingStatuTV.setText(text);
		if (isCancelRecord) {
			mRecordingStatuTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.fource_concer_bg));
		} else {
			mRecordingStatuTV.setBackgroundDrawable(null);
		}
	}

	/**
	 * Does nothing if the finger was lifted during the start delay. onSart resets duration and
	 * starts the on-screen timer. onFinish sends only if the screen is still in VOICE mode. onFail
	 * hides the recording tip.
	 */
	private void startRecordVoice() {
		if (isInTouch) {
			SpeexRecordHelper.getInstance().startRecord(new RecordRunnable() {
				@Override
				public void onSart() {
					LogUtil.i(TAG, "开始录音");
					duration = 0;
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
				public void onFinish(String filePath) {
					LogUtil.i(TAG, "录音完成: " + filePath);
					if (inputStatu == VOICE) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								sendVoice();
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
							hideWordRecordingView();
						}
					});
				}
			});
		}
	}

	/**
	 * Each call shows the current duration and then adds 1000. The first call shows 00:00 and
	 * leaves duration at 1000. The 120th call shows 01:59, reaches 120000, and stops the
	 * recording, which ends in onFinish and an automatic send. Otherwise it reschedules itself in
	 * one second, and the runnable continues only while the recorder reports it is recording.
	 */
	private void seekRecordTime() {
		if (seekRunnable == null) {
			seekRunnable = new Runnable() {
				@Override
				public void run() {
					if (SpeexRecordHelper.getInstance().isRecording()) {
						seekRecordTime();
					}
				}
			};
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dura = sdf.format(new Date(duration));
		mRecordDutationTV.setText(dura + "(120秒以内)");
		duration += 1000;
		if (duration >= 120000) {
			UIHelp.showShortToast("单条语音时长达到上限(120秒),已自动发送");
			stopRecord();
			stopSeekTime();
		} else {
			mHandler.postDelayed(seekRunnable, 1000);
		}
	}

	/**
	 * Removes any pending tick and drops the runnable, so the next seekRecordTime builds a fresh
	 * one.
	 */
	private void stopSeekTime() {
		if (seekRunnable != null) {
			mHandler.removeCallbacks(seekRunnable);
		}
		seekRunnable = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The cancel flag is set before stopping, so the onFinish that follows deletes the file in
		// sendVoice instead of uploading it.
		isCancelRecord = true;
		stopRecord();
	}

	/**
	 * Also stops any voice playback. An IllegalStateException from the recorder or player is
	 * caught, so calling this with nothing running does not crash.
	 */
	private void stopRecord() {
		hideWordRecordingView();
		try {
			SpeexRecordHelper.getInstance().stopRecord();
			if (AudioUtil.getInstance().isPlaying()) {
				AudioUtil.getInstance().stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void showToastMessage(String message) {
		UIHelp.showShortToast(message);
	}

	/**
	 * Runs on the recorder's onFinish. Too short (duration at most 2000) or cancelled deletes the
	 * recorded file and sends nothing. Otherwise it shows the loading dialog, uploads the file
	 * and, with the returned key, posts the message with a length of duration / 1000 seconds, e.g.
	 * 5000 becomes "5".
	 */
	private void sendVoice() {
		if (!isSended) {
			final File file = new File(SpeexRecordHelper.filePath);
			if (!checkRecordDuration()) {
				if (file != null && file.exists()) {
					file.delete();
				}
				return;
			}
			if (isCancelRecord) {
				if (file != null && file.exists()) {
					file.delete();
				}
				return;
			}
			EventBus.getDefault().post(new ShowLoadingEvent(TeacherAnswerDetailActivity.this, "发送中..."));
			AudioUtil.getInstance().updateVoice(file, new OnUpdateFinishListener() {
				@Override
				public void onFinish(String key) {
					sendVoice(key, "" + (duration / 1000));
					// 上传成功,更名
					String path = YKConstance.WORD_CACHE_PATH + key + ".ogg";
					// The uploaded file is renamed to the cache name built from its key, the same
					// path WordOnClickListener looks for, so the sender's own message plays
					// without a download.
					file.renameTo(new File(path));
				}

				@Override
				public void onFail(String msg) {
					// Upload failure closes the dialog and sends the what-0 message, so the toast
					// appears through the handler.
					LogUtil.e(TAG, msg);
					UIHelp.closeLoadingDialog();
					Message message = mHandler.obtainMessage();
					message.what = 0;
					message.obj = "发送失败,请重试";
					mHandler.sendMessage(message);
				}
			}, mHandler);
		}
	}

	/**
	 * Blank text shows a toast and returns before the isSended check. While a send is pending,
	 * isSended stays true and further calls do nothing until a callback clears it.
	 */
	private void sendText() {
		final String text = mTextCommentET.getText().toString();
		if (CommonUtils.StringUtil.isEmpty(text)) {
			EventBus.getDefault().post(new ShowToastEvent(getString(R.string.text_content_null)));
			return;
		}
		if (!isSended) {
			isSended = true;
			EventBus.getDefault().post(new ShowLoadingEvent(TeacherAnswerDetailActivity.this, "发送中..."));
			// The second argument "0" marks a text message, and its length is sent as "0".
			YKRequesetApi.askAnswer(answerId, String.valueOf(0), text, "0", new RequestCallback(this) {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
					isSended = false;
					UIHelp.closeLoadingDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					isSended = false;
					if (YKRequesetApi.isJsonResult(headers)) {
						ReturnBean bean = new Gson().fromJson(content, ReturnBean.class);
						String code = bean.code;
						// Code "0" means success: the box is cleared, the thread reloads and
						// scrolls to the end, and a broadcast tells other screens the comments
						// changed.
						if ("0".equals(code)) {
							mTextCommentET.setText("");
							queryAskList(true);
							sendBroadcast(new Intent("com.elrovo.PublicCommentDataChangedAction"));
						} else {
							EventBus.getDefault().post(new ShowToastEvent(bean.msg));
						}
					} else {
						LogUtil.e(TAG, content);
					}
					UIHelp.closeLoadingDialog();
				}
			});
		}

	}

	/**
	 * Posts an already uploaded voice message: type "1", the upload key as content and the length
	 * in seconds. isSended is cleared in both callbacks.
	 */
	private void sendVoice(String key, String len) {
		isSended = true;
		YKRequesetApi.askAnswer(answerId, String.valueOf(1), key, len, new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				isSended = false;
				UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				isSended = false;
				if (YKRequesetApi.isJsonResult(headers)) {
					ReturnBean bean = new Gson().fromJson(content, ReturnBean.class);
					String code = bean.code;
					if ("0".equals(code)) {
						// On success a short send sound plays before the thread reloads.
						AudioUtil.getInstance().playTipAudio(getBaseContext(), R.raw.send_message);
						queryAskList(true);
						sendBroadcast(new Intent("com.elrovo.PublicCommentDataChangedAction"));
					} else {
						EventBus.getDefault().post(new ShowToastEvent(bean.msg));
					}
				} else {
					LogUtil.e(TAG, content);
				}
				UIHelp.closeLoadingDialog();
			}
		});
	}

	/**
	 * isShowEnd is true only after a send, to scroll to the new message. The loading view covers
	 * the screen only while the adapter has no rows.
	 */
	private void queryAskList(final boolean isShowEnd) {
		mRefreshView.setLastUpdatedLabel(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		if (adapter == null || adapter.getCount() == 0) {
			showLoading();
		}
		YKRequesetApi.queryAnswerAskList(answerId, new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				hideExceptionView();
				mRefreshView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				if (YKRequesetApi.isJsonResult(headers)) {
					final AskBean bean = new Gson().fromJson(content, AskBean.class);
					String code = bean.code;
					if ("0".equals(code)) {
						// The reply is inserted at index 0 of the ask list, so it is always the
						// first row above the follow-up messages.
						Ask teacherReply = buildAskData(bean.data.reply);
						bean.data.ask.add(0, teacherReply);
						showPhotoUI(bean.data.works, bean.data.reply);
						// The first response creates the adapter. Later ones swap in the new list
						// and notify it, keeping the headers and scroll state.
						if (adapter == null) {
							adapter = new AnswerListAdapter(bean.data.ask);
							mAnswerListView.setAdapter(adapter);
						} else {
							adapter.changeData(bean.data.ask);
						}
						if(isShowEnd){
							// setSelection takes a list position, and positions count the two
							// header views before the rows.
							mAnswerListView.setSelection(bean.data.ask.size());
						}
					} else {
						// A non-zero code shows the server's message as a toast through the
						// handler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								UIHelp.showShortToast(bean.msg);
							}
						});
					}
				} else {
					LogUtil.e(TAG, content);
				}
				// Runs for every successful HTTP response, whatever the code, so the loading view
				// and the pull-to-refresh indicator always clear.
				hideExceptionView();
				mRefreshView.onRefreshComplete();
			}
		});
	}

	/** 检查语音录制时长 */
	private boolean checkRecordDuration() {
		// A recording counts only if duration is over 2000. Because the first tick already leaves
		// duration at 1000, a release after about 1.5 s leaves 2000 and is rejected.
		boolean valid = false;
		if (duration <= 2000) {
			Message message = mHandler.obtainMessage();
			message.what = 0;
			message.obj = "语音时长过短,请重试";
			mHandler.sendMessage(message);
		} else {
			valid = true;
		}
		return valid;
	}

	// 采纳或者感谢
	private void doAcceptOrThank(final String act) {
		// act "1" thanks and act "2" accepts. On code "0" the current footer is swapped for the
		// matching end view, and a broadcast with ACT "3" tells other screens.
		YKRequesetApi.acceptAnswer(answerId, act, new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// A null parse result is only logged. A non-zero code shows the server message.
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if(bean!=null){
					String code = bean.code;
					if ("0".equals(code)) {
						if (mCurrFootView != null) {
							mAnswerListView.removeFooterView(mCurrFootView);
						}
						if ("1".equals(act)) {
							mCurrFootView = mThankEndView;
						} else if ("2".equals(act)) {
							mCurrFootView = mAcceptedEndView;
						}
						mAnswerListView.addFooterView(mCurrFootView);
						sendBroadcast(new Intent("com.elrovo.PublicCommentDataChangedAction").putExtra("ACT", "3"));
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
	 * Draws the thread rows. The passed-in convertView is replaced by a fresh inflate each time,
	 * so no state carries over between rows.
	 */
	class AnswerListAdapter extends BaseAdapter {
		/**
		 * Voice bubble width limits: at least 40 dp, and at most half the screen width plus 40 dp.
		 */
		private final int MIN_WIDTH = PhoneUtil.dpToPx(getResources(), 40);
		private final int HALF_WIDTH = (PhoneUtil.getPICSize(getWindowManager())).x / 2;
		private final int MAX_WIDTH = HALF_WIDTH + PhoneUtil.dpToPx(getResources(), 40);
		private ArrayList<Ask> mData;
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * These lists collect every voice icon that has been drawn, left and right, so
		 * clearWordAnimation can reset all of them at once.
		 */
		private ArrayList<ImageView> rightAnimaViewList = new ArrayList<ImageView>();
		private ArrayList<ImageView> leftAnimaViewList = new ArrayList<ImageView>();

		public AnswerListAdapter(ArrayList<Ask> mData) {
			this.mData = mData;
		}

		public void changeData(ArrayList<Ask> mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mData.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Ask data = mData.get(position);
			// Rows with t == 1 use the left layout with avatar, VIP mark and clickable head. Rows
			// with t == 0 use the right layout. Within each, m == 1 shows a voice bubble and m ==
			// 0 shows text.
			if (data.t == 1) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.left_answer_item, null);
				OvalImageView mHeadOIV = (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
				View mWordView = convertView.findViewById(R.id.word_content_view);
				View mVipView = convertView.findViewById(R.id.vip_iv);
				TextView mTextTV = (TextView) convertView.findViewById(R.id.text_content_view);
				TextView mDurationTV = (TextView) convertView.findViewById(R.id.word_duration_tv);
				TextView mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
				String key = data.user.avatar;
				// An avatar key that already starts with "http" is used as is. Any other key is
				// joined to the host prefix with a thumbnail suffix.
				String headPath = QiNiu.HOST + key + "-AvatarThumb";
				if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
					headPath = key;
				}
				mVipView.setVisibility(data.user.vip == 1 ? View.VISIBLE : View.INVISIBLE);
				ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
				mHeadOIV.setOnClickListener(new ShowUserCenterListener(data.user));
				if (data.m == 1) {
					initLeftWordView(mWordView, mTextTV, mDurationTV, data, position);
				} else if (data.m == 0) {
					initTextView(mTextTV, mWordView, mDurationTV, data);
				}
				// time is in seconds, so it is multiplied by 1000 to build a Date.
				mTimeTV.setText(sdf.format(new Date(data.time * 1000)));
			} else if (data.t == 0) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.right_answer_item, null);
				View mWordView = convertView.findViewById(R.id.word_content_view);
				TextView mTextTV = (TextView) convertView.findViewById(R.id.text_content_view);
				TextView mDurationTV = (TextView) convertView.findViewById(R.id.word_duration_tv);
				TextView mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
				if (data.m == 1) {
					initRightWordView(mWordView, mTextTV, mDurationTV, data, position);
				} else if (data.m == 0) {
					initTextView(mTextTV, mWordView, mDurationTV, data);
				}
				mTimeTV.setText(sdf.format(new Date(data.time * 1000)));
			}
			return convertView;
		}

		/**
		 * A text row hides the voice bubble and the duration label and shows only the text.
		 */
		private void initTextView(TextView mTextCommentTV, View mWordView, TextView mDurationTV, Ask data) {
			mTextCommentTV.setVisibility(View.VISIBLE);
			mWordView.setVisibility(View.GONE);
			mTextCommentTV.setText(data.text);
			mDurationTV.setVisibility(View.GONE);
		}

		private void initRightWordView(View mWordView, View mTextCommentTV, TextView mDurationTV, Ask data, int position) {
			mWordView.setVisibility(View.VISIBLE);
			mTextCommentTV.setVisibility(View.INVISIBLE);
			mDurationTV.setVisibility(View.VISIBLE);
			mDurationTV.setText(data.voc.len + "''");
			ImageView mWordAnimaView = (ImageView) mWordView.findViewById(R.id.word_anma_icon_iv);
			mWordAnimaView.setTag("" + position);
			int HALF_WIDTH = (PhoneUtil.getPICSize(getWindowManager())).x / 2;
			// Bubble width scales with length: 60 seconds equals half the screen width, clamped to
			// the limits. Example: half width 540 and MIN 120 (40 dp at 3x). len 10 gives 90,
			// raised to 120. len 60 gives 540. len 90 gives 810, lowered to MAX 660.
			int width = (data.voc.len * HALF_WIDTH) / 60;
			width = width < MIN_WIDTH ? MIN_WIDTH : width;
			width = width > MAX_WIDTH ? MAX_WIDTH : width;
			mWordView.getLayoutParams().width = width;
			// The contains check keeps an icon from being listed twice when its row is drawn
			// again.
			if (!rightAnimaViewList.contains(mWordAnimaView)) {
				rightAnimaViewList.add(mWordAnimaView);
			}
			mWordView.setOnClickListener(new WordOnClickListener(data, WordOnClickListener.RIGHT));
		}

		/**
		 * Same sizing as the right bubble, using the HALF_WIDTH field. The left layout's duration
		 * label keeps its layout visibility.
		 */
		private void initLeftWordView(View mWordView, View mTextCommentTV, TextView mDurationTV, Ask data, int position) {
			mWordView.setVisibility(View.VISIBLE);
			mTextCommentTV.setVisibility(View.INVISIBLE);
			mDurationTV.setText(data.voc.len + "''");
			final ImageView mWordAnimaView = (ImageView) mWordView.findViewById(R.id.word_anma_icon_iv);
			mWordAnimaView.setTag("" + position);
			int width = (HALF_WIDTH * data.voc.len) / 60;
			width = width < MIN_WIDTH ? MIN_WIDTH : width;
			width = width > MAX_WIDTH ? MAX_WIDTH : width;
			mWordView.getLayoutParams().width = width;
			if (!leftAnimaViewList.contains(mWordAnimaView)) {
				leftAnimaViewList.add(mWordAnimaView);
			}
			mWordView.setOnClickListener(new WordOnClickListener(data, WordOnClickListener.LEFT));
		}

		/**
		 * Called from the audio finish callback, so it posts to the main thread. It stops every
		 * icon and shows the final frame of its side as a still image.
		 */
		public void clearWordAnimation() {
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

		/** 点击播放语音 */
		private class WordOnClickListener implements OnClickListener {
			public static final int RIGHT = 2;
			public static final int LEFT = 1;
			private int animaType = -1;
			private Ask data;
			private AnimationDrawable mAnima;
			private ProgressBar mLoadingBar;

			/**
			 * Each row gets its own listener with a looping three-frame animation (200 ms per
			 * frame) for its side.
			 */
			public WordOnClickListener(Ask data, int animaType) {
				this.animaType = animaType;
				this.data = data;
				initAnima();
			}

			private void initAnima() {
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

			@Override
			public void onClick(View v) {
				mLoadingBar = (ProgressBar) v.findViewById(R.id.voice_progressBar);
				final ImageView mWordAnimaView = (ImageView) v.findViewById(R.id.word_anma_icon_iv);
				// A tap while any audio is playing only stops playback and resets all icons. It
				// does not start the tapped message.
				if (AudioUtil.getInstance().isPlaying()) {
					AudioUtil.getInstance().stop();
					clearWordAnimation();
				} else {
					String url = QiNiu.VOICE_HOST + data.voc.key;
					File cacheFolder = new File(YKConstance.WORD_CACHE_PATH);
					// Makes sure the cache path is a directory. A plain file in its place is
					// deleted and replaced.
					if (!cacheFolder.exists()) {
						cacheFolder.mkdirs();
					} else if (!cacheFolder.isDirectory()) {
						cacheFolder.delete();
						cacheFolder.mkdirs();
					}
					// The cache file name is the voice key plus ".ogg", the same name sendVoice
					// gives a freshly uploaded recording.
					final String cachePath = YKConstance.WORD_CACHE_PATH + data.voc.key + ".ogg";
					File cacheFile = new File(cachePath);
					if (cacheFile != null && cacheFile.exists()) {
						LogUtil.i(TAG, "播放本地语音");
						LogUtil.writeDebugLogToFile("播放本地语音");
						if (playWord(cachePath)) {
							// The animation drawable is rebuilt before each local playback, so it
							// starts from the first frame.
							initAnima();
							playWordAnimation(mWordAnimaView, mAnima);
							LogUtil.writeDebugLogToFile("播放本地语音正常");
						} else {
							LogUtil.writeDebugLogToFile("播放本地语音失败");
						}
					} else {
						LogUtil.i(TAG, "播放网络语音并缓存到本地...");
						LogUtil.writeDebugLogToFile("播放网络语音并缓存到本地:语音文件地址= " + url);
						// While downloading, a progress bar replaces the icon. Both download
						// callbacks post to the main thread to restore it.
						mLoadingBar.setVisibility(View.VISIBLE);
						mWordAnimaView.setVisibility(View.GONE);
						NetworkUtil.downloadHttpFile(url, cachePath, new OnDownloadFinishListener() {
							@Override
							public void onFinish(final String path) {
								LogUtil.writeDebugLogToFile("语音下载完成,开始播放...");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (playWord(path)) {
											LogUtil.writeDebugLogToFile("语音播放正常");
											mLoadingBar.setVisibility(View.INVISIBLE);
											mWordAnimaView.setVisibility(View.VISIBLE);
											playWordAnimation(mWordAnimaView, mAnima);
										} else {
											LogUtil.writeDebugLogToFile("语音播放失败,未知原因");
											mLoadingBar.setVisibility(View.GONE);
											mWordAnimaView.setVisibility(View.VISIBLE);
											UIHelp.showShortToast("语音播放失败!");
										}
									}
								});
							}

							@Override
							public void onFail(String msg) {
								LogUtil.e(TAG, msg);
								LogUtil.writeDebugLogToFile("语音下载失败:" + msg);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mLoadingBar.setVisibility(View.GONE);
										mWordAnimaView.setVisibility(View.VISIBLE);
										UIHelp.showShortToast("语音拉取失败!");
									}
								});
							}
						});
					}
				}
			}
		}

		/**
		 * Sets the frame animation as the icon's image and starts it. A null view is ignored.
		 */
		private void playWordAnimation(final ImageView animaView, AnimationDrawable ad) {
			LogUtil.i(TAG, "播放动画");
			if (animaView != null) {
				if (animaView.getAnimation() != null) {
					animaView.clearAnimation();
				}
				animaView.setImageDrawable(ad);
				ad.start();
			}
		}

		/**
		 * Returns true once playback has started, and the finish listener then resets all icons.
		 * Returns false if the file is missing or playing throws IOException.
		 */
		private boolean playWord(final String path) {
			try {
				File wordFile = new File(path);
				if (wordFile != null && wordFile.exists()) {
					String wordPath = wordFile.getAbsolutePath();
					AudioUtil.getInstance().playAudio(wordPath, new OnAudioFinishListener() {
						@Override
						public void onFinish(String audioPath) {
							clearWordAnimation();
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
	}

	/**
	 * Gson target for the thread query: data holds the follow-up list (ask), the work being
	 * discussed (works) and the reply at the head of the thread (reply).
	 */
	public static class AskBean extends BaseBean {
		public Data data;

		public static class Data {
			public ArrayList<Ask> ask;
			public Works works;
			public Reply reply;

			public static class Ask {
				public int m;
				public String text;
				public SimpleUser user;
				public long time;
				public int t;
				public Voc voc;
			}

			public class Works {
				public String id;
				public String pic;
				public String text;
				public long time;
				public int act;
				public SimpleUser user;
				public int like_n;
				public int reply_n;
				public float ratio;
				public int ybean;
				public long ctime;
				public String score;
				public long rtime;
				public long utime;
				public String like_s;
				public String fav_s;
				public int[] color;
				public SimpleUser invite_u;
				public ArrayList<SimpleUser> like_u;
				public int visit;
				public String annot;
				public int state;
			}

			public class Reply {
				public int m;
				public String id;
				public long time;
				public int adopt;
				public String text;
				public SimpleUser user;
				public int ybean;
				public Voc voc;
			}
		}
	}

	/**
	 * key names the remote voice file and its cache file. len is the length in seconds, shown with
	 * a '' suffix and used to size the bubble.
	 */
	public class Voc {
		public String key;
		public int len;
	}

	/**
	 * Gson target for the two send requests. Only the inherited code and msg are read.
	 */
	public class ReturnBean extends BaseBean {
		public Ask data;
	}
}
