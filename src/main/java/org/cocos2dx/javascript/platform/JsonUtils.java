/*
 * Parses and builds flat JSON for the bridge without throwing: parse failures, null input and
 * non-object JSON are logged and give "" or an empty map. The string-map helpers build on
 * JsonConvertToMapObj and turn each value into text, and JsonAddJson merges one object's fields
 * into another.
 */
package org.cocos2dx.javascript.platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 工具: 坏的或空的 json 得到 "" 或空 map
 */
public class JsonUtils {
    private static final String Tag = "JsonUtils";

    public static String getJsonString(String json, String key) {
        try {
            // optString gives "" for a missing key and turns a number value into its text.
            return new JSONObject(json).optString(key);
        } catch (JSONException | NullPointerException e) {
            LogUtils.Log(Tag, "getJsonString " + key + " fail: " + e);
            return "";
        }
    }

    /**
     * 回调给 js 的 json: code, msg, callFuncId
     */
    public static String getCallBackJson(String code, String msg, String callFuncId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("callFuncId", callFuncId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static Map<String, Object> JsonConvertToMapObj(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their org.json types, so a nested object stays a JSONObject and a
                // number stays a Number.
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException | NullPointerException e) {
            LogUtils.Log(Tag, "JsonConvertToMapObj fail: " + e);
        }
        return map;
    }

    public static HashMap<String, String> JsonConvertToHashMapStr(String json) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : JsonConvertToMapObj(json).entrySet()) {
            // String.valueOf turns 5 into "5", a nested object into its JSON text, and
            // JSONObject.NULL into "null".
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public static Map<String, String> JsonConvertToMapStr(String json) {
        return JsonConvertToHashMapStr(json);
    }

    /**
     * 把 addJson 的字段加到 json 里
     */
    public static String JsonAddJson(String json, String addJson) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject addObject = new JSONObject(addJson);
            Iterator<String> keys = addObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key present in both takes addJson's value; {"code":"0"} plus {"user_id":5}
                // gives {"code":"0","user_id":5}.
                jsonObject.put(key, addObject.get(key));
            }
            return jsonObject.toString();
        } catch (JSONException | NullPointerException e) {
            LogUtils.Log(Tag, "JsonAddJson fail: " + e);
            // If either side fails to parse, both are lost and the result is "", not the original
            // json.
            return "";
        }
    }
}
