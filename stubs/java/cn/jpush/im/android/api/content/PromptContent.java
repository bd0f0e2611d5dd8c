/*
 * Stand-in for the IM SDK's (JMessage) prompt message content: a line of text the SDK shows in a
 * conversation in place of a message (one retracted, or one the server refused); see MessageContent.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public class PromptContent extends MessageContent {
    public enum PromptType { message_retract, app_rprbs }

    private final String promptText;
    private final PromptType promptType;

    public PromptContent(String promptText, PromptType promptType) {
        this.promptText = promptText;
        this.promptType = promptType;
        contentType = ContentType.prompt;
    }

    public String getPromptText() {
        return promptText;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("promptText", promptText);
        json.put("promptType", promptType == null ? null : promptType.name());
    }
}
