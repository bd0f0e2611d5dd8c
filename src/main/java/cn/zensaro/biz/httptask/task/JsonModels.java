package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.support.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** JSON entities read from event descriptions, sync contents and the HTTP replies (parsed with Gson). */
public final class JsonModels {

    private JsonModels() {
    }

    /** A group-info change: the changed value and the kind of change. */
    public static final class UpdateEntity {
        public String result;
        /**
         * Raw value of the change kind; Type.getTypeFromValue maps it.
         */
        public int type;

        /** Kinds of group-info change that carry their value in {@link #result}. */
        public enum Type {
            group_type_changed(1),
            group_max_member_count_changed(2);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            /**
             * Null for any value without a constant, e.g. 3, so callers must check before
             * switching on it.
             */
            public static Type getTypeFromValue(int value) {
                for (Type type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                return null;
            }
        }

        @Override
        public String toString() {
            return "UpdateEntity{result=" + result + ", type=" + type + "}";
        }
    }

    /** A contact's note name and note text. */
    public static final class ContactInfoEntity {
        @Expose
        public String memo_name;
        @Expose
        public String memo_others;
    }

    /** A conversation's read count changed on another device. */
    public static final class ReadCntUpdateEntity {
        public long mTime;
        public long target;
        public int type;

        @Override
        public String toString() {
            return "ReadCntUpdateEntity{target=" + target + ", type=" + type + ", mTime=" + mTime + "}";
        }
    }

    /** Messages of one conversation that were read on another device. */
    public static final class ReadReceiptEntity {
        /**
         * Boxed, so it stays null when the JSON has no such field.
         */
        public Long target;
        public int type;
        private List<Long> msgIds = new ArrayList<>();

        public void setMsgIds(List<Long> ids) {
            // Copies the list, so later changes to the argument don't reach this entity; a null
            // argument throws NullPointerException.
            msgIds = new ArrayList<>(ids);
        }

        public List<Long> getMsgIds() {
            // The live list, not a copy.
            return msgIds;
        }

        public void addToMsgIdList(List<Long> ids) {
            // Appends; ids already present are added again.
            msgIds.addAll(ids);
        }

        @Override
        public String toString() {
            return "ReadReceiptEntity{target=" + target + ", type=" + type + ", msgIds=" + msgIds + "}";
        }
    }

    /** A blacklisted user and when it was added. */
    public static final class BlacklistEntity {
        public long ctime;
        public UserInfo2 userInfo;
    }

    /** Event description carrying a member's new nickname. */
    public static final class NicknameDescription {
        public String nickname;
    }

    /** Event description carrying a group's new owner. */
    public static final class NewOwnerDescription {
        /**
         * Boxed, so null when the description has no new owner.
         */
        public Long new_owner;
    }
}
