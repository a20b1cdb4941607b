/*
 * One step of completing a profile: the user picks a location and a school and types a studio
 * name, and these are sent with the rest of the UserInfo passed in. initData prefills the fields
 * and derives schoolType from the role. The school tap goes to UnivSelectActivity or
 * LocationSelectActivity depending on schoolType, and onActivityResult writes the names that come
 * back into the text views. commit submits everything; on success it stores the returned user and
 * opens MainActivity. The back key is consumed and the back icon hidden, so the screen finishes
 * itself only after a successful submit.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

public class EditUserInfoAddressActivity extends BaseActivity {
	private Button mCommitBtn;
	private TextView mCityTV;
	private TextView mSchoolTV;
	private EditText mHuaShiET;

	private LocationBean.Data currentProvince;
	private LocationBean.Data currentCity;
	private LocationBean.Data currentSchool;
	private UserInfo mInfo;
	String mStudio;
	private int schoolType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_user_info_address_layout);
		initViews();
		initData();
	}

	// 初始化数据
	private void initData() {
		mInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		// 13 is the default; it stays when there is no UserInfo extra, or when the role passes
		// neither check below.
		schoolType = 13;
		if (mInfo != null) {
			String add = mInfo.data.address;
			if (add == null) {
				add = "";
			} else {
				// Null address or studio becomes "", and otherwise it is trimmed; only the studio
				// is then checked for emptiness before prefilling.
				add = add.trim();
			}
			String studio = mInfo.data.studio;
			if (studio == null) {
				studio = "";
			} else {
				studio = studio.trim();
			}
			mCityTV.setText(add);
			String school = mInfo.data.school;
			if (!TextUtils.isEmpty(school)) {
				mSchoolTV.setText(school);
			}
			// Prefills with the studio, and only when it is non-empty.
			if (!TextUtils.isEmpty(studio)) {
				mHuaShiET.setText(studio);
			}
			// A middle-school role gives 7, a height-school role gives 10, and anything else gives
			// 13. For example, a middle-school role opens LocationSelectActivity with StudengType
			// 7 when the school is tapped.
			if (YKRequestCode.UserRole.isMiddleSchool(mInfo.data.role)) {
				schoolType = 7;
			} else {
				schoolType = YKRequestCode.UserRole.isHeightSchool(mInfo.data.role) ? 10 : 13;
			}
		}
	}

	@Override
	protected void onResume() {
		title = "完善用户信息-地址";
		super.onResume();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText("我在哪里");
		mCityTV = (TextView) findViewById(R.id.city_select_tv);
		mCityTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocationSelect(0);
			}
		});
		mSchoolTV = (TextView) findViewById(R.id.school_select_tv);
		mSchoolTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With schoolType 13 the school comes from UnivSelectActivity; otherwise
				// LocationSelectActivity is used with SelectType 1, while the city tap uses
				// SelectType 0.
				if (schoolType == 13) {
					showDaXueActivity();
				} else {
					showLocationSelect(1);
				}
			}
		});
		mHuaShiET = (EditText) findViewById(R.id.huashi_et);
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
		mCommitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showDaXueActivity() {
		startActivityForResult(new Intent(this, UnivSelectActivity.class),
				YKRequestCode.SELECT_UNIV);
	}

	private void showLocationSelect(int type) {
		startActivityForResult(
				new Intent(this, LocationSelectActivity.class).putExtra(
						"SelectType", type)
						.putExtra("StudengType", schoolType)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				YKRequestCode.SELECT_LOCATION);
		overridePendingTransition(-1, -1);
	}

	private void showMain() {
		startActivity(new Intent(this, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	private void commit() {
		final String city = mCityTV.getText().toString();
		final String school = mSchoolTV.getText().toString();
		final String studio = mHuaShiET.getText().toString();
		// mStudio changes only when the field has text, and is then trimmed. A blank field sends
		// whatever mStudio held before, which is null if it was never set.
		if (!TextUtils.isEmpty(studio)) {
			mStudio = studio.trim();
		}
		// Requires mInfo, which comes from the UserInfo extra; every profile field except city,
		// studio and school is sent back as it was received.
		YKRequesetApi.compaleUserInfo(mInfo.data.id, mInfo.data.name,
				mInfo.data.avatar, mInfo.data.gender, mInfo.data.role, city,
				mStudio, school, mInfo.data.mobile, mInfo.data.intro,
				mInfo.data.wish, null, new RequestCallback(this) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(BaseActivity.TAG, content);
						if (YKRequesetApi.isJsonResult(headers)) {
							UserInfo bean = new Gson().fromJson(content,
									UserInfo.class);
							// On code "0" the saved user takes school, studio and address from the
							// screen's text, overriding the response, and keeps isAutoLogin from
							// the incoming info. The user is then marked logged in and the main
							// screen opens. Any other code shows the server's msg.
							if ("0".equals(bean.code)) {
								bean.data.school = school;
								bean.data.studio = studio;
								bean.data.address = city;
								bean.isAutoLogin = mInfo.isAutoLogin;
								YKApplication.getInstance().setLogin(true);
								YKApplication.getInstance().saveUserInfo(bean);
								showMain();
							} else {
								CommonUtils.UIHelp.showShortToast(bean.msg);
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == YKRequestCode.SELECT_LOCATION) {
				currentProvince = (LocationBean.Data) data
						.getSerializableExtra("Province");
				currentCity = (LocationBean.Data) data
						.getSerializableExtra("City");
				currentSchool = (LocationBean.Data) data
						.getSerializableExtra("School");
				String province = currentProvince == null ? "" : currentProvince.name;
				String city = currentCity == null ? "" :  currentCity.name;
				// Joins the names with a space, for example "A B". With both missing the result is
				// " ", which is not empty, so the city text is still replaced.
				String addr = String.format("%s %s", province, city);
				// A returned school name takes priority: only the school text is updated and the
				// city text is left alone.
				if (currentSchool != null && !TextUtils.isEmpty(currentSchool.name)) {
					mSchoolTV.setText(currentSchool.name);
				} else if(!TextUtils.isEmpty(addr)) {
					mCityTV.setText(addr);
				}
			} else if (requestCode == YKRequestCode.SELECT_UNIV) {
				// UnivSelectActivity returns its pick under the key "UnivBean".
				currentSchool = (LocationBean.Data) data
						.getSerializableExtra("UnivBean");
				if (currentSchool != null
						&& !TextUtils.isEmpty(currentSchool.name)) {
					mSchoolTV.setText(currentSchool.name);
				}
			}
		}
	}
}
