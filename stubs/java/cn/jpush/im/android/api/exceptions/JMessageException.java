/*
 * Stand-in for the IM SDK's (JMessage) exception for a failed operation of the SDK.
 */
package cn.jpush.im.android.api.exceptions;

public class JMessageException extends Exception {

    public JMessageException(String message) {
        super(message);
    }
}
