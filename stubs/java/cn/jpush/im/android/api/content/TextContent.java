/*
 * Stand-in for the IM SDK's (JMessage) text message content; see MessageContent.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public class TextContent extends MessageContent {
    private final String text;

    public TextContent(String text) {
        this.text = text;
        contentType = ContentType.text;
    }

    public String getText() {
        return text;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("text", text);
    }
}
