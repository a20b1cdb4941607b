/* Stand-in for ShareSDK's QZone platform (QQ zone, also used for QQ sign-in); it behaves as the stand-in Platform does. */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
