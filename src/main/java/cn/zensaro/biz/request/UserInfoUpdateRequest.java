/*
 * Sends username, password and nickname as request type 1 with client type 1 and uid 0, then
 * handles the reply off the calling thread. handleResponse passes the reply to ResponseTask; a
 * non-zero code goes straight to the callback and clears the pending entry, while code 0 loads
 * user data through UserDataLoader with a SyncCallback. SyncCallback stores the id and credentials
 * in BizSettings, starts the heartbeat and five fetch tasks, derives the notification flag if
 * unset, and reports the reply's device list before clearing the pending entry.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.data.UserDataLoader;
import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.proto.user.DeviceProto;
import cn.zensaro.biz.dispatch.proto.user.UserInfoProto;
import cn.zensaro.biz.httptask.task.GetBlackListTask;
import cn.zensaro.biz.httptask.task.GetBlockedGroupsTask;
import cn.zensaro.biz.httptask.task.GetFriendListTask;
import cn.zensaro.biz.httptask.task.GetNoDisturbListTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.common.task.Task;
import cn.zensaro.log.Logger;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.PlatformType;
import cn.jpush.im.android.api.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserInfoUpdateRequest
    extends BaseRequest
{
    /**
     * strings[0] is the timeout message; strings[1] and strings[2] are the log text and tag used
     * in handleResponse.
     */
    private static final String[] strings;

    @Expose
    String username;

    @Expose
    String password;

    /**
     * Always 1, set by the constructor and sent in every packet.
     */
    @Expose
    int clientType;

    @Expose
    String nickname;

    // Decodes the obfuscated string table.
    static {
        // Slots are filled in order 0, 1, 2 as state steps through -1, 0, 1; strings is published
        // only after slot 2.
        String[] decoded = new String[3];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 5 : 36 : 4 : 32 : 111));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            break;
                        }
                        decoded[slot] = value;
                        strings = decoded;
                        break decode;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    state = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    public UserInfoUpdateRequest(String username, String password, String nickname, long requestId)
    {
        // uid is fixed at 0 here; the user id comes later from the reply header in ResponseTask.
        super(1, 0L, requestId);

        this.username = username;
        this.password = password;
        this.clientType = 1;
        this.nickname = nickname;
    }

    final Packet buildPacket(long uid, String sid)
    {
        // Null username, password or nickname is left out of the proto rather than sent as an
        // empty value.
        UserInfoProto.Builder builder = UserInfoProto.newBuilder().setClientType(this.clientType);
        if (this.username != null) {
            builder.setUsername(ByteString.copyFromUtf8(this.username));
        }
        if (this.password != null) {
            builder.setPassword(ByteString.copyFromUtf8(this.password));
        }
        if (this.nickname != null) {
            builder.setNickname(ByteString.copyFromUtf8(this.nickname));
        }

        return new Packet(1, 1, uid, sid, builder.build());
    }

    public final void onTimeout()
    {
        dispatchError(871201, strings[0], new Object[0]);
    }

    public final void handleResponse(Packet response)
    {
        Logger.debug(strings[2], strings[1]);
        // Returns at once; the callback and pending cleanup happen later in ResponseTask or
        // SyncCallback.
        Task.callInBackground(new ResponseTask(this , response));
    }

    public final void onFailure(String reason)
    {
        dispatchError(871300, reason, new Object[0]);
    }

    /**
     * Runs on a background thread; owner supplies the callback, request id and credentials, and
     * response supplies header and body.
     */
    private static final class ResponseTask implements Callable{

        private static final String[] strings;
        final UserInfoUpdateRequest owner;
        final Packet response;

        ResponseTask(UserInfoUpdateRequest owner, Packet response){

            this.owner = owner;
            this.response = response;
        }

        @Override
        public final Object call() throws Exception {
            int code = response.header.getCode();
            String codeMsg = response.header.getMessage().toStringUtf8();
            // On code 0 the pending entry stays until SyncCallback.onComplete finishes; on any
            // other code the server code and message are reported here with no extra arguments and
            // the entry is removed.
            if (code == 0) {
                final long userId = response.header.getUid();
                UserDataLoader.load(userId, new SyncCallback(this, userId, code, codeMsg));
            } else {
                // The log text is strings[0] with the numeric code appended.
                Logger.debug(strings[1], strings[0] + code);
                CallbackUtils.dispatchResult(owner.callback, code, codeMsg, new Object[0]);
                TaskDispatcher.pendingTasks.remove(this.owner.requestId);
            }
            return null;
        }

        // Decodes the obfuscated string table.
        static {
            // Two slots, filled as 0 then 1, with the same five-step key cycle written as nested
            // ifs.
            String[] decoded = new String[2];
            String encoded = "";
            int state = -1;
            int slot = 0;
            decode: while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos = 0;
                int pending;
                if (length <= 1) {
                    pending = 1;
                } else {
                    pending = 0;
                }
                while (true) {
                    if (pending != 0) {
                        int keyPos = pos;
                        while (true) {
                            char ch = chars[pos];
                            int keyIndex = keyPos % 5;
                            int key = 3;
                            if (keyIndex != 0) {
                                if (keyIndex != 1) {
                                    if (keyIndex != 2) {
                                        key = keyIndex != 3 ? 77 : 112;
                                    }
                                } else {
                                    key = 48;
                                }
                            } else {
                                key = 124;
                            }
                            chars[pos] = (char) (ch ^ key);
                            keyPos++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = keyPos;
                        pending = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        if (state != 0) {
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            break;
                        }
                        decoded[slot] = value;
                        strings = decoded;
                        break decode;
                    }
                    pending = 1;
                }
            }
        }
    }

    /**
     * Runs when UserDataLoader reports completion for a successful reply; carries the user id,
     * reply code and message through to the final callback.
     */
    private static final class SyncCallback implements UserDataLoader.Callback{

        private static final String[] strings;
        final ResponseTask task;
        final long userId;
        final int code;
        final String message;

        SyncCallback(ResponseTask task, long userId, int code, String message){

            this.task = task;
            this.userId = userId;
            this.code = code;
            this.message = message;
        }
        @Override
        public final void onComplete() {
            // The password is never logged; a fixed run of asterisks stands in its place, while
            // username and user id appear in full.
            Logger.debug(strings[1], new StringBuilder(strings[2]).append(task.owner.username).append(strings[3]).append("******").append(strings[0]).append(userId).toString());
            // Id, credentials and SDK version are stored before the heartbeat and fetch tasks
            // start.
            BizSettings.setUserId(userId);
            BizSettings.setUsername(task.owner.username);
            BizSettings.setPassword(task.owner.password);
            BizSettings.setSdkVersion(JMessageClient.getSdkVersionString());

            // Heartbeat first, then five fetches; only the no-disturb list fetch gets a callback,
            // NoDisturbListCallback.
            TaskDispatcher.scheduleHeartbeat();
            new GetUserInfoTask(userId, null, true, false, false).execute();
            new GetBlackListTask(null, false).execute();
            new GetNoDisturbListTask(new NoDisturbListCallback(), false).execute();
            new GetBlockedGroupsTask(null, false).execute();
            new GetFriendListTask(null, false).execute();

            // Derive the notification flag from the older mode setting when it has not been stored yet.
            if(-100 == BizSettings.getNotificationFlag()) {
                // -100 marks a setting as unset. Mode 0 maps to Integer.MIN_VALUE, 2 to 6, 3 to 5,
                // 4 to 0, and any other mode, 1 included, to Integer.MAX_VALUE; an unset mode also
                // leaves MAX_VALUE. Example: stored mode 3 gives flag 5.
                int tmp = Integer.MAX_VALUE;
                int mode = BizSettings.getNotificationMode();
                if(-100 != mode) {
                    switch(mode) {
                        case 0: {
                            tmp = Integer.MIN_VALUE;
                            break;
                        }
                        case 2: {
                            tmp = 6;
                            break;
                        }
                        case 4: {
                            tmp = 0;
                            break;
                        }
                        case 3: {
                            tmp = 5;
                            break;
                        }
                        default: {
                            tmp = Integer.MAX_VALUE;
                        }
                    }
                }
                // None of the possible values is -100, so once written this step is skipped on
                // later completions.
                BizSettings.setNotificationFlag(tmp);
            }

           // The body is cast to UserInfoProto; each DeviceProto becomes a DeviceInfo, with its
           // platform mapped through PlatformType.getTypeFromValue. A null or empty list yields an
           // empty deviceInfos, which is still reported.
           List<DeviceProto> deivces = ((UserInfoProto) task.response.getBody()).getDevicesList();
            List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
            if(deivces != null && !deivces.isEmpty()){
                for(DeviceProto deviceProto : deivces){
                    DeviceInfo device = new DeviceInfo(deviceProto.getDeviceId(), PlatformType.getTypeFromValue(deviceProto.getPlatform())
                            , deviceProto.getLatestType(), deviceProto.getIsLogin(), deviceProto.getIsOnline(), deviceProto.getFlag());
                    deviceInfos.add(device);
                }
            }
            // Reports the reply code, always 0 on this path, with its message and the device list,
            // then removes the pending entry, ending the request on success.
            CallbackUtils.dispatchResult(task.owner.callback, this.code, this.message, deviceInfos);
            TaskDispatcher.pendingTasks.remove(this.task.owner.requestId);
        }

        // Decodes the obfuscated string table.
        static {
            // Slots are filled in order 0, 1, 2, 3 as state steps through -1, 0, 1, 2; strings is
            // published only after slot 3.
            String[] decoded = new String[4];
            String encoded = "";
            int state = -1;
            int slot = 0;
            decode: while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos = 0;
                int pending;
                if (length <= 1) {
                    pending = 1;
                } else {
                    pending = 0;
                }
                while (true) {
                    if (pending != 0) {
                        int keyPos = pos;
                        while (true) {
                            char ch = chars[pos];
                            int keyIndex = keyPos % 5;
                            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 40 : 23 : 43 : 36 : 95));
                            keyPos++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = keyPos;
                        pending = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        if (state != 0) {
                            if (state != 1) {
                                if (state != 2) {
                                    decoded[slot] = value;
                                    encoded = "";
                                    state = 0;
                                    slot = 1;
                                    break;
                                }
                                decoded[slot] = value;
                                strings = decoded;
                                break decode;
                            }
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            break;
                        }
                        decoded[slot] = value;
                        encoded = "";
                        state = 1;
                        slot = 2;
                        break;
                    }
                    pending = 1;
                }
            }
        }
    }
}
