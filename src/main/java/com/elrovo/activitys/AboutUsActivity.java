/*
 * Shows an about screen with the app version, prefixed by "V", and a control that follows a fixed
 * Sina Weibo account through ShareSDK. onCreate sets the layout and wires the views. onResume
 * fills the inherited title field and writes it into the title view. followSina attaches a result
 * listener to the Weibo platform before asking it to follow the account. Only success is shown to
 * the user, as a centred toast; failure and cancel are only logged.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.elrovo.artist.R;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.HashMap;

/**
 * Description:关于我们
 * <p/>
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_me_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        // The inherited title field is filled before super.onResume() runs, so it holds this
        // screen's string by the time the base class resumes.
        title = this.getString(R.string.about_us);

        super.onResume();
        ((TextView) findViewById(R.id.title_tv)).setText(title);
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        // Version name comes from the application singleton; for example "1.2" is shown as "V1.2".
        String versionName = YKApplication.getInstance().VERSION_NAME;
        ((TextView) findViewById(R.id.version_code_tv)).setText("V" + versionName);

        findViewById(R.id.follow_sina_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                followSina();
            }
        });
    }

    private void followSina() {
        String ykbName = "SampleAccount";
        Platform sinaPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        // The listener must be attached before followFriend is called, or the outcome callbacks
        // would have nowhere to go.
        sinaPlat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(final Platform platform, final int i, final Throwable throwable) {
                LogUtil.e(TAG, "关注失败");
            }

            @Override
            public void onComplete(final Platform platform, final int i, final HashMap<String, Object> hashMap) {
                CommonUtils.UIHelp.showCenterTost("关注成功");
                LogUtil.i(TAG, "关注成功");
            }

            @Override
            public void onCancel(final Platform platform, final int i) {
                LogUtil.i(TAG, "取消关注");
            }
        });
        // Starts the asynchronous follow request; the result arrives later through one of the
        // three callbacks above.
        sinaPlat.followFriend(ykbName);
    }
}
