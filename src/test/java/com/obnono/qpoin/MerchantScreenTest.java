/*
 * Drives MerchantActivity under Robolectric against a backend that is reset before each test. It
 * opens the screen the three ways it is reached: with a parcelled Merchant and an optional logo
 * bitmap, with only a merchant id the activity must fetch, and with the intent a home-screen
 * shortcut carries. setUp signs a customer in and creates one merchant with uploaded cover and
 * logo pictures, and each test opens that merchant. The static helpers open, text and click are
 * shared with the other merchant-screen tests. Tests that seed a membership call
 * CloudMerchantCustomer.getMerchantCustomerMap after seeding and before the screen is built.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnono.qpoin.activity.MapsActivity;
import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.activity.MerchantSettingActivity;
import com.obnono.qpoin.activity.ShopNowActivity;
import com.obnono.qpoin.activity.StorylineActivity;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.Merchant;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The merchant screen as the lists, the shortcut and the server open it. */
@RunWith(RobolectricTestRunner.class)
public class MerchantScreenTest {
  /**
   * Id of the support library's snackbar text view. Tests look the snackbar up by it, and a null
   * lookup is taken to mean no snackbar is showing.
   */
  static final int SNACK_TEXT = android.support.design.R.id.snackbar_text;
  private ParseUser customer;
  private String merchantId;

  @Before
  public void setUp() throws Exception {
    // Resetting first keeps counts exact, such as the single active MerchantCustomer row asserted
    // after joining.
    Backend.reset();
    // The name put on the signed-in user is what the screen later shows in label_customer_name.
    customer = Host.signIn();
    customer.put("name", "Rina Wulandari");
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Cafe"));
    // These coordinates feed the distance label and the map marker asserted below. The cover and
    // logo URLs point at real uploads so the backdrop and logo have pictures to load.
    merchantId = Host.merchant("Kopi Kita", type, -6.2, 106.8, new JSONObject().put("address", "Jl. Sudirman 1")
            .put("phone", "+62 21 555").put("website", "kopikita.test")
            .put("coverUrl", upload()).put("logoUrl", upload()));
  }

  /** A picture on the local server, so Picasso has something to load. */
  static String upload() throws Exception {
    // The path is relative to the working directory, so the test only finds the picture when run
    // from the module directory.
    return Backend.upload("pic.png", Files.readAllBytes(Paths.get("src/main/res/drawable/placeholder.png"))).getString("url");
  }

