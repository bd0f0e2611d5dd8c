/*
 * Turns public API calls into background tasks and owns the login session's shared state. Almost
 * every start method reads the stored uid and, when it is 0, reports failure through the callback
 * without sending anything. Otherwise it builds a task, attaches the callback, stores the task in
 * pendingTasks under a long key (usually the caller's sequence or request id) and passes it to
 * TaskExecutor. Login and logout first clear the executor queues and then call reset, which
 * empties pendingTasks, the caches and the stored credentials. A Handler on the main looper drives
 * a periodic sync heartbeat, which scheduleHeartbeat, rescheduleHeartbeat and stopHeartbeat start,
 * delay and cancel.
 */
package cn.zensaro.biz.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.MultiSpHelper;
import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.sync.ChatConversationCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.dispatch.response.PushSettings;
import cn.zensaro.biz.dispatch2.ResponseDispatcher;
import cn.zensaro.biz.dispatch.tasks.AcceptInviteTask;
import cn.zensaro.biz.dispatch.tasks.AddAdminTask;
import cn.zensaro.biz.dispatch.tasks.AddBlacklistTask;
import cn.zensaro.biz.dispatch.tasks.AddFriendTask;
import cn.zensaro.biz.dispatch.tasks.AddGroupAdminTask;
import cn.zensaro.biz.request.GroupMembersTask;
import cn.zensaro.biz.dispatch.tasks.AddGroupUserTask;
import cn.zensaro.biz.dispatch.tasks.AddMembersTask;
import cn.zensaro.biz.dispatch.tasks.AddToBlacklistTask;
import cn.zensaro.biz.dispatch.tasks.ApproveGroupTask;
import cn.zensaro.biz.dispatch.tasks.BaseTask;
import cn.zensaro.biz.dispatch.tasks.ChangePasswordTask;
import cn.zensaro.biz.dispatch.tasks.ChatRoomSendMessageTask;
import cn.zensaro.biz.dispatch.tasks.ConversationMessageTask;
import cn.zensaro.biz.dispatch.tasks.CreateGroupTask;
import cn.zensaro.biz.dispatch.tasks.CreateGroupWithNameTask;
import cn.zensaro.biz.dispatch.tasks.DefaultQueryTask;
import cn.zensaro.biz.dispatch.tasks.DeleteMembersTask;
import cn.zensaro.biz.dispatch.tasks.EnterChatRoomTask;
import cn.zensaro.biz.dispatch.tasks.ExitGroupTask;
import cn.zensaro.biz.dispatch.tasks.GetBlacklistTask;
import cn.zensaro.biz.dispatch.tasks.GetGroupInfoTask;
import cn.zensaro.biz.dispatch.tasks.GetUserInfoTask;
import cn.zensaro.biz.request.ExitChatRoomRequest;
import cn.zensaro.biz.dispatch.tasks.GroupSendMessageTask;
import cn.zensaro.biz.request.SdkVersionTask;
import cn.zensaro.biz.request.UserInfoUpdateRequest;
import cn.zensaro.biz.request.SimpleRequest;
import cn.zensaro.biz.dispatch.tasks.QuitGroupTask;
import cn.zensaro.biz.dispatch.tasks.RejectInviteTask;
import cn.zensaro.biz.dispatch.tasks.RemoveAdminTask;
import cn.zensaro.biz.dispatch.tasks.RemoveBlacklistTask;
import cn.zensaro.biz.dispatch.tasks.RemoveFriendTask;
import cn.zensaro.biz.dispatch.tasks.RemoveMemberTask;
import cn.zensaro.biz.dispatch.tasks.RemoveMembersTask;
import cn.zensaro.biz.dispatch.tasks.ReportConversationTask;
import cn.zensaro.biz.request.PayloadTask;
import cn.zensaro.biz.dispatch.tasks.SendGroupInviteTask;
import cn.zensaro.biz.request.SendMessageTask;
import cn.zensaro.biz.request.PayloadSizeTask;
import cn.zensaro.biz.dispatch.tasks.SetAdminsTask;
import cn.zensaro.biz.request.ConversationFlagTask;
import cn.zensaro.biz.dispatch.tasks.SetGroupMembersTask;
import cn.zensaro.biz.dispatch.tasks.SetGroupOwnerTask;
import cn.zensaro.biz.request.TextMessageTask;
import cn.zensaro.biz.dispatch.tasks.SetRemarkTask;
import cn.zensaro.biz.dispatch.tasks.TransferGroupTask;
import cn.zensaro.biz.dispatch.tasks.TypeOneQueryTask;
import cn.zensaro.biz.dispatch.tasks.UpdateGroupInfoTask;
import cn.zensaro.biz.dispatch.tasks.UpdateGroupTask;
import cn.zensaro.biz.dispatch.tasks.UpdateMembersTask;
import cn.zensaro.biz.request.MessageUpdateTask;
import cn.zensaro.biz.dispatch.tasks.UpdateUserTask;
import cn.zensaro.biz.dispatch.tasks.UploadFileTask;
import cn.zensaro.biz.dispatch.tasks.UserActionTask;
import cn.zensaro.biz.event.EventDispatcher;
import cn.zensaro.biz.handler.HandlerRegistry;
import cn.zensaro.biz.httptask.task.AbstractTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetTokenTask;
import cn.zensaro.biz.session.SessionState;
import cn.zensaro.biz.sync.ConversationSyncManager;
import cn.zensaro.biz.sync.EventSyncManager;
import cn.zensaro.biz.upload.UploadManager;
import cn.zensaro.biz.upload.file.UploadFile;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.common.task.Task;
import cn.zensaro.log.Logger;
import cn.zensaro.data.db.Transaction;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskDispatcher {

    // XOR-encoded string table
    private static final String[] STRINGS;
    /**
     * Decoded with its own five keys rather than the table's keys. startLogin sends it as the
     * success message when the requested login name already matches the stored one.
     */
    private static final String LOGIN_RESULT_MESSAGE = decode("", 38, 55, 40, 20, 73);
    /**
     * Thread-safe map from a request's long key to its task. It is filled by the start methods and
     * by doSendMessage, and it is emptied only by reset. A put with a key that is already present
     * replaces the earlier task, so two calls sharing a key leave only the later task registered.
     */
    public static Map<Long, BaseTask> pendingTasks;
    /**
     * Bound to the main looper in the static block, so heartbeat messages are handled on the main
     * thread. The handler moves the actual work onto a background task.
     */
    private static Handler heartbeatHandler;

    static {
        // The table has 75 entries, read by index everywhere below. STRINGS[1] is the log tag of
        // every Logger call with that tag, and STRINGS[0] is the message sent with code 871300.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        // Each entry is decoded once, at class load, with the same five keys, so later lookups are
        // plain array reads.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i], 107, 2, 29, 36, 74);
        }
        STRINGS = decoded;
        // Created here so the map exists before any start method can run.
        pendingTasks = new ConcurrentHashMap<>();
        heartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());
    }

    // XORs each character with the key picked by its position modulo 5
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        // XOR is its own inverse, so encoding and decoding use the same keys. For example, the
        // character at position 7 uses key2 because 7 % 5 = 2.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            int key = mod == 0 ? key0 : mod == 1 ? key1 : mod == 2 ? key2 : mod == 3 ? key3 : key4;
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Returns false and sends nothing when no uid is stored. Otherwise it may apply push settings,
     * submits an SdkVersionTask registered under l, and returns true. A true result means only
     * that the task was handed to TaskExecutor, not that it completed.
     */
    public static boolean initUser(final Context context, String authCode, final long l) {
        long uid = BizSettings.getUid();
        if(uid == 0) {
            return false;
        }

        // The push settings are applied with true only when this stored flag is false (its
        // default) and the client-initialized check passes.
        boolean b = MultiSpHelper.getBoolean(context.getApplicationContext(), STRINGS[44], false);
        if(CallbackUtils.checkClientInitialized(STRINGS[43]) && !b) {
            PushSettings.apply(context, true);
        }
        SdkVersionTask task = new SdkVersionTask(authCode, l, uid);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
        return true;
    }

    /**
     * Blocks the calling thread while it polls a stored int, where -1 means no result yet. It
     * sleeps 2000 ms per round and stops once delay reaches 30000, so it makes at most 15 sleeps
     * and about 30 s of waiting. For this reason it must not run on the main thread; startLogin
     * calls it from a background callable. It returns true only when the stored value is 0. Every
     * other outcome is reported through the callback and returns false.
     */
    public static boolean checkSdkReady(Context context, BasicCallback basicCallback) {
        int errorCode = MultiSpHelper.getInt(context, STRINGS[29], -1);
        long delay = 0;
        while (-1 == errorCode && delay < 30 * 1000) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            errorCode = MultiSpHelper.getInt(context, STRINGS[29], -1);
            delay += 2000;
        }

        String errorMsg = null;
        boolean ready = false;
        // SDK codes 1005 to 1009 and the timeout value -1 are replaced by codes in the 8715xx
        // range. For example, a stored 1006 reaches the callback as 871505 with STRINGS[28]. Any
        // other non-zero value is passed through unchanged with STRINGS[24].
        switch (errorCode) {
            case 0:
                errorMsg = STRINGS[15];
                ready = true;
                break;
            case 1005:
                errorMsg = STRINGS[27];
                errorCode = 871501;
                break;
            case 1006:
                errorMsg = STRINGS[28];
                errorCode = 871505;
                break;
            case 1007:
                errorMsg = STRINGS[30];
                errorCode = 871506;
                break;
            case 1008:
                errorMsg = STRINGS[26];
                errorCode = 871502;
                break;
            case 1009:
                errorMsg = STRINGS[25];
                errorCode = 871503;
                break;
            case -1:
                errorMsg = STRINGS[23];
                errorCode = 871504;
                break;
            default:
                errorMsg = STRINGS[24];
                break;
        }
        // Success (0) produces no callback here. The caller continues and reports the result
        // later.
        if (!ready) {
            CallbackUtils.dispatchResult(basicCallback, errorCode, errorMsg);
        }
        return ready;
    }

    /**
     * 登录接口
     */
    public static void startLogin(final Context context, final String loginName, final String authCode, final long l, final BasicCallback basicCallback) {
        // Runs in the background because checkSdkReady can sleep for up to 30 s.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                if (!checkSdkReady(context, basicCallback)) {
                    return null;
                }
                // If the name equals the stored user name, the call succeeds at once with no
                // request and no reset. A different name first clears all queued work and the
                // previous session's state, including pendingTasks and the stored uid, before the
                // new login is submitted.
                if (!loginName.equals(BizSettings.getUserName())) {
                    clearQueues();
                    reset();
                } else {
                    CallbackUtils.dispatchResult(basicCallback, 0, LOGIN_RESULT_MESSAGE);
                    return null;
                }
                // Only the hashed form of authCode is passed to the login request.
                String password = StringUtils.hashString(authCode);
                //用户登录
                UserInfoUpdateRequest loginTask = new UserInfoUpdateRequest(loginName, password, JMessageClient.getSdkVersionString(), l);
                loginTask.setCallback(basicCallback);
                pendingTasks.put(l, loginTask);
                TaskExecutor.execute(loginTask);
                return null;
            }
        });
    }

    /**
     * Shows the pattern most start methods follow. With uid 0 it logs a warning, sends 871300 with
     * STRINGS[0], and creates and registers nothing. Otherwise the callback is set before the task
     * is put in pendingTasks, and the task is registered before it is executed, so the entry
     * exists by the time the task runs.
     */
    public static void startAddMembers(long gid, boolean append, List<Long> uids, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[6] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        AddMembersTask task = new AddMembersTask(gid, append, uids, l, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    /**
     * Follows the same uid check and registration as startAddMembers. All group fields are
     * forwarded, with the stored uid last.
     */
    public static void startUpdateGroup(long gid, long flag, long mFlag, long noDisturb, int nd, String gName, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[5] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        UpdateGroupTask task = new UpdateGroupTask(gid, flag, mFlag, noDisturb, nd, gName, l, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    public static void startUpdateGroupInfo(long gid, String gDesc, String gName, String gNickName, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[49] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        UpdateGroupInfoTask updateGroupInfoTask = new UpdateGroupInfoTask(gid, gDesc, gName, gNickName, l, uid);
        updateGroupInfoTask.setCallback(basicCallback);
        pendingTasks.put(l, updateGroupInfoTask);
        TaskExecutor.execute(updateGroupInfoTask);
    }

    /**
     * Registers under requestId. The stored uid travels in the task as the acting user, separate
     * from memberId.
     */
    public static void startRemoveMember(long gid, long memberId, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[34] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        RemoveMemberTask task = new RemoveMemberTask(gid, memberId, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    public static void startExitGroup(long gid, List<Long> uids, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[54] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        ExitGroupTask task = new ExitGroupTask(gid, uids, l, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    /**
     * Has no uid check, no callback and no pendingTasks entry. With no stored uid the task is
     * still built and executed with uid 0.
     */
    public static void startAddFriend(long targetId, long requestId) {
        long uid = BizSettings.getUid();
        AddFriendTask task = new AddFriendTask(targetId, requestId, uid);
        TaskExecutor.execute(task);
    }

    public static void startRemoveFriend(long gid, int i, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[72] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        RemoveFriendTask removeFriendTask = new RemoveFriendTask(gid, i, l, uid);
        removeFriendTask.setCallback(basicCallback);
        pendingTasks.put(l, removeFriendTask);
        TaskExecutor.execute(removeFriendTask);
    }

    /**
     * Like startAddFriend, it is fire-and-forget with no uid check and no registration. The
     * heartbeat calls it every cycle with the sync keys.
     */
    public static void startUpdateUser(long gid, long flag, long mFlag, int banned, long l) {
        long uid = BizSettings.getUid();
        UpdateUserTask task = new UpdateUserTask(gid, flag, mFlag, banned, l, uid);
        TaskExecutor.execute(task);
    }

    /**
     * The self-check compares the stored uid with the gid argument, not with the uid argument. A
     * match yields 871317 with STRINGS[3]. The task is registered under the uid argument rather
     * than under a sequence.
     */
    public static void startTransferGroup(long gid, long uid, BasicCallback basicCallback) {
        long id = BizSettings.getUid();
        if (id == 0) {
            Logger.warn(STRINGS[1], STRINGS[61] + gid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        } else if (id == gid) {
            Logger.warn(STRINGS[1], STRINGS[62] + id);
            CallbackUtils.dispatchResult(basicCallback, 871317, STRINGS[3]);
            return;
        }
        TransferGroupTask transferGroupTask = new TransferGroupTask(gid, uid, id);
        transferGroupTask.setCallback(basicCallback);
        pendingTasks.put(uid, transferGroupTask);
        TaskExecutor.execute(transferGroupTask);
    }

    /**
     * UpdateMembersTask takes the stored uid before l, an order different from most other task
     * constructors here.
     */
    public static void startUpdateMembers(long gid, List<Long> uids, long l, BasicCallback basicCallback) {
        long id = BizSettings.getUid();
        if (id == 0) {
            Logger.warn(STRINGS[1], STRINGS[55] + id);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        UpdateMembersTask task = new UpdateMembersTask(gid, uids, id, l);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    public static void startGetGroupInfo(long gid, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[46] + gid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        GetGroupInfoTask task = new GetGroupInfoTask(gid, l, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    /**
     * The list goes to the task under the name mIdComparator as it stands, with the stored uid
     * placed before l.
     */
    public static void startSetGroupMembers(long gid, List<Long> mIdComparator, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[59] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        SetGroupMembersTask setGroupMembersTask = new SetGroupMembersTask(gid, mIdComparator, uid, l);
        setGroupMembersTask.setCallback(basicCallback);
        pendingTasks.put(l, setGroupMembersTask);
        TaskExecutor.execute(setGroupMembersTask);
    }

    public static void startDeleteMembers(long gid, List<Long> mStateCode, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[32] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        DeleteMembersTask task = new DeleteMembersTask(gid, mStateCode, l, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    /**
     * The logout request is built with the current uid and submitted before reset sets the uid to
     * 0. Uploads are then cancelled and queued work is cleared. Unlike startLogin, it also resets
     * BizContext. It has no callback, so its outcome is not reported here.
     */
    public static void startLogout(String loginName, long l) {
        SimpleRequest task = new SimpleRequest(loginName, l, BizSettings.getUid());
        TaskExecutor.execute(task);
        UploadManager.cancelAll();
        clearQueues();
        reset();
        BizContext.reset();
    }

    /**
     * The task is registered under the uids argument, so it shares that key space with
     * sequence-keyed requests.
     */
    public static void startAddAdmin(long gid, long uids, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[68] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        AddAdminTask addAdminTask = new AddAdminTask(gid, uids, uid);
        addAdminTask.setCallback(basicCallback);
        pendingTasks.put(uids, addAdminTask);
        TaskExecutor.execute(addAdminTask);
    }

    /**
     * Rejects the call when the gid argument equals the stored uid, returning 871317. The task is
     * registered under the uids argument.
     */
    public static void startRemoveAdmin(long gid, long uids, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[39]);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        if (gid == uid) {//授权的用户和操作人冲突
            Logger.warn(STRINGS[1], STRINGS[40] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871317, STRINGS[3]);
            return;
        }
        RemoveAdminTask removeAdminTask = new RemoveAdminTask(gid, uids, uid);
        removeAdminTask.setCallback(basicCallback);
        pendingTasks.put(uids, removeAdminTask);
        TaskExecutor.execute(removeAdminTask);
    }

    /**
     * Mirrors startRemoveAdmin: it rejects gid equal to the stored uid and keys the task by the
     * uids argument.
     */
    public static void startSetGroupOwner(long gid, long uids, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[74] + gid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        if (uid == gid) {
            Logger.warn(STRINGS[1], STRINGS[73] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871317, STRINGS[3]);
            return;
        }
        SetGroupOwnerTask setGroupOwnerTask = new SetGroupOwnerTask(gid, uids, uid);
        setGroupOwnerTask.setCallback(basicCallback);
        pendingTasks.put(uids, setGroupOwnerTask);//放到缓存队列中，等待应答包的返回
        TaskExecutor.execute(setGroupOwnerTask); //丢到线程池中去执行
    }

    /**
     * Is fire-and-forget, with no uid check, no callback and no registration.
     */
    public static void startRemoveBlacklist(long targetId, long requestId) {
        long uid = BizSettings.getUid();
        RemoveBlacklistTask task = new RemoveBlacklistTask(targetId, requestId, uid);
        TaskExecutor.execute(task);
    }

    /**
     * The userId argument is passed to the task separately from the stored uid, which is the
     * acting user.
     */
    public static void startChangePassword(String oldPwd, String newPwd, long userId, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[70]);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        ChangePasswordTask task = new ChangePasswordTask(userId, oldPwd, newPwd, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);

    }

    /**
     * After the usual uid check, the task is registered under requestId.
     */
    public static void startSetRemark(long userId, int type, String remark, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[42] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        SetRemarkTask task = new SetRemarkTask(userId, type, remark, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * The task is keyed by the uids argument, and the log text in the uid-0 branch appends gid.
     */
    public static void startQuitGroup(long gid, long uids, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[22] + gid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        QuitGroupTask task = new QuitGroupTask(gid, uids, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(uids, task);
        TaskExecutor.execute(task);
    }

    /**
     * Uses the same shape as startQuitGroup, with the task keyed by the uids argument.
     */
    public static void startRejectInvite(long gid, long uids, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[45] + gid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        RejectInviteTask rejectInviteTask = new RejectInviteTask(gid, uids, uid);
        rejectInviteTask.setCallback(basicCallback);
        pendingTasks.put(uids, rejectInviteTask);
        TaskExecutor.execute(rejectInviteTask);
    }

    /**
     * The log text in the uid-0 branch appends targetId rather than the stored uid.
     */
    public static void startGetBlacklist(long targetId, long requestId, BasicCallback basicCallback) {
        long userId = BizSettings.getUid();
        if (userId == 0) {
            Logger.warn(STRINGS[1], STRINGS[56] + targetId);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        GetBlacklistTask task = new GetBlacklistTask(targetId, requestId, userId);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * contains boxes the stored uid to a Long, so any element equal to it causes rejection with
     * 871317. This check happens before any task is built.
     */
    public static void startRemoveMembers(List<Long> userIds, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[2] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        if (userIds.contains(uid)) {
            Logger.warn(STRINGS[1], STRINGS[2] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871317, STRINGS[3]);
            return;
        }
        RemoveMembersTask task = new RemoveMembersTask(userIds, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * Rejects a gid equal to the stored uid and builds a PayloadSizeTask registered under the uids
     * argument.
     */
    public static void startSendText(long gid, int canShowNotification, String sentContent, long uids, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[52]);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        if (gid == uid) {
            Logger.warn(STRINGS[1], STRINGS[51] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871317, STRINGS[3]);
            return;
        }

        PayloadSizeTask task = new PayloadSizeTask(gid, canShowNotification, sentContent, uids, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(uids, task);
        TaskExecutor.execute(task);
    }

    /**
     * After the usual uid check, the task is registered under requestId.
     */
    public static void startAddGroupUser(long groupId, List<Long> userIds, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[71] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        AddGroupUserTask task = new AddGroupUserTask(groupId, userIds, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * Takes a CreateGroupCallback rather than a BasicCallback. The constructor receives nDisturb
     * before uids, an order different from this method's parameters.
     */
    public static void startCreateGroup(String gid, String nType, Integer exitGroupType, int uids, int nDisturb, String mlistener, long l, CreateGroupCallback createGroupCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[67] + uid);
            CallbackUtils.dispatchResult(createGroupCallback, 871300, STRINGS[0]);
            return;
        }

        CreateGroupTask task = new CreateGroupTask(gid, nType, exitGroupType, nDisturb, uids, mlistener, l, uid);
        task.setCallback(createGroupCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    /**
     * appKey is forwarded with userId so the lookup can name a user within that key.
     */
    public static void startGetUserInfo(long userId, String appKey, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[50] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        GetUserInfoTask task = new GetUserInfoTask(userId, appKey, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * Builds a GroupMembersTask with the stored uid placed before l.
     */
    public static void startAddGroupMembers(long gid, List<Long> uids, long l, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[38] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        GroupMembersTask task = new GroupMembersTask(gid, uids, uid, l);
        task.setCallback(basicCallback);
        pendingTasks.put(l, task);
        TaskExecutor.execute(task);
    }

    /**
     * After the usual uid check, the task is registered under requestId.
     */
    public static void startSendGroupInvite(long groupId, List<Long> userIds, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[9] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        SendGroupInviteTask task = new SendGroupInviteTask(groupId, userIds, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * The whole approval collection goes to one task under the single key l.
     */
    public static void startApproveGroup(Collection<GroupApprovalEvent> approvals, long l, BasicCallback basicCallback) {
        long authorId = BizSettings.getUid();
        if (authorId == 0) {
            Logger.warn(STRINGS[1], STRINGS[48] + authorId);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        ApproveGroupTask groupApproveTask = new ApproveGroupTask(approvals, authorId, l);
        groupApproveTask.setCallback(basicCallback);
        pendingTasks.put(l, groupApproveTask);
        TaskExecutor.execute(groupApproveTask);
    }

    /**
     * With a stored uid, a list containing that uid is rejected with 871317, and the same log text
     * as the uid-0 branch is used.
     */
    public static void startAddBlacklist(List<Long> uids, long l, BasicCallback basicCallback) {
        long authorId = BizSettings.getUid();
        if (authorId == 0) {
            Logger.warn(STRINGS[1], STRINGS[10] + authorId);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        } else if (uids.contains(authorId)) {
            Logger.warn(STRINGS[1], STRINGS[10] + authorId);
            CallbackUtils.dispatchResult(basicCallback, 871317, STRINGS[3]);
            return;
        }
        AddBlacklistTask addBlacklistTask = new AddBlacklistTask(uids, l, authorId);
        addBlacklistTask.setCallback(basicCallback);
        pendingTasks.put(l, addBlacklistTask);
        TaskExecutor.execute(addBlacklistTask);
    }

    /**
     * Writes no log on the uid-0 path. The message is cast to ChatMessage, so a Message of any
     * other class throws ClassCastException here.
     */
    public static void startSendMessage(long mSubId, long sequence, ConversationImpl conversation, Message message, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        ConversationMessageTask task = new ConversationMessageTask(mSubId, uid, sequence, conversation, (ChatMessage) message);
        task.setCallback(basicCallback);
        pendingTasks.put(sequence, task);
        TaskExecutor.execute(task);
    }

    /**
     * After the usual uid check, the task is registered under sequence.
     */
    public static void startAddToBlacklist(long gid, List<Long> userIds, long sequence, BasicCallback basicCallback) {
        long userId = BizSettings.getUid();
        if (userId == 0) {
            Logger.warn(STRINGS[1], STRINGS[7] + userId);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        AddToBlacklistTask addToBlacklistTask = new AddToBlacklistTask(gid, userIds, sequence, userId);
        addToBlacklistTask.setCallback(basicCallback);
        pendingTasks.put(sequence, addToBlacklistTask);
        TaskExecutor.execute(addToBlacklistTask);
    }

    /**
     * The task is registered under the userToken argument.
     */
    public static void startUpdateRemark(long gid, long uid, String gkey, long userToken, BasicCallback basicCallback) {
        long id = BizSettings.getUid();
        if (id == 0) {
            Logger.warn(STRINGS[1], STRINGS[47] + id);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        MessageUpdateTask task = new MessageUpdateTask(gid, uid, gkey, userToken, id);
        task.setCallback(basicCallback);
        pendingTasks.put(userToken, task);
        TaskExecutor.execute(task);
    }

    /**
     * Sorts the caller's list in place before the task is built, so the caller sees the reordered
     * list afterwards. An unmodifiable list makes Collections.sort throw
     * UnsupportedOperationException.
     */
    public static void startCreateGroupWithName(long targetId, List<Long> userIds, String name, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[41] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        Collections.sort(userIds, new CallbackUtils.LongComparator());
        CreateGroupWithNameTask task = new CreateGroupWithNameTask(targetId, userIds, name, requestId, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * The arguments are forwarded in the same order to TextMessageTask, with the stored uid last,
     * and the task is keyed by sequence.
     */
    public static void startSetNoDisturb(long userName, String uid, boolean gid, long sequence, BasicCallback basicCallback) {
        long id = BizSettings.getUid();
        if (id == 0) {
            Logger.warn(STRINGS[1], STRINGS[66] + id);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        TextMessageTask task = new TextMessageTask(userName, uid, gid, sequence, id);
        task.setCallback(basicCallback);
        pendingTasks.put(sequence, task);
        TaskExecutor.execute(task);
    }

    /**
     * The local named mdMessageId2 holds the stored uid. It is passed last to
     * ConversationFlagTask, and the task is keyed by id.
     */
    public static void startSetFlag(long groupName, int groupId, boolean mdMessageId, long id, BasicCallback basicCallback) {
        long mdMessageId2 = BizSettings.getUid();
        if (mdMessageId2 == 0) {
            Logger.warn(STRINGS[1], STRINGS[53] + mdMessageId2);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        ConversationFlagTask mConversation = new ConversationFlagTask(groupName, groupId, mdMessageId, id, mdMessageId2);
        mConversation.setCallback(basicCallback);
        pendingTasks.put(id, mConversation);
        TaskExecutor.execute(mConversation);
    }

    /**
     * Is fire-and-forget, with no uid check, no callback and no registration.
     */
    public static void startAddGroupAdmin(long gid, long sequence) {
        long id = BizSettings.getUid();
        AddGroupAdminTask task = new AddGroupAdminTask(gid, sequence, id);
        TaskExecutor.execute(task);
    }

    /**
     * SetAdminsTask takes the stored uid before requestId.
     */
    public static void startSetAdmins(long groupId, List<Long> userIds, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[64] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        SetAdminsTask setAdminsTask = new SetAdminsTask(groupId, userIds, uid, requestId);
        setAdminsTask.setCallback(basicCallback);
        pendingTasks.put(requestId, setAdminsTask);
        TaskExecutor.execute(setAdminsTask);
    }

    /**
     * After the usual uid check, the task is registered under requestId.
     */
    public static void startAcceptInvite(long groupId, long requestId, BasicCallback basicCallback) {
        long userId = BizSettings.getUid();
        if (userId == 0) {
            Logger.warn(STRINGS[1], STRINGS[63] + userId);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        AcceptInviteTask acceptInviteTask = new AcceptInviteTask(groupId, requestId, userId);
        acceptInviteTask.setCallback(basicCallback);
        pendingTasks.put(requestId, acceptInviteTask);
        TaskExecutor.execute(acceptInviteTask);
    }

    /**
     * The uid check comes first. With no uid, a null file still gets 871300 rather than 871320,
     * and no warning is logged.
     */
    public static void startUploadFile(UploadFile messageBuilderTypeFileImpl, BasicCallback basicCallback, long sequence) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }

        if (messageBuilderTypeFileImpl == null) {
            Logger.error(STRINGS[1], STRINGS[57]);
            CallbackUtils.dispatchResult(basicCallback, 871320, STRINGS[58]);
            return;
        }

        UploadFileTask uploadFileTask = new UploadFileTask(uid, messageBuilderTypeFileImpl, sequence);
        uploadFileTask.setCallback(basicCallback);
        pendingTasks.put(sequence, uploadFileTask);
        TaskExecutor.execute(uploadFileTask);
    }

    /**
     * Despite this method's name, it builds an ExitChatRoomRequest from chatRoomId, the stored uid
     * and requestId, in that order.
     */
    public static void startGetUserStatus(long chatRoomId, long requestId, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[8]);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        ExitChatRoomRequest task = new ExitChatRoomRequest(chatRoomId, uid, requestId);
        task.setCallback(basicCallback);
        pendingTasks.put(requestId, task);
        TaskExecutor.execute(task);
    }

    /**
     * Only type 1 selects TypeOneQueryTask. Every other value, including 0 and negative values,
     * falls back to DefaultQueryTask.
     */
    public static void startQuery(int type, long sequence, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[60]);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        BaseTask task;
        if (type == 1) {
            task = new TypeOneQueryTask(sequence, uid);
        } else {
            task = new DefaultQueryTask(sequence, uid);
        }
        task.setCallback(basicCallback);
        pendingTasks.put(sequence, task);
        TaskExecutor.execute(task);
    }

    public static void startUserAction(long userId, int type, long sequence, BasicCallback basicCallback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[33] + uid);
            CallbackUtils.dispatchResult(basicCallback, 871300, STRINGS[0]);
            return;
        }
        UserActionTask task = new UserActionTask(userId, type, sequence, uid);
        task.setCallback(basicCallback);
        pendingTasks.put(sequence, task);
        TaskExecutor.execute(task);
    }

    /**
     * Draws its own key from CallbackUtils.nextSequence instead of taking one from the caller. The
     * uid is checked before data, so a null payload with no uid gets 871300, not 871301.
     */
    public static void startSendBytes(ByteString data, boolean flag, RequestCallback<ByteString> callback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[36]);
            CallbackUtils.dispatchResult(callback, 871300, STRINGS[0]);
            return;
        }
        if (data == null) {
            Logger.fatal(STRINGS[1], STRINGS[35]);
            CallbackUtils.dispatchResult(callback, 871301, STRINGS[37]);
            return;
        }
        long sequence = CallbackUtils.nextSequence();
        PayloadTask task = new PayloadTask(uid, sequence, flag, data);
        task.setCallback(callback);
        pendingTasks.put(sequence, task);
        TaskExecutor.execute(task);
    }

    /**
     * The callback is typed to return a Conversation, and the task is registered under sequence.
     */
    public static void startEnterChatRoom(ChatRoomInfo info, long sequence, RequestCallback<Conversation> callback) {
        long uid = BizSettings.getUid();
        if (uid == 0) {
            Logger.warn(STRINGS[1], STRINGS[65]);
            CallbackUtils.dispatchResult(callback, 871300, STRINGS[0]);
            return;
        }
        EnterChatRoomTask task = new EnterChatRoomTask(info, uid, sequence);
        task.setCallback(callback);
        pendingTasks.put(sequence, task);
        TaskExecutor.execute(task);
    }

    /**
     * Needs both a stored uid and a non-zero count. Single conversations report the user id with
     * type 3, and group conversations report the group id with type 4. For example, group 42 with
     * count 5 becomes ReportConversationTask(42, 4, 5, sequence, uid). Chat rooms are only logged.
     * Any other type is sent with target 0 and type 0. The task is neither registered nor given a
     * callback.
     */
    public static void startReportConversation(Conversation conversation, int count, long sequence) {
        long uid = BizSettings.getUid();
        if (uid != 0L && count != 0) {
            int type = 0;
            Object targetInfo = conversation.getTargetInfo();
            long targetId;
            // getTargetInfo is cast according to the conversation type, so the target info must be
            // a UserInfo for single and a GroupInfo for group.
            switch (conversation.getType()) {
                case single:
                    targetId = ((UserInfo) targetInfo).getUserID();
                    type = 3;
                    break;
                case group:
                    targetId = ((GroupInfo) targetInfo).getGroupID();
                    type = 4;
                    break;
                case chatroom:
                    Logger.info(STRINGS[1], STRINGS[21]);
                    return;
                default:
                    targetId = 0L;
                    break;
            }
            ReportConversationTask task = new ReportConversationTask(targetId, type, count, sequence, uid);
            TaskExecutor.execute(task);
            return;
        }
        // Is reached only when uid or count is 0. The log text includes both values.
        Logger.error(STRINGS[1], STRINGS[20] + uid + STRINGS[19] + count);
    }

    /**
     * Sends with no options; doSendMessage receives null for them.
     */
    public static SendResult sendMessage(long targetId, Message message, long sequence) {
        return doSendMessage(targetId, null, message, sequence);
    }

    /**
     * Both options overloads differ only in parameter order and reach the same doSendMessage call.
     */
    public static SendResult sendMessage(long targetId, Message message, MessageSendingOptions options, long sequence) {
        return doSendMessage(targetId, options, message, sequence);
    }

    public static SendResult sendMessage(long targetId, MessageSendingOptions options, Message message, long sequence) {
        return doSendMessage(targetId, options, message, sequence);
    }

    /**
     * Returns at once, reporting only whether a send task was submitted. Code 0 means the task is
     * queued and registered under sequence, not that delivery succeeded. Results from the network
     * are left to the task and its pendingTasks entry.
     */
    private static SendResult doSendMessage(long targetId, MessageSendingOptions options, Message message, long sequence) {
        SendResult result = new SendResult();
        long uid = BizSettings.getUid();
        SendResult withCode;
        String resultMessage;
        // With no stored uid the result carries 871300, and nothing is cloned or sent.
        if (uid == 0L) {
            Logger.warn(STRINGS[1], STRINGS[14] + uid);
            withCode = result.setCode(871300);
            resultMessage = STRINGS[0];
        } else {
            // send a copy without local file paths
            ChatMessage copy = (ChatMessage) ((ChatMessage) message).clone();
            // Local paths are set to null on the clone's content before toJson is called. Images
            // lose both the thumbnail path and the file path. Voice and file content lose their
            // single local path, and other content types are left alone.
            switch (copy.getContentType()) {
                case image: {
                    ImageContent content = (ImageContent) copy.getContent();
                    content.setLocalThumbnailPath(null);
                    content.setLocalPath(null);
                    break;
                }
                case voice:
                    ((VoiceContent) copy.getContent()).setLocalPath(null);
                    break;
                case file:
                    ((FileContent) copy.getContent()).setLocalPath(null);
                    break;
                default:
                    break;
            }
            // Compound content clears its local information through its own method, separately
            // from the type switch above.
            if (copy.getContent() instanceof CompoundContent) {
                ((CompoundContent) copy.getContent()).clearLocalInfosWhenSend();
            }
            String json;
            if (copy != null) {
                Logger.verbose(STRINGS[17], STRINGS[13] + copy.toString());
                json = copy.toJson();
                Logger.verbose(STRINGS[17], STRINGS[18] + json);
            } else {
                json = null;
            }
            // Logs the serialized length before the check below.
            Logger.warn(STRINGS[1], STRINGS[11] + json.length());
            // JSON that lacks the STRINGS[16] marker is refused with 871318. In that case no task
            // is built or registered.
            if (!json.contains(STRINGS[16])) {
                withCode = result.setCode(871318);
                resultMessage = STRINGS[12];
            } else {
                // The task type comes from the caller's message, not from the clone. The chat room
                // task takes uid before sequence, while the other two take sequence before uid.
                ConversationType targetType = message.getTargetType();
                BaseTask task;
                switch (targetType) {
                    case single:
                        task = new SendMessageTask(targetId, json, sequence, uid, options, message);
                        break;
                    case group:
                        task = new GroupSendMessageTask(targetId, json, sequence, uid, options, message);
                        break;
                    case chatroom:
                        task = new ChatRoomSendMessageTask(targetId, json, uid, sequence, message);
                        break;
                    default:
                        task = null;
                        break;
                }
                pendingTasks.put(sequence, task);
                TaskExecutor.execute(task);
                // Shares its success message with the ready case of checkSdkReady.
                withCode = result.setCode(0);
                resultMessage = STRINGS[15];
            }
        }
        // Every path sets a code on the same result object. The message is chained on last.
        return withCode.setMessage(resultMessage);
    }

    /**
     * Clears the session, handler registry, pending tasks, caches and received ids. It then blanks
     * the stored name, password and token and sets the uid to 0. stopHeartbeat must run before
     * setUid(0), because it acts only while a uid is stored; in the later position it would leave
     * the heartbeat and the sync managers running. After reset, every uid-checking start method
     * rejects calls until a uid is stored again.
     */
    public static void reset() {
        SessionState.clear();
        HandlerRegistry.getInstance().clear();
        pendingTasks.clear();
        ConversationManager.getInstance().clearCache();
        ChatConversationCache.getInstance().clear();
        UserIdUtils.clearCache();
        AnnouncementCache.getInstance().clear();
        stopHeartbeat();
        GetTokenTask.resetFlag();
        UserInfoCache.getInstance().clearCache();
        ResponseDispatcher.receivedIds.clear();
        GetGroupMembersTask.clearGidCache();
        BizSettings.setUserName("");
        BizSettings.setPassword("");
        BizSettings.setToken("");
        BizSettings.setUid(0L);
    }

    /**
     * Removes only tasks still waiting in the queues of the three executors, plus pending
     * transactions. Tasks that are already running are not interrupted. Each executor is cast to
     * ThreadPoolExecutor, so an executor of another class would throw ClassCastException.
     */
    private static void clearQueues() {
        ((ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR).getQueue().clear();
        Transaction.clearPending();
        ((ThreadPoolExecutor) EventDispatcher.executor).getQueue().clear();
        ((ThreadPoolExecutor) AbstractTask.httpTaskExecutor).getQueue().clear();
    }

    /**
     * Posts the first beat after 2000 ms, and only when no beat is already pending and a uid is
     * stored. Repeated calls therefore do not stack beats.
     */
    public static void scheduleHeartbeat() {
        if (!heartbeatHandler.hasMessages(1) && 0L != BizSettings.getUid()) {
            Logger.debug(STRINGS[1], STRINGS[69]);
            heartbeatHandler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    /**
     * Drops any pending beat and posts a new one 30000 ms out, pushing the next sync back each
     * time it is called while logged in.
     */
    public static void rescheduleHeartbeat() {
        if (0L != BizSettings.getUid()) {
            heartbeatHandler.removeMessages(1);
            Logger.debug(STRINGS[1], STRINGS[4]);
            heartbeatHandler.sendEmptyMessageDelayed(1, 30000L);
        }
    }

    /**
     * Does nothing when the uid is 0. Otherwise it removes the pending beat and stops both sync
     * managers.
     */
    public static void stopHeartbeat() {
        if (0L != BizSettings.getUid()) {
            Logger.debug(STRINGS[1], STRINGS[31]);
            heartbeatHandler.removeMessages(1);
            ConversationSyncManager.getInstance().stop();
            EventSyncManager.getInstance().stop();
        }
    }

    /**
     * Its STRINGS array hides the outer table within this class. Both entries are decoded with the
     * same keys.
     */
    private static final class HeartbeatHandler extends Handler {
        private static final String[] STRINGS = {
                decode("", 40, 84, 121, 3, 18),
                decode("", 40, 84, 121, 3, 18)
        };

        HeartbeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(android.os.Message message) {
            // Only message code 1 is treated as a beat. The sync call and the next re-post run in
            // a background callable, while the Handler still delivers each later beat on the main
            // looper.
            if (message.what == 1) {
                Logger.warn(STRINGS[0], STRINGS[1]);
                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        // The sync key, event key, receipt key and sync type fill the gid, flag,
                        // mFlag and banned parameters of startUpdateUser, with a fresh sequence
                        // last. startUpdateUser has no uid check, so a beat still sends when the
                        // uid reads 0.
                        long uid = BizSettings.getUid();
                        startUpdateUser(BizSettings.getSyncKey(uid), BizSettings.getSyncEventKey(uid),
                                BizSettings.getSyncReceiptKey(uid), BizSettings.getSyncType(),
                                CallbackUtils.nextSequence());
                        // repeat every five minutes
                        HeartbeatHandler.this.sendEmptyMessageDelayed(1, 300000L);
                        return null;
                    }
                });
            }
            // Every message, including unknown codes, is also passed to the base Handler.
            super.handleMessage(message);
        }
    }

    /**
     * A fluent holder for doSendMessage's outcome. Both setters return this so code and message
     * can be set in one chain, and a code of 0 marks a submitted send.
     */
    public static final class SendResult {
        private int code;
        private String message;

        public final SendResult setCode(int code) {
            this.code = code;
            return this;
        }

        public final SendResult setMessage(String message) {
            this.message = message;
            return this;
        }

        public final String getMessage() {
            return message;
        }

        public final int getCode() {
            return code;
        }
    }
}
