/*
 * Holds a text and shows it as a short toast through CommonUtils when show is called.
 */
package com.elrovo.event;

import com.elrovo.utils.CommonUtils;

public class ShowToastEvent {
    private String toastText;

    public ShowToastEvent(String toastText){
        this.toastText = toastText;
    }

    public void show(){
        CommonUtils.UIHelp.showShortToast(toastText);
    }
}
