/*
 * Shows the comment thread for one artwork, whose id comes from the launching intent, in a
 * pull-to-refresh list, and lets a logged-in user post comments, optionally addressed to another
 * commenter with an "@name:" prefix. initData fetches a page of comments into mBean, replacing it
 * on refresh or appending on load-more, then creates or notifies the adapter that renders every
 * row straight from mBean. Callers set skip, lastid and LoadType before each initData call,
 * because the response callback reads LoadType when it arrives. Typing "@" as the last character
 * opens a picker of distinct commenters; picking one, or tapping a comment's info area, stores
 * userId and userName and rewrites the input's prefix, and sendMessage sends userId as the reply
 * target.
 */
package com.elrovo.activitys;

import static com.elrovo.constance.YKConstance.QiNiu.HOST;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.DiscuessBean;
import com.elrovo.artist.bean.DiscuessBean.Data;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDiscuessActivity extends BaseActivity {

	/**
	 * Created on the first successful load; initData's failure path uses its null state to tell
	 * that nothing has been shown yet.
	 */
	private DiscuessDataAdapter adapter;

	/**
	 * Comments currently listed. initViews starts it as an empty bean, so its data may be null
	 * until a refresh succeeds.
	 */
	private DiscuessBean mBean;

	private PullToRefreshListView mRefreshView;

	private View mAtUserTipLayout;

	private ExceptionView mExceptionView;

	private ListView mDiscuessListView;

	private ImageView mMinPhotoIV;

	private EditText mDiscuessET;

	private Button mSendBtn;

	private ScrollView mUserScrollView;

	private LinearLayout mUserListLL;

	public static final String PHOTO_ID = "PhotoId";

	/**
	 * Read from the PHOTO_ID extra in onCreate; becomes null if the extra is absent.
	 */
	private String artwork_id = "";

	/**
	 * Id of the last comment held, sent as the paging cursor on load-more and reset to empty on
	 * refresh.
	 */
	private String lastid = "";

	/**
	 * Picture key taken from the first successful response; later responses leave it unchanged,
	 * and the thumbnail tap does nothing while it is empty.
	 */
	private String photoKey;

	private int skip = 0;

	private static final int LIMIT = 30;

	private final int REFRESH = 0;

	private final int LOAD_MORE = 1;

	/**
	 * Holds REFRESH or LOAD_MORE and decides how the next response is merged into mBean.
	 */
	private int LoadType = 0;

	/**
	 * True while a send request is pending, so Send and Enter cannot start a second one.
	 */
	boolean isSend = false;

	/**
	 * Reply target sent with a comment; cleared to empty when it equals the current user's id and
	 * reset to null after a successful send.
	 */
	private String userId;

	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_discuss_layout);

		// Views must exist before initData, because its callbacks touch mRefreshView,
		// mExceptionView and the list.
		initViews();

		if (null != getIntent()) {

			artwork_id = getIntent().getStringExtra(PHOTO_ID);
		}

		initData();

	}

	private void initData() {
		mRefreshView.setLastUpdatedLabel(StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		YKRequesetApi.requestDiscuessList(artwork_id, String.valueOf(skip),
				String.valueOf(LIMIT), lastid, new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// The error view replaces the list only when nothing has been shown; a
						// failed load-more keeps the existing comments on screen.
						if (null == adapter) {
							mExceptionView.setVisibility(View.VISIBLE);
							mExceptionView.showErrorView("\u52a0\u8f7d\u5931\u8d25");
						}
						// Ends the pull indicator on failure; the success path does the same at
						// its end.
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);

						DiscuessBean bean = new Gson().fromJson(content,
								DiscuessBean.class);

						if ("0".equals(bean.code)) {

							if (TextUtils.isEmpty(photoKey)) {
								photoKey = bean.data.pic;
								final String photoPath = HOST + photoKey
										+ "-AvatarThumb";
								ImageLoader.getInstance().displayImage(
										photoPath, mMinPhotoIV);
							}

							mExceptionView.setVisibility(View.GONE);

							// REFRESH swaps in the whole new bean; LOAD_MORE appends each entry of
							// the new page to mBean's existing list.
							if (LoadType == REFRESH) {
								mBean = bean;
							} else if (LoadType == LOAD_MORE) {
								for (int i = 0; i < bean.data.list.size(); i++) {
									mBean.data.list.add(bean.data.list.get(i));
								}
							}

							boolean isShoed = YKApplication.getInstance()
									.isShowedAtTip();

							// The tip overlay appears only while the app has not recorded a
							// dismissal and at least one comment is held.
							if (!isShoed) {
								if (mBean != null && mBean.data != null
										&& mBean.data.list != null
										&& mBean.data.list.size() > 0) {
									mAtUserTipLayout.setVisibility(View.VISIBLE);
								} else {
									mAtUserTipLayout.setVisibility(View.GONE);
								}
							}

							// Decides paging from the size of this page, not the total. With LIMIT
							// 30, a page of 30 keeps scroll loading on; a page of 12 turns it off.
							if (null != bean.data.list
									&& bean.data.list.size() >= LIMIT) {
								mRefreshView.setHasMoreData(true);
								mRefreshView.setScrollLoadEnabled(true);
							} else {
								mRefreshView.setScrollLoadEnabled(false);
								mRefreshView.setHasMoreData(false);
							}

							if (null == adapter) {
								adapter = new DiscuessDataAdapter();
								mDiscuessListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						} else {
							// A non-"0" code shows the server message and disables both the Send
							// button and the input, so nothing can be posted from this screen.
							mExceptionView.setVisibility(View.VISIBLE);
							mExceptionView.showErrorView(bean.msg);
							mSendBtn.setEnabled(false);
							mSendBtn.setTextColor(getResources().getColor(
									R.color.gray_text_color));
							mDiscuessET.setEnabled(false);
						}

						mRefreshView.onRefreshComplete();
					}
				});

	}

	private void sendMessage(String name, String content) {

		boolean isLogin = YKApplication.getInstance().isLogin();

		if (isLogin) {

			if (TextUtils.isEmpty(content)) {
				UIHelp.showShortToast("\u8bf7\u8f93\u5165\u60f3\u8bf4\u7684\u5185\u5bb9");
			} else {

				// Rejects a bare "@name:" prefix. temp starts at the colon, so "@Ann:" gives ":"
				// of length 1 and returns, while "@Ann:hi" gives ":hi" and goes on.
				if (content.startsWith("@") && content.contains(":")) {
					String temp = content.substring(content.indexOf(":"),
							content.length());
					if (temp.length() == 1) {
						UIHelp.showShortToast(getString(R.string.text_content_null));
						return;
					}
				}

				// A press while a request is pending is ignored without feedback.
				if (!isSend) {

					hideInputKeyBoard();

					isSend = true;

					UIHelp.showLoadingDialog(this, "\u53d1\u9001\u4e2d...", true);

					String uid = YKApplication.getInstance().getUserInfo().data.id;

					// Drops a reply target that is the sender's own id before sending.
					if (uid.equals(userId)) {
						userId = "";
					}

					YKRequesetApi.sendDiscuess(uid, artwork_id, content,
							userId, new RequestCallback(this) {

								@Override
								public void onFailure(Throwable error,
										String content) {
									super.onFailure(error, content);
									LogUtil.e(TAG, content);
									UIHelp.showShortToast("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5");
									UIHelp.closeLoadingDialog();
									isSend = false;
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									LogUtil.i(TAG, content);
									try {
										JSONObject obj = new JSONObject(content);
										// On success the list reloads from the start so the new
										// comment shows, and the input and reply target are
										// cleared.
										if ("0".equals(obj.getString("code"))) {
											LoadType = REFRESH;
											skip = 0;
											lastid = "";
											initData();
											mDiscuessET.setText("");
											userId = null;
											userName = null;
											UIHelp.closeLoadingDialog();
										} else {
											UIHelp.closeLoadingDialog();
											UIHelp.showLongToast(obj
													.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										UIHelp.closeLoadingDialog();
										UIHelp.showShortToast("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5");
									}

									// Releases the send guard after success or a parse error; the
									// failure callback releases it on its own path.
									isSend = false;
								}

							});
				}
			}
		} else {

			showLoginDialog();

		}

	}

	/**
	 * Lists the given comments' authors as tappable rows; an empty or null list leaves the picker
	 * hidden.
	 */
	private void showUserList(ArrayList<Data.List> userList) {

		if (userList == null || userList.size() == 0) {
			return;
		}

		mUserScrollView.setVisibility(View.VISIBLE);

		mUserListLL.removeAllViews();

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Each row is 40dp tall with a 1dp top margin, so view_h grows by 41dp worth of pixels per
		// row actually added.
		int line = PhoneUtil.dpToPx(getResources(), 1);

		int item_h = PhoneUtil.dpToPx(getResources(), 40);

		int item_total = line + item_h;

		params.setMargins(0, line, 0, 0);

		int view_h = 0;

		String mineId = YKApplication.getInstance().getUserInfo().data.id;

		for (Data.List user : userList) {
			if (mineId.equals(user.id)) {
				continue;
			}
			View item = LayoutInflater.from(this).inflate(
					R.layout.spinner_item, null);
			item.setLayoutParams(params);
			final String userName = user.user.name;
			TextView userTV = (TextView) item.findViewById(R.id.item);
			int padding_15 = PhoneUtil.dpToPx(getResources(), 15);
			userTV.setBackgroundColor(getResources().getColor(
					R.color.input_bg_color));
			userTV.setPadding(padding_15, 0, padding_15, 0);
			userTV.setText(userName);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAtUserText(user.user.id, userName);
					hideUserList();
				}
			});
			view_h = view_h + item_total;
			mUserListLL.addView(item);
		}

		// Caps the picker at a third of the x value from getPICSize. If rows come to 41 px and
		// that cap is 240, five rows give 205 and fit, while eight give 328 and are cut to 240
		// with scrolling.
		int height = PhoneUtil.getPICSize(getWindowManager()).x / 3;

		mUserScrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, view_h > height ? height
						: view_h));

	}

	private void hideUserList() {
		mUserScrollView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Sets the title before super.onResume and writes it into the title view each time the
		// screen resumes.
		title = "\u8bc4\u8bba";
		((TextView) findViewById(R.id.title_tv)).setText(title);
		super.onResume();
	}

	private void initViews() {
		mBean = new DiscuessBean();

		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

		mRefreshView = (PullToRefreshListView) findViewById(R.id.discuss_refresh_view);
		mRefreshView.setLastUpdatedLabel(StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		mAtUserTipLayout = findViewById(R.id.at_user_tip_layout);

		// Returning true consumes every touch on the tip overlay, so taps do not reach the list
		// beneath it.
		mAtUserTipLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		findViewById(R.id.i_know_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records the dismissal in the application, which initData checks before
						// showing the tip again.
						YKApplication.getInstance().setIsShowAtUserTip(true);
						mAtUserTipLayout.setVisibility(View.GONE);
					}
				});

		mRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						skip = 0;
						lastid = "";

						LoadType = REFRESH;

						initData();

					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {

						LoadType = LOAD_MORE;

						// Load-more needs a non-empty list; scroll loading is only enabled after a
						// full page. With 30 comments held, skip becomes 29 and lastid the 30th
						// comment's id.
						skip = mBean.data.list.size() - 1;
						lastid = mBean.data.list.get(mBean.data.list.size() - 1).id;

						initData();
					}

				});

		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mExceptionView.showLoadingView();

		mUserScrollView = (ScrollView) findViewById(R.id.user_list_scroll_view);
		mUserListLL = (LinearLayout) findViewById(R.id.user_list_ll);

		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String content = mDiscuessET.getText().toString();

				// Empty text is rejected here before sendMessage, which also checks login.
				if (TextUtils.isEmpty(content)) {
					UIHelp.showShortToast(getString(R.string.text_content_null));
				} else {
					sendMessage(userName, content);
				}
			}
		});

		mDiscuessListView = mRefreshView.getRefreshableView();

		UIHelp.initListView(this, mDiscuessListView, 2);

		mMinPhotoIV = (ImageView) findViewById(R.id.photo_iv);
		mMinPhotoIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLagerImage(photoKey, null);
			}
		});

		mDiscuessET = (EditText) findViewById(R.id.input_et);
		mDiscuessET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only the last character matters: typing "hi @" opens the picker, and the next
				// letter hides it.
				if (!TextUtils.isEmpty(s)) {
					String lastChar = s.subSequence(s.length() - 1, s.length())
							.toString();
					checkAtUserInput(lastChar);
				} else {
					hideUserList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Below API 11 the IME action is turned off; otherwise an Enter key press sends through
		// EnterKeyListener.
		if (Build.VERSION.SDK_INT < 11) {
			mDiscuessET.setImeOptions(EditorInfo.IME_ACTION_NONE);
		} else {
			mDiscuessET.setOnKeyListener(new EnterKeyListener());
		}

	}

	private void showAtUserText(String userId, String userName) {

		if (!userId.equals(YKApplication.getInstance().getUserInfo().data.id)) {
			this.userId = userId;
			this.userName = userName;
			String message = mDiscuessET.getText().toString();
			// Examples with name Bob: "" becomes "@Bob:", "@" becomes "@Bob:", "hello@" becomes
			// "@Bob:hello", and "@Ann:hi" becomes "@Bob:hi".
			if (TextUtils.isEmpty(message)) {
				mDiscuessET.setText("@" + userName + ":");
			} else {

				if ("@".equals(message)) {
					message = "";
				} else if (message.endsWith("@")) {
					message = message.substring(0, message.length() - 1);
				}

				if (message.startsWith("@") && message.contains(":")) {
					String content = message.substring(message.indexOf(":") + 1,
							message.length());
					message = "@" + userName + ":" + content;
				} else {
					message = "@" + userName + ":" + message;
				}

				mDiscuessET.setText(message);
			}

			// Moves the cursor to the end of the new text, then focuses the input and forces the
			// soft keyboard open.
			Spannable sp = mDiscuessET.getText();
			Selection.setSelection(sp, sp.length());
			mDiscuessET.requestFocusFromTouch();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mDiscuessET, InputMethodManager.SHOW_FORCED);
		}

	}

	private void checkAtUserInput(String input) {
		if ("@".equals(input)) {
			// The picker is built only when hidden, so further "@" characters do not rebuild it.
			if (mUserScrollView.getVisibility() == View.GONE) {
				showUserList(getCurrentUserList());
			}
			return;
		}
		hideUserList();
	};

	/**
	 * 获取当前用户列表
	 */
	private ArrayList<Data.List> getCurrentUserList() {
		// Keeps the first comment of each author other than the current user, comparing author ids
		// with a linear scan of the result, so a thread where Ann posts three times yields one Ann
		// entry.
		String mineId = YKApplication.getInstance().getUserInfo().data.id;
		ArrayList<Data.List> userList = new ArrayList<Data.List>();
		if (mBean != null && mBean.data != null && mBean.data.list != null) {
			for (Data.List user : mBean.data.list) {
				if (!user.user.id.equals(mineId)) {
					if (userList.size() == 0) {
						userList.add(user);
					} else {
						boolean isHas = Boolean.FALSE;
						for (Data.List u : userList) {
							if (u.user.id.equals(user.user.id)) {
								isHas = Boolean.TRUE;
								break;
							}
						}
						if (!isHas) {
							userList.add(user);
						}
					}
				}
			}
		}

		return userList;
	};

	/**
	 * This listener acts only on the Enter key down event. The isSend flag in
	 * sendMessage stops a second request while one is pending. It returns false so the EditText
	 * still gets the key.
	 */
	class EnterKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Matching ACTION_DOWN alone means one press triggers one send, not a second one on
			// key up.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {

				boolean isLogin = YKApplication.getInstance().isLogin();

				if (isLogin) {
					String content = mDiscuessET.getText().toString();
					sendMessage(userName, content);
				} else {
					showLoginDialog();
				}
			}
			return false;
		}

	}

	class DiscuessDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBean.data.list.size();
		}

		@Override
		public Object getItem(int position) {
			return mBean.data.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the entry's hash code as its row id.
			return mBean.data.list.get(position).hashCode();
		}

		class ViewHolder {
			OvalImageView mUserHead;

			TextView mUserName;

			TextView mDiscussContent;

			TextView mSendTime;

			View mInfoView;

			TextView mUserRole;
		}

		/**
		 * show userinfo
		 */
		private void showUserCenter(SimpleUser mInfo) {
			Intent intent = new Intent(getBaseContext(), UserCenterActivity.class);
			intent.putExtra("VUserInfo", mInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Data.List mData = (Data.List) getItem(position);

			ViewHolder mHolder;

			// Recycled rows reuse the views cached in their tag; new rows inflate the layout and
			// store a holder.
			if (null == convertView) {
				mHolder = new ViewHolder();

				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.product_discuess_item, null);

				mHolder.mUserHead = (OvalImageView) convertView
						.findViewById(R.id.user_head_oiv);
				mHolder.mUserName = (TextView) convertView
						.findViewById(R.id.user_name_tv);
				mHolder.mDiscussContent = (TextView) convertView
						.findViewById(R.id.discuess_content_tv);
				mHolder.mSendTime = (TextView) convertView
						.findViewById(R.id.send_time_tv);
				mHolder.mUserRole = (TextView) convertView
						.findViewById(R.id.user_role_tv);

				mHolder.mInfoView = convertView.findViewById(R.id.info_layout);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder)convertView.getTag();
			}

			// photo
			String path = mData.user.avatar;
			// An avatar already starting with "http" is loaded as given; any other value is
			// treated as a storage key and loaded as HOST + key + "-AvatarThumb".
			if ((path != null) && !TextUtils.isEmpty(path) && path.startsWith("http")) {
				ImageLoader.getInstance().displayImage(path, mHolder.mUserHead);
			} else {
				path = HOST + path + "-AvatarThumb";
				ImageLoader.getInstance().displayImage(path,
						mHolder.mUserHead);
			}

			mHolder.mUserHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean isLogin = YKApplication.getInstance().isLogin();

					if (isLogin) {
						String mineId = YKApplication.getInstance()
								.getUserInfo().data.id;

						// A logged-in user tapping their own avatar gets nothing; anyone else's
						// avatar, or any avatar when logged out, opens the profile screen.
						if (mineId.equals(mData.user.id)) {
							return;
						}

					}

					showUserCenter(mData.user);

				}
			});

			mHolder.mUserName.setText(mData.user.name);

			String discText = mData.text;

			String role = mData.user.role;

			if (TextUtils.isEmpty(role)) {
				role = getString(R.string.default_role);
			}

			mHolder.mUserRole.setText("(" + role + ")");

			// Colors the text up to and including the first colon. For "@Bob:hi" the colon is at
			// 4, posi becomes 5, and "@Bob:" is colored. The check does not require the "@" to
			// come first.
			if (!TextUtils.isEmpty(discText) && discText.contains(":")
					&& discText.contains("@")) {
				Spannable sp = new SpannableString(discText);

				int posi = discText.indexOf(":");

				ForegroundColorSpan span = new ForegroundColorSpan(
						getResources().getColor(R.color.at_name_color));

				if (posi != discText.length()) {
					posi++;
				}

				sp.setSpan(span, 0, posi, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mHolder.mDiscussContent.setText(sp, TextView.BufferType.SPANNABLE);
			} else {
				mHolder.mDiscussContent.setText(discText);
			}

			String time = mData.time;
			// time must be a numeric string for Long.parseLong; it is turned into relative text
			// against the response's now value.
			mHolder.mSendTime.setText(StringUtil.getTimeFormatText(
					Long.parseLong(time), mBean.now));

			mHolder.mInfoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reply target is set here even for one's own comment, where
					// showAtUserText does nothing; sendMessage clears a self target before
					// sending.
					userName = mData.user.name;
					userId = mData.user.id;
					showAtUserText(userId, userName);
				}
			});

			return convertView;
		}

	}

	private void showLagerImage(String key, Bitmap image) {

		// An empty key, as before the first load, makes the tap a no-op.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		startActivity(new Intent(getBaseContext(), LagerImageActivity.class)
				.putExtra("ImageKey", key).putExtra("DefaultImage", image));
		overridePendingTransition(R.anim.activity_on, R.anim.activity_off);

	}

	private void hideInputKeyBoard() {
		InputMethodManager mInputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through the window token of the view that has focus.
		if (mInputMethod.isActive()) {
			mInputMethod.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

}
