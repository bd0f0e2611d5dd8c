package cn.zensaro.biz.database.schema;

/** The SQL that makes a group's member table. */
public final class TableSchema {
    private TableSchema() {
    }

    /**
     * tableName is joined into the SQL unquoted, so it must be a plain identifier. IF NOT EXISTS
     * lets repeated calls pass.
     */
    public static String getCreateSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (uid INTEGER PRIMARY KEY, flag INTEGER DEFAULT 0,"
                + " keep_silence INTEGER DEFAULT 0, nickname TEXT, ctime INTEGER DEFAULT 0)";
    }
}
