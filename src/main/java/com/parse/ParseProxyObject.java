package com.parse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A proxy holding a copy of the plain values of a ParseObject
 *
 */

public class ParseProxyObject {
    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * Copies only values whose runtime class is exactly one of the listed types. A ParseUser value
     * becomes a nested proxy built the same way. Every other type is dropped, so a later get on
     * that key returns the default.
     */
    public ParseProxyObject(ParseObject po) {
        for (String key : po.keySet()) {
            Class<?> classType = po.get(key).getClass();
            if (classType == byte[].class ||  classType == String.class ||
                    classType == Integer.class || classType == Boolean.class ||
                    classType == JSONObject.class || classType == JSONArray.class) {
                values.put(key, po.get(key));
            } else if (classType == ParseUser.class) {
                ParseProxyObject parseUserObject = new ParseProxyObject(po.getParseUser(key));
                values.put(key, parseUserObject);
            }
        }
    }

    public HashMap<String, Object> getValues() {
        return values;
    }

    public void setValues(HashMap<String, Object> values) {
        this.values = values;
    }

    /** Accessor to the underlying value in HashMap values based on key */
    public String getString(String key) {
        // A missing key returns "". A key that holds another type throws ClassCastException.
        return has(key) ? (String) values.get(key) : "";
    }

    /** Accessor to the underlying value in HashMap values based on key */
    public int getInt(String key) {
        // A missing key returns 0. A stored value that is not an Integer fails the unboxing cast.
        return has(key) ? (int) values.get(key) : 0;
    }

    /** Accessor to the underlying value in HashMap values based on key */
    public Boolean getBoolean(String key) {
        return has(key) ? (Boolean) values.get(key) : Boolean.FALSE;
    }

    /** Accessor to the underlying value in HashMap values based on key */
    public byte[] getBytes(String key) {
        return has(key) ? (byte[]) values.get(key) : new byte[0];
    }

    /** Accessor to the underlying value in HashMap values based on key */
    public ParseProxyObject getParseUser(String key) {
        // Returns null when the key is missing, unlike the other getters, which return a non-null
        // default.
        return has(key) ? (ParseProxyObject) values.get(key) : null;
    }

    /** Returns true if values contains a key for the specified string, false otherwise. */
    public Boolean has(String key) {
        return values.containsKey(key);
    }
}
