/*
 * Shows one user's collections as two tabs sharing one container: a KaopingCollectFragment and a
 * HuatiCollectFragment. The intent supplies vuid and isOther, and vuid is kept in a public field.
 * Each tab touch updates the selected and indicator views, then calls showFragment. showFragment
 * hides the fragment found under mCurrentTag and either shows the target again or adds it with its
 * tag. Each switch is also reported to Umeng analytics as a page end and a new page start.
 * initData creates the manager and both fragments before any tab can be tapped.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.elrovo.artist.R;
import com.elrovo.artist.fragment.HuatiCollectFragment;
import com.elrovo.artist.fragment.KaopingCollectFragment;
import com.elrovo.base.BaseFragmentActivity;
import com.elrovo.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class UserCollectActivity extends BaseFragmentActivity {
    public static final String TAG = "UserCollectActivity";
    /**
     * Extra keys read in initData; UserCenterActivity.showMyCollect uses them to pass the viewed
     * user.
     */
    public static final String VUID = "Vuid";
    public static final String IS_OTHER = "IsOther";
    private boolean isOther;
    private View mKaoPingView;
    private View mMockStatuView;
    private View mCommentView;
    private View mCommentStatuView;
    private FragmentManager manager;
    private Fragment mKaoPingFragment;
    private Fragment mHuatiFragment;

    /**
     * Tag of the fragment now shown. It is null until the first showFragment and is used to find
     * that fragment for hiding.
     */
    public String mCurrentTag;
    public String vuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_collect_photo_layout);
        initViews();
        initData();
    }

    private void initData() {
        // With no extras, vuid is null and isOther is false.
        vuid = getIntent().getStringExtra(VUID);
        isOther = getIntent().getBooleanExtra(IS_OTHER, false);

        ((TextView) findViewById(R.id.title_tv)).setText("收藏");
        manager = getSupportFragmentManager();
        mKaoPingFragment = new KaopingCollectFragment();
        mHuatiFragment = new HuatiCollectFragment();
        // Opens on the first tab, matching the selected state set in initViews.
        showFragment(mKaoPingFragment, "KaopingCollectFragment");

    }

    public void showFragment(Fragment mFragment, String tag) {
        // A null fragment, or the tag already showing, makes this a no-op, so repeated taps on the
        // current tab add nothing. The tag must not be null.
        if (mFragment != null && !tag.equals(mCurrentTag)) {
            if (mCurrentTag != null) {
                // Ending the old page and pausing before the switch, then starting the new page
                // and resuming after it, makes analytics count each tab as its own page.
                MobclickAgent.onPageEnd(mCurrentTag);
            }
            MobclickAgent.onPause(this);
            final Fragment mCurrFragment = manager.findFragmentByTag(mCurrentTag);
            LogUtil.i(TAG, "CurrentFragment=" + (mCurrFragment == null ? "null" : mCurrentTag));

            // A fragment added earlier is shown again, keeping its state. A new one is added under
            // its tag so later findFragmentByTag calls can hide it.
            if (mFragment.isAdded()) {
                if (mCurrFragment == null) {
                    manager.beginTransaction().show(mFragment).commit();
                } else {
                    manager.beginTransaction().hide(mCurrFragment).show(mFragment).commit();
                }
            } else {
                if (mCurrFragment == null) {
                    manager.beginTransaction().add(R.id.content, mFragment, tag).commit();
                } else {
                    manager.beginTransaction().hide(mCurrFragment).add(R.id.content, mFragment, tag).commit();
                }

            }
            mCurrentTag = tag;
            MobclickAgent.onPageStart(tag);
            MobclickAgent.onResume(this);
        }
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mKaoPingView = findViewById(R.id.kaoping);
        mKaoPingView.setSelected(true);

        mMockStatuView = findViewById(R.id.mock_statu_view);

        mCommentView = findViewById(R.id.huati);

        mCommentStatuView = findViewById(R.id.huati_statu_view);

        findViewById(R.id.mock_touch_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mKaoPingView.setSelected(true);
                mMockStatuView.setVisibility(View.VISIBLE);
                mCommentView.setSelected(false);
                mCommentStatuView.setVisibility(View.GONE);
                showFragment(mKaoPingFragment, "KaopingCollectFragment");
            }
        });
        findViewById(R.id.huati_touch_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCommentView.setSelected(true);
                mCommentStatuView.setVisibility(View.VISIBLE);
                mKaoPingView.setSelected(false);
                mMockStatuView.setVisibility(View.GONE);

                showFragment(mHuatiFragment, "HuatiCollectFragment");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
