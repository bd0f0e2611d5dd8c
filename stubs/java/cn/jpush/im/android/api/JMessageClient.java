/*
 * Stand-in for the IM SDK (JMessage): the IM service can't be had here, so this plain stand-in
 * keeps its accounts, conversations and messages in this process, playing the server's part as
 * well. An account comes into being at its first login (as the app's backend provisions it), or
 * when someone opens a conversation with its user name, and from its first login on only opens
 * with the same password. One user is signed in at a time. Sending a message keeps it in both
 * users' conversations; the receiver's copy counts as unread, and a MessageEvent goes to the
 * registered event receivers when the receiver is the user signed in, or else at the receiver's
 * next login (their other device was online meanwhile). Callbacks run on the main thread, as the
 * SDK's do.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.UserInfo2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class JMessageClient {
    /** the SDK's code for a wrong user name or password */
    public static final int ERROR_LOGIN = 801004;
    private static final int ERROR_NOT_LOGGED_IN = 871300;
    private static final int ERROR_FILE = 871302;
    private static final String SDK_VERSION = "1.0.0";

    private static final Map<String, String> passwords = new HashMap<>();
    private static UserInfo2 myInfo;
    private static long lastServerMessageId;
    /** the user name of the conversation the UI shows now, or null */
    private static String openConversation;
    private static final List<Object> eventReceivers = new CopyOnWriteArrayList<>();
    /** by user name, the messages that came to a user while someone else was signed in */
    private static final Map<String, List<ChatMessage>> undelivered = new HashMap<>();
    private static ExecutorService eventThread;

    public static synchronized void login(String userName, String password, BasicCallback callback) {
        int code = 0;
        String message = "Success";
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            code = ERROR_LOGIN;
            message = "Invalid username or password";
        } else {
            String known = passwords.get(userName);
            if (known == null) {
                passwords.put(userName, password);
            } else if (!known.equals(password)) {
                code = ERROR_LOGIN;
                message = "Invalid username or password";
            }
        }
        if (code == 0) myInfo = UserInfo2.obtain(userName, null);
        reply(callback, code, message);
        List<ChatMessage> arrived = code == 0 ? undelivered.remove(userName) : null;
        if (arrived != null) for (ChatMessage m : arrived) postEvent(new MessageEvent(0, "", m));
    }

    /** the version of this SDK */
    public static String getSdkVersionString() {
        return SDK_VERSION;
    }

    public static synchronized UserInfo getMyInfo() {
        return myInfo;
    }

    public static synchronized void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (myInfo == null) {
            reply(callback, ERROR_NOT_LOGGED_IN, "Not logged in");
            return;
        }
        if (field == UserInfo.Field.nickname) myInfo.setNickname(info.getNickname());
        if (field == UserInfo.Field.gender) myInfo.setGender(info.getGender());
        reply(callback, 0, "Success");
    }

    /** keeps a copy of the image file (in the app's files dir, im/avatars) as the signed-in user's avatar */
    public static synchronized void updateUserAvatar(File avatar, BasicCallback callback) {
        if (myInfo == null) {
            reply(callback, ERROR_NOT_LOGGED_IN, "Not logged in");
            return;
        }
        if (avatar == null || !avatar.isFile()) {
            reply(callback, ERROR_FILE, "File does not exist");
            return;
        }
        try {
            myInfo.setAvatarPath(copyIntoAppFiles(avatar, "im/avatars",
                    myInfo.getUserName() + "_" + System.currentTimeMillis()).getAbsolutePath());
        } catch (IOException e) {
            reply(callback, ERROR_FILE, "File cannot be read: " + e.getMessage());
            return;
        }
        reply(callback, 0, "Success");
    }

    public static synchronized void logout() {
        myInfo = null;
        openConversation = null;
    }

    /** the signed-in user's conversation with that user, or null when there is none */
    public static Conversation getSingleConversation(String userName) {
        return getSingleConversation(userName, null);
    }

    public static synchronized Conversation getSingleConversation(String userName, String appKey) {
        if (myInfo == null || userName == null) return null;
        return ConversationImpl.getSingle(myInfo.getUserName(), userName);
    }

    /** the signed-in user's conversations, the one with the newest message first */
    public static synchronized List<Conversation> getConversationList() {
        if (myInfo == null) return new ArrayList<>();
        return ConversationImpl.getConversations(myInfo.getUserName());
    }

    public static boolean deleteSingleConversation(String userName) {
        return deleteSingleConversation(userName, null);
    }

    public static synchronized boolean deleteSingleConversation(String userName, String appKey) {
        if (myInfo == null || userName == null) return false;
        return ConversationImpl.deleteSingle(myInfo.getUserName(), userName);
    }

    /** the stand-in keeps single conversations only, so there is no group conversation to delete */
    public static boolean deleteGroupConversation(long groupId) {
        return false;
    }

    /** the UI shows the conversation with that user now */
    public static void enterSingleConversation(String userName) {
        enterSingleConversation(userName, null);
    }

    public static synchronized void enterSingleConversation(String userName, String appKey) {
        openConversation = userName;
    }

    public static synchronized void exitConversation() {
        openConversation = null;
    }

    /**
     * A custom message with those string values to that user, kept in the signed-in user's
     * conversation with them (made when missing); null when nobody is signed in.
     */
    public static Message createSingleCustomMessage(String userName, Map<String, String> values) {
        Conversation conversation = Conversation.createSingleConversation(userName);
        if (conversation == null) return null;
        CustomContent content = new CustomContent();
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                content.setStringValue(value.getKey(), value.getValue());
            }
        }
        return conversation.createSendMessage(content);
    }

    public static void sendMessage(Message message) {
        sendMessage(message, null);
    }

    /**
     * Sends a message made by the signed-in user (a message already sent is not sent again): the
     * receiver's conversation with the sender (made when missing) gets its copy, unread; the
     * message's send-complete callback runs on the main thread. With options asking for a read
     * receipt, the message counts its receiver as unread until the receiver reads it.
     */
    public static void sendMessage(Message message, MessageSendingOptions options) {
        ChatMessage sent = (ChatMessage) message;
        ChatMessage received = null;
        int code = 0;
        String desc = "Success";
        synchronized (JMessageClient.class) {
            if (sent.getStatus() != MessageStatus.created && sent.getStatus() != MessageStatus.send_fail) return;
            ConversationImpl own = sent.getConversation();
            if (myInfo == null || own == null || own.getOwner() != myInfo) {
                sent.setStatus(MessageStatus.send_fail);
                code = ERROR_NOT_LOGGED_IN;
                desc = "Not logged in";
            } else {
                sent.setMessageSendingOptions(options);
                sent.setServerMessageId(++lastServerMessageId);
                sent.setUnreceiptCnt(options != null && options.isNeedReadReceipt() ? 1 : 0);
                UserInfo2 receiver = (UserInfo2) own.getTargetInfo();
                received = new ChatMessage();
                received.setContent(MessageContent.fromJson(sent.getContent().toJson(), sent.getContentType()));
                received.setDirect(MessageDirect.receive);
                received.setStatus(MessageStatus.receive_success);
                received.setFromUser(myInfo);
                received.setTarget(myInfo);
                received.setCreateTime(sent.getCreateTime());
                received.setServerMessageId(sent.getServerMessageId());
                ConversationImpl theirs = ConversationImpl.obtainSingle(receiver, myInfo);
                theirs.saveMessage(received);
                theirs.addUnreadCount(1);
                sent.setStatus(MessageStatus.send_success);
                if (receiver != myInfo) {
                    List<ChatMessage> waiting = undelivered.get(receiver.getUserName());
                    if (waiting == null) undelivered.put(receiver.getUserName(), waiting = new ArrayList<>());
                    waiting.add(received);
                    received = null;
                }
            }
        }
        sent.notifySendComplete(code, desc);
        if (received != null) postEvent(new MessageEvent(0, "", received));
    }

    /**
     * Registers a receiver of the client's events: its public methods onEvent(E) run on the
     * client's event thread and onEventMainThread(E) on the main thread, for each event of type E.
     */
    public static void registerEventReceiver(Object receiver) {
        if (receiver != null && !eventReceivers.contains(receiver)) eventReceivers.add(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        eventReceivers.remove(receiver);
    }

    /**
     * Hands the event to the registered receivers (see registerEventReceiver); the SDK's own
     * classes post their events here too.
     */
    public static void postEvent(final Object event) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final Object receiver : eventReceivers) {
            for (final Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) continue;
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        if (!eventReceivers.contains(receiver)) return;
                        try {
                            method.invoke(receiver, event);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
                if (method.getName().equals("onEventMainThread")) main.post(call);
                else if (method.getName().equals("onEvent")) eventThread().execute(call);
            }
        }
    }

    /** Whether a registered receiver takes events of this type (see postEvent). */
    public static boolean hasEventReceiver(Class<?> eventClass) {
        for (Object receiver : eventReceivers) {
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0].isAssignableFrom(eventClass)
                        && (method.getName().equals("onEvent") || method.getName().equals("onEventMainThread"))) return true;
            }
        }
        return false;
    }

    private static synchronized ExecutorService eventThread() {
        if (eventThread == null) {
            eventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "im-events");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return eventThread;
    }

    private static File copyIntoAppFiles(File source, String dirName, String baseName) throws IOException {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IOException("no application", e);
        }
        if (app == null) throw new IOException("no application");
        File dir = new File(app.getFilesDir(), dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(dir, baseName + (dot >= 0 ? name.substring(dot) : ""));
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target;
    }

    private static void reply(final BasicCallback callback, final int code, final String message) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
