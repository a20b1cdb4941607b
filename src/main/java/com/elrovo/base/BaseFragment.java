/*
 * Gives fragments a main-thread Handler and the screen width and height measured in onCreate. A
 * flag set in onAttach and cleared in onDetach tracks attachment. Navigation opens the user,
 * teacher or organization center chosen by a user's itr value, with the same mapping, extra keys
 * and task flag that BaseActivity uses.
 */
package com.elrovo.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elrovo.activitys.OrganizationCenterActivity;
import com.elrovo.activitys.TeacherCenterActivity;
import com.elrovo.activitys.UserCenterActivity;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.utils.CommonUtils;

public class BaseFragment extends Fragment {
	public Handler mHandler;
	/**
	 * Static, so every fragment shares the size measured last; written in onCreate.
	 */
	public static int PIC_WIDTH;
	public static int PIC_HEIGHT;

	public int getResColor(int colorId) {
		return getResources().getColor(colorId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() must be non-null here, which holds because onAttach runs before onCreate.
		PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
		PIC_HEIGHT = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).y;
		mHandler = new Handler();
	}

	/**
	 * True between onAttach and onDetach, so callers can check it before touching the activity.
	 */
	public boolean isAtechActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAtechActivity = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAtechActivity = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the width is refilled when still 0; the height is not rechecked.
		if (PIC_WIDTH == 0) {
			PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
		}

	}

	public Drawable getImageDrawable(int res) {
		return getResources().getDrawable(res);
	}

	public class ShowUserCenterListener implements View.OnClickListener {
		SimpleUser user;

		public ShowUserCenterListener(SimpleUser user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {

			showUserCenter(user.itr, user);
		}
	}

	/**
	 * itr 1 opens the teacher center and 2 the organization center; 0 or any other value opens the
	 * user center.
	 */
	public void showUserCenter(int itr, SimpleUser user) {
		switch (itr) {
		case 0:
			showUserCenter(user);
			break;
		case 1:
			showTeacherCenter(user);
			break;
		case 2:
			showOrginazationCenter(user);
			break;
		default:
			showUserCenter(user);
			break;
		}
	}

	/**
	 * 跳转到用户中心
	 *
	 * @param user
	 *            :跳转的id 和类别
	 */
	public void showUserCenter(SimpleUser user) {
		// NEW_TASK is set as in BaseActivity, and the extra key again depends on the target
		// center.
		startActivity(new Intent(getActivity(), UserCenterActivity.class).putExtra("VUserInfo", user).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void showTeacherCenter(SimpleUser data) {
		startActivity(new Intent(getActivity(), TeacherCenterActivity.class).putExtra("TeacherBean", data).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void showOrginazationCenter(SimpleUser data) {
		startActivity(new Intent(getActivity(), OrganizationCenterActivity.class).putExtra("SimpleUser", data).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

}
