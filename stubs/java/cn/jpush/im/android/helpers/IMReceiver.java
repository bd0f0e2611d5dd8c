/*
 * Stand-in for the IM SDK's (JMessage) broadcast receiver, the target of the intents of the
 * notifications it shows for messages; a click reaches the SDK's notification handling
 * (cn.zensaro.biz.dispatch2.ResponseDispatcher.handleNotificationClick).
 */
package cn.jpush.im.android.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zensaro.biz.dispatch2.ResponseDispatcher;

public class IMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ResponseDispatcher.handleNotificationClick(context, intent);
    }
}
