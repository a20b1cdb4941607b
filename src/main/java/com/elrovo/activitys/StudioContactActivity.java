/*
 * Shows a studio's six contact fields (fixed phone, mobile, contact name, QQ, email and site) from
 * a JSON string passed in the intent. The fields start disabled. When the IS_SELF extra is true,
 * the action button alternates between edit and save. Leaving edit mode writes the trimmed fields
 * back as JSON into the logged-in user's info and sends it through YKRequesetApi.compaleUserInfo,
 * with a toast that reports the server's answer.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StudioContactActivity extends BaseActivity {
	/**
	 * When true, the action button is shown; otherwise it is invisible, so a visitor can never
	 * enable the fields.
	 */
	public static final String IS_SELF = "IsSelf";
	/** The studio's contact details as its home page has them: a JSON object of the six fields. */
	public static final String CONTACT = "Contact";
	private EditText mFixedPhoneET;
	private EditText mMobilePhoneET;
	private EditText mContactET;
	private EditText mQQNumbET;
	private EditText mEmailET;
	private EditText mOfficialSiteET;
	private TextView mActionTV;
	/**
	 * Flipped on every tap of the action button; its value at tap time decides whether that tap
	 * saves.
	 */
	private boolean inEdit;
	private boolean isSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_contact_layout);
		initViews();
		initData();
	}

	private void initData() {
		isSelf = getIntent().getBooleanExtra(IS_SELF, false);
		mActionTV.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
		mActionTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving happens only on the tap that leaves edit mode, so taps go edit, then save
				// and lock, then edit again.
				if (inEdit) {
					saveContactInfo();
				}
				inEdit = !inEdit;
				mActionTV.setText(inEdit ? "保存" : "编辑");
				toggleEditStatu(inEdit);
			}
		});
		// The fields are locked at start for owners and visitors alike, before any text is filled
		// in.
		toggleEditStatu(false);
		showContactInfo(getIntent().getStringExtra(CONTACT));
	}

	private void showContactInfo(String contact) {
		try {
			// A null extra is parsed as an empty object, so optString puts "" into each field
			// instead of failing.
			JSONObject fields = new JSONObject(contact == null ? "{}" : contact);
			mFixedPhoneET.setText(fields.optString("phone"));
			mMobilePhoneET.setText(fields.optString("mobile"));
			mContactET.setText(fields.optString("name"));
			mQQNumbET.setText(fields.optString("qq"));
			mEmailET.setText(fields.optString("email"));
			mOfficialSiteET.setText(fields.optString("site"));
		} catch (JSONException e) {
			// Contact details in another form are left out.
		}
	}

	/** Saves the six fields as the logged-in studio's contact, through the user update. */
	private void saveContactInfo() {
		UserInfo info = YKApplication.getInstance().getUserInfo();
		JSONObject fields = new JSONObject();
		try {
			// Values are trimmed, and empty fields are still written as "" so every one of the six
			// keys is present.
			fields.put("phone", mFixedPhoneET.getText().toString().trim());
			fields.put("mobile", mMobilePhoneET.getText().toString().trim());
			fields.put("name", mContactET.getText().toString().trim());
			fields.put("qq", mQQNumbET.getText().toString().trim());
			fields.put("email", mEmailET.getText().toString().trim());
			fields.put("site", mOfficialSiteET.getText().toString().trim());
		} catch (JSONException e) {
			return;
		}
		// The contact is stored on the user info object as a JSON string before the request is
		// sent, whatever the request's outcome.
		info.data.contact = fields.toString();
		YKRequesetApi.compaleUserInfo(info, new RequestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// Only a JSON response is parsed: code "0" shows the success toast, any other code
				// shows the server's msg, and a non-JSON reply shows nothing.
				if (YKRequesetApi.isJsonResult(headers)) {
					UserInfo result = new Gson().fromJson(content, UserInfo.class);
					if (result != null && "0".equals(result.code)) {
						CommonUtils.UIHelp.showShortToast("保存成功");
					} else if (result != null) {
						CommonUtils.UIHelp.showShortToast(result.msg);
					}
				}
			}
		});
	}

	/**
	 * All six fields are enabled or disabled together; nothing else changes their state.
	 */
	private void toggleEditStatu(boolean editAble) {
		mFixedPhoneET.setEnabled(editAble);
		mMobilePhoneET.setEnabled(editAble);
		mContactET.setEnabled(editAble);
		mQQNumbET.setEnabled(editAble);
		mEmailET.setEnabled(editAble);
		mOfficialSiteET.setEnabled(editAble);
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.studio_contact));
		// The shared confirm view from the title bar serves as this screen's edit/save button.
		mActionTV = (TextView) findViewById(R.id.confrim_tv);
		mActionTV.setText("编辑");
		mFixedPhoneET = (EditText) findViewById(R.id.fixed_phone_et);
		mMobilePhoneET = (EditText) findViewById(R.id.mobile_phone_et);
		mContactET = (EditText) findViewById(R.id.contact_et);
		mQQNumbET = (EditText) findViewById(R.id.qq_et);
		mEmailET = (EditText) findViewById(R.id.email_et);
		mOfficialSiteET = (EditText) findViewById(R.id.official_site_et);
	}
}
