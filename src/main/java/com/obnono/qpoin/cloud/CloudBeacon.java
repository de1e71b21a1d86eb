/*
 * Fetches every Beacon whose merchant pointer is one of the given merchants. find() blocks on the
 * network, so callers run this off the UI thread.
 */
package com.obnono.qpoin.cloud;

import com.obnono.qpoin.model.Beacon;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class CloudBeacon {
    public static List<ParseObject> downloadData(List<ParseObject> merchants) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Beacon.class.getSimpleName());
        query.whereContainedIn("merchant", merchants);
        return query.find();
    }
}
