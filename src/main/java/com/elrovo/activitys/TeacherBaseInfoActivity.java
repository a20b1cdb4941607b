/*
 * Shows a teacher's base profile and, when the launching intent asks for it, lets the user edit
 * it. The profile covers school, years of teaching, teaching target, address, a grid of
 * specialties and a career-history list. onCreate binds the views, reads the serialized profile
 * and the edit flag from the intent, then fills the screen; the flag decides which fields are
 * enabled and which edit and save controls are visible. History entries are added or deleted on
 * the server first, and the list views change only after a JSON reply with code "0". Specialties
 * are edited in TeacherFavActicity, whose result rebuilds the grid, while saving the text fields
 * posts them, updates the cached user info and closes the screen.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.TeacherCenterBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

public class TeacherBaseInfoActivity extends BaseActivity {

	/**
	 * Profile received through the intent. It is the source of the initial field values, the
	 * specialties and the history entries.
	 */
	private TeacherCenterBean.Data data;
	private EditText mSchoolET;
	private EditText mTeachYearET;
	private EditText mTeachObjET;
	private EditText mAddressET;
	private LinearLayout mTeachFavLL;
	private LinearLayout mHistoryLL;
	private View mEditFavView;
	private View mEditHistoryView;
	/**
	 * Both parameter sets are rebuilt on every non-empty initTeachFav call. Zero width with weight
	 * 1.0 makes each of the four items in a row take an equal share of the row.
	 */
	private LayoutParams mItemParams;
	private LayoutParams favItemLP;
	private TextView mSaveTV;
	/**
	 * Taken from data.career and read only during the initial fill. Later additions and deletions
	 * change the list views, not this list.
	 */
	private ArrayList<HistoryBean> historyBeans;
	/**
	 * Intent extra key for edit mode. When the extra is absent, the screen is read-only.
	 */
	public static final String IS_EDIT = "IsEdit";
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_base_info_layout);
		// The order matters: showUI dereferences the view fields set by initViews, and it reads
		// data and isEdit, which initData sets.
		initViews();
		initData();
		showUI();
	}

	private void initData() {
		if (getIntent() == null) {
			finish();
		}
		// Expects a TeacherCenterBean.Data stored under the "TeacherCenterBean" extra key; career
		// is read from it right after.
		data = (TeacherCenterBean.Data) getIntent().getSerializableExtra(
				"TeacherCenterBean");
		historyBeans = data.career;
		isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
	}

	private void showUI() {
		mSaveTV.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		mSchoolET.setText(data.school);
		// A zero age is shown as an empty field, so 0 gives "" and 5 gives "5".
		mTeachYearET.setText(data.t_age == 0 ? "" : "" + data.t_age);
		mTeachObjET.setText(data.t_object);
		mAddressET.setText(data.t_address);
		mSchoolET.setEnabled(isEdit);
		mTeachYearET.setEnabled(isEdit);
		mTeachObjET.setEnabled(isEdit);
		mAddressET.setEnabled(isEdit);
		mEditFavView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		mEditHistoryView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		mEditFavView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTeacherFavActivity();
			}
		});
		initTeachFav(data.spec);
		initSelfHistory();
	}

	/**
	 * Shows the loading indicator, then asks the server to create an entry. On failure only the
	 * indicator closes, and the add dialog stays open with the user's text. On a JSON reply with
	 * code "0", the server-assigned id becomes the new row's tag and the add dialog is dismissed.
	 */
	private void addHistory(final String title, final String desc) {
		EventBus.getDefault().post(new ShowLoadingEvent(this, "稍等片刻..."));
		YKRequesetApi.addTeacherHistory(title, desc, new RequestCallback() {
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
					HistoryResultBean bean = new Gson().fromJson(content,
							HistoryResultBean.class);
					if (bean != null && "0".equals(bean.code)) {
						addHistoryItem(bean.data.id, title, desc);
						// This method is reached only from the confirm button of that dialog, so
						// showHistoryEditDialog has already assigned it.
						mHistoryEditDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Same flow as addHistory. The row whose tag equals id is removed only after the server
	 * confirms with code "0", and mDeleteItemDialog is then closed.
	 */
	private void deleteHisory(final String id) {
		EventBus.getDefault().post(new ShowLoadingEvent(this, "删除中..."));
		YKRequesetApi.deleteTeacherHistory(id, new RequestCallback() {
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
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if (bean != null && "0".equals(bean.code)) {
						deleteHistoryItem(id);
						mDeleteItemDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * This method takes (uid, address, school, obj, t_age), but updateBaseInfo receives (uid,
	 * school, obj, address, t_age); keep that mapping when changing either. On code "0" it shows a
	 * toast, copies id, address, school and target into the cached UserInfo, saves it and
	 * finishes. Any other code shows the server's msg.
	 */
	private void updateUserInfo(final String uid, final String address,
			final String school, final String obj, final String t_age) {
		EventBus.getDefault().post(new ShowLoadingEvent(this, "保存中..."));
		YKRequesetApi.updateBaseInfo(uid, school, obj, address, t_age,
				new RequestCallback() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
						if (YKRequesetApi.isJsonResult(headers)) {
							BaseBean bean = new Gson().fromJson(content,
									BaseBean.class);
							if (bean != null) {
								if ("0".equals(bean.code)) {
									CommonUtils.UIHelp.showShortToast("保存成功");
									UserInfo self = YKApplication.getInstance().getUserInfo();
									self.data.id = uid;
									self.data.t_address = address;
									self.data.school = school;
									self.data.t_object = obj;
									YKApplication.getInstance().saveUserInfo(self);
									finish();
								} else {
									CommonUtils.UIHelp
											.showShortToast(bean.msg);
								}
							}
						}
					}

				});
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("基本信息");
		mSaveTV = (TextView) findViewById(R.id.confrim_tv);
		mSaveTV.setText("保存");
		mSaveTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uid comes from the application's cached user, not from the intent data. The
				// fields are read at click time, so it does not matter that they are bound after
				// this listener is created.
				String uid = YKApplication.getInstance().getUserInfo().data.id;
				String school = mSchoolET.getText().toString();
				String obj = mTeachObjET.getText().toString();
				String address = mAddressET.getText().toString();
				String th = mTeachYearET.getText().toString();
				updateUserInfo(uid, address, school, obj, th);
			}
		});
		mSchoolET = (EditText) findViewById(R.id.school_et);
		mTeachYearET = (EditText) findViewById(R.id.teach_year_et);
		mTeachObjET = (EditText) findViewById(R.id.teach_obj_et);
		mAddressET = (EditText) findViewById(R.id.address_et);
		mTeachFavLL = (LinearLayout) findViewById(R.id.teacher_fav_gll);
		mHistoryLL = (LinearLayout) findViewById(R.id.history_list_ll);
		mEditFavView = findViewById(R.id.edit_fav_ib);
		mEditHistoryView = findViewById(R.id.edit_history_ib);
		mEditHistoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryEditDialog();
			}
		});
	}

	/**
	 * Inflates one history row tagged with its id and inserts it at index 0, so the newest row
	 * appears on top. Initial entries [A, B, C] therefore display as C, B, A.
	 */
	private void addHistoryItem(final String id, final String time,
			final String content) {
		View mHistoryItem = LayoutInflater.from(this).inflate(
				R.layout.self_honor_item_layout, null);
		mHistoryItem.setTag(id);
		mHistoryItem.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// isEdit is checked when the long click happens. Returning false leaves the event
				// unconsumed.
				if (isEdit) {
					showDeleteItemDialog(content, new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteHisory(id);
						}
					});
				}
				return false;
			}
		});
		((TextView) mHistoryItem.findViewById(R.id.honor_time_tv))
				.setText(time);
		((TextView) mHistoryItem.findViewById(R.id.honor_content_tv))
				.setText(content);
		mHistoryLL.addView(mHistoryItem, 0);
	}

	/**
	 * Scans the rows linearly and removes the first one whose tag matches. Every row must carry a
	 * String tag. The untagged placeholder row is added only in read-only mode, where deletion
	 * cannot be triggered.
	 */
	private void deleteHistoryItem(String id) {
		if (TextUtils.isEmpty(id))
			return;
		for (int i = 0; i < mHistoryLL.getChildCount(); i++) {
			View childView = mHistoryLL.getChildAt(i);
			String childId = (String) childView.getTag();
			if (childId.equals(id)) {
				mHistoryLL.removeView(childView);
				mHistoryLL.invalidate();
				return;
			}
		}
	}

	private Dialog mHistoryEditDialog;

	private void showHistoryEditDialog() {
		// Each call builds a new dialog and stores it in the field, so addHistory's success path
		// dismisses the most recent one.
		mHistoryEditDialog = createAddHistoryDialog();
		if (mHistoryEditDialog.isShowing()) {
			mHistoryEditDialog.dismiss();
		}
		mHistoryEditDialog.show();
	}

	/**
	 * Clears the list before filling it. With no entries, read-only mode shows a placeholder text,
	 * while edit mode leaves the list empty so the user can add rows.
	 */
	private void initSelfHistory() {
		mHistoryLL.removeAllViews();
		if (historyBeans == null || historyBeans.size() == 0) {
			if (!isEdit) {
				TextView noDataTV = new TextView(this);
				noDataTV.setText("还没有记录");
				noDataTV.setTextColor(getResColor(R.color.gray_text_color));
				noDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				noDataTV.setGravity(Gravity.CENTER);
				mHistoryLL.addView(noDataTV);
			}
			return;
		}
		for (HistoryBean history : historyBeans) {
			addHistoryItem(history.id, history.time, history.desc);
		}
	}

	/**
	 * Builds the add-entry dialog. The confirm button checks the time first, then the description,
	 * and posts a toast for whichever is empty. It calls addHistory only when both have text, and
	 * the dialog stays open until the request succeeds.
	 */
	private Dialog createAddHistoryDialog() {
		final Dialog dialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.add_history_layout, null);
		dialog.setContentView(contentView);
		final EditText mTimeET = (EditText) contentView
				.findViewById(R.id.honor_title_et);
		final EditText mContentET = (EditText) contentView
				.findViewById(R.id.honor_content_et);
		mTimeET.setEnabled(true);
		mContentET.setEnabled(true);
		contentView.findViewById(R.id.close_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		contentView.findViewById(R.id.confrim_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						final String time = mTimeET.getText().toString();
						final String content = mContentET.getText().toString();
						if (TextUtils.isEmpty(time)) {
							EventBus.getDefault().post(
									new ShowToastEvent("请填写时间"));
						} else if (TextUtils.isEmpty(content)) {
							EventBus.getDefault().post(
									new ShowToastEvent("请描述您的经历"));
						} else {
							addHistory(time, content);
						}
					}
				});
		// Window settings are applied after setContentView: transparent background, full screen
		// width and centered.
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		return dialog;
	}

	/**
	 * Lays out at most eight specialties in rows of four. With 6 specialties, the first row gets 4
	 * and the second gets 2 plus 2 invisible fillers; with 10, only the first 8 are shown as two
	 * full rows without fillers. An empty or null list gives a 90dp minimum height and a tip text
	 * instead.
	 */
	private void initTeachFav(ArrayList<String> specs) {
		mTeachFavLL.removeAllViews();
		if (specs == null || specs.size() == 0) {
			mTeachFavLL.setMinimumHeight(CommonUtils.PhoneUtil.dpToPx(
					getResources(), 90));
			TextView noDataTV = new TextView(this);
			noDataTV.setText(R.string.no_fav_tip);
			noDataTV.setTextColor(getResColor(R.color.gray_text_color));
			noDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			noDataTV.setGravity(Gravity.CENTER);
			mTeachFavLL.addView(noDataTV);
			return;
		}
		int margin4 = CommonUtils.PhoneUtil.dpToPx(getResources(), 4);
		mItemParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		favItemLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		favItemLP.setMargins(margin4, 0, margin4, 0);
		LinearLayout mHorizationLL = null;
		int count = specs.size();
		if (count > 8) {
			count = 8;
		}
		for (int i = 0; i < count; i++) {
			// A new row starts when there is none yet or the current row already holds four items.
			if (mHorizationLL == null || mHorizationLL.getChildCount() == 4) {
				mHorizationLL = createHorizationFavLL();
				mTeachFavLL.addView(mHorizationLL);
			}
			addTeachFav(specs.get(i), mHorizationLL);
		}
		// pad the last row with invisible items so all items keep the same width
		if (mHorizationLL.getChildCount() < 4) {
			// For example, 2 items in the last row give def = 2 invisible fillers.
			int def = 4 - mHorizationLL.getChildCount();
			for (int i = 0; i < def; i++) {
				TextView favItem = createFavView("", favItemLP, mItemParams);
				favItem.setVisibility(View.INVISIBLE);
				mHorizationLL.addView(favItem);
			}
		}
	}

	/**
	 * One full-width horizontal row with 2dp margins above and below.
	 */
	private LinearLayout createHorizationFavLL() {
		LinearLayout mHorizationLL = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		int margin_2 = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
		params.setMargins(0, margin_2, 0, margin_2);
		mHorizationLL.setLayoutParams(params);
		mHorizationLL.setOrientation(LinearLayout.HORIZONTAL);
		return mHorizationLL;
	}

	private void addTeachFav(String name, LinearLayout mHorizationLL) {
		TextView favItem = createFavView(name, favItemLP, mItemParams);
		mHorizationLL.addView(favItem);
	}

	/**
	 * The item ends up with params, because the second setLayoutParams call replaces mItemParams.
	 * One LayoutParams instance is shared by all items built in the same initTeachFav call.
	 */
	private TextView createFavView(String text, LinearLayout.LayoutParams params,
			LinearLayout.LayoutParams mItemParams) {
		TextView itemTV = new TextView(this);
		itemTV.setLayoutParams(mItemParams);
		int margin5 = CommonUtils.PhoneUtil.dpToPx(getResources(), 5);
		itemTV.setPadding(0, margin5, 0, margin5);
		itemTV.setLayoutParams(params);
		itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		itemTV.setTextColor(Color.WHITE);
		itemTV.setGravity(Gravity.CENTER);
		itemTV.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.yellow_concer_bg));
		itemTV.setText(text);
		itemTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping only toggles the view's selected state.
				v.setSelected(!v.isSelected());
			}
		});
		return itemTV;
	}

	private void showTeacherFavActivity() {
		Intent favActicity = new Intent(this, TeacherFavActicity.class);
		// Opened for a result under UPDATE_TEACHER_FAV, which onActivityResult uses to recognise
		// the reply.
		favActicity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(favActicity, YKRequestCode.UPDATE_TEACHER_FAV);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YKRequestCode.UPDATE_TEACHER_FAV && data != null) {
			boolean needRefreshData = data.getBooleanExtra("NeedUpdate", false);
			if (needRefreshData) {
				ArrayList<String> seltedFavs = data
						.getStringArrayListExtra("SelectedFav");
				ArrayList<String> names = new ArrayList<String>();
				if (seltedFavs != null) {
					for (String fav : seltedFavs) {
						names.add(fav);
					}
					initTeachFav(names);
				}
			}
		}
	}

	/**
	 * One career entry. The id becomes the row's view tag for deletion, time is shown as the row
	 * title and desc as its text.
	 */
	public class HistoryBean implements Serializable {
		public final static String TAG = "HistoryBean";
		public String id;
		public String time;
		public String desc;
	}

	/**
	 * Reply to the add request. code comes from BaseBean, and data carries the new entry, whose id
	 * is used for the new row.
	 */
	class HistoryResultBean extends BaseBean {
		public HistoryBean data;
	}

}
