/*
 * Reads and writes chat messages as rows that ConversationDao keeps per owner; the ownerId (also
 * named bizId) is passed to every query so that it targets that owner's rows. The public
 * operations first pass through hasMessageTable or checkMessageTableAsync, which run a raw query
 * built from strings[0] plus the owner id and succeed only when it returns rows; on failure, reads
 * return null or the caller's list unchanged and writes return false. toContentValues and
 * parseMessage are the two directions of the mapping between a ChatMessage and a row, and
 * parseMessage also queues asynchronous rewrites of rows with an empty app key or an unknown
 * content type. Column names and SQL fragments come from the strings table at the end of the
 * class.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.message.convert.MessageFactory;
import cn.zensaro.biz.dispatch.proto.ImResponseProto.ReceiptEntry;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.log.Logger;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.data.db.Transaction;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper. All state lives in the database behind ConversationDao and in the strings
 * table.
 */
public final class MessageStore {

    /**
     * Stores one message synchronously and writes the local row id back into it. A non-zero server
     * id is looked up first, so a message with server id 42 that already sits in row 7 gets id 7
     * and nothing is inserted. A server id of 0 skips the lookup and always inserts. When the
     * table check fails, id stays 0, the message is left untouched and 0 is returned.
     */
    public static Long saveMessage(ChatMessage message, String ownerId) {
        long id = 0;
        ContentValues values = toContentValues(message);
        if (MessageStore.hasMessageTable(ownerId)) {
            // The assignment inside the condition runs only when the server id is non-zero,
            // because of the short-circuit; an insert happens when the id is zero or when the
            // lookup finds no row (returns 0).
            if (0 == message.getServerMessageId().longValue() || 0 == (id = MessageStore.getIdByServerId(message.getServerMessageId().longValue(), ownerId))) {
                // CONFLICT_IGNORE passes the conflict policy through to the insert. The value it
                // returns is stored as the message id without any further check here.
                id = ConversationDao.insertWithOnConflict(ownerId, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Narrowed to int, matching the int id that ChatMessage and the id-based update and
            // query methods use.
            message.setId((int) id);
        } else {
            Logger.debug(strings[8], strings[33]);
        }
        return id;
    }

    /**
     * Stores a batch inside one ConversationDao transaction, but only when from equals
     * BizSettings.getUid(); otherwise it logs an error and the task result is false with nothing
     * written. Unlike saveMessage, every message's server id is looked up, even 0. An insert
     * returning an id of 0 or less throws JMessageException, which ends the loop, so later
     * messages in the collection are neither inserted nor given ids.
     */
    public static Task<Boolean> saveMessages(final long from, final Collection<ChatMessage> messages, final String ownerId) {
        return ConversationDao.transaction(new ConversationDao.TransactionTask<Boolean>() {
            // Four strings for this transaction body, holding its log arguments and the exception
            // message, filled by the static block below. The table is separate from
            // MessageStore.strings.
            private static final String[] strings;

            static {
                // Same fill scheme as the other tables, over four slots: default stores slot 0,
                // cases 0 to 2 store slots 1 to 3, and case 2 ends the loop.
                String[] strS = new String[4];
                String stringS = "";
                int i = -1;
                int index = 0;
                label:
                while (true) {
                    char[] charArray = stringS.toCharArray();
                    int length = charArray.length;
                    int pos = 0;
                    int decodeNext;
                    if (length <= 1) {
                        decodeNext = 1;
                    } else {
                        decodeNext = 0;
                    }
                    while (true) {
                        if (decodeNext != 0) {
                            int counter = pos;
                            while (true) {
                                char ch = charArray[pos];
                                int key;
                                switch (counter % 5) {
                                    case 0:
                                        key = 82;
                                        break;
                                    case 1:
                                        key = 100;
                                        break;
                                    case 2:
                                        key = 55;
                                        break;
                                    case 3:
                                        key = 7;
                                        break;
                                    default:
                                        key = 121;
                                        break;
                                }
                                charArray[pos] = (char) (ch ^ key);
                                counter++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = counter;
                            decodeNext = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String sIntern = new String(charArray).intern();
                            switch (i) {
                                case 0:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 1;
                                    index = 2;
                                    break;
                                case 1:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 2;
                                    index = 3;
                                    break;
                                case 2:
                                    strS[index] = sIntern;
                                    break label;
                                default:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 0;
                                    index = 1;
                                    break;
                            }
                            break;
                        }
                        decodeNext = 1;
                    }
                }
                strings = strS;
            }

            @Override
            public final Boolean execInTransaction(Transaction transaction) throws JMessageException {
                // Stays false on the uid-mismatch path. Only a full pass over the collection sets
                // it to true.
                Boolean ret = false;
                // Checked inside the transaction, so the batch is skipped entirely when the
                // owner's table query returns no rows.
                if (!MessageStore.hasMessageTable(ownerId).booleanValue()) {
                    Logger.debug(strings[3], strings[0]);
                    return false;
                }
                if (from != BizSettings.getUid()) {
                    Logger.error(strings[3], strings[2]);
                } else {
                    // The loop ends either when the iterator is exhausted, which is the only place
                    // ret becomes true, or through the exception thrown on a failed insert.
                    Iterator it = messages.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            ret = true;
                            break;
                        }
                        ChatMessage message = (ChatMessage) it.next();
                        ContentValues values = MessageStore.toContentValues(message);
                        // A zero server id is also looked up, so such a message reuses any
                        // existing row whose stored server id is 0 instead of inserting.
                        long id = MessageStore.getIdByServerId(message.getServerMessageId().longValue(), ownerId);
                        if (0 == id) {
                            id = ConversationDao.insertWithOnConflict(ownerId, values, SQLiteDatabase.CONFLICT_IGNORE);
                            // An id of 0 or less is treated as a failed insert; saveMessage
                            // applies no such check.
                            if (id <= 0) {
                                throw new JMessageException(strings[1]);
                            }
                        }
                        // Both the reused id and the newly inserted id reach the caller's message
                        // objects through setId.
                        message.setId((int) id);
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Synchronous status write. It stores status.toString() in the status column, the same text
     * parseMessage reads back with MessageStatus.valueOf. updateStatus is the asynchronous
     * variant.
     */
    public static boolean setStatus(String ownerId, int id, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put(strings[15], status.toString());
        return MessageStore.updateMessage(ownerId, id, values);
    }

    /**
     * Updates the row whose local id matches, using the selection from strings[20] with the id
     * bound as its single argument. It returns ConversationDao.update's result, or false without
     * querying when the table check fails.
     */
    private static Boolean updateMessage(String ownerId, int id, ContentValues values) {
        if (MessageStore.hasMessageTable(ownerId)) {
            return ConversationDao.update(ownerId, values, StringUtils.joinWithSpaces(new String[]{strings[20]}), new String[]{String.valueOf(id)});
        }
        Logger.debug(strings[8], strings[34]);
        return false;
    }

    /**
     * Same as updateMessage, but the selection uses the server-id column strings[7], so the row is
     * matched by the id it carries from the server rather than by its local row id.
     */
    private static Boolean updateMessageByServerId(String ownerId, long serverMessageId, ContentValues values) {
        if (MessageStore.hasMessageTable(ownerId)) {
            return ConversationDao.update(ownerId, values, StringUtils.joinWithSpaces(new String[]{strings[7]}), new String[]{String.valueOf(serverMessageId)});
        }
        Logger.debug(strings[8], strings[34]);
        return false;
    }

    /**
     * Asynchronous form of updateMessage. The table check runs first through
     * checkMessageTableAsync, and only a true result starts ConversationDao.updateAsync. The
     * returned task resolves to the update's result or to false. parseMessage calls this without
     * waiting for the task.
     */
    private static Task<Boolean> updateMessageValues(final String ownerId, final int id, final ContentValues values) {
        return checkMessageTableAsync(ownerId).continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
            // Three strings used by then() below: slot 2 is the id selection clause, and slots 0
            // and 1 are the log arguments for the skipped case.
            private static final String[] strings;

            static {
                // Fills three slots in order. The default branch stores slot 0, case 0 stores slot
                // 1, and case 1 stores slot 2 and exits.
                String[] strS = new String[3];
                String stringS = "";
                int i = -1;
                int index = 0;
                label:
                while (true) {
                    char[] charArray = stringS.toCharArray();
                    int length = charArray.length;
                    int pos = 0;
                    int decodeNext;
                    if (length <= 1) {
                        decodeNext = 1;
                    } else {
                        decodeNext = 0;
                    }
                    while (true) {
                        if (decodeNext != 0) {
                            int counter = pos;
                            while (true) {
                                char ch = charArray[pos];
                                int key;
                                switch (counter % 5) {
                                    case 0:
                                        key = 80;
                                        break;
                                    case 1:
                                        key = 116;
                                        break;
                                    case 2:
                                        key = 43;
                                        break;
                                    case 3:
                                        key = 55;
                                        break;
                                    default:
                                        key = 92;
                                        break;
                                }
                                charArray[pos] = (char) (ch ^ key);
                                counter++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = counter;
                            decodeNext = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String sIntern = new String(charArray).intern();
                            switch (i) {
                                case 0:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 1;
                                    index = 2;
                                    break;
                                case 1:
                                    strS[index] = sIntern;
                                    break label;
                                default:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 0;
                                    index = 1;
                                    break;
                            }
                            break;
                        }
                        decodeNext = 1;
                    }
                }
                strings = strS;
            }

            @Override
            public final Task<Boolean> then(Task<Boolean> task) throws Exception {
                // The check task's Boolean is unboxed here. True means the owner query returned
                // rows.
                if (task.getResult().booleanValue()) {
                    return ConversationDao.updateAsync(ownerId, values, StringUtils.joinWithSpaces(new String[]{strings[2]}), new String[]{String.valueOf(id)});
                }
                // No write when the check fails. A completed false task is returned so chained
                // work still runs.
                Logger.debug(strings[0], strings[1]);
                return Task.forResult(false);
            }
        });
    }

    /**
     * Writes only the content JSON column strings[17], which parseMessage later turns back into
     * content with MessageContent.fromJson. The type column is left as it is;
     * updateContentWithType changes both.
     */
    public static Task<Boolean> updateContent(String ownerId, final int id, final MessageContent content) {
        final ContentValues values = new ContentValues();
        values.put(strings[17], content.toJson());
        return updateMessageValues(ownerId, id, values);
    }

    /**
     * Asynchronous status write through updateMessageValues, using the same column and text form
     * as setStatus.
     */
    public static Task<Boolean> updateStatus(String ownerId, final int id, final MessageStatus status) {
        final ContentValues values = new ContentValues();
        values.put(strings[15], status.toString());
        return updateMessageValues(ownerId, id, values);
    }

    /**
     * Rewrites the create-time column strings[2], the same column toContentValues fills from
     * getCreateTime and parseMessage reads into setCreateTime.
     */
    public static boolean updateCreateTime(String ownerId, int messageId, long createTime) {
        ContentValues values = new ContentValues();
        values.put(strings[2], Long.valueOf(createTime));
        return MessageStore.updateMessage(ownerId, messageId, values);
    }

    /**
     * Sets the server-id column for a local row. This is the column that saveMessage,
     * getIdByServerId and the receipt methods use to find rows later.
     */
    public static boolean updateServerMessageId(String ownerId, int messageId, Long serverMessageId) {
        ContentValues values = new ContentValues();
        values.put(strings[7], serverMessageId);
        return MessageStore.updateMessage(ownerId, messageId, values);
    }

    /**
     * Merges receipt counts from the server inside one transaction and returns metadata only for
     * the messages it changed. A stored count is lowered, never raised: a local count of 5 with a
     * server count of 3 writes 3 together with the server time and adds an entry, while a server
     * count of 5 or more is skipped. Rows missing locally keep the placeholder 0, so they are
     * never updated by a non-negative count.
     */
    public static Task<List<MessageReceiptStatusChangeEvent.MessageReceiptMeta>> updateReceipts(final String ownerId, final Collection<ReceiptEntry> serverSet) {
        return ConversationDao.transaction(new ConversationDao.TransactionTask<List<MessageReceiptStatusChangeEvent.MessageReceiptMeta>>() {
            // This anonymous class has its own table, which hides MessageStore's table inside it;
            // code that needs column names therefore writes MessageStore.strings explicitly.
            private static final String[] strings;

            static {
                // Seven slots, filled in order from 0 to 6 by the same scheme. Case 5 stores the
                // last slot and leaves the loop.
                String[] strS = new String[7];
                String stringS = "";
                int i = -1;
                int index = 0;
                label:
                while (true) {
                    char[] charArray = stringS.toCharArray();
                    int length = charArray.length;
                    int pos = 0;
                    int decodeNext;
                    if (length <= 1) {
                        decodeNext = 1;
                    } else {
                        decodeNext = 0;
                    }
                    while (true) {
                        if (decodeNext != 0) {
                            int counter = pos;
                            while (true) {
                                char ch = charArray[pos];
                                int key;
                                switch (counter % 5) {
                                    case 0:
                                        key = 32;
                                        break;
                                    case 1:
                                        key = 68;
                                        break;
                                    case 2:
                                        key = 123;
                                        break;
                                    case 3:
                                        key = 1;
                                        break;
                                    default:
                                        key = 86;
                                        break;
                                }
                                charArray[pos] = (char) (ch ^ key);
                                counter++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = counter;
                            decodeNext = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String sIntern = new String(charArray).intern();
                            switch (i) {
                                case 0:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 1;
                                    index = 2;
                                    break;
                                case 1:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 2;
                                    index = 3;
                                    break;
                                case 2:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 3;
                                    index = 4;
                                    break;
                                case 3:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 4;
                                    index = 5;
                                    break;
                                case 4:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 5;
                                    index = 6;
                                    break;
                                case 5:
                                    strS[index] = sIntern;
                                    break label;
                                default:
                                    strS[index] = sIntern;
                                    stringS = "";
                                    i = 0;
                                    index = 1;
                                    break;
                            }
                            break;
                        }
                        decodeNext = 1;
                    }
                }
                strings = strS;
            }

            @Override
            public final List<MessageReceiptStatusChangeEvent.MessageReceiptMeta> execInTransaction(Transaction transaction) throws JMessageException {
                // Keyed by server id, and seeded with 0 for every incoming entry so that each
                // later lookup finds a key. Duplicate server ids collapse into one key.
                Map<Long, Integer> localSet = new HashMap<Long, Integer>();
                for (ReceiptEntry receipt : serverSet) {
                    localSet.put(Long.valueOf(receipt.getServerMessageId()), 0);
                }
                // Replaces the placeholder counts with the unreceipt counts stored locally
                Logger.info(MessageStore.strings[8], MessageStore.strings[23] + ownerId + MessageStore.strings[25] + localSet);
                // When the incoming collection is empty, no query runs and the result list stays
                // empty.
                if (!localSet.isEmpty()) {
                    // When the owner's table query returns no rows, every placeholder stays 0.
                    if (MessageStore.hasMessageTable(ownerId).booleanValue()) {
                        // Only the server-id and count columns are fetched. The selection from
                        // StringUtils.joinIds covers all seeded server ids in a single query.
                        Cursor cursor = ConversationDao.query(ownerId, new String[]{MessageStore.strings[7], MessageStore.strings[9]}, StringUtils.joinIds(MessageStore.strings[7], localSet.keySet()), null, null, null);
                        // The cursor is closed on both paths: in the finally block after reading,
                        // or directly when it has no rows.
                        if (cursor != null && 0 < cursor.getCount()) {
                            try {
                                while (cursor.moveToNext()) {
                                    // Overwrites the placeholder with the stored count for each
                                    // row returned. Server ids with no stored row keep 0.
                                    localSet.put(Long.valueOf(cursor.getLong(cursor.getColumnIndex(MessageStore.strings[7]))), cursor.getInt(cursor.getColumnIndex(MessageStore.strings[9])));
                                }
                            } finally {
                                cursor.close();
                            }
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Logs the merged map after the lookup.
                    Logger.info(MessageStore.strings[8], MessageStore.strings[24] + localSet);
                }
                // Holds one entry per server entry that caused a write, in the order of the
                // incoming collection.
                List<MessageReceiptStatusChangeEvent.MessageReceiptMeta> messageReceiptMetas = new ArrayList<MessageReceiptStatusChangeEvent.MessageReceiptMeta>();
                // One ContentValues is reused for every write. Both of its keys are overwritten on
                // each pass, so no value from an earlier entry is left in it.
                ContentValues values = new ContentValues();
                for (ReceiptEntry entry : serverSet) {
                    Logger.info(strings[5], strings[4] + entry.getServerMessageId() + strings[2] + entry.getUnreceiptMtime() + strings[6] + entry.getUnreceiptCount() + strings[3] + localSet.get(Long.valueOf(entry.getServerMessageId())));
                    // The map lookup cannot come back empty, because every server id was seeded
                    // into the map above. Only a strictly lower server count causes a write.
                    if (entry.getUnreceiptCount() < localSet.get(Long.valueOf(entry.getServerMessageId())).intValue()) {
                        values.put(strings[1], Integer.valueOf(entry.getUnreceiptCount()));
                        values.put(strings[0], Long.valueOf(entry.getUnreceiptMtime()));
                        // The update's Boolean result is ignored, so the entry is reported even
                        // when the write matched no row.
                        MessageStore.updateMessageByServerId(ownerId, entry.getServerMessageId(), values);
                        messageReceiptMetas.add(new MessageReceiptStatusChangeEvent.MessageReceiptMeta(entry.getServerMessageId(), entry.getUnreceiptCount(), entry.getUnreceiptMtime()));
                    }
                }
                return messageReceiptMetas;
            }
        });
    }

    /**
     * Executes the raw statement strings[26] followed by the owner id, after the owner check.
     * deleteAllMessages instead deletes rows through ConversationDao.delete.
     */
    public static void deleteMessages(String ownerId) {
        if (MessageStore.hasMessageTable(ownerId)) {
            ConversationDao.execSQL(strings[26] + ownerId);
        } else {
            Logger.debug(strings[8], strings[27]);
        }
    }

    /**
     * A null selection and null arguments make this delete target every row for the owner. It
     * returns the DAO's result, or false when the check fails.
     */
    public static Boolean deleteAllMessages(String ownerId) {
        if (MessageStore.hasMessageTable(ownerId)) {
            return ConversationDao.delete(ownerId, null, null);
        }
        Logger.debug(strings[8], strings[40]);
        return false;
    }

    /**
     * Deletes the single row matched by local id through the strings[20] selection, returning
     * false without deleting when the table check fails.
     */
    public static Boolean deleteMessageById(int messageId, String ownerId) {
        if (MessageStore.hasMessageTable(ownerId)) {
            return ConversationDao.delete(ownerId, StringUtils.joinWithSpaces(new String[]{strings[20]}), new String[]{String.valueOf(messageId)});
        }
        Logger.debug(strings[8], strings[36]);
        return false;
    }

    /**
     * Queries all columns (null projection) for the local id, ordered by strings[22]. readMessage
     * parses only the first row and attaches the given target and conversation type.
     */
    public static ChatMessage getMessageByMsgId(int messageId, Object target, ConversationType conversationType, String ownerId) {
        if (MessageStore.hasMessageTable(ownerId).booleanValue()) {
            return readMessage(ConversationDao.query(ownerId, null, StringUtils.joinWithSpaces(new String[]{strings[20]}), new String[]{String.valueOf(messageId)}, strings[22], null), ownerId, target, conversationType);
        }
        Logger.debug(strings[8], strings[21]);
        return null;
    }

    /**
     * Same as getMessageByMsgId but matched on the server-id column, so when several rows carry
     * that server id, the ordering decides which one is returned.
     */
    public static ChatMessage getMessageByServerId(long serverMessageId, Object target, ConversationType conversationType, String ownerId) {
        if (MessageStore.hasMessageTable(ownerId).booleanValue()) {
            return readMessage(ConversationDao.query(ownerId, null, StringUtils.joinWithSpaces(new String[]{strings[7]}), new String[]{String.valueOf(serverMessageId)}, strings[22], null), ownerId, target, conversationType);
        }
        Logger.debug(strings[8], strings[21]);
        return null;
    }

    /**
     * Returns the first matching row's local id, or 0 when the cursor is null or empty. It does
     * not check the table itself; saveMessage and saveMessages call it only after their own check.
     */
    private static int getIdByServerId(long serverMessageId, String ownerId) {
        int id = 0;
        Cursor cursor = ConversationDao.query(ownerId, new String[]{strings[20]}, StringUtils.joinWithSpaces(new String[]{strings[7]}), new String[]{String.valueOf(serverMessageId)}, null, null);
        if (cursor == null || 0 >= cursor.getCount()) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Only the first row is read, even when several rows share the server id.
            cursor.moveToNext();
            id = cursor.getInt(cursor.getColumnIndex(strings[20]));
            cursor.close();
        }
        return id;
    }

    /**
     * Writes the count and time only when millisecs is strictly newer than the stored time: with
     * 1000 stored, 1000 returns false and 1001 updates. Without a table the stored time reads as
     * 0, so any positive time reaches updateMessageByServerId, which then returns false on its own
     * check.
     */
    public static boolean setUnreceipt(String ownerId, long serverMessageId, int count, long millisecs) {
        if (millisecs > MessageStore.getUnreceiptMtime(serverMessageId, ownerId)) {
            ContentValues values = new ContentValues();
            values.put(strings[9], Integer.valueOf(count));
            values.put(strings[11], Long.valueOf(millisecs));
            return MessageStore.updateMessageByServerId(ownerId, serverMessageId, values).booleanValue();
        }
        return false;
    }

    /**
     * Reads the stored unreceipt time for a server id. It falls back to 0 when the table check
     * fails, the cursor is null or empty, or no row can be moved to, and it logs the value in
     * every case.
     */
    private static long getUnreceiptMtime(long serverMessageId, String ownerId) {
        long unreceiptMtime = 0;
        if (MessageStore.hasMessageTable(ownerId).booleanValue()) {
            Cursor cursor = ConversationDao.query(ownerId, new String[]{strings[11]}, StringUtils.joinWithSpaces(new String[]{strings[7]}), new String[]{String.valueOf(serverMessageId)}, null, null);
            if (cursor == null || 0 >= cursor.getCount()) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                try {
                    if (cursor.moveToNext()) {
                        unreceiptMtime = cursor.getLong(cursor.getColumnIndex(strings[11]));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        Logger.info(strings[8], strings[39] + serverMessageId + strings[38] + unreceiptMtime);
        return unreceiptMtime;
    }

    /**
     * Maps a message to one row's columns, excluding the local id, which the insert assigns. Each
     * column written here is read back by parseMessage with a matching conversion: enums as their
     * toString text, the id list as JSON, and the read flag as 1 or 0. The raw message text goes
     * into strings[3], which parseMessage falls back to for unknown types.
     */
    private static ContentValues toContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put(strings[14], message.getFromName());
        values.put(strings[6], message.getFromID());
        values.put(strings[13], message.getDirect().toString());
        // The id list is stored as JSON text. parseMessage reads it back as List<Long> through a
        // TypeToken.
        values.put(strings[4], JsonUtil.toJson(message.getIdList()));
        values.put(strings[17], (ContentType.custom == message.getContentType() ? ((CustomContent) message.getContent()) : message.getContent()).toJson());
        values.put(strings[12], message.getContentType().toString());
        values.put(strings[15], message.getStatus().toString());
        values.put(strings[2], Long.valueOf(message.getCreateTime()));
        values.put(strings[18], message.getFromAppKey());
        values.put(strings[7], message.getServerMessageId());
        values.put(strings[3], message.rawMessage);
        // Unboxes the order index. The column holds a plain int.
        values.put(strings[16], Integer.valueOf(message.getOrderIndex().intValue()));
        // The read flag is stored as 1 or 0. parseMessage passes that int straight to setHaveRead.
        values.put(strings[5], Integer.valueOf(message.haveRead() ? 1 : 0));
        values.put(strings[9], Integer.valueOf(message.getUnreceiptCnt()));
        values.put(strings[11], Long.valueOf(message.getUnreceiptMtime()));
        return values;
    }

    /**
     * Queries every row, ordered by strings[42], with an empty string as the last query argument.
     * readLastMessage keeps only the first row, so the ordering alone decides which message is
     * returned.
     */
    public static ChatMessage getLastMessage(Object target, ConversationType conversationType, String bizId) {
        if (MessageStore.hasMessageTable(bizId).booleanValue()) {
            return readLastMessage(ConversationDao.query(bizId, null, null, null, strings[42], ""), bizId, target, conversationType);
        }
        Logger.debug(strings[8], strings[41]);
        return null;
    }

    /**
     * Appends every row, in strings[22] order, to the caller's list and returns that same list.
     * When the table check fails, the list is returned unchanged.
     */
    public static <T extends Message> List<T> getMessages(ArrayList<T> messages, Object target, ConversationType conversationType, String bizId) {
        if (MessageStore.hasMessageTable(bizId).booleanValue()) {
            return collectMessages(ConversationDao.query(bizId, null, null, null, strings[22], null), messages, bizId, target, conversationType);
        }
        Logger.debug(strings[8], strings[37]);
        return messages;
    }

    /**
     * Ascending page variant. It differs from getMessagesPageDesc only in passing the order
     * fragment strings[1] instead of strings[35].
     */
    public static <T extends Message> List<T> getMessagesPage(ArrayList<T> messages, int start, int count, Object target, ConversationType conversationType, String bizId) throws SQLiteException {
        return queryMessagesPage(messages, strings[1], start, count, target, conversationType, bizId);
    }

    /**
     * Descending page variant, using the order fragment strings[35].
     */
    public static <T extends Message> List<T> getMessagesPageDesc(ArrayList<T> messages, int start, int count, Object target, ConversationType conversationType, String bizId) throws SQLiteException {
        return queryMessagesPage(messages, strings[35], start, count, target, conversationType, bizId);
    }

    /**
     * Builds raw SQL by concatenation: strings[44], bizId, strings[46], the order fragment,
     * strings[43], count, strings[45], then start. With count 20 and start 40, the two numbers
     * appear in the text as 20 and 40. Rows are appended to the caller's list.
     */
    private static <T extends Message> List<T> queryMessagesPage(ArrayList<T> messages, String order, int start, int count, Object target, ConversationType conversationType, String bizId) {
        if (!MessageStore.hasMessageTable(bizId).booleanValue()) {
            Logger.debug(strings[8], strings[47]);
            return messages;
        }
        return collectMessages(ConversationDao.rawQuery(strings[44] + bizId + strings[46] + order + strings[43] + count + strings[45] + start, null), messages, bizId, target, conversationType);
    }

    /**
     * Runs a raw query filtered on the conversation id and collects the long value of column
     * strings[2] from each row. It returns an empty list when there is no table or no row, and
     * logs the result either way.
     */
    public static List<Long> getMessageIds(int conversationId, String ownerId) {
        List<Long> ids = new ArrayList<Long>();
        if (MessageStore.hasMessageTable(ownerId).booleanValue()) {
            // The SQL is built from strings[28], the owner id, strings[32] and the numeric
            // conversation id.
            Cursor cursor = ConversationDao.rawQuery(strings[28] + ownerId + strings[32] + conversationId, null);
            if (cursor == null || 0 >= cursor.getCount()) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                try {
                    while (cursor.moveToNext()) {
                        ids.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(strings[2]))));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        Logger.info(strings[8], strings[29] + conversationId + strings[31] + ownerId + strings[30] + ids);
        return ids;
    }

    /**
     * Parses the first row only and closes the cursor on every non-null path. It returns null for
     * a null or empty cursor.
     */
    private static ChatMessage readMessage(Cursor cursor, String ownerId, Object target, ConversationType cType) {
        ChatMessage message = null;
        if (cursor != null && 0 < cursor.getCount()) {
            try {
                if (cursor.moveToFirst()) {
                    message = parseMessageWithSource(ownerId, cursor, target, cType);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return message;
    }

    /**
     * Parses every row in cursor order into the given list. The raw List cast lets a ChatMessage
     * be added to a List<T>. A row whose parse yields null is still added as a null element.
     */
    private static <T extends Message> List<T> collectMessages(Cursor cursor, List<T> messages, String bizId, Object target, ConversationType cType) {
        if (cursor != null && 0 < cursor.getCount()) {
            try {
                while (cursor.moveToNext()) {
                    ((List) messages).add(parseMessageWithSource(bizId, cursor, target, cType));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return messages;
    }

    /**
     * Follows the same steps as readMessage: it parses the first row and closes the cursor on
     * every path.
     */
    private static ChatMessage readLastMessage(Cursor cursor, String ownerId, Object target, ConversationType type) {
        ChatMessage firstMessage = null;
        if (cursor != null && 0 < cursor.getCount()) {
            try {
                if (cursor.moveToFirst()) {
                    firstMessage = parseMessageWithSource(ownerId, cursor, target, type);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return firstMessage;
    }

    /**
     * Adds the caller's target and conversation type, which are not stored in the row, to the
     * parsed message. A null parse is passed through as null.
     */
    private static ChatMessage parseMessageWithSource(String bizId, Cursor cursor, Object target, ConversationType cType) {
        ChatMessage message = parseMessage(bizId, cursor);
        if (message == null) {
            return null;
        }
        message.setTarget(target);
        message.setConversationType(cType);
        return message;
    }

    /**
     * Rebuilds a message from the row under the cursor. A type name that ContentType.valueOf
     * rejects is treated as unknown; such a row is rebuilt from the stored raw text through
     * MessageFactory. Any other type is built directly from its content JSON. Stored fields are
     * then copied in, an empty app key is replaced with the current one, and unknown types that
     * now resolve are stored again. The two repairs are queued asynchronously and not waited for.
     */
    private static ChatMessage parseMessage(String bizId, Cursor cursor) {
        ChatMessage message;
        if (cursor == null) {
            return null;
        }
        String typeName = cursor.getString(cursor.getColumnIndex(strings[12]));
        long createTime = cursor.getLong(cursor.getColumnIndex(strings[2]));
        long serverMessageId = cursor.getLong(cursor.getColumnIndex(strings[7]));
        int id = cursor.getInt(cursor.getColumnIndex(strings[20]));
        ContentType contentType;
        try {
            // Enum.valueOf throws IllegalArgumentException for a name that is not a constant. The
            // catch maps that case to unknown, so unrecognised type names take the raw-message
            // path.
            contentType = ContentType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            contentType = ContentType.unknown;
        }
        if (contentType == ContentType.unknown) {
            Logger.warn(strings[8], strings[10]);
            // Only direction, create time and server id are taken from the row here. The remaining
            // arguments are fixed, and the shared block below overwrites the stored fields
            // afterwards.
            message = MessageFactory.parseMessage(cursor.getString(cursor.getColumnIndex(strings[3])), MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(strings[13]))), createTime, serverMessageId, 0, 0L, null, false);
        } else {
            ChatMessage chatMessage = new ChatMessage();
            // The content JSON is decoded with the stored content type, and the type name is kept
            // exactly as stored.
            chatMessage.setContent(MessageContent.fromJson(cursor.getString(cursor.getColumnIndex(strings[17])), contentType));
            chatMessage.setContentType(contentType);
            chatMessage.setContentTypeName(typeName);
            chatMessage.setCreateTime(createTime);
            chatMessage.setServerMessageId(Long.valueOf(serverMessageId));
            message = chatMessage;
        }
        // MessageFactory may return null, in which case the message is returned as null without
        // any repair.
        if (message != null) {
            // init runs before the stored fields are copied in, so the values set below are the
            // ones that remain.
            message.init();
            message.setId(id);
            message.setFromName(cursor.getString(cursor.getColumnIndex(strings[14])));
            message.setFromId(cursor.getString(cursor.getColumnIndex(strings[6])));
            message.setDirect(MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(strings[13]))));
            message.setStatus(MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex(strings[15]))));
            message.setOrderIndex(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(strings[16]))));
            message.setHaveRead(cursor.getInt(cursor.getColumnIndex(strings[5])));
            message.setUnreceiptCnt(cursor.getInt(cursor.getColumnIndex(strings[9])));
            message.setUnreceiptMtime(cursor.getLong(cursor.getColumnIndex(strings[11])));
            // Converts the JSON id list written by toContentValues back into a List<Long>.
            message.setIdList((List) JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(strings[4])), new TypeToken<List<Long>>() {
            }));
            String appKey = cursor.getString(cursor.getColumnIndex(strings[18]));
            // An empty app key is filled in memory with JCoreInterface.getAppKey. When
            // checkClientInitialized passes, the same key is also written to the row through
            // AppKeyUpdateCallback, after an asynchronous table check. The method returns before
            // that write finishes.
            if (TextUtils.isEmpty(appKey)) {
                message.setFromAppKey(JCoreInterface.getAppKey());
                final int id2 = message.getId();
                if (CallbackUtils.checkClientInitialized(strings[19])) {
                    final ContentValues values = new ContentValues();
                    values.put(strings[18], JCoreInterface.getAppKey());
                    checkMessageTableAsync(bizId).continueWithTask(new AppKeyUpdateCallback(bizId, values, id2));
                } else {
                    Task.forResult(false);
                }
            } else {
                message.setFromAppKey(appKey);
            }
            // The stored type was unknown but the message now resolves to a known one: store it again
            if (contentType == ContentType.unknown && message.getContentType() != ContentType.unknown) {
                // Two separate asynchronous writes follow: updateMessageValues stores the resolved
                // type name and updateContent stores the re-serialised content. Each runs its own
                // table check, and neither task is waited for.
                int msgId = message.getId();
                ContentType resolvedType = message.getContentType();
                ContentValues typeValues = new ContentValues();
                typeValues.put(strings[12], resolvedType.toString());
                updateMessageValues(bizId, msgId, typeValues);
                updateContent(bizId, message.getId(), message.getContent());
            }
        }
        return message;
    }

    /**
     * Synchronous write of the content JSON together with its type name, so a later parseMessage
     * decodes the JSON with the matching type.
     */
    public static boolean updateContentWithType(String ownerId, int id, MessageContent content) {
        ContentValues values = new ContentValues();
        values.put(strings[17], content.toJson());
        values.put(strings[12], String.valueOf(content.getContentType()));
        return MessageStore.updateMessage(ownerId, id, values).booleanValue();
    }

    /**
     * True only when bizId is non-empty and the raw query strings[0] plus bizId returns at least
     * one row. An empty or null id returns false without querying. Callers using it in a plain if
     * rely on unboxing the returned Boolean.
     */
    private static Boolean hasMessageTable(String bizId) {
        if (!TextUtils.isEmpty(bizId)) {
            return hasRows(ConversationDao.rawQuery(strings[0] + bizId + "", null));
        } else {
            return false;
        }
    }

    /**
     * Asynchronous form of hasMessageTable. An empty id gives an already-completed false task, and
     * otherwise the query's cursor is turned into a Boolean by hasRows.
     */
    private static Task<Boolean> checkMessageTableAsync(String bizId) {
        if (TextUtils.isEmpty(bizId)) {
            return Task.forResult(false);
        }
        return ConversationDao.rawQueryAsync(strings[0] + bizId + "", (String[]) null).continueWith(new Continuation<Cursor, Boolean>() {
            @Override
            public final Boolean then(Task<Cursor> task) throws Exception {
                // hasRows closes the cursor, so no later step in the chain can read from it.
                return Boolean.valueOf(MessageStore.hasRows(task.getResult()));
            }
        });
    }


    /**
     * Reports whether the cursor has rows and closes it in every non-null case; a null cursor
     * gives false. The cursor therefore cannot be used after this call.
     */
    private static boolean hasRows(Cursor cursor) {
        Boolean result = false;
        if (cursor != null && 0 < cursor.getCount()) {
            cursor.close();
            result = true;
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }




    /**
     * Forty-eight strings shared by the static methods: column names, selection and SQL fragments,
     * and log text. The anonymous classes above keep their own tables and reach this one as
     * MessageStore.strings.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        // Fills all 48 slots in order. The default branch stores slot 0, each case k stores slot
        // k+1, and case 46 stores slot 47 and leaves the outer loop.
        String[] strS = new String[48];
        String stringS = "";
        int i = -1;
        int index = 0;
        label41:
        while (true) {
            char[] charArray = stringS.toCharArray();
            int length = charArray.length;
            int pos = 0;
            int decodeNext;
            if (length <= 1) {
                decodeNext = 1;
            } else {
                decodeNext = 0;
            }
            while (true) {
                if (decodeNext != 0) {
                    int counter = pos;
                    while (true) {
                        char ch = charArray[pos];
                        int key;
                        // The key for each character depends on its position modulo 5, so
                        // positions 0, 5, 10 and so on share one key.
                        switch (counter % 5) {
                            case 0:
                                key = 63;
                                break;
                            case 1:
                                key = 10;
                                break;
                            case 2:
                                key = 44;
                                break;
                            case 3:
                                key = 43;
                                break;
                            default:
                                key = '6';
                                break;
                        }
                        charArray[pos] = (char) (ch ^ key);
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = counter;
                    decodeNext = 0;
                    continue;
                }
                if (length <= pos) {
                    String sIntern = new String(charArray).intern();
                    switch (i) {
                        case 0:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 1;
                            index = 2;
                            break;
                        case 1:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 2;
                            index = 3;
                            break;
                        case 2:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 3;
                            index = 4;
                            break;
                        case 3:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 4;
                            index = 5;
                            break;
                        case 4:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 5;
                            index = 6;
                            break;
                        case 5:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 6;
                            index = 7;
                            break;
                        case 6:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 7;
                            index = 8;
                            break;
                        case 7:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 8;
                            index = 9;
                            break;
                        case 8:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 9;
                            index = 10;
                            break;
                        case 9:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 10;
                            index = 11;
                            break;
                        case 10:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 11;
                            index = 12;
                            break;
                        case 11:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 12;
                            index = 13;
                            break;
                        case 12:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 13;
                            index = 14;
                            break;
                        case 13:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 14;
                            index = 15;
                            break;
                        case 14:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 15;
                            index = 16;
                            break;
                        case 15:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 16;
                            index = 17;
                            break;
                        case 16:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 17;
                            index = 18;
                            break;
                        case 17:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 18;
                            index = 19;
                            break;
                        case 18:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 19;
                            index = 20;
                            break;
                        case 19:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 20;
                            index = 21;
                            break;
                        case 20:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 21;
                            index = 22;
                            break;
                        case 21:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 22;
                            index = 23;
                            break;
                        case 22:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 23;
                            index = 24;
                            break;
                        case 23:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 24;
                            index = 25;
                            break;
                        case 24:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 25;
                            index = 26;
                            break;
                        case 25:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 26;
                            index = 27;
                            break;
                        case 26:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 27;
                            index = 28;
                            break;
                        case 27:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 28;
                            index = 29;
                            break;
                        case 28:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 29;
                            index = 30;
                            break;
                        case 29:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 30;
                            index = 31;
                            break;
                        case 30:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 31;
                            index = 32;
                            break;
                        case 31:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 32;
                            index = 33;
                            break;
                        case 32:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 33;
                            index = 34;
                            break;
                        case 33:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 34;
                            index = 35;
                            break;
                        case 34:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 35;
                            index = 36;
                            break;
                        case 35:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 36;
                            index = 37;
                            break;
                        case 36:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 37;
                            index = 38;
                            break;
                        case 37:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 38;
                            index = 39;
                            break;
                        case 38:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 39;
                            index = 40;
                            break;
                        case 39:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 40;
                            index = 41;
                            break;
                        case 40:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 41;
                            index = 42;
                            break;
                        case 41:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 42;
                            index = 43;
                            break;
                        case 42:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 43;
                            index = 44;
                            break;
                        case 43:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 44;
                            index = 45;
                            break;
                        case 44:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 45;
                            index = 46;
                            break;
                        case 45:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 46;
                            index = 47;
                            break;
                        case 46:
                            strS[index] = sIntern;
                            break label41;
                        default:
                            strS[index] = sIntern;
                            stringS = "";
                            i = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                decodeNext = 1;
            }
        }
        // Assigned once, after the loop completes, during class initialisation.
        strings = strS;
    }
}
