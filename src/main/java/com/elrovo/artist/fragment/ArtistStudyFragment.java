/*
 * Hosts three study pages in a ViewPager and keeps three tab items and their status bars in step
 * with the current page. onCreateView inflates the layout and runs initViews, which builds the
 * child fragments and the adapter, then wires both directions: swiping updates the tabs through
 * onPageSelected, and tapping a tab moves the pager through ItemOnClickListener. Page indices 0, 1
 * and 2 are shared by the list order, the switch in onPageSelected and the click handler, so all
 * three must change together.
 */
package com.elrovo.artist.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrovo.artist.R;
import com.elrovo.base.BaseFragment;

import java.util.ArrayList;

public class ArtistStudyFragment extends BaseFragment {

	public static final String TAG = "ArtistStudyFragment";
	private ViewPager mStudyPager;
	private View mDiscoverItem,mImageItem,mNewsItem;
	private View mDiscoverStatuView,mImageStatuView,mNewsStauView;
    private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.artist_study_layout, null);
		initViews();
		return rootView;
	}

    /**
     * Looks up views in the inflated root, so it works only after onCreateView has assigned
     * rootView.
     */
    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

	private void initViews() {
		mStudyPager = (ViewPager) findViewById(R.id.content_pager);
		// List order fixes the page index: discover is 0, image is 1, news is 2, matching both
		// switch statements below.
		ArrayList<Fragment> childs = new ArrayList<Fragment>();
		childs.add(new StudyDiscoverFragment());
		childs.add(new StudyImageFragment());
		childs.add(new StudyNewsFragment());
		mStudyPager.setAdapter(new StudyFragmentAdapter(getChildFragmentManager(), childs));
		// The listener reads tab fields that are assigned further down; this works because it runs
		// only on a later page change, after initViews has finished.
		mStudyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mDiscoverItem.setSelected(true);
					mImageItem.setSelected(false);
					mNewsItem.setSelected(false);
					mDiscoverStatuView.setVisibility(View.VISIBLE);
					mImageStatuView.setVisibility(View.INVISIBLE);
					mNewsStauView.setVisibility(View.INVISIBLE);
					break;
				case 1:
					mDiscoverItem.setSelected(false);
					mImageItem.setSelected(true);
					mNewsItem.setSelected(false);
					mDiscoverStatuView.setVisibility(View.INVISIBLE);
					mImageStatuView.setVisibility(View.VISIBLE);
					mNewsStauView.setVisibility(View.INVISIBLE);
					break;
				case 2:
					mDiscoverItem.setSelected(false);
					mImageItem.setSelected(false);
					mNewsItem.setSelected(true);
					mDiscoverStatuView.setVisibility(View.INVISIBLE);
					mImageStatuView.setVisibility(View.INVISIBLE);
					mNewsStauView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		mDiscoverItem = findViewById(R.id.discover_tv);
		mImageItem = findViewById(R.id.image_tv);
		mNewsItem = findViewById(R.id.news_tv);
		mDiscoverStatuView = findViewById(R.id.statu_bar_discover);
		mImageStatuView = findViewById(R.id.statu_bar_image);
		mNewsStauView = findViewById(R.id.statu_bar_news);
		
		ItemOnClickListener l = new ItemOnClickListener();
		mDiscoverItem.setOnClickListener(l);
		mImageItem.setOnClickListener(l);
		mNewsItem.setOnClickListener(l);
		// Setting page 0 on a pager already at 0 does not fire onPageSelected, so the first tab's
		// selected state is applied by hand on the next lines.
		mStudyPager.setCurrentItem(0);
		mDiscoverItem.setSelected(true);
		mDiscoverStatuView.setSelected(true);
	}
	

	/**
	 * getItem hands out prebuilt instances from the list; FragmentPagerAdapter asks for one only
	 * when the child manager has no fragment for that position yet.
	 */
	class StudyFragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> childs;
		public StudyFragmentAdapter(FragmentManager fm,ArrayList<Fragment> childs) {
			super(fm);
			this.childs = childs;
		}

		// Pages are kept alive instead of being destroyed
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		@Override
		public Fragment getItem(int position) {
			return this.childs.get(position);
		}

		@Override
		public int getCount() {
			return childs == null ? 0 : childs.size();
		}
	}

	/**
	 * Maps each tab's view id to its page index; the page change then updates the highlighting
	 * through onPageSelected.
	 */
	class ItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.discover_tv:
				mStudyPager.setCurrentItem(0);
				break;
			case R.id.image_tv:
				mStudyPager.setCurrentItem(1);
				break;
			case R.id.news_tv:
				mStudyPager.setCurrentItem(2);
				break;
				
			default:
				break;
			}
		}
	}
}
