/*
 * Screen for editing a teacher's profile, where tapping the gender text opens a single-choice
 * dialog. The dialog is built on the first tap and reused afterwards. A pick stores the index in
 * posi and genderIndex and shows the label in mGenderTV.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrovo.artist.R;
import com.elrovo.base.BaseActivity;

public class EditTeacherInfoActivity extends BaseActivity {
	private TextView mGenderTV;
	private Dialog mGenderDialog;
	/**
	 * -1 means no item is preselected when the dialog is first built.
	 */
	private int posi = -1;
	String[] genders = { "男", "女" };
	private String genderIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_teacher_info_layout);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("个人信息");
		findViewById(R.id.confrim_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.confrim_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		mGenderTV = (TextView) findViewById(R.id.gender_tv);
		mGenderTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGenderSelectDialog();
			}
		});
	}

	private void showGenderSelectDialog() {
		// The dialog is built once, taking the value posi has at that moment as its checked item;
		// later taps reuse it.
		if (null == mGenderDialog) {
			mGenderDialog = new AlertDialog.Builder(this)
					.setTitle("请选择性别")
					.setSingleChoiceItems(genders, posi,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									posi = which;
									// The index is kept as text: picking the second item sets "1"
									// and shows "女".
									genderIndex = String.valueOf(which);
									mGenderTV.setText(genders[which]);
									dialog.dismiss();
								}
							}).create();
		}
		if (mGenderDialog.isShowing()) {
			mGenderDialog.dismiss();
		}
		mGenderDialog.show();
	}

	private void commit() {

	}
}
