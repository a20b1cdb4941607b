/*
 * Shows a two-page pager, with mock tests at index 0 and public comments at index 1, and two title
 * tabs whose selected state follows the current page. onCreateView inflates the layout and runs
 * initView to build the pager and listeners. It then opens page 1 for a logged-in user whose itr
 * is 1, and page 0 otherwise. onResume, for a logged-in user with itr 0, reads the review badge
 * count held in MainActivity and shows or clears a red dot on the mock-test tab. An ExceptionView
 * overlay covers the content for loading and error states.
 */
package com.elrovo.artist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

public class KaoPingFragment extends BaseFragment {
	public static final String TAG = "KaoPingFragment";
	private ViewPager mViewPager;
	private TextView mockTitleView, publicTitleView;
	private ExceptionView mExceptionLayout;
	public boolean hasNewMessage;
    private View mMockTestRedView;

	private FragmentManager manager;

    private String currentFragmentTag = "";
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.kao_ping_layout, null);
        initView();
        if (YKApplication.getInstance().isLogin()) {
            // Only itr equal to 1 selects the public comment page; any other value falls back to
            // the mock test page, as does being logged out.
            boolean isTeacher = YKApplication.getInstance().getUserInfo().data.itr == 1 ? true : false;
            if (isTeacher) {
                showPublicCommentFragment();
            } else {
                showMockTestFragment();
            }
        } else {
            showMockTestFragment();
        }
        return rootView;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
        if (YKApplication.getInstance().isLogin()) {
            if (YKApplication.getInstance().getUserInfo().data.itr == 0) {
                com.elrovo.artist.MainActivity activity = (MainActivity) getActivity();
                BaseBean.Badge badge = MainActivity.mMessageBean.badge;
                // A null badge leaves the red dot as it was; a review count above zero shows it,
                // and zero or less clears it.
                if (badge != null) {
                    if (badge.review > 0) {
                        showNewMessagePoint();
                    } else {
                        hideMessageTip();
                    }
                }
            }

        }
	}

	/**
	 * Switches pages on two broadcast actions, using the same switch methods as the tab clicks.
	 */
	class KaoPingBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elrovo.artist.ShowMockTestAction".equals(action)) {
				showMockTestFragment();

			} else if ("com.elrovo.artist.ShowPublicCommentAction".equals(action)) {
				showPublicCommentFragment();
			}
		}
	}

	 public void showNewMessagePoint() {
	        hasNewMessage = true;
	        if (mMockTestRedView != null) {
	        	mMockTestRedView.setVisibility(View.VISIBLE);
	        }
	 }
	/**
	 * Besides hiding the dot, it zeroes the shared review count in MainActivity and asks the
	 * activity to hide its own indicator for index 0, so the next onResume finds no pending
	 * reviews. It needs the fragment attached to a MainActivity and a non-null badge.
	 */
	public void hideMessageTip() {
	    hasNewMessage = false;
	    MainActivity activity = (MainActivity) getActivity();
	    MainActivity.mMessageBean.badge.review = 0;
	    ((MainActivity) getActivity()).hideNewMessageView(0);
	    mMockTestRedView.setVisibility(View.GONE);
	}
	class FragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentList;

		public FragmentAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	private void initView() {
		// The child fragment manager is used so the pager's pages are nested under this fragment
		// rather than the activity.
		manager = getChildFragmentManager();
		mExceptionLayout = (ExceptionView) rootView.findViewById(R.id.exception_layout);
		mockTitleView = (TextView) rootView.findViewById(R.id.mock_test_tv);
		mMockTestRedView = rootView.findViewById(R.id.mock_test_red_view);
		publicTitleView = (TextView) rootView.findViewById(R.id.public_comment_tv);
		mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_pager);
		// Adding order sets the indices that showMockTestFragment (0) and
		// showPublicCommentFragment (1) rely on.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new MockTestFragment());
		fragments.add(new PublicCommentFragment());
		mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(),
				fragments));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// 模考
					mockTitleView.setSelected(true);
					publicTitleView.setSelected(false);
				} else if (position == 1) {
					// 点评
					mockTitleView.setSelected(false);
					publicTitleView.setSelected(true);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		ItemOnClickListener l = new ItemOnClickListener();
		mockTitleView.setOnClickListener(l);
		publicTitleView.setOnClickListener(l);
	}

	class ItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mock_test_tv:
				showMockTestFragment();
				break;
			case R.id.public_comment_tv:
				showPublicCommentFragment();
				break;
			default:
				break;
			}
		}
	}

	public void showPublicComment() {
		showPublicCommentFragment();
	}
	
	public void showContent() {
	    LogUtil.i(TAG, "showContent");
        mExceptionLayout.setVisibility(View.GONE);
    }
	
	public void showExceptionLayout(){
		mExceptionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The tag is only written to the log; the overlay is made visible before it switches into
	 * loading mode, and showContent hides it again.
	 */
	public void showLoading(String tag) {
	    String message = tag + ":showLoading";
	    LogUtil.i(TAG, message);
	    showExceptionLayout();
		mExceptionLayout.showLoadingView();
	}
	
	public void showError(String message){
		showExceptionLayout();
		mExceptionLayout.showErrorView(message);
	}

	public void showErrorImage(int resId){
		showExceptionLayout();
		mExceptionLayout.showErrorImage(resId);
	}

	public void showError(int resid){
		showExceptionLayout();
		mExceptionLayout.showErrorView(resid);
	}
	/**
	 * 切换模考 fragment
	 */
	public void showMockTestFragment() {
		// The pager moves only when the page differs, and the tabs are then set directly. This
		// keeps the titles right when the pager is already on page 0, where onPageSelected would
		// not fire.
		if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
		}
		mockTitleView.setSelected(true);
		publicTitleView.setSelected(false);
	}

    public String getCurrTag() {
        return currentFragmentTag;
    }

	/**
	 * 切换众评 fragment
	 */
	public void showPublicCommentFragment() {
		// Same pattern as showMockTestFragment, applied to page 1.
		if (mViewPager.getCurrentItem() != 1) {
            mViewPager.setCurrentItem(1);
		}
		mockTitleView.setSelected(false);
		publicTitleView.setSelected(true);
	}
}
