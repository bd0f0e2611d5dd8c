/*
 * Sends the user id and both passwords as UTF-8 bytes. The userId in the body is kept apart from
 * the uid that the base task puts in the packet.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.ChangePasswordRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 210: changes a password from {@code oldPassword} to {@code newPassword}. */
public final class ChangePasswordTask extends CommandTask {

    private final long userId;
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordTask(long userId, String oldPassword, String newPassword, long requestId, long uid) {
        super(210, uid, requestId);
        this.userId = userId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected MessageLite buildBody() {
        // utf8 turns a null password into an empty string, so the builder never receives null.
        return ChangePasswordRequest.newBuilder().setUserId(userId).setOldPassword(utf8(oldPassword))
                .setNewPassword(utf8(newPassword)).build();
    }
}
