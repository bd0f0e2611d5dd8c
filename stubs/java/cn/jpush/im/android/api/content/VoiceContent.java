/*
 * Stand-in for the IM SDK's (JMessage) voice message content: a recording, on this device and/or
 * on the server; see MessageContent.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public class VoiceContent extends MessageContent {
    private String localPath;
    /** the id of the recording on the server, where it was uploaded */
    private final String mediaID;

    VoiceContent(String localPath, String mediaID) {
        this.localPath = localPath;
        this.mediaID = mediaID;
        contentType = ContentType.voice;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMediaID() {
        return mediaID;
    }

    /** a received recording is fetched as the message arrives */
    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("localPath", localPath);
        json.put("mediaID", mediaID);
    }
}
