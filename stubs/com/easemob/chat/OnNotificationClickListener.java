/* Stand-in for the Easemob chat SDK's OnNotificationClickListener: builds the Intent a new-message
 * notification opens. The in-memory chat stand-in keeps it in EMChatOptions. */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

    Intent onNotificationClick(EMMessage message);
}
