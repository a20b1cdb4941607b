/* Stand-in for the Easemob chat SDK's MessageBody: the common type of the bodies an EMMessage
 * carries (TextMessageBody, VoiceMessageBody). */
package com.easemob.chat;

public abstract class MessageBody {
}
