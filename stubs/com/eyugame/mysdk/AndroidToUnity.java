package com.eyugame.mysdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's Unity glue (AndroidToUnity, which hands messages to UnityPlayer). Here
 * each message is recorded and printed as "UNITY <name> <payload>"; the JSON helpers are real.
 */
public class AndroidToUnity {
    private static final AndroidToUnity INSTANCE = new AndroidToUnity();
    private static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    private AndroidToUnity() {
    }

    public static AndroidToUnity instance() {
        return INSTANCE;
    }

    public void SendSDKMessage(String name, String payload) {
        sent.add(new String[]{name, payload});
        System.out.println("UNITY " + name + " " + payload);
    }

    /**
     * Every message sent so far, oldest first, each as {name, payload}.
     */
    public static List<String[]> messages() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public static String JSONStringer(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static JSONObject StringToJsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray StringToJsonArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return null;
        }
    }
}
