/*
 * Loads the unread total on a background task, stores it through BizContext, then runs the
 * callback. The counter starts at 0 and is filled by ConversationManager.loadUnreadCount.
 */
package cn.zensaro.biz.data;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.common.task.Task;
import cn.zensaro.log.Logger;

/** Loads a user's stored conversations and unread total in the background when they log in, then calls back. */
public final class UserDataLoader {
    private static final String TAG = UserDataLoader.class.getSimpleName();

    public interface Callback {
        void onComplete();
    }

    private UserDataLoader() {
    }

    public static void load(final long uid, final Callback callback) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    AtomicInteger unread = new AtomicInteger();
                    // If loading throws, changeUnreadMsgCount is skipped and the stored total
                    // stays as it was.
                    ConversationManager.loadUnreadCount(unread);
                    BizContext.changeUnreadMsgCount(unread.get());
                } catch (RuntimeException | LinkageError e) {
                    Logger.error(TAG, "loading the stored data of user " + uid + " failed", e);
                }
                // Runs after the try, so the callback also fires when loading failed with a caught
                // error, and it runs on the background thread.
                callback.onComplete();
                return null;
            }
        });
    }
}
