package com.obnono.qpoin.model;

import com.parse.ParseObject;

/**
 * Flat copy of one Beacon row. Only plain fields, so SessionManager can store a map of them with
 * Gson.
 */
public class Beacon {
    private String id;

    public Beacon(ParseObject parseObject) {
        this.id = parseObject.getObjectId();
    }

    public String getId() {
        return id;
    }
}
