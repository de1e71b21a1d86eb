/*
 * Checks the My Clubs tab of MainActivity. It lists the customer's active memberships, and each
 * row's popup menu removes the membership, opens the merchant or shows it on the map. The test
 * seeds three merchants and deactivates one membership, opens the main screen, waits for the
 * session to hold the cafe's membership, then selects the third tab and reads its texts through
 * Host.texts. The helpers row and menu pick a RecyclerView child and drive its popup. The popup's
 * ListView is found by searching the last window the window manager holds.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.MapsActivity;
import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.constant.TabDataMain;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.Merchant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyClubsTest {
  /**
   * Kept as a field because menu needs the activity's window manager to find the popup.
   */
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void activeMembershipsAndTheRowMenu() throws Exception {
    String me = Host.signIn().getObjectId();
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Food"));
    String cafe = Host.merchant("Cafe", type, -6.2, 106.8, new JSONObject().put("address", "Jl. Kopi 1"));
    String bakery = Host.merchant("Bakery", type, -6.3, 106.9, new JSONObject().put("address", "Jl. Roti 2"));
    String gone = Host.merchant("Gone", type, -6.2, 106.8, new JSONObject());
    // Rates 4 and 0 are shown as "4.0" and "0.0". The deactivated "Gone" membership is not listed.
    String cafeMembership = Host.membership(me, cafe, 10, 4, 3);
    Host.membership(me, bakery, 0, 0, 0);
    Backend.call("PUT", "classes/MerchantCustomer/" + Host.membership(me, gone, 0, 0, 0), new JSONObject().put("active", false));

    main = Host.openMain();
    Host.waitFor("home loaded", () -> SessionManager.getInstance().getMerchantCustomer(cafe) != null);
    ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
    View root = TabDataMain.MYCLUBS.getFragment().getView();
    Host.waitFor("my clubs", () -> Host.texts(root).contains("Bakery"));
    // Each row yields its rating, name and address in that order, with the cafe first.
    assertEquals(Arrays.asList("4.0", "Cafe", "Jl. Kopi 1", "0.0", "Bakery", "Jl. Roti 2"), Host.texts(root));

    // Earlier starts are cleared so the later getNextStartedActivity calls return only what the
    // menu starts.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    menu(row(root, 0), "Remove membership");
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The confirmation quotes the merchant name in backticks.
    assertEquals("Do you want to remove membership from `Cafe`?",
            ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Removal leaves only the bakery row. It marks the server row inactive and drops the
    // membership from the session.
    Host.waitFor("removed", () -> Arrays.asList("0.0", "Bakery", "Jl. Roti 2").equals(Host.texts(root)));
    assertEquals("Membership removed...", ShadowToast.getTextOfLatestToast());
    assertFalse(Backend.get("MerchantCustomer", cafeMembership).getBoolean("active"));
    assertNull(SessionManager.getInstance().getMerchantCustomer(cafe));
    // The bakery has no logo, so its row shows the placeholder colour.
    ColorDrawable logo = (ColorDrawable) ((ImageView) row(root, 0).findViewById(R.id.imageview_merchant)).getDrawable();
    assertEquals(main.getResources().getColor(R.color.blue_light_placeholder), logo.getColor());

    menu(row(root, 0), "Open merchant");
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MerchantActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(bakery, ((Merchant) opened.getParcelableExtra(MerchantActivity.INTENT_MERCHANT)).getId());

    menu(row(root, 0), "Show on map");
    Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
    // Latitude -6.3 identifies the bakery.
    assertEquals(-6.3, ((Merchant) map.getParcelableExtra(MapsActivity.INTENT_SINGLE_MERCHANT)).getLatitude(), 1e-9);

    // the last membership gone: the tab says so
    menu(row(root, 0), "Remove membership");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Once the last membership is removed, the tab shows only its not-found message.
    Host.waitFor("not found", () -> Host.texts(root).equals(Arrays.asList("My Clubs merchant data not found...")));
  }

  private static View row(View root, int position) {
    // The position is a child index of the RecyclerView, meaning a laid-out row, not an adapter
    // position.
    return ((RecyclerView) root.findViewById(R.id.recycler_view_nearby)).getChildAt(position);
  }

  /** Taps the row and picks an item of the popup menu it shows. */
  private void menu(View row, String title) throws Exception {
    row.performClick();
    // The row click opens the popup in a new window, taken here as the last view the window
    // manager holds.
    List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
    ListView list = listIn(windows.get(windows.size() - 1));
    // Items are matched by the String.valueOf of each adapter item, and every match is clicked.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
      }
    }
    // Waits until the popup is hidden so the next call finds a fresh one.
    Host.waitFor("menu closed", () -> !list.isShown());
  }

  /**
   * A depth-first search that returns the first ListView found, or null if there is none. For a
   * view that is not a ViewGroup, the loop ends at once.
   */
  private static ListView listIn(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      ListView list = listIn(((ViewGroup) view).getChildAt(i));
      if (list != null) {
        return list;
      }
    }
    return null;
  }
}
