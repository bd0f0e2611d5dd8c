/*
 * Stand-in for the IM SDK's (JMessage) file message content; see MessageContent.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public class FileContent extends MessageContent {
    private String localPath;

    FileContent() {
        contentType = ContentType.file;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("localPath", localPath);
    }
}
