/*
 * Reads an optional string or int from a JSONObject, giving null when the field is absent or holds
 * JSON null; unreadable values throw JSONException.
 */
package com.dralerex.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    public static String getStringOrNull(final JSONObject json, final String field) throws JSONException {
        return json.isNull(field) ? null : json.getString(field);
    }

    public static Integer getIntegerOrNull(JSONObject json, String field) throws JSONException {
        return json.isNull(field) ? null : json.getInt(field);
    }
}
