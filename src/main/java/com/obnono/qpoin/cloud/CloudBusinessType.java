/*
 * Downloads all BusinessType objects in one blocking query and indexes them by id in a HashMap; if
 * two share an id, the later one wins. The map is stored in the session and returned with a null
 * exception. A ParseException returns that exception with a null result and leaves the session map
 * unchanged.
 */
package com.obnono.qpoin.cloud;

import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.BusinessType;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudBusinessType {
    public static ObjectCallback<Map<String, BusinessType>> getBusinessTypeMap() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(BusinessType.class.getSimpleName());
        try {
            List<ParseObject> businessTypes = query.find();
            Map<String, BusinessType> businessTypeMap = new HashMap<>();
            for (ParseObject object : businessTypes) {
                BusinessType businessType = new BusinessType(object);
                businessTypeMap.put(businessType.getId(), businessType);
            }
            SessionManager.getInstance().setBusinessTypeMap(businessTypeMap);
            return ObjectCallback.newInstance(null, businessTypeMap);
        } catch (ParseException e) {
            return ObjectCallback.newInstance(e, null);
        }
    }
}
