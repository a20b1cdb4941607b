/*
 * Stand-in for onekeyshare's ShareContentCustomizeCallback: lets the app adjust the content for
 * the target platform just before OnekeyShare sends it.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
