/*
 * Lets the user pick an identity from a grid of twelve text items, either only to hand the choice
 * back to the caller or to save it to the profile and move on to the address step. The intent's
 * IsJustSelectRole flag picks the mode in initData, and initViews wires the views to match. Each
 * click records the item's text as role, its numeric tag as userRole and a school type of 10, 7 or
 * 13. In select-only mode the click returns at once. Otherwise the next-step button sends the
 * profile with the new role, saves the reply, and opens the address screen.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class EditUserInfoRoleActivity extends BaseActivity {

	/**
	 * Read from the "UserInfo" extra; nextStep reads mInfo.data, so the full mode needs this
	 * extra.
	 */
	private UserInfo mInfo;
	public static final String IS_JUST_SELECT_ROLE = "IsJustSelectRole";
	private boolean isJustSelectRole = false;
	private int schoolType;
	private ArrayList<TextView> roles;
	/**
	 * Stays empty until an item is clicked, and nextStep refuses to submit while it is empty.
	 */
	private String role = "";
	/**
	 * Stays -1 until a click parses the item's tag.
	 */
	private int userRole = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_user_role_layout);
		// Must run before initViews, which reads isJustSelectRole to choose the mode.
		initData();
		initViews();
	}

	private void initData() {
		mInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		isJustSelectRole = getIntent().getBooleanExtra(IS_JUST_SELECT_ROLE,
				false);
	}

	@Override
    protected void onResume() {
		title = "完善用户信息-用户角色";
	    super.onResume();
    }
	
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		if (isJustSelectRole) {
			// Select-only mode gets no next-step listener, so nextStep can only run in the full
			// mode.
			findViewById(R.id.next_step_tv).setVisibility(View.GONE);
		} else {
			findViewById(R.id.next_step_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							nextStep();
						}
					});
		}
		((TextView) findViewById(R.id.title_tv)).setText("我的身份");

		// The list exists so a click can clear the selection on every item.
		roles = new ArrayList<TextView>();
		roles.add(((TextView) findViewById(R.id.gaoyi_item)));
		roles.add(((TextView) findViewById(R.id.gaoer_item)));
		roles.add(((TextView) findViewById(R.id.gaosan_item)));
		roles.add(((TextView) findViewById(R.id.chuz_item)));
		roles.add(((TextView) findViewById(R.id.daxue_item)));
		roles.add(((TextView) findViewById(R.id.yanjiu_item)));
		roles.add(((TextView) findViewById(R.id.huashi_item)));
		roles.add(((TextView) findViewById(R.id.gaoz_t_item)));
		roles.add(((TextView) findViewById(R.id.daxue_t_item)));
		roles.add(((TextView) findViewById(R.id.aihaoz_item)));
		roles.add(((TextView) findViewById(R.id.zhiye_item)));
		roles.add(((TextView) findViewById(R.id.jiaz_item)));
		
		for (View v : roles) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					role = ((TextView)v).getText().toString();
					// Each item's tag must be a numeric string; a missing or non-numeric tag makes
					// Integer.valueOf throw NumberFormatException.
					userRole = Integer.valueOf((String)v.getTag());
					int viewId = v.getId();
					if (viewId ==  R.id.gaoyi_item || viewId == R.id.gaoer_item
						|| viewId == R.id.gaosan_item || viewId==R.id.gaoz_t_item) {
						// 高中
						schoolType = 10;
					} else if(viewId==R.id.chuz_item) {
						// 初中
						schoolType = 7;
					} else {
						schoolType = 13;
					}

					// Select-only mode passes RESULT_OK with StudengType and Role straight back,
					// without the server call.
					if (isJustSelectRole) {
						_DestorySelf(RESULT_OK, new Intent()
	                            .putExtra("StudengType", schoolType)
	                            .putExtra("Role", role));
					} else {
						// Clearing all items before selecting the clicked one keeps exactly one
						// item marked.
						for (View view : roles) {
							view.setSelected(false);
                        }
						v.setSelected(true);
					}
					
                }
			});

        }
	}

	/**
	 * Forwards userRole and schoolType from the last click along with the profile.
	 */
	private void showFinishAddress() {
		startActivity(new Intent(this, EditUserInfoAddressActivity.class)
		        .putExtra("UserInfo", mInfo)
		        .putExtra("UserRole", userRole)
		        .putExtra("StudengType", schoolType)
		        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void nextStep() {
		if (TextUtils.isEmpty(role)) {
			CommonUtils.UIHelp.showShortToast("请选择您的身份");
			return;
		}

		// Every other profile field is sent back as stored, the phone number comes from the
		// device, and only role changes.
		YKRequesetApi.compaleUserInfo(mInfo.data.id, mInfo.data.name,
		        mInfo.data.avatar, mInfo.data.gender, role, mInfo.data.address,
		        mInfo.data.studio, mInfo.data.school,
		        CommonUtils.PhoneUtil.getPhoneNumb(this), mInfo.data.intro,
		        mInfo.data.wish, null, new RequestCallback(this) {
			        @Override
			        public void onFailure(Throwable error, String content) {
				        super.onFailure(error, content);
			        }

			        @Override
			        public void onSuccess(int statusCode, Header[] headers,
			                String content) {
				        super.onSuccess(statusCode, headers, content);
				        LogUtil.i(TAG, content);
				        UserInfo bean = new Gson().fromJson(content,
						        UserInfo.class);
				        // A code of "0" means success; any other code shows the server's msg and
				        // stays on this screen.
				        if ("0".equals(bean.code)) {
					        if (!TextUtils.isEmpty(role)) {
						        mInfo.data.role = role;
					        }
					        // The returned itr is copied into the kept profile, which is saved
					        // before moving to the address step.
					        mInfo.data.itr = bean.data.itr;
					        YKApplication.getInstance().saveUserInfo(mInfo);
					        showFinishAddress();
				        } else {
					        CommonUtils.UIHelp.showShortToast(bean.msg);
				        }
			        }
		        });
	}
}
