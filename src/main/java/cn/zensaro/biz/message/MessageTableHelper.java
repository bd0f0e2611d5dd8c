/*
 * Runs DROP TABLE IF EXISTS through ConversationDao, so a missing table is not an error.
 */
package cn.zensaro.biz.message;

/** Drops a conversation's message table. */
public final class MessageTableHelper {
    private MessageTableHelper() {
    }

    public static boolean dropTable(String tableName) {
        return ConversationDao.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
