/* Stand-in for Umeng's UmengUpdateListener: hears the result of UmengUpdateAgent.update. */
package com.umeng.update;

public interface UmengUpdateListener {

    /** updateStatus 0 = a newer version (updateInfo); 1 = no update, 3 = no answer (time out), both with updateInfo null. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
