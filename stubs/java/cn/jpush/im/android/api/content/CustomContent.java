/*
 * Stand-in for the IM SDK's (JMessage) custom message content: a set of named string, number and
 * boolean values; see MessageContent.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public class CustomContent extends MessageContent {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CustomContent() {
        contentType = ContentType.custom;
    }

    public void setStringValue(String key, String value) {
        values.put(key, value);
    }

    public String getStringValue(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void setNumberValue(String key, Number value) {
        values.put(key, value);
    }

    public Number getNumberValue(String key) {
        Object value = values.get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public void setBooleanValue(String key, boolean value) {
        values.put(key, value);
    }

    public Boolean getBooleanValue(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    void putValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("values", new JSONObject(values));
    }
}
