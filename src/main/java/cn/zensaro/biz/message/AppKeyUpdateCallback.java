/*
 * Continuation that runs after an asynchronous check of an owner's message table and, when the
 * check succeeded, writes the held ContentValues to the local row whose id it was given. The
 * constructor captures the owner id, the values and the row id. then() receives the Boolean task
 * from the check and either returns the update task from ConversationDao.updateAsync or logs and
 * returns a completed task holding false. MessageStore.parseMessage creates one when a stored row
 * has an empty app key, chaining it onto checkMessageTableAsync.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;

import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/**
 * Holds its three inputs in final fields, so one instance performs exactly one update for one row
 * of one owner.
 */
final class AppKeyUpdateCallback implements Continuation<Boolean, Task<Boolean>> {
    /**
     * Three strings filled once by the static block below: slot 2 is the selection clause of the
     * update, and slots 0 and 1 are passed to the debug log when nothing is written.
     */
    private static final String[] strings;
    /**
     * Column values to write. The constructor stores the caller's object itself, so changes made
     * to it before then() runs are written too.
     */
    final ContentValues values;
    final String ownerId;
    /**
     * Local row id. It is turned into text with String.valueOf and bound as the only selection
     * argument.
     */
    final int id;

    AppKeyUpdateCallback(String bizId, ContentValues values, int id) {
        this.ownerId = bizId;
        this.values = values;
        this.id = id;
    }

    @Override
    public final Task<Boolean> then(Task<Boolean> have) throws Exception {
        // The previous task's result is true only when the table query returned at least one row,
        // so no update is attempted against an owner id that failed the check.
        if (have.getResult().booleanValue()) {
            // Returning the update task rather than a completed one lets anything chained after
            // this continuation wait for the write itself.
            return ConversationDao.updateAsync(ownerId, values, StringUtils.joinWithSpaces(new String[]{strings[2]}), new String[]{String.valueOf(id)});
        }
        // Failure path: nothing is written, and the completed false task keeps the chain going
        // with a plain negative result.
        Logger.debug(strings[1], strings[0]);
        return Task.forResult(false);
    }

    // Decodes the string table
    static {
        // Fills the three slots in order: the default branch stores slot 0 and moves index to 1,
        // case 0 stores slot 1 and moves to 2, and case 1 stores slot 2 and leaves the outer loop.
        // Each character is XORed with one of five keys picked by its position modulo 5.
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
                                key = 11;
                                break;
                            case 1:
                                key = 10;
                                break;
                            case 2:
                                key = 6;
                                break;
                            case 3:
                                key = 15;
                                break;
                            default:
                                key = 51;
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
        // The array is published only after the loop has finished, once all three slots are set.
        strings = strS;
    }
}
