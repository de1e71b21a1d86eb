/*
 * Drives the Nearby tab under Robolectric against the test backend. setUp resets the server and
 * grants fine-location permission with the network provider enabled. openNearby signs in, selects
 * the tab, waits until the app asks for location updates, then delivers a fix. One test checks the
 * list rows, the map calls, logo recycling and the row click for merchants around Jakarta. The
 * other sends a latitude no geo point can hold and checks the empty message. The location shadow
 * is kept in a field so setUp and openNearby work on the same manager.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.constant.TabDataMain;
import com.obnono.qpoin.model.Merchant;
import com.parse.ParseGeoPoint;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NearbyTest {
  /**
   * Shadow of the application's LocationManager, replaced in every setUp. openNearby uses it both
   * to see the app's pending request and to deliver the simulated fix.
   */
  private ShadowLocationManager locations;

  @Before
  public void setUp() throws Exception {
    Backend.reset();
    Context app = RuntimeEnvironment.getApplication();
    // Permission and an enabled network provider must be in place before the tab opens, because
    // openNearby looks up the app's request under NETWORK_PROVIDER.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    locations.setLocationEnabled(true);
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
  }

  /**
   * Opens the Nearby tab and answers the location request it makes (ParseGeoPoint asks the best
   * enabled provider for updates) with the given fix.
   */
  private View openNearby(double latitude, double longitude) throws Exception {
    Host.signIn();
    MainActivity main = Host.openMain();
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
    // A fix simulated before the request is registered would reach no listener, so the wait comes
    // first.
    Host.waitFor("location request", () -> !locations.getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    locations.simulateLocation(fix);
    // The Nearby fragment is reached through TabDataMain, and its root view is what the tests
    // search for texts and the list.
    return TabDataMain.NEARBY.getFragment().getView();
  }

  @Test
  public void merchantsWithin100KmWithDistanceAndMarkers() throws Exception {
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Food"));
    Host.merchant("Monas Cafe", type, -6.1754, 106.8272, new JSONObject().put("address", "Jakarta").put("logoUrl", MerchantScreenTest.upload()));
    Host.merchant("Bogor Bakery", type, -6.5971, 106.8060, new JSONObject().put("address", "Bogor"));
    Host.merchant("Bandung Deli", type, -6.9175, 107.6191, new JSONObject().put("address", "Bandung"));

    // From this fix, Monas Cafe is a few km away and Bogor about 43 km. Bandung is roughly 0.71°
    // of latitude and 0.77° of longitude off, about 116 km, so it falls outside the 100 km the
    // test name sets and only two rows are expected.
    View root = openNearby(-6.2088, 106.8456);
    // Waiting for the farther merchant makes sure the whole list has been bound before the texts
    // are read.
    Host.waitFor("nearby list", () -> Host.texts(root).contains("Bogor Bakery"));
    List<String> texts = Host.texts(root);
    ParseGeoPoint here = new ParseGeoPoint(-6.2088, 106.8456);
    // Rows come nearest first: distance, name, address and zero member and visit counts. Distances
    // are computed with ParseGeoPoint in the same one-decimal format, so no kilometre values are
    // written into the test.
    assertEquals(Arrays.asList(
            distance(here, -6.1754, 106.8272), "Monas Cafe", "Jakarta", "0 member", "0 visit",
            distance(here, -6.5971, 106.8060), "Bogor Bakery", "Bogor", "0 member", "0 visit"), texts);

    // The map stub logs each call under the GoogleMapStub tag. The position suffix is cut so only
    // the call names and titles are compared.
    List<String> map = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMapStub")) {
      map.add(item.msg.replaceAll(" position.*", ""));
    }
    // Order is checked: the map is cleared before any marker, each marker's info window is shown
    // right after it is added, and the camera centres on the fix at zoom 10 last.
    assertEquals(Arrays.asList("myLocationEnabled=true", "clear", "addMarker title=Monas Cafe", "showInfoWindow title=Monas Cafe",
            "addMarker title=Bogor Bakery", "showInfoWindow title=Bogor Bakery",
            "camera target=lat/lng: (-6.2088,106.8456) zoom=10.0"), map);

    // a row recycled for a merchant without a logo keeps no other merchant's logo
    RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view_nearby);
    // The first child is Monas Cafe, the only merchant given a logoUrl, so its image must load
    // before the recycling check.
    ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.imageview_merchant);
    Host.waitFor("logo", () -> logo.getDrawable() != null);
    RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
    // Binding position 1 (Bogor Bakery, no logo) into the holder that showed Monas must leave its
    // image empty.
    list.getAdapter().bindViewHolder(row, 1);
    assertNull(logo.getDrawable());
    // Rebinding position 0 restores the row, so the click below opens Monas Cafe.
    list.getAdapter().bindViewHolder(row, 0);

    // Clearing earlier starts means getNextStartedActivity returns only the intent from this
    // click.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    list.getChildAt(0).findViewById(R.id.layout_merchant).performClick();
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("Monas Cafe", ((Merchant) opened.getParcelableExtra(MerchantActivity.INTENT_MERCHANT)).getName());
  }

  @Test
  public void locationErrorSaysNoNearbyMerchant() throws Exception {
    // a fix no geo point can hold: the location step fails
    View root = openNearby(100, 106.8456);
    // The failed location step ends in the empty message rather than a list.
    Host.waitFor("message", () -> Host.texts(root).contains("No nearby merchant"));
    // A failed fix must not be kept as the app-wide last known location that merchant distances
    // are computed from.
    assertNull(Qpoin.getInstance().lastKnownLocation);
  }

  /**
   * Formats like the rows: one decimal plus " km", using the default locale for the decimal sign.
   */
  private static String distance(ParseGeoPoint here, double latitude, double longitude) {
    return String.format("%.1f km", here.distanceInKilometersTo(new ParseGeoPoint(latitude, longitude)));
  }
}
