package cn.zensaro.biz.request;

import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

/** Callback of the no-disturb list fetched after login: the task itself stores the list, this logs the outcome. */
public final class NoDisturbListCallback extends BasicCallback {

    public NoDisturbListCallback() {
        super(false);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        // It only logs. A failure code changes nothing here, since the task stores the list.
        Logger.debug("NoDisturbListCallback", "no-disturb list fetched: " + responseCode + " " + responseMessage);
    }
}
