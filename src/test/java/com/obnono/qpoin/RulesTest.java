/*
 * Checks app rules mostly without screens. It covers number and date formatting in Utility,
 * SessionManager's maps, and CloudMerchant calls on an empty or missing backend. It also covers
 * the merchant list cache in Qpoin that the tabs share, and a merchant's distance and membership
 * lookup. Backend is reset before each test. The SessionManager and Qpoin singletons keep state
 * between calls, which each test relies on.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obnono.qpoin.callback.CloudCallback;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.ObjectCallback;
import com.obnono.qpoin.constant.TabDataMain;
import com.obnono.qpoin.fragment.HomeFragment;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.helper.Utility;
import com.obnono.qpoin.model.Beacon;
import com.obnono.qpoin.model.BusinessType;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void numbersAndDates() {
    // Counts below 1000 are shown in full. Above that a decimal is kept only under 10 of a unit
    // and is truncated, not rounded: 1999 gives 1.9k, while 12345 gives 12k. Long.MIN_VALUE
    // reaches the E unit as -9.2E.
    long[] values = {0, 999, 1000, 1234, 1999, 12345, 999999, 1500000, -1234, Long.MIN_VALUE};
    String[] shown = {"0", "999", "1k", "1.2k", "1.9k", "12k", "999k", "1.5M", "-1.2k", "-9.2E"};
    for (int i = 0; i < values.length; i++) {
      assertEquals(shown[i], Utility.prettyfyNumber(values[i]));
    }
    assertEquals("-", Utility.getFormattedDate(null));
    // Month 2 is March, since Calendar months start at 0. The time is dropped, so 23:59 stays on
    // the 5th.
    assertEquals("05 Mar 2017", Utility.getFormattedDate(new GregorianCalendar(2017, 2, 5, 23, 59).getTime()));
  }

  @Test
  public void sessionMaps() {
    SessionManager session = SessionManager.getInstance();
    // Setting null leaves an empty map rather than null.
    session.setBeaconMap(null);
    assertTrue(session.getBeaconMap().isEmpty());
    assertTrue(session.getMerchantCustomerMap().isEmpty());

    session.addOrUpdateMerchantCustomer(membership("m1", 1));
    session.addOrUpdateMerchantCustomer(membership("m2", 2));
    // The same merchant id replaces the earlier entry, so its point becomes 5.
    session.addOrUpdateMerchantCustomer(membership("m1", 5));
    assertEquals(5, session.getMerchantCustomer("m1").getPoint());
    // Removal matches by merchant id, so the point of the passed membership doesn't matter.
    session.removeMerchantCustomer(membership("m1", 0));
    assertEquals(Collections.singleton("m2"), session.getMerchantCustomerMap().keySet());

    session.setBeaconMap(Collections.singletonMap("b1", new Beacon(ParseObject.createWithoutData("Beacon", "b1"))));
    session.setBusinessTypeMap(Collections.singletonMap("t1", new BusinessType("t1", "Food", null)));
    assertEquals("Food", session.getBusinessType("t1").getName());
    // reset clears business types and memberships but keeps the beacon map.
    session.reset();
    assertTrue(session.getBusinessTypeMap().isEmpty());
    assertTrue(session.getMerchantCustomerMap().isEmpty());
    assertEquals("b1", session.getBeacon("b1").getId());
  }

  /**
   * Builds a membership keyed by merchantId with the given point; the other counts are zero and
   * the flags false.
   */
  private static MerchantCustomer membership(String merchantId, int point) {
    return new MerchantCustomer("mc-" + merchantId, merchantId, "c1", point, 0, 0, false, false, false);
  }

  @Test
  public void cloudMerchantEmptyAndNotFound() throws Exception {
    Host.signIn();
    // With no memberships the call returns neither an error nor a result, and the Qpoin cache
    // stays null.
    ObjectCallback<List<Merchant>> clubs = CloudMerchant.getMerchantMyClubs();
    assertNull(clubs.getException());
    assertNull(clubs.getResult());
    assertNull(Qpoin.getInstance().getMerchantListMyClub());

    final List<Object> home = new ArrayList<>();
    // The callback stores its error and result in order, so the wait below ends once it has run.
    CloudMerchant.getMerchantHome(new CloudCallback<List<Merchant>>() {
      @Override
      public void done(Exception e, List<Merchant> result) {
        home.add(e);
        home.add(result);
      }
    });
    Host.waitFor("home query", () -> !home.isEmpty());
    // No home merchants gives a null list, not an empty one.
    assertEquals(Arrays.asList(null, null), home);

    try {
      // A missing id surfaces as ParseException OBJECT_NOT_FOUND rather than a null object.
      CloudMerchant.getCloudMerchantObject("noSuchId");
      throw new AssertionError("found a merchant that does not exist");
    } catch (ParseException e) {
      assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
    }
  }

  @Test
  public void merchantListCacheAsTheTabsUseIt() throws Exception {
    String me = Host.signIn().getObjectId();
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Food"));
    JSONObject onHome = new JSONObject().put("isShowOnHome", true);
    String cafe = Host.merchant("Cafe", type, 0, 0, onHome);
    Host.membership(me, cafe, 0, 0, 0);
    // Fetching my clubs also fills Qpoin's cached list.
    assertEquals(cafe, CloudMerchant.getMerchantMyClubs().getResult().get(0).getId());
    assertEquals(cafe, Qpoin.getInstance().getMerchantListMyClub().get(0).getId());

    Host.openMain();
    HomeFragment home = (HomeFragment) TabDataMain.HOME.getFragment();
    View list = home.getView().findViewById(R.id.recycler_view_home);
    Host.waitFor("home", () -> Host.texts(list).contains("Cafe"));
    // Deli is added on the server after the home list has already loaded.
    Host.merchant("Deli", type, 0, 0, onHome);
    // the home rows stay cached when the tab is shown again ...
    home.setUserVisibleHint(true);
    Host.waitFor("shown again", list::isShown);
    assertFalse(Host.texts(list).contains("Deli"));
    // ... until something resets both lists (joining, leaving or rating a merchant)
    Qpoin.getInstance().resetMerchantData();
    // The same reset also clears the my-club list.
    assertNull(Qpoin.getInstance().getMerchantListMyClub());
    // Shown again after the reset, the tab queries the server again and picks up Deli.
    home.setUserVisibleHint(true);
    Host.waitFor("reloaded", () -> Host.texts(list).contains("Deli"));
  }

  @Test
  public void merchantDistanceAndMembership() throws Exception {
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Food"));
    String id = Host.merchant("Cafe", type, 0, 0, new JSONObject());
    Merchant merchant = new Merchant(CloudMerchant.getCloudMerchantObject(id));
    // With no known location the distance is 0.
    assertEquals(0, merchant.getDistance(), 0);
    // The app's last location is set one degree north of the merchant at 0,0.
    Qpoin.getInstance().lastKnownLocation = new ParseGeoPoint(1, 0);
    // one degree along a meridian
    assertEquals(111.19, merchant.getDistance(), 0.01);

    // No session entry matches yet, so the lookup gives null.
    assertNull(merchant.getMerchantCustomer());
    SessionManager.getInstance().addOrUpdateMerchantCustomer(membership(id, 7));
    SessionManager.getInstance().addOrUpdateMerchantCustomer(membership("other", 3));
    // The lookup picks the entry whose merchant id is this merchant's and ignores the other.
    assertEquals(7, merchant.getMerchantCustomer().getPoint());
  }
}
