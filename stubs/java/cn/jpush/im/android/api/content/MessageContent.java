/*
 * Stand-in for the IM SDK's (JMessage) message content base: the content's type and its extras
 * (string, number and boolean values keyed by name), and its JSON form, in which a message's
 * content travels to the receiver.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;
import cn.zensaro.support.google.gson.JsonElement;

public abstract class MessageContent {
    protected ContentType contentType;
    private final Map<String, Object> extras = new LinkedHashMap<>();

    public ContentType getContentType() {
        return contentType;
    }

    /** sets these string extras (on top of the ones set before) */
    public void setExtras(Map<String, String> extras) {
        if (extras != null) this.extras.putAll(extras);
    }

    public void setStringExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getStringExtra(String key) {
        Object value = extras.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void setNumberExtra(String key, Number value) {
        extras.put(key, value);
    }

    public Number getNumberExtra(String key) {
        Object value = extras.get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public void setBooleanExtra(String key, Boolean value) {
        extras.put(key, value);
    }

    public Boolean getBooleanExtra(String key) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /** whether a received message of this content fetches its media as it arrives */
    public boolean needAutoDownloadWhenRecv() {
        return false;
    }

    /** The content as JSON: its own fields, and its extras under "extras". */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            writeFields(json);
            json.put("extras", new JSONObject(extras));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** as fromJson(String, ContentType), from the parsed JSON */
    public static MessageContent fromJson(JsonElement json, ContentType type) {
        return json == null ? null : fromJson(json.toString(), type);
    }

    /** Reads a content of the given type back from its toJson() form; null for a type not kept. */
    public static MessageContent fromJson(String json, ContentType type) {
        try {
            JSONObject o = new JSONObject(json);
            MessageContent content;
            switch (type) {
                // Location content gives null here, unlike the SDK, which reads it back as a
                // LocationContent.
                case text:
                    content = new TextContent(o.optString("text"));
                    break;
                case image:
                    ImageContent image = new ImageContent();
                    image.setLocalPath(o.optString("localPath", null));
                    image.setLocalThumbnailPath(o.optString("localThumbnailPath", null));
                    image.setSize(o.optInt("width"), o.optInt("height"));
                    image.setMediaID(o.optString("mediaID", null));
                    content = image;
                    break;
                case voice:
                    content = new VoiceContent(o.optString("localPath", null), o.optString("mediaID", null));
                    break;
                case file:
                    FileContent file = new FileContent();
                    file.setLocalPath(o.optString("localPath", null));
                    content = file;
                    break;
                case prompt:
                    String promptType = o.optString("promptType", null);
                    content = new PromptContent(o.optString("promptText", null),
                            promptType == null ? null : PromptContent.PromptType.valueOf(promptType));
                    break;
                case eventNotification:
                    content = EventNotificationContent.read(o);
                    break;
                case custom:
                    CustomContent custom = new CustomContent();
                    JSONObject values = o.optJSONObject("values");
                    if (values != null) {
                        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                            String key = it.next();
                            custom.putValue(key, values.get(key));
                        }
                    }
                    content = custom;
                    break;
                default:
                    return null;
            }
            JSONObject extras = o.optJSONObject("extras");
            if (extras != null) {
                for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                    String key = it.next();
                    content.extras.put(key, extras.get(key));
                }
            }
            return content;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Writes the fields of the concrete content into its JSON form. */
    abstract void writeFields(JSONObject json) throws JSONException;
}
