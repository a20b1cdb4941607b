/* Stand-in for the Easemob chat SDK's EaseMobException: thrown by the chat stand-in's blacklist
 * calls and by EMMessage.getStringAttribute(String) for a missing attribute. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
