/*
 * Checks how QpoinUser's getters read the customerData stored on the signed-in Parse user. store
 * writes the field on the server and fetches the user again, so each assertion sees the server's
 * current value through the same QpoinUser instance.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class QpoinUserTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void gettersReadStoredCustomerData() throws Exception {
    ParseUser user = Host.signIn();
    QpoinUser qpoin = QpoinUser.getInstance();

    // A MM/dd/yyyy birthday is parsed to a date, and "female" is shown capitalised.
    store(user, new JSONObject().put("birthday", "08/17/1992").put("gender", "female"));
    assertEquals(new GregorianCalendar(1992, Calendar.AUGUST, 17).getTime(), qpoin.getBirthday());
    assertEquals("Female", qpoin.getGender());

    // A birthday in another format gives null, and an unknown gender such as "m" is passed through
    // unchanged.
    store(user, new JSONObject().put("birthday", "17 August 1992").put("gender", "m"));
    assertNull(qpoin.getBirthday());
    assertEquals("m", qpoin.getGender());

    // With the field deleted, every getter returns null instead of failing.
    store(user, null);
    assertNull(qpoin.getCustomerData());
    assertNull(qpoin.getFirstname());
    assertNull(qpoin.getBirthday());
    assertNull(qpoin.getGender());
    assertNull(qpoin.getAgeRange());
  }

  /** Stores the customer data on the server (null removes it) and fetches the signed-in user. */
  private static void store(ParseUser user, JSONObject customerData) throws Exception {
    // Parse's Delete operation removes the field instead of setting it to a value.
    Backend.call("PUT", "users/" + user.getObjectId(), new JSONObject().put("customerData",
            customerData != null ? customerData : new JSONObject().put("__op", "Delete")));
    // Fetching replaces the local user's data with the server's, so getters called afterwards see
    // the change.
    user.fetch();
  }
}
