/*
 * Holds an activity and a tip text and opens a loading dialog over that activity through
 * CommonUtils; without a text it uses a fixed loading message.
 */
package com.elrovo.event;

import android.app.Activity;

import com.elrovo.utils.CommonUtils;

public class ShowLoadingEvent {
    private Activity context;
    private String tipMsg;

    public ShowLoadingEvent(Activity context,String tipMsg){
        this.context = context;
        this.tipMsg = tipMsg;
    }

    public ShowLoadingEvent(Activity context){
        this.context = context;
        this.tipMsg = "加载数据中...";
    }

    public void showLoading() {
        // Does nothing for a null or finishing activity.
        if(context != null && !context.isFinishing()){
            CommonUtils.UIHelp.showLoadingDialog(context,tipMsg,true);
        }
    }
}
