/*
 * Shows the public_comment_layout screen; it only inflates that layout and has no other logic.
 */
package com.elrovo.activitys;

import android.os.Bundle;

import com.elrovo.artist.R;
import com.elrovo.base.BaseActivity;

public class UserAnsweredActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_comment_layout);
	}
	
}
