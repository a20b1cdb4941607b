/*
 * Shows one course, passed in through the launching Intent, in read-only fields and lets the user
 * book it. onCreate binds the views, reads the "VUID" and "Course" extras and disables the text
 * fields. onResume fills the fields and styles the booking button from the course and the current
 * user. Tapping the button opens a booking dialog if the user is logged in, or the login dialog
 * otherwise. The dialog checks its inputs, then orderCourse sends the request through
 * YKRequesetApi; the reply shows a toast and closes both the dialog kept in mOrderDialog and the
 * loading indicator.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.Course;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class DisplayCourseDetailActivity extends BaseActivity {
	/**
	 * Intent extra key whose value initData stores in vuid; orderCourse later sends it as its fuid
	 * argument.
	 */
	public final static String VUID = "VUID";
	private Course course;
	private EditText mCourseNameET;
	private EditText mCoursePriceET;
	private EditText mCourseSizeET;
	private EditText mCourseTimeet;
	private EditText mCourseObjET;
	private EditText mCourseDescET;
	private Button mDoOrderBtn;
	private String vuid;
	/**
	 * Set on each showOrderDialog call to a freshly built dialog, so the success callback
	 * dismisses the most recent one.
	 */
	private Dialog mOrderDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_course_detail_layout);
		// initViews must run before initData, because setEnable uses the EditText fields that
		// initViews assigns.
		initViews();
		initData();
	}

	private void initData() {
		vuid = getIntent().getStringExtra(VUID);
		// showUI reads this object's fields without a null check, so the launching Intent is
		// expected to carry it.
		course = (Course) getIntent().getSerializableExtra("Course");
		// The fields are for display only, so they are disabled for the life of the screen.
		setEnable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen, for example after logging in,
		// rereads the current user and restyles the button.
		showUI();
	}

	private void showUI() {
		UserInfo loginUser = YKApplication.getInstance().getUserInfo();
		// The button is visible only while the logged-in user's itr is 0.
		mDoOrderBtn.setVisibility(loginUser.data.itr == 0 ? View.VISIBLE
				: View.GONE);
		// An order_s of 0 gives an enabled button in the free-booking style; any other value gives
		// a grey, disabled button.
		if (course.order_s == 0) {
			mDoOrderBtn.setText("免费预约");
			mDoOrderBtn.setTextColor(Color.WHITE);
			mDoOrderBtn.setBackgroundDrawable(getImageDrawable(R.drawable.yellow_concer_bg));
			mDoOrderBtn.setEnabled(true);
		} else {
			mDoOrderBtn.setText("已预约报名");
			mDoOrderBtn.setTextColor(getResColor(R.color.low_gray_text_color));
			mDoOrderBtn.setBackgroundColor(getResColor(R.color.common_bg_color));
			mDoOrderBtn.setEnabled(false);
		}
		String price = course.fee;
		// Adds the currency sign unless the fee is empty or already has it: "200" becomes "￥200",
		// "￥200" stays as it is, and null or empty is shown unchanged.
		if (!TextUtils.isEmpty(price) && !price.startsWith("￥")) {
			price = String.format("￥%s", price);
		}
		mCourseNameET.setText(course.name);
		mCoursePriceET.setText(price);
		mCourseSizeET.setText(course.num);
		mCourseTimeet.setText(course.time);
		mCourseObjET.setText(course.obj);
		mCourseDescET.setText(course.desc);
	}

	private void setEnable(boolean enable) {
		mCourseNameET.setEnabled(enable);
		mCoursePriceET.setEnabled(enable);
		mCourseSizeET.setEnabled(enable);
		mCourseTimeet.setEnabled(enable);
		mCourseObjET.setEnabled(enable);
		mCourseDescET.setEnabled(enable);
	}

	// 显示预定对话框
	private void showOrderDialog(String courseId) {
		// A new dialog is built on every call, so no typed values carry over from an earlier tap.
		mOrderDialog = createOrderDialog(courseId);
		mOrderDialog.show();
	}

	// 创建预约对话框
	private Dialog createOrderDialog(final String courseId) {
		final Dialog dialog = new Dialog(this);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.order_course_layout, null);
		dialog.setContentView(dialogView);
		final Window win = dialog.getWindow();
		// Transparent window background, full screen width, content height, centred.
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		win.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		final EditText realNameET = (EditText) dialogView
				.findViewById(R.id.user_real_name_et);
		final EditText phoneET = (EditText) dialogView
				.findViewById(R.id.user_Phone_et);
		final EditText addressET = (EditText) dialogView
				.findViewById(R.id.user_address_et);
		final EditText descET = (EditText) dialogView
				.findViewById(R.id.user_desc_et);
		dialogView.findViewById(R.id.close_dialog_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.commit_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String realName = realNameET.getText().toString();
						String phone = phoneET.getText().toString();
						String address = addressET.getText().toString();
						String desc = descET.getText().toString();
						// The checks run in order and stop at the first failure with a single
						// toast: empty name, empty phone, phone failing isPhoneNumber, empty
						// address. The description may be empty. The dialog stays open after a
						// failure.
						if (TextUtils.isEmpty(realName)) {
							EventBus.getDefault().post(
									new ShowToastEvent("请填写您的真实姓名"));
						} else if (TextUtils.isEmpty(phone)) {
							EventBus.getDefault().post(
									new ShowToastEvent("请填写您的联系方式"));
						} else if (!CommonUtils.StringUtil.isPhoneNumber(phone)) {
							EventBus.getDefault().post(
									new ShowToastEvent("手机号码格式错误"));
						} else if (TextUtils.isEmpty(address)) {
							EventBus.getDefault().post(
									new ShowToastEvent("请填写您的详细地址"));
						} else {
							orderCourse(courseId, vuid, realName, phone,
									address, desc);
						}
					}
				});
		return dialog;
	}

	// 提交课程预约
	private void orderCourse(String courseId, String fuid, String userName,
			String tel, String address, String desc) {
		// Every path through both callbacks ends in closeLoadingDialog.
		EventBus.getDefault().post(new ShowLoadingEvent(this, "预约中..."));
		YKRequesetApi.orderCourse(courseId, fuid, userName, tel, address, desc,
				new RequestCallback() {
					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the content is only logged and the loading indicator closed;
						// the dialog stays open with what was typed.
						super.onFailure(error, content);
						LogUtil.e(BaseActivity.TAG, content);
						CommonUtils.UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(BaseActivity.TAG, content);
						// The body is parsed only when the headers mark it as JSON. Code "0"
						// toasts success; any other code toasts the server's msg. A non-JSON reply
						// or a null bean shows no toast.
						if (YKRequesetApi.isJsonResult(headers)) {
							BaseBean bean = new Gson().fromJson(content,
									BaseBean.class);
							if (bean != null) {
								if ("0".equals(bean.code)) {
									EventBus.getDefault().post(
											new ShowToastEvent("预约成功"));
								} else {
									EventBus.getDefault().post(
											new ShowToastEvent(bean.msg));
								}
							}
						}
						// The dialog is dismissed after any successful HTTP response, whatever the
						// result code.
						if (mOrderDialog.isShowing()) {
							mOrderDialog.dismiss();
						}
						CommonUtils.UIHelp.closeLoadingDialog();
					}
				});
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("课程详情");
		mCourseNameET = (EditText) findViewById(R.id.course_name_et);
		mCoursePriceET = (EditText) findViewById(R.id.course_price_et);
		mCourseSizeET = (EditText) findViewById(R.id.course_size_et);
		mCourseTimeet = (EditText) findViewById(R.id.course_time_et);
		mCourseObjET = (EditText) findViewById(R.id.course_obj_et);
		mCourseDescET = (EditText) findViewById(R.id.course_desc_et);
		mDoOrderBtn = (Button) findViewById(R.id.do_order_btn);
		mDoOrderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked at tap time rather than when the screen opens.
				if (YKApplication.getInstance().isLogin()) {
					showOrderDialog(course.id);
				} else {
					showLoginDialog();
				}
			}
		});
	}
}
