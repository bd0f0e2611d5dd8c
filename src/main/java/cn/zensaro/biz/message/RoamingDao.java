package cn.zensaro.biz.message;

/** The roaming-message id sets: kept like the handled-event ids, under their own cache keys. */
public final class RoamingDao {
    private RoamingDao() {
    }

    /** Keeps in the database only the ids still in the key's live set. */
    public static void removeByKey(String key) {
        // Roaming ids share table handled_id and are told apart only by cache key.
        MemberCleanupHandler.cleanupMembers(key);
    }
}
