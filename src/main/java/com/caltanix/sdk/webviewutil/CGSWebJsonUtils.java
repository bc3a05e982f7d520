/*
 * Small Gson helpers; both throw when the JSON text or the object's tree is not a JSON object, for
 * example when it is an array.
 */
package com.caltanix.sdk.webviewutil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CGSWebJsonUtils {

    public static JsonObject parserJsonObject(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static JsonObject objectToJsonObject(Object object) {
        return new Gson().toJsonTree(object).getAsJsonObject();
    }
}
