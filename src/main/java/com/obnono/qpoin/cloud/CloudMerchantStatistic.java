/*
 * Loads every active MerchantCustomer record for one merchant, across all customers, in a single
 * blocking query. It hands the list to MerchantStatistic.newInstance and returns either the
 * resulting statistic or the ParseException in an ObjectCallback.
 */
package com.obnono.qpoin.cloud;

import com.obnono.qpoin.model.MerchantCustomer;
import com.obnono.qpoin.model.MerchantStatistic;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class CloudMerchantStatistic {

    /**
     * Filters by merchant only, not by current user, so the statistic covers all of the merchant's
     * active customers.
     */
    public static ObjectCallback<MerchantStatistic> getMerchantStatistic(ParseUser merchant) {
        ObjectCallback<MerchantStatistic> callback;
        try {
            ParseQuery<ParseObject> query =
                    ParseQuery.getQuery(MerchantCustomer.class.getSimpleName());
            query.whereEqualTo("merchant", merchant);
            query.whereEqualTo("active", true);
            List<ParseObject> list = query.find();

            MerchantStatistic merchantStatistic = MerchantStatistic.newInstance(list);
            callback = ObjectCallback.newInstance(null, merchantStatistic);
        } catch (ParseException e) {
            callback = ObjectCallback.newInstance(e, null);
        }
        return callback;
    }
}
