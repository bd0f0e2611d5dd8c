/*
 * Stores chat conversations as rows of one SQLite table and rebuilds them from those rows. Each
 * read helper drains a cursor and closes it whenever it is not null, and fromCursor turns one row
 * into a ConversationImpl or ChatRoomConversation. Writes build ContentValues and match rows
 * through buildSelection and buildSelectionArgs, which must pick the same columns for a given
 * conversation type. getOrCreateWithTitle holds the static lock while it asks the conversation
 * manager for a conversation, builds a new one when none exists, creates message tables for single
 * and group types, and then stores the row either at once or through a chain of Task
 * continuations.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ChatRoomConversation;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.db.table.MessageKeyBuilder;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.broadcast.FileUtil;
import cn.zensaro.log.Logger;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationDao2 {
    /**
     * Serializes the lookup-and-create section of getOrCreateWithTitle across threads. It is
     * assigned in the same static block that fills strings, after the last entry is stored.
     */
    private static final Object lock;

    /**
     * Text table read by numeric index throughout the class. Some entries serve as the
     * conversation table name, some as column keys or SQL fragments, and others as log tags and
     * messages, so changing an index changes which name a call uses.
     */
    private static final String[] strings;
    // Decodes the XOR-obfuscated string table.
    static {
        // Sixty-one slots, indexes 0 to 60. That matches the highest index the methods below read,
        // which is entry 60 in deleteConversation.
        String[] table = new String[61];
        String buf = "";
        int state = -1;
        int index = 0;
        outer: while (true) {
            char[] chars = buf.toCharArray();
            int len = chars.length;
            int start = 0;
            int needsXor;
            if (len <= 1) {
                needsXor = 1;
            } else {
                needsXor = 0;
            }
            while (true) {
                if (needsXor != 0) {
                    int k = start;
                    while (true) {
                        char c = chars[start];
                        int m = k % 5;
                        chars[start] = (char) (c ^ (m != 0 ? m != 1 ? m != 2 ? m != 3 ? 10 : 109 : 73 : 115 : 39));
                        k++;
                        if (len != 0) {
                            break;
                        }
                        start = len;
                    }
                    start = k;
                    needsXor = 0;
                    continue;
                }
                if (len <= start) {
                    String decoded = new String(chars).intern();
                    switch (state) {
                        case 0:
                            table[index] = decoded;
                            buf = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            table[index] = decoded;
                            buf = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            table[index] = decoded;
                            buf = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            table[index] = decoded;
                            buf = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            table[index] = decoded;
                            buf = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            table[index] = decoded;
                            buf = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            table[index] = decoded;
                            buf = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            table[index] = decoded;
                            buf = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            table[index] = decoded;
                            buf = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            table[index] = decoded;
                            buf = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            table[index] = decoded;
                            buf = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            table[index] = decoded;
                            buf = "";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            table[index] = decoded;
                            index = 14;
                            buf = "";
                            state = 13;
                            break;
                        case 13:
                            table[index] = decoded;
                            index = 15;
                            state = 14;
                            buf = "";
                            break;
                        case 14:
                            table[index] = decoded;
                            index = 16;
                            state = 15;
                            buf = "";
                            break;
                        case 15:
                            table[index] = decoded;
                            index = 17;
                            state = 16;
                            buf = "";
                            break;
                        case 16:
                            table[index] = decoded;
                            index = 18;
                            state = 17;
                            buf = "";
                            break;
                        case 17:
                            table[index] = decoded;
                            index = 19;
                            state = 18;
                            buf = "";
                            break;
                        case 18:
                            table[index] = decoded;
                            index = 20;
                            state = 19;
                            buf = "";
                            break;
                        case 19:
                            table[index] = decoded;
                            index = 21;
                            state = 20;
                            buf = "";
                            break;
                        case 20:
                            table[index] = decoded;
                            index = 22;
                            state = 21;
                            buf = "";
                            break;
                        case 21:
                            table[index] = decoded;
                            index = 23;
                            state = 22;
                            buf = "";
                            break;
                        case 22:
                            table[index] = decoded;
                            index = 24;
                            state = 23;
                            buf = "";
                            break;
                        case 23:
                            table[index] = decoded;
                            index = 25;
                            state = 24;
                            buf = "";
                            break;
                        case 24:
                            table[index] = decoded;
                            index = 26;
                            state = 25;
                            buf = "";
                            break;
                        case 25:
                            table[index] = decoded;
                            index = 27;
                            state = 26;
                            buf = "";
                            break;
                        case 26:
                            table[index] = decoded;
                            index = 28;
                            state = 27;
                            buf = "";
                            break;
                        case 27:
                            table[index] = decoded;
                            index = 29;
                            state = 28;
                            buf = "";
                            break;
                        case 28:
                            table[index] = decoded;
                            index = 30;
                            state = 29;
                            buf = "";
                            break;
                        case 29:
                            table[index] = decoded;
                            index = 31;
                            state = 30;
                            buf = "";
                            break;
                        case 30:
                            table[index] = decoded;
                            index = 32;
                            state = 31;
                            buf = "";
                            break;
                        case 31:
                            table[index] = decoded;
                            index = 33;
                            state = 32;
                            buf = "";
                            break;
                        case 32:
                            table[index] = decoded;
                            index = 34;
                            state = 33;
                            buf = "";
                            break;
                        case 33:
                            table[index] = decoded;
                            index = 35;
                            state = 34;
                            buf = "";
                            break;
                        case 34:
                            table[index] = decoded;
                            index = 36;
                            state = 35;
                            buf = "";
                            break;
                        case 35:
                            table[index] = decoded;
                            index = 37;
                            state = 36;
                            buf = "";
                            break;
                        case 36:
                            table[index] = decoded;
                            index = 38;
                            state = 37;
                            buf = "";
                            break;
                        case 37:
                            table[index] = decoded;
                            state = 38;
                            buf = "";
                            index = 39;
                            break;
                        case 38:
                            table[index] = decoded;
                            index = 40;
                            buf = "";
                            state = 39;
                            break;
                        case 39:
                            table[index] = decoded;
                            index = 41;
                            state = 40;
                            buf = "";
                            break;
                        case 40:
                            table[index] = decoded;
                            index = 42;
                            state = 41;
                            buf = "";
                            break;
                        case 41:
                            table[index] = decoded;
                            index = 43;
                            state = 42;
                            buf = "";
                            break;
                        case 42:
                            table[index] = decoded;
                            index = 44;
                            state = 43;
                            buf = "";
                            break;
                        case 43:
                            table[index] = decoded;
                            index = 45;
                            state = 44;
                            buf = "";
                            break;
                        case 44:
                            table[index] = decoded;
                            index = 46;
                            state = 45;
                            buf = "";
                            break;
                        case 45:
                            table[index] = decoded;
                            index = 47;
                            state = 46;
                            buf = "";
                            break;
                        case 46:
                            table[index] = decoded;
                            index = 48;
                            state = 47;
                            buf = "";
                            break;
                        case 47:
                            table[index] = decoded;
                            index = 49;
                            state = 48;
                            buf = "";
                            break;
                        case 48:
                            table[index] = decoded;
                            index = 50;
                            state = 49;
                            buf = "";
                            break;
                        case 49:
                            table[index] = decoded;
                            index = 51;
                            state = 50;
                            buf = "";
                            break;
                        case 50:
                            table[index] = decoded;
                            index = 52;
                            state = 51;
                            buf = "";
                            break;
                        case 51:
                            table[index] = decoded;
                            index = 53;
                            state = 52;
                            buf = "";
                            break;
                        case 52:
                            table[index] = decoded;
                            index = 54;
                            state = 53;
                            buf = "";
                            break;
                        case 53:
                            table[index] = decoded;
                            index = 55;
                            state = 54;
                            buf = "";
                            break;
                        case 54:
                            table[index] = decoded;
                            index = 56;
                            state = 55;
                            buf = "";
                            break;
                        case 55:
                            table[index] = decoded;
                            index = 57;
                            state = 56;
                            buf = "";
                            break;
                        case 56:
                            table[index] = decoded;
                            index = 58;
                            state = 57;
                            buf = "";
                            break;
                        case 57:
                            table[index] = decoded;
                            index = 59;
                            state = 58;
                            buf = "";
                            break;
                        case 58:
                            table[index] = decoded;
                            index = 60;
                            state = 59;
                            buf = "";
                            break;
                        case 59:
                            table[index] = decoded;
                            strings = table;
                            lock = new Object();
                            break outer;
                        default:
                            table[index] = decoded;
                            buf = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                needsXor = 1;
            }
        }
    }
    /**
     * Counts rows by running the base query in entry 0. Entry 1 and the selection are appended
     * only when a selection is given. args go to rawQuery unchanged, so they must line up with
     * that selection, as buildSelectionArgs does for buildSelection.
     */
    public static int count(String selection, String[] args) {
        String[] names = ConversationDao2.strings;
        String sql = names[0];
        // An empty or null selection runs the bare base query, so args should then be empty or
        // null as well.
        return readCount(ConversationDao.rawQuery(!TextUtils.isEmpty(selection) ? sql + names[1] + selection : sql, args));
    }

    /**
     * Builds the full column set used both to insert a new conversation row and to update an
     * existing one by id, so every column written here must exist in the conversation table.
     */
    private static ContentValues toContentValues(ConversationImpl conversation) {
        ContentValues values = new ContentValues();
        values.put(strings[52], conversation.getId());
        values.put(strings[3], conversation.getType().toString());
        values.put(strings[2], conversation.getTargetId());
        values.put(strings[7], Integer.valueOf(conversation.getUnReadMsgCnt()));
        // The message table name is stored so that getAllMsgTableNames and fromCursor can read it
        // back. Chatroom conversations never get one set in getOrCreateWithTitle.
        values.put(strings[5], conversation.getMsgTableName());
        values.put(strings[48], conversation.getTitle());
        values.put(strings[4], conversation.getTargetAppKey());
        values.put(strings[50], Long.valueOf(conversation.getLastUpdateTime()));
        values.put(strings[44], conversation.getExtra());
        // The avatar column is written only when the file exists. An update that uses these values
        // therefore leaves any stored path alone when the file is missing.
        File avatarFile = conversation.getAvatarFile();
        if (avatarFile != null && avatarFile.exists()) {
            values.put(strings[56], avatarFile.getAbsolutePath());
        }
        // The cast assumes the latest message is always a ChatMessage. When no latest message
        // exists, the else branch falls back to defaults.
        ChatMessage latestMessage = (ChatMessage) conversation.getLatestMessage();
        if (latestMessage != null) {
            values.put(strings[51], latestMessage.getContentType().toString());
            // compareTo returning 0 means the type is exactly text. The TextContent cast relies on
            // the content type and the content class agreeing. Every other type stores empty
            // latest text.
            if (latestMessage.getContentType().compareTo(ContentType.text) == 0) {
                TextContent content = (TextContent) latestMessage.getContent();
                values.put(strings[43], content.getText());
            } else {
                values.put(strings[43], "");
            }
            // With a latest message, the date column takes its creation time. Without one, it
            // takes the conversation's last message date, which getOrCreateWithTitle sets from its
            // lastMsgDate argument.
            values.put(strings[46], Long.valueOf(latestMessage.getCreateTime()));
        } else {
            values.put(strings[51], ContentType.text.toString());
            values.put(strings[43], "");
            values.put(strings[46], Long.valueOf(conversation.getLastMsgDate()));
        }
        return values;
    }

    /**
     * Updates the row matched by type and target, plus the app key for types other than group and
     * chatroom, without blocking the caller. Callers always get a Task back: it holds false at
     * once when the client is not initialized or targetId is null. Otherwise it carries the result
     * of ConversationDao.updateAsync.
     */
    public static Task<Boolean> updateConversationAsync(ConversationType type, String targetId, String appKey, ContentValues values) {
        boolean ready = CallbackUtils.checkClientInitialized(strings[24]);
        // One false value serves both early returns.
        Boolean failed = false;
        if (!ready) {
            return Task.forResult(failed);
        }
        if (targetId == null) {
            Logger.warn(strings[16], new StringBuilder(strings[23]).append(type).append(strings[25]).append(targetId).toString());
            return Task.forResult(failed);
        }
        return ConversationDao.updateAsync(strings[6], values, buildSelection(type), buildSelectionArgs(type, targetId, appKey));
    }

    /**
     * Writes only the latest-message columns of the matching row. Text messages supply their text,
     * prompt messages their prompt text, and any other type an empty string.
     */
    public static Task<Boolean> updateLatestMessage(ConversationType type, String targetId, String appKey, Message message) {
        ContentValues values = new ContentValues();
        String latestText = "";
        if (message != null) {
            values.put(strings[51], message.getContentType().toString());
            if (ContentType.text == message.getContentType()) {
                latestText = ((TextContent) message.getContent()).getText();
            } else if (ContentType.prompt == message.getContentType()) {
                latestText = ((PromptContent) message.getContent()).getPromptText();
            }
            values.put(strings[43], latestText);
            // The date column changes only when a message is given. A null message resets the type
            // to text and the text to empty, but keeps the stored date.
            values.put(strings[46], Long.valueOf(message.getCreateTime()));
        } else {
            values.put(strings[51], ContentType.text.toString());
            values.put(strings[43], "");
        }
        return updateConversationAsync(type, targetId, appKey, values);
    }

    /**
     * Short form of getOrCreateWithTitle: no title, the current server time as last message date,
     * and an asynchronous write of a new row.
     */
    public static ConversationImpl getOrCreate(ConversationType type, String targetId, String appKey) {
        return getOrCreateWithTitle(type, targetId, appKey, null, CallbackUtils.getServerTime(), true);
    }

    /**
     * Returns the conversation the manager already holds, or builds, titles and stores a new one.
     * Returns null when the SDK is not initialized, when type is null or targetId is empty, or
     * when a group or chatroom id is not a number. With async false the row is written before
     * returning. With async true the write is only started.
     */
    public static ConversationImpl getOrCreateWithTitle(ConversationType type, String targetId, String appKey, String title,
                                                        long lastMsgDate, boolean async) {
        if (!CallbackUtils.checkInitialized(strings[35], null)) {
            return null;
        }
        if (type != null && !TextUtils.isEmpty(targetId)) {
            // Group and chatroom ids must parse as long. fillTitleAndAvatar parses group ids with
            // Long.parseLong, so a bad id returns null here instead of throwing there.
            if (type == ConversationType.group || type == ConversationType.chatroom) {
                try {
                    Long.parseLong(targetId);
                } catch (NumberFormatException e) {
                    Logger.exception(strings[16], strings[33], e);
                    return null;
                }
            }
            // A single conversation with no app key takes this app's own key. The manager lookup
            // and the stored row then agree with fromCursor, which applies the same default when
            // reading.
            if (ConversationType.single == type && TextUtils.isEmpty(appKey)) {
                appKey = JCoreInterface.getAppKey();
            }
            synchronized (lock) {
                // A conversation the manager already holds is returned unchanged, with no database
                // work and no title refresh.
                ConversationImpl conversation = ConversationManager.getInstance().getConversation(type, targetId, appKey);
                if (conversation == null) {
                    if (type != ConversationType.single && type != ConversationType.group) {
                        if (type == ConversationType.chatroom) {
                            // Chatroom conversations get no app key, no message table name and no
                            // tables of their own.
                            conversation = new ChatRoomConversation();
                            conversation.setType(type);
                            conversation.setTargetId(targetId);
                            conversation.setLastMsgDate(lastMsgDate);
                        }
                    } else {
                        conversation = new ConversationImpl();
                        conversation.setType(type);
                        conversation.setTargetId(targetId);
                        conversation.setLastMsgDate(lastMsgDate);
                        conversation.setTargetAppKey(appKey);
                        // Both table names come from the same hash of target id plus app key and
                        // differ only in their prefixes. For example, target "1001" with app key
                        // "k" hashes the single string "1001k".
                        String msgTableHash = hashTarget(conversation.getTargetId(), conversation.getTargetAppKey());
                        String auxTableHash = hashTarget(conversation.getTargetId(), conversation.getTargetAppKey());
                        conversation.setMsgTableName(new StringBuilder(strings[41]).append(msgTableHash).toString());
                        conversation.setAuxTableName(new StringBuilder(strings[37]).append(auxTableHash).toString());
                        Logger.debug(strings[16], new StringBuilder(strings[31]).append(conversation.getAuxTableName()).toString());
                        String msgTableName = conversation.getMsgTableName();
                        // Creates the message table from the SQL in entries 36 and 29 placed
                        // around the name. The auxiliary table's SQL comes from MessageKeyBuilder.
                        // Both run before any row refers to them.
                        ConversationDao.execSQL(new StringBuilder(strings[36]).append(msgTableName).append(strings[29]).toString());
                        ConversationDao.execSQL(MessageKeyBuilder.buildCreateSql(conversation.getAuxTableName()));
                    }
                    // Runs before toContentValues, so the stored title and avatar path are the
                    // display values chosen from the caches.
                    fillTitleAndAvatar(conversation, title);
                    // Asynchronous path: count matching rows on a background query, turn the count
                    // into a boolean, then update or insert. The chain is not returned, so the
                    // caller gets the conversation before the write finishes.
                    if (async) {
                        ContentValues values = toContentValues(conversation);
                        ConversationType convType = conversation.getType();
                        String convTargetId = conversation.getTargetId();
                        String convAppKey = conversation.getTargetAppKey();
                        Boolean failed;
                        Task existsTask;
                        // When the client is not initialized, the exists step resolves to false,
                        // which sends InsertOrUpdateContinuation down its insert branch.
                        if (!CallbackUtils.checkClientInitialized(strings[30])) {
                            failed = false;
                            existsTask = Task.forResult(failed);
                        } else if (convType != null && convTargetId != null) {
                            String selection = buildSelection(convType);
                            String[] args = buildSelectionArgs(convType, convTargetId, convAppKey);
                            String sql = strings[0];
                            // Builds the same SQL as count, but through rawQueryAsync, so
                            // readCount runs on the result of the background query.
                            existsTask = ConversationDao.rawQueryAsync(!TextUtils.isEmpty(selection) ? sql + strings[1] + selection : sql, args)
                                    .continueWith(new Continuation() {
                                        @Override
                                        public final Object then(Task task) throws Exception {
                                            // readCount closes the cursor and turns it into an
                                            // Integer, which ExistsContinuation then compares
                                            // against zero.
                                            return readCount((Cursor) task.getResult());
                                        }
                                    })
                                    .continueWith(new ExistsContinuation());
                        } else {
                            Logger.warn(strings[16],
                                    new StringBuilder(strings[32]).append(convType).append(strings[21]).append(convTargetId)
                                    .append(strings[19]).append(convAppKey).toString());
                            failed = false;
                            existsTask = Task.forResult(failed);
                        }
                        // The Task from the write is discarded. Failures surface only through
                        // whatever ConversationDao does with them.
                        existsTask.continueWithTask(new InsertOrUpdateContinuation(values, conversation));
                    } else {
                        // Synchronous path: the same exists check through count, then an update by
                        // id or an insert, both finished before the method returns.
                        ContentValues values = toContentValues(conversation);
                        ConversationType convType = conversation.getType();
                        String convTargetId = conversation.getTargetId();
                        String convAppKey = conversation.getTargetAppKey();
                        boolean exists;
                        if (CallbackUtils.checkClientInitialized(strings[38])) {
                            if (convType != null && convTargetId != null) {
                                // Any count above zero counts as existing, so duplicate rows for
                                // one target still lead to an update.
                                exists = count(buildSelection(convType), buildSelectionArgs(convType, convTargetId, convAppKey)) > 0;
                            } else {
                                Logger.warn(strings[16],
                                        new StringBuilder(strings[40]).append(convType).append(strings[21]).append(convTargetId)
                                        .append(strings[19]).append(convAppKey).toString());
                                exists = false;
                            }
                        } else {
                            exists = false;
                        }
                        if (exists) {
                            // Matches on the conversation id through selection entry 34, not on
                            // type and target.
                            ConversationDao.update(strings[6], values, strings[34], new String[]{conversation.getId()});
                        } else {
                            // CONFLICT_IGNORE drops the insert without an error if it collides
                            // with a constraint, leaving any row already stored untouched.
                            ConversationDao.insertWithOnConflict(strings[6], values, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                }
                return conversation;
            }
        }
        // Reached only when type is null or targetId is empty. The lock is not taken on this path.
        Logger.error(strings[16], new StringBuilder(strings[39]).append(type).append(strings[21]).append(targetId).toString());
        return null;
    }

    /**
     * Chooses which columns identify a row. Single and every other type besides group and chatroom
     * use type, target id and app key. Group and chatroom use only type and target id.
     * buildSelectionArgs must make the same choice so the number of values fits.
     */
    private static String buildSelection(ConversationType type) {
        String selection;
        if (ConversationType.group != type && ConversationType.chatroom != type) {
            String[] columns = new String[3];
            columns[0] = strings[3];
            columns[1] = strings[2];
            columns[2] = strings[4];
            selection = StringUtils.joinWithSpaces(columns);
        } else {
            String[] columns = new String[2];
            columns[0] = strings[3];
            columns[1] = strings[2];
            selection = StringUtils.joinWithSpaces(columns);
        }
        return selection;
    }

    // Hash of target id and app key, used as the suffix of per-conversation table names.
    public static String hashTarget(String targetId, String appKey) {
        // Joins the two strings and takes the absolute value of String.hashCode, so a null app key
        // joins in as the text null. Different pairs can share a hash: target "ab" with key "c"
        // and target "a" with key "bc" both hash "abc".
        Logger.debug(strings[16], new StringBuilder(strings[28]).append(targetId).append(strings[26]).append(appKey).toString());
        Logger.debug(strings[16],
                new StringBuilder(strings[27]).append(String.valueOf(Math.abs((targetId + appKey).hashCode()))).toString());
        // Computed again after logging and gives the same value as the log line, since hashCode
        // depends only on the joined text.
        return String.valueOf(Math.abs((targetId + appKey).hashCode()));
    }

    /**
     * Collects the message table name column from every row in the conversation table, in the
     * order the query returns them.
     */
    public static List<String> getAllMsgTableNames() {
        return readMsgTableNames(ConversationDao.query(strings[6], new String[]{}, null, null, null, null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Conversation> List<T> readConversations(Cursor cursor, List<T> list) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    // The cast to T is unchecked. fromCursor yields ConversationImpl or
                    // ChatRoomConversation, so T must be a type those can be assigned to.
                    list.add((T) fromCursor(cursor));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if (cursor == null) {
            return list;
        }
        // Reached for a non-null cursor that was either drained or empty. In both cases it is
        // closed here.
        cursor.close();
        return list;
    }

    /**
     * Loads every stored conversation, ordered by entry 22, into list and returns it.
     */
    public static <T extends Conversation> List<T> loadAll(List<T> list) {
        return readConversations(ConversationDao.query(strings[6], null, null, null, strings[22], null), list);
    }

    // Picks the display title and avatar from the given title, the cached user or group info, or the target id.
    private static void fillTitleAndAvatar(ConversationImpl conversation, String title) {
        ConversationType type = conversation.getType();
        String targetId = conversation.getTargetId();
        String targetAppKey = conversation.getTargetAppKey();
        File avatar = null;
        // Single: an explicit title wins, then the cached user's note name, then the nickname,
        // then the target id. The avatar comes only from the cached user.
        if (ConversationType.single == type) {
            UserInfo info = UserInfoCache.getInstance().getUserByAppKey(targetAppKey, targetId);
            if (info != null) {
                avatar = info.getAvatarFile();
                if (!TextUtils.isEmpty(title)) {
                    Logger.debug(strings[16], new StringBuilder(strings[9]).append(title).toString());
                    conversation.setTitle(title);
                } else if (!TextUtils.isEmpty(info.getNotename())) {
                    Logger.debug(strings[16], new StringBuilder(strings[8]).append(info.getNotename()).toString());
                    conversation.setTitle(info.getNotename());
                } else if (TextUtils.isEmpty(info.getNickname())) {
                    Logger.debug(strings[16], strings[14]);
                    conversation.setTitle(targetId);
                } else {
                    Logger.debug(strings[16], new StringBuilder(strings[12]).append(info.getNickname()).toString());
                    conversation.setTitle(info.getNickname());
                }
            } else if (!TextUtils.isEmpty(title)) {
                Logger.debug(strings[16], new StringBuilder(strings[9]).append(title).toString());
                conversation.setTitle(title);
            } else {
                Logger.debug(strings[16], strings[10]);
                conversation.setTitle(targetId);
            }
        } else if (ConversationType.group != type) {
            if (ConversationType.chatroom == type) {
                if (TextUtils.isEmpty(title)) {
                    conversation.setTitle(targetId);
                } else {
                    Logger.debug(strings[16], new StringBuilder(strings[9]).append(title).toString());
                    conversation.setTitle(title);
                }
            }
        } else {
            // Group ids are parsed as long here, which is why getOrCreateWithTitle rejects
            // non-numeric group ids before reaching this point.
            long groupId = Long.parseLong(conversation.getTargetId());
            GroupInfoImpl groupInfo = AnnouncementCache.getInstance().getGroup(groupId);
            if (groupInfo != null) {
                avatar = groupInfo.getAvatarFile();
            }
            // Group title order: explicit title, then the cached group name, then the target id
            // when no group is cached, else the group's default name.
            if (!TextUtils.isEmpty(title)) {
                Logger.debug(strings[16], new StringBuilder(strings[9]).append(title).toString());
                conversation.setTitle(title);
            } else if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                Logger.debug(strings[16], new StringBuilder(strings[13]).append(groupInfo.getGroupName()).toString());
                conversation.setTitle(String.valueOf(groupInfo.getGroupName()));
            } else if (groupInfo == null) {
                Logger.debug(strings[16], strings[11]);
                conversation.setTitle(targetId);
            } else {
                Logger.debug(strings[16], strings[15]);
                // title is empty on this branch, so getDefaultName always receives an empty or
                // null value.
                conversation.setTitle(groupInfo.getDefaultName(title));
            }
        }
        // The path is set only when the avatar file exists. Otherwise the conversation keeps
        // whatever path it already had.
        if (avatar != null && avatar.exists()) {
            Logger.debug(strings[16], new StringBuilder(strings[17]).append(avatar.getAbsolutePath()).toString());
            conversation.setAvatarPath(avatar.getAbsolutePath());
        }
    }

    /**
     * Synchronous setter for the extra column. It returns updateConversation's result directly
     * rather than a Task.
     */
    public static boolean updateExtra(ConversationType type, String targetId, String appKey, String extra) {
        ContentValues values = new ContentValues();
        values.put(strings[44], extra);
        return updateConversation(type, targetId, appKey, values);
    }

    /**
     * Returns the unread column of the rows that match type, target and app key. With no match the
     * result is 0, and readUnreadCount keeps the last row's value.
     */
    public static int getUnreadCount(ConversationType type, String targetId, String appKey) {
        return readUnreadCount(ConversationDao.query(strings[6], new String[]{}, buildSelection(type),
                buildSelectionArgs(type, targetId, appKey), null, null));
    }

    /**
     * Stores avatarPath as given, without the existence check that toContentValues applies.
     */
    public static Task<Boolean> updateAvatarPath(ConversationType type, String targetId, String appKey, String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(strings[56], avatarPath);
        return updateConversationAsync(type, targetId, appKey, values);
    }

    /**
     * Rebuilds one conversation from the cursor's current row without moving the cursor. Only
     * chatroom rows use their stored title. Single and group rows pass a null title, so
     * fillTitleAndAvatar recomputes it from the user and group caches on every load.
     */
    private static ConversationImpl fromCursor(Cursor cursor) {
        ConversationImpl conversation = null;
        if (cursor == null) {
            return null;
        }
        String targetId = cursor.getString(cursor.getColumnIndex(strings[2]));
        // valueOf throws IllegalArgumentException when the stored text is not a constant name of
        // ConversationType.
        ConversationType type = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(strings[3])));
        String title;
        if (type != ConversationType.single && type != ConversationType.group) {
            if (type == ConversationType.chatroom) {
                conversation = new ChatRoomConversation();
                title = cursor.getString(cursor.getColumnIndex(strings[48]));
            } else {
                title = null;
            }
        } else {
            conversation = new ConversationImpl();
            title = null;
        }
        conversation.setId(cursor.getString(cursor.getColumnIndex(strings[52])));
        conversation.setTargetId(targetId);
        conversation.setType(type);
        // The latest content type is parsed the same way, so the stored text must be a ContentType
        // constant name.
        conversation.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(strings[51]))));
        conversation.setLatestText(cursor.getString(cursor.getColumnIndex(strings[43])));
        conversation.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(strings[46])));
        conversation.setUnReadMsgCnt(cursor.getInt(cursor.getColumnIndex(strings[7])));
        conversation.setMsgTableName(cursor.getString(cursor.getColumnIndex(strings[5])));
        conversation.setExtra(cursor.getString(cursor.getColumnIndex(strings[44])));
        String appKey = cursor.getString(cursor.getColumnIndex(strings[4]));
        // A single row stored without an app key takes this app's key in memory. An async update
        // then writes that key back, matched by type and target id only, because the stored key is
        // empty and cannot be matched on.
        if (TextUtils.isEmpty(appKey) && type == ConversationType.single) {
            JCoreInterface.getAppKey();
            conversation.setTargetAppKey(JCoreInterface.getAppKey());
            if (CallbackUtils.checkClientInitialized(strings[42])) {
                if (targetId != null) {
                    ContentValues values = new ContentValues();
                    values.put(strings[4], JCoreInterface.getAppKey());
                    ConversationDao.updateAsync(strings[6], values, StringUtils.joinWithSpaces(new String[]{strings[3], strings[2]}),
                            new String[]{type.toString(), targetId});
                } else {
                    Logger.warn(strings[16], strings[47]);
                    Task.forResult(Boolean.valueOf(false));
                }
            } else {
                Task.forResult(Boolean.valueOf(false));
            }
        } else {
            conversation.setTargetAppKey(appKey);
        }
        // Title and avatar depend on the app key resolved just above, since single lookups go
        // through UserInfoCache by app key.
        fillTitleAndAvatar(conversation, title);
        // The auxiliary table name is derived from the hash again rather than read from the row,
        // so hashTarget must keep producing the same value across runs.
        String hash = hashTarget(conversation.getTargetId(), conversation.getTargetAppKey());
        conversation.setAuxTableName(new StringBuilder(strings[37]).append(hash).toString());
        // Read after fillTitleAndAvatar, so the last update time comes straight from the row.
        conversation.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex(strings[50])));
        Logger.debug(strings[16], new StringBuilder(strings[49]).append(conversation.getAuxTableName()).toString());
        Logger.debug(strings[16], new StringBuilder(strings[45]).append(conversation).toString());
        return conversation;
    }

    /**
     * Blocking counterpart of updateConversationAsync with the same row matching. Returns false
     * when the client is not initialized or targetId is null. Otherwise it returns
     * ConversationDao.update's result.
     */
    public static boolean updateConversation(ConversationType type, String targetId, String appKey, ContentValues values) {
        if (!CallbackUtils.checkClientInitialized(strings[53])) {
            return false;
        }
        if (targetId == null) {
            Logger.warn(strings[16], new StringBuilder(strings[55]).append(type).append(strings[25]).append(targetId).toString());
            return false;
        }
        Logger.debug(strings[16], new StringBuilder(strings[54]).append(values).toString());
        return ConversationDao.update(strings[6], values, buildSelection(type), buildSelectionArgs(type, targetId, appKey));
    }

    /**
     * Same cursor handling as readConversations. Each row overwrites the result, so the last row's
     * unread count is returned, and 0 for a null or empty cursor.
     */
    private static int readUnreadCount(Cursor cursor) {
        int unread = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    unread = cursor.getInt(cursor.getColumnIndex(strings[7]));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if (cursor == null) {
            return unread;
        }
        cursor.close();
        return unread;
    }

    /**
     * Sets the unread column of the matching row to 0 without blocking the caller.
     */
    public static Task<Boolean> resetUnreadCount(ConversationType type, String targetId, String appKey) {
        ContentValues values = new ContentValues();
        values.put(strings[7], Integer.valueOf(0));
        return updateConversationAsync(type, targetId, appKey, values);
    }

    /**
     * Writes only the title column. fromCursor reads it back only for chatroom rows.
     */
    public static Task<Boolean> updateTitle(ConversationType type, String targetId, String appKey, String title) {
        ContentValues values = new ContentValues();
        values.put(strings[48], title);
        return updateConversationAsync(type, targetId, appKey, values);
    }

    /**
     * Deletes the row without blocking the caller. The returned task holds true once the delete
     * step finishes, whatever the delete reported. It holds false at once when type or targetId is
     * null.
     */
    public static Task<Boolean> deleteConversation(ConversationType type, String targetId, String appKey, String msgTableName) {
        if (type != null && targetId != null) {
            return ConversationDao.deleteAsync(strings[6], buildSelection(type), buildSelectionArgs(type, targetId, appKey))
                    .continueWith(new Continuation() {
                        @Override
                        public final Object then(Task task) throws Exception {
                            // The message table is dropped and the cached files removed only when
                            // the delete reports true and a table name was passed in. Callers that
                            // pass null keep the table.
                            if ((Boolean) task.getResult()) {
                                String tableName = msgTableName;
                                if (tableName != null) {
                                    MessageTableHelper.dropTable(tableName);
                                    // The cache files are located by the app files directory, the
                                    // current user id, and the type, target and app key of this
                                    // conversation.
                                    FileUtil.deleteCacheFile(BizSettings.appContext.getFilesDir().getPath(), String.valueOf(BizContext.getUid()),
                                            type.toString(), targetId, appKey);
                                }
                            }
                            return true;
                        }
                    });
        }
        Logger.warn(strings[16],
                new StringBuilder(strings[60]).append(type).append(strings[25]).append(targetId)
                .append(strings[59]).append(appKey).toString());
        return Task.forResult(Boolean.valueOf(false));
    }

    /**
     * Returns a conversation for the first row only, or null for a null or empty cursor. A
     * non-null cursor is always closed, even when fromCursor throws.
     */
    private static ConversationImpl readFirst(Cursor cursor) {
        ConversationImpl conversation = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    conversation = fromCursor(cursor);
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if (cursor == null) {
            return conversation;
        }
        cursor.close();
        return conversation;
    }

    /**
     * Looks up one stored conversation. Returns null when type or targetId is null, when the
     * client is not initialized, or when no row matches.
     */
    public static ConversationImpl queryConversation(ConversationType type, String targetId, String appKey) {
        if (type != null && targetId != null) {
            String selection = buildSelection(type);
            String[] args = buildSelectionArgs(type, targetId, appKey);
            if (!CallbackUtils.checkClientInitialized(strings[20])) {
                return null;
            }
            // Rows are sorted by entry 22 before the first one is taken, so duplicate rows resolve
            // to the first in that order.
            return readFirst(ConversationDao.query(strings[6], null, selection, args, strings[22], null));
        }
        Logger.warn(strings[16],
                new StringBuilder(strings[18]).append(type).append(strings[21]).append(targetId).append(strings[19]).append(appKey).toString());
        return null;
    }

    /**
     * Collects the message table name of each row into a new list. The list is empty for a null or
     * empty cursor, and a non-null cursor is always closed.
     */
    private static List<String> readMsgTableNames(Cursor cursor) {
        List<String> list = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex(strings[5])));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        } else if (cursor == null) {
            return list;
        }
        cursor.close();
        return list;
    }

    /**
     * Returns three values for types other than group and chatroom and two for those, in the
     * column order of buildSelection. For example, group target 42 gives the type text and "42".
     */
    private static String[] buildSelectionArgs(ConversationType type, String targetId, String appKey) {
        return ConversationType.group != type && ConversationType.chatroom != type
                ? new String[]{type.toString(), targetId, appKey} : new String[]{type.toString(), targetId};
    }

    /**
     * Package-private so the asynchronous exists check in getOrCreateWithTitle can reuse it. It
     * reads the count column named by entry 57, keeps the last row's value, and gives 0 for a null
     * or empty cursor.
     */
    static int readCount(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[57]));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
            // Unlike the other readers, this one closes the cursor inside each branch and logs the
            // count before returning.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.debug(strings[16], new StringBuilder(strings[58]).append(count).toString());
        return count;
    }

    // Updates the conversation row when the previous step found it, otherwise inserts it.
    private static final class InsertOrUpdateContinuation implements Continuation {
        private static final String[] strings;
        /**
         * Built by toContentValues before the chain starts. It is a separate object, so later
         * setter calls on conversation do not change what gets written.
         */
        final ContentValues values;
        /**
         * Supplies the id that matches the row in the update branch.
         */
        final ConversationImpl conversation;

        // Decodes the XOR-obfuscated string table.
        static {
            // Two slots: index 0 names the table for both updateAsync and insertAsync, and index 1
            // is the update selection bound to the conversation id.
            String[] table = new String[2];
            String buf = "";
            int state = -1;
            int index = 0;
            outer: while (true) {
                char[] chars = buf.toCharArray();
                int len = chars.length;
                int start = 0;
                int needsXor;
                if (len <= 1) {
                    needsXor = 1;
                } else {
                    needsXor = 0;
                }
                while (true) {
                    if (needsXor != 0) {
                        int k = start;
                        while (true) {
                            char c = chars[start];
                            int m = k % 5;
                            chars[start] = (char) (c ^ (m != 0 ? m != 1 ? m != 2 ? m != 3 ? 101 : 25 : 72 : 32 : 93));
                            k++;
                            if (len != 0) {
                                break;
                            }
                            start = len;
                        }
                        start = k;
                        needsXor = 0;
                        continue;
                    }
                    if (len <= start) {
                        String decoded = new String(chars).intern();
                        if (state != 0) {
                            table[index] = decoded;
                            buf = "";
                            state = 0;
                            index = 1;
                            break;
                        }
                        table[index] = decoded;
                        strings = table;
                        break outer;
                    }
                    needsXor = 1;
                }
            }
        }

        InsertOrUpdateContinuation(ContentValues values, ConversationImpl conversation) {
            this.values = values;
            this.conversation = conversation;
        }

        @Override
        public final Object then(Task task) throws Exception {
            // True from ExistsContinuation means a row exists and is updated by id. False inserts
            // the full column set.
            if ((Boolean) task.getResult()) {
                String[] names = InsertOrUpdateContinuation.strings;
                return ConversationDao.updateAsync(names[0], values, names[1], new String[]{conversation.getId()});
            }
            // Used through continueWithTask, so both branches return a Task. The extra step passes
            // the insert result through unchanged.
            return ConversationDao.insertAsync(InsertOrUpdateContinuation.strings[0], values).continueWith(new Continuation() {
                @Override
                public final Object then(Task insertTask) throws Exception {
                    return insertTask.getResult();
                }
            });
        }
    }

    // Turns a row count into whether any row exists.
    private static final class ExistsContinuation implements Continuation {
        private static final String[] strings;

        // Decodes the XOR-obfuscated string table.
        static {
            // Two slots: index 0 begins the debug message and index 1 is the log tag.
            String[] table = new String[2];
            String buf = "";
            int state = -1;
            int index = 0;
            outer: while (true) {
                char[] chars = buf.toCharArray();
                int len = chars.length;
                int start = 0;
                int needsXor;
                if (len <= 1) {
                    needsXor = 1;
                } else {
                    needsXor = 0;
                }
                while (true) {
                    if (needsXor != 0) {
                        int k = start;
                        while (true) {
                            char c = chars[start];
                            int m = k % 5;
                            chars[start] = (char) (c ^ (m != 0 ? m != 1 ? m != 2 ? m != 3 ? 115 : 17 : 59 : 111 : 78));
                            k++;
                            if (len != 0) {
                                break;
                            }
                            start = len;
                        }
                        start = k;
                        needsXor = 0;
                        continue;
                    }
                    if (len <= start) {
                        String decoded = new String(chars).intern();
                        if (state != 0) {
                            table[index] = decoded;
                            buf = "";
                            state = 0;
                            index = 1;
                            break;
                        }
                        table[index] = decoded;
                        strings = table;
                        break outer;
                    }
                    needsXor = 1;
                }
            }
        }

        @Override
        public final Object then(Task task) throws Exception {
            String[] names = ExistsContinuation.strings;
            Logger.debug(names[1], new StringBuilder(names[0]).append(((Integer) task.getResult()).intValue() > 0).toString());
            // The Integer comes from the readCount step, and any count above zero means the row
            // exists.
            return ((Integer) task.getResult()).intValue() > 0;
        }
    }
}
