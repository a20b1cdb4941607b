package com.elrovo.event;

import com.elrovo.utils.CommonUtils;

public class ShowToastEvent {
    private static String toastText;

    public ShowToastEvent(String toastText){
        this.toastText = toastText;
    }

    /**
     * Shows the text from the most recently constructed ShowToastEvent, since toastText is static.
     */
    public static void show(){
        CommonUtils.UIHelp.showShortToast(toastText);
    }
}
