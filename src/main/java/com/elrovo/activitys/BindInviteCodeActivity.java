/*
 * Lets the user enter an invite code, submits it to the server, and closes the screen with
 * RESULT_OK once the server accepts it. initViews sets the title and attaches a confirm handler
 * that rejects an empty field with a toast and otherwise calls bindInviteCode. bindInviteCode's
 * callback parses a BaseBean and either closes the screen or shows the server's message.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

public class BindInviteCodeActivity extends BaseActivity {

	private EditText mInviceCodeET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_invite_code_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		this.title = "补填邀请码";
		super.onResume();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("补填邀请码");
		mInviceCodeET = (EditText) findViewById(R.id.invite_code_et);
		findViewById(R.id.confrim_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mInviceCodeET.getText().toString();
				// Only a zero-length field is rejected here; any other text, including spaces, is
				// sent as typed.
				if (TextUtils.isEmpty(code)) {
					UIHelp.showShortToast("请输入邀请码");
				} else {
					bindInviteCode(code);
				}
			}
		});
	}

	private void bindInviteCode(final String code) {
		YKRequesetApi.addInviteCode(code, new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (bean != null) {
					// A code of "0" means success; any other code shows the server's message and
					// keeps the screen open for another try.
					if ("0".equals(bean.code)) {
						UIHelp.showShortToast("填写邀请码成功");
						//销毁当前的页面
						_DestorySelf(RESULT_OK);
					} else {
						UIHelp.showShortToast(bean.msg);
					}
				} else {
					// Unparseable content is only logged; no toast is shown and the screen stays
					// open.
					LogUtil.e(TAG, content);
				}
			}
		});
	}
}