  /** As MainActivity.openMerchant does for a card of a list. */
  static MerchantActivity open(String id, Bitmap logo) throws Exception {
    // Fetches the merchant row from the server by id and wraps it in Merchant, the parcelable the
    // activity reads from INTENT_MERCHANT.
    Merchant merchant = new Merchant(CloudMerchant.getCloudMerchantObject(id));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class)
            .putExtra(MerchantActivity.INTENT_MERCHANT, merchant);
    // With a null logo the extra is left out entirely, so the screen gets no bitmap from the
    // intent.
    if (logo != null) {
      intent.putExtra(MerchantActivity.INTENT_MERCHANT_LOGO, logo);
    }
    // setup() drives the activity through create, start, postCreate, resume and visible before it
    // is returned.
    return Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
  }

  static String text(android.app.Activity activity, int id) {
    // Throws ClassCastException if the id is not a TextView, and NullPointerException if no such
    // view exists.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static Intent click(android.app.Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Reading the next started activity also removes it from the application's queue. Each call
    // therefore sees only what this click started, or null if nothing was started.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void fromListNonMemberSeesInfoAndJoins() throws Exception {
    // The device is placed 0.01 degrees of latitude south of the merchant. That is about 1.11 km,
    // which the screen rounds to "1.1 km away".
    Qpoin.getInstance().lastKnownLocation = new ParseGeoPoint(-6.21, 106.8);
    Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    final MerchantActivity activity = open(merchantId, logo);
    assertEquals("Kopi Kita", activity.getSupportActionBar().getTitle());
    assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    // Identity comparison: the logo view must hold the very bitmap passed in the intent.
    assertTrue(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_merchant)).getDrawable()).getBitmap() == logo);
    // The cover loads asynchronously, so the test polls until the backdrop has a drawable.
    Host.waitFor("cover", () -> ((ImageView) activity.findViewById(R.id.backdrop)).getDrawable() != null);

    assertEquals("Rina Wulandari", text(activity, R.id.label_customer_name));
    // A customer with no membership sees zero visits and zero points.
    assertEquals("Visits: 0", text(activity, R.id.label_customer_total_visit));
    assertEquals("Points: 0", text(activity, R.id.label_customer_total_point));
    assertEquals("Jl. Sudirman 1", text(activity, R.id.label_merchant_address));
    assertEquals("1.1 km away", text(activity, R.id.label_merchant_distance));
    Intent dial = click(activity, R.id.label_merchant_phone);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel", dial.getData().getScheme());
    assertEquals("+62 21 555", dial.getData().getSchemeSpecificPart());
    // The website was stored without a scheme and the click opens it with http prefixed.
    // websiteKeepsAGivenScheme covers addresses that already have one.
    Intent browse = click(activity, R.id.label_merchant_website);
    assertEquals(Intent.ACTION_VIEW, browse.getAction());
    assertEquals("http://kopikita.test", browse.getDataString());
    Intent map = click(activity, R.id.info_map);
    assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
    assertEquals(merchantId, ((Merchant) map.getParcelableExtra(MapsActivity.INTENT_SINGLE_MERCHANT)).getId());

    // a non-member: the join bar, no member sections, no settings
    assertEquals("Join merchant now?", text(activity, SNACK_TEXT));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.snackbar_view).getVisibility());
    assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.merchant_fragment_review));
    // For a non-member, the settings item only shows a toast. The next assertion checks that
    // nothing was started.
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    assertEquals("You're not joined yet!", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    // The snackbar action opens a confirmation dialog, and its positive button performs the join.
    activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Joining is asynchronous. The test waits first for the membership in the session and then for
    // the member fragments to appear.
    Host.waitFor("membership in session", () -> SessionManager.getInstance().getMerchantCustomer(merchantId) != null);
    Host.waitFor("member sections", () -> activity.getSupportFragmentManager().findFragmentById(R.id.merchant_fragment_review) != null);
    assertNull(activity.findViewById(SNACK_TEXT));
    assertEquals(View.GONE, activity.findViewById(R.id.snackbar_view).getVisibility());
    // Exactly one active row exists after joining. It links this customer to this merchant, and
    // the session holds the same objectId.
    JSONArray rows = Backend.find("MerchantCustomer", "{\"active\":true}");
    assertEquals(1, rows.length());
    assertEquals(customer.getObjectId(), rows.getJSONObject(0).getJSONObject("customer").getString("objectId"));
    assertEquals(merchantId, rows.getJSONObject(0).getJSONObject("merchant").getString("objectId"));
    assertEquals(rows.getJSONObject(0).getString("objectId"), SessionManager.getInstance().getMerchantCustomer(merchantId).getObjectId());
  }

  @Test
  public void memberByIdFromServerGetsMemberSectionsAndMenu() throws Exception {
    // As the assertions below show, the third argument becomes the points (120) and the fifth the
    // visits (7).
    Host.membership(customer.getObjectId(), merchantId, 120, 0, 7);
    CloudMerchantCustomer.getMerchantCustomerMap();
    // Only the id is passed, so the activity fetches the merchant and its logo itself; hence the
    // wait that follows.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class)
            .putExtra(MerchantActivity.INTENT_MERCHANT_ID, merchantId);
    final MerchantActivity activity = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
    Host.waitFor("merchant and logo", () -> activity.getMerchant() != null && activity.getMerchantLogo() != null);
    assertEquals("Kopi Kita", activity.getSupportActionBar().getTitle());
    // The title is set on both the action bar and the collapsing toolbar.
    assertEquals("Kopi Kita", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
    assertEquals("Visits: 7", text(activity, R.id.label_customer_total_visit));
    assertEquals("Points: 120", text(activity, R.id.label_customer_total_point));
    assertEquals(View.GONE, activity.findViewById(R.id.snackbar_view).getVisibility());
    assertNull(activity.findViewById(SNACK_TEXT));
    View rewards = activity.getSupportFragmentManager().findFragmentById(R.id.merchant_fragment_unlock_rewards).getView();
    // The first child of the unlock-rewards fragment's view is its heading.
    assertEquals("Unlock rewards", ((TextView) ((ViewGroup) rewards).getChildAt(0)).getText().toString());
    final ViewGroup cards = (ViewGroup) activity.findViewById(R.id.viewpager);
    // The first child of the card pager shows the round logo once it has loaded.
    Host.waitFor("round logo on the card", () -> ((ImageView) cards.getChildAt(0).findViewById(R.id.image_merchant)).getDrawable() != null);
    assertNotNull(activity.findViewById(R.id.button_add_to_homescreen));

    // A member's menu starts ShopNowActivity from shop now and StorylineActivity from advertising.
    // Settings opens MerchantSettingActivity with the merchant id as an extra.
    shadowOf(activity).clickMenuItem(R.id.action_shop_now);
    assertEquals(ShopNowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.action_advertising);
    assertEquals(StorylineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(MerchantSettingActivity.class.getName(), settings.getComponent().getClassName());
    assertEquals(merchantId, settings.getStringExtra(MerchantActivity.INTENT_MERCHANT_ID));

    // an id the server does not know
    intent.putExtra(MerchantActivity.INTENT_MERCHANT_ID, "noSuchId");
    // The same intent is reused with only the id replaced, so the server lookup fails on an id it
    // does not know.
    final MerchantActivity failed = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
    // The failure is reported in a snackbar. The merchant stays null, and the settings item then
    // starts nothing.
    Host.waitFor("snackbar", () -> failed.findViewById(SNACK_TEXT) != null);
    assertEquals("Cannot get merchant data, check your internet connection!", text(failed, SNACK_TEXT));
    assertNull(failed.getMerchant());
    shadowOf(failed).clickMenuItem(R.id.action_settings);
    assertNull(shadowOf(failed).getNextStartedActivity());
  }

  @Test
  public void shortcutCarriesTheMarshalledMerchant() throws Exception {
    // A member with three visits, so the reopened screen can be checked for "Visits: 3".
    Host.membership(customer.getObjectId(), merchantId, 0, 0, 3);
    CloudMerchantCustomer.getMerchantCustomerMap();
    Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    MerchantActivity activity = open(merchantId, logo);
    // One tap sends exactly one INSTALL_SHORTCUT broadcast. It carries the merchant name, the same
    // logo bitmap as its icon, and duplicate set to false.
    activity.findViewById(R.id.button_add_to_homescreen).performClick();
    assertEquals("Shortcut was created!", ShadowToast.getTextOfLatestToast());
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(1, sent.size());
    Intent install = sent.get(0);
    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
    assertEquals("Kopi Kita", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) == logo);
    assertFalse(install.getBooleanExtra("duplicate", true));
    Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    // Unlike open, the shortcut carries the merchant as a String under INTENT_MERCHANT. The
    // instanceof check fails on null, so it also proves the extra is present.
    assertTrue(shortcut.getStringExtra(MerchantActivity.INTENT_MERCHANT) instanceof String);

    // turned, so the system recreates it: each section once
    MerchantActivity opened = Robolectric.buildActivity(MerchantActivity.class, shortcut).setup().recreate().get();
    assertEquals(1, ((ViewGroup) opened.findViewById(R.id.merchant_fragment_info)).getChildCount());
    assertEquals(merchantId, opened.getMerchant().getId());
    assertEquals("Kopi Kita", opened.getSupportActionBar().getTitle());
    // Opened from a shortcut, up navigation is not enabled.
    assertEquals(0, opened.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    assertEquals("Jl. Sudirman 1", text(opened, R.id.label_merchant_address));
    assertEquals("Visits: 3", text(opened, R.id.label_customer_total_visit));
  }

  @Test
  public void mapScreenShowsTheMerchant() throws Exception {
    // With the location permission granted, the map turns my-location on, as the first logged line
    // shows.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    open(merchantId, null).findViewById(R.id.info_map).performClick();
    MapsActivity maps = Host.next(MapsActivity.class);
    assertEquals("Kopi Kita", maps.getSupportActionBar().getTitle());
    StringBuilder log = new StringBuilder();
    // Gathers the calls logged under the GoogleMapStub tag in the order they were made. The
    // expected order is: enable my location, add the marker, show its info window, then move the
    // camera to the merchant at zoom 15.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMapStub")) {
      log.append(item.msg).append('\n');
    }
    String marker = "title=Kopi Kita position=lat/lng: (-6.2,106.8) icon=defaultMarker(hue=210.0)";
    assertEquals("myLocationEnabled=true\naddMarker " + marker + "\nshowInfoWindow " + marker
            + "\ncamera target=lat/lng: (-6.2,106.8) zoom=15.0\n", log.toString());
  }

  @Test
  public void websiteKeepsAGivenScheme() throws Exception {
    MerchantActivity activity = open(merchantId, null);
    TextView website = (TextView) activity.findViewById(R.id.label_merchant_website);
    // Both addresses already carry a scheme and come back unchanged. The http prefix is added to a
    // bare host but not to these.
    for (String address : new String[] {"https://kopikita.test", "http://kopikita.test/menu"}) {
      website.setText(address);
      assertEquals(address, click(activity, R.id.label_merchant_website).getDataString());
    }
  }
}
