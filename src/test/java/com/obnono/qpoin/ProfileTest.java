/*
 * Checks the customer profile flow after a Facebook sign-in. The main screen writes the profile
 * into the user's server row, and the Profile tab lists account details and the membership count
 * and logs out. Each test resets the Backend, signs in through Host and starts from
 * SplashActivity, which passes on to MainActivity. refreshed polls the server until the profile
 * save has arrived. rows and profileHolder read the Profile RecyclerView holder by holder,
 * scrolling to each position so it is bound before it is read.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnono.qpoin.activity.LoginActivity;
import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.SplashActivity;
import com.obnono.qpoin.constant.TabDataMain;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.helper.viewholder.ViewHolderProfile;
import com.obnono.qpoin.model.MerchantCustomer;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void mainScreenCopiesFacebookProfileToParseUser() throws Exception {
    // signIn returns the ParseUser, and its object id keys the _User row that refreshed polls.
    String id = Host.signIn().getObjectId();
    Robolectric.buildActivity(SplashActivity.class).setup();
    Host.next(MainActivity.class);
    // The main screen saves the profile in the background, so the row is polled rather than read
    // once.
    JSONObject user = refreshed(id);
    assertEquals("Rina Wulandari", user.getString("name"));
    assertEquals("rina.wulandari@example.com", user.getString("email"));
    assertEquals("CUSTOMER", user.getString("userType"));
    JSONObject data = user.getJSONObject("customerData");
    assertEquals("Rina", data.getString("firstname"));
    assertEquals("Wulandari", data.getString("lastname"));
    assertEquals("10154321098765432", data.getString("facebookId"));
    assertEquals("08/17/1992", data.getString("birthday"));
    assertEquals("female", data.getString("gender"));
    // The age range is stored as a JSON string, not as a nested object.
    assertEquals("{\"min\":21}", data.getString("ageRange"));
    assertEquals("https://graph.facebook.com/10154321098765432/picture?type=large", data.getString("profilePicture"));
    assertEquals("http://localhost:1337/parse/files/qpoinAppId/facebook-cover.jpg", data.getString("coverPicture"));
    assertEquals("EAAStandInAccessToken10154321098765432", data.getString("access_token"));
  }

  @Test
  public void profileTabShowsAccountAndMembershipsThenLogsOut() throws Exception {
    ParseUser customer = Host.signIn();
    String id = customer.getObjectId();
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Cafe"));
    for (int i = 0; i < 3; i++) {
      // Three merchants at the same spot, each with a zero-count membership for this customer.
      Host.membership(id, Host.merchant("Merchant" + i, type, -6.2, 106.8, new JSONObject()), 0, 0, 0);
    }
    Robolectric.buildActivity(SplashActivity.class).setup();
    MainActivity main = Host.next(MainActivity.class);
    // Waiting for the profile save first means the tab's account rows already hold the Facebook
    // data.
    refreshed(id);
    // Memberships reach SessionManager asynchronously, and the tab counts them from there, so all
    // three must be loaded before it opens.
    Host.waitFor("memberships", () -> SessionManager.getInstance().getMerchantCustomerMap().size() == 3);
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
    // Positions 0 to 11 are read. Position 11 also holds the logout button used below.
    Map<String, String> rows = rows(main, 12);
    assertEquals("Rina Wulandari", rows.get("header"));
    // Separator titles map to an empty value, so this only checks that the separator is shown.
    assertEquals("", rows.get("Facebook Profile"));
    assertEquals("10154321098765432", rows.get("Facebook ID"));
    assertEquals("rina.wulandari@example.com", rows.get("Email"));
    assertEquals("Rina Wulandari", rows.get("Name"));
    assertEquals("Female", rows.get("Gender"));
    // The stored 08/17/1992 is shown in the dd MMM yyyy form.
    assertEquals("17 Aug 1992", rows.get("Birthday"));
    assertEquals("", rows.get("QPoin Statistic"));
    // Joined is the user's createdAt in the same pattern and default locale, so the test doesn't
    // depend on when it runs.
    assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(customer.getCreatedAt()), rows.get("Joined"));
    assertEquals("3 Merchants", rows.get("Membership"));

    // the count as the tab shows it again after the session's memberships change
    Fragment profile = TabDataMain.PROFILE.getFragment();
    // Detaching and reattaching rebuilds the fragment's view, so the list is bound again from the
    // changed session map. One entry gives the singular "Merchant".
    SessionManager.getInstance().setMerchantCustomerMap(Collections.singletonMap("m", new MerchantCustomer()));
    main.getSupportFragmentManager().beginTransaction().detach(profile).commitNow();
    main.getSupportFragmentManager().beginTransaction().attach(profile).commitNow();
    assertEquals("1 Merchant", rows(main, 12).get("Membership"));
    // With no map at all the count shows "-" instead of a number.
    SessionManager.getInstance().setMerchantCustomerMap(null);
    main.getSupportFragmentManager().beginTransaction().detach(profile).commitNow();
    main.getSupportFragmentManager().beginTransaction().attach(profile).commitNow();
    assertEquals("-", rows(main, 12).get("Membership"));

    // Cleared so Host.next sees only the activity started by logging out.
    shadowOf(main.getApplication()).clearNextStartedActivities();
    profileHolder(main, 11).buttonLogout.performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Are you want to logout?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Host.waitFor("logout", () -> QpoinUser.getInstance() == null);
    assertNull(ParseUser.getCurrentUser());
    // Logging out must also remove the user's sessions on the server, not only the local user.
    assertEquals(0, Backend.find("_Session", "{\"user\":" + Backend.pointer("_User", id) + "}").length());
    Host.next(LoginActivity.class);
    // The main screen closes itself after starting the login screen.
    assertTrue(main.isFinishing());
  }

  /** The customer's row once the profile refresh has reached the server. */
  private static JSONObject refreshed(String id) throws Exception {
    // A one-element array lets the lambda hand out the last row it fetched.
    JSONObject[] user = new JSONObject[1];
    // Each poll fetches the row again. customerData appears only once the main screen's save has
    // reached the server.
    Host.waitFor("profile saved", () -> (user[0] = Backend.get("_User", id)).has("customerData"));
    return user[0];
  }

  /** The profile list as shown: the header's name, separator titles (to ""), item keys to values. */
  private static Map<String, String> rows(MainActivity main, int count) throws Exception {
    // Keyed by label, so a label appearing twice keeps the later position's value.
    Map<String, String> rows = new HashMap<>();
    for (int i = 0; i < count; i++) {
      ViewHolderProfile row = profileHolder(main, i);
      // The first visible layout decides the kind of row. A holder with none visible is skipped.
      if (row.layoutHeader.getVisibility() == View.VISIBLE) {
        rows.put("header", row.labelName.getText().toString());
      } else if (row.layoutSeparator.getVisibility() == View.VISIBLE) {
        rows.put(row.labelSeparator.getText().toString(), "");
      } else if (row.layoutItem.getVisibility() == View.VISIBLE) {
        rows.put(row.labelKey.getText().toString(), row.labelValue.getText().toString());
      }
    }
    return rows;
  }

  /** The bound row at a position of the profile list, scrolled to. */
  private static ViewHolderProfile profileHolder(MainActivity main, int position) throws Exception {
    RecyclerView[] list = new RecyclerView[1];
    // Each retry first checks that the fragment has a view and an adapter, then scrolls again,
    // since a holder exists only after layout has run for that position.
    Host.waitFor("profile row " + position, () -> {
      View view = TabDataMain.PROFILE.getFragment().getView();
      list[0] = view == null ? null : (RecyclerView) view.findViewById(R.id.recycler_view_profile);
      if (list[0] == null || list[0].getAdapter() == null) {
        return false;
      }
      list[0].scrollToPosition(position);
      return list[0].findViewHolderForAdapterPosition(position) != null;
    });
    // Looked up again after the wait, because the lambda can only pass the list out, not the
    // holder.
    return (ViewHolderProfile) list[0].findViewHolderForAdapterPosition(position);
  }
}
