package cn.zensaro.biz.db.table;

/** The SQL that makes a conversation's table of message keys: server message ids with their time. */
public final class MessageKeyBuilder {
    private MessageKeyBuilder() {
    }

    /**
     * tableName goes in unquoted. IF NOT EXISTS makes repeated creation a no-op.
     */
    public static String buildCreateSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (msg_id INTEGER PRIMARY KEY, time INTEGER)";
    }
}
