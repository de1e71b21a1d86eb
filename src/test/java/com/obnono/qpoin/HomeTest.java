/*
 * Checks the home tab against a seeded local Parse server. Merchants whose merchantData has
 * isShowOnHome true appear as cards, grouped into one row per business type. Each card shows a
 * rating, a member count, a visit count, and a ribbon when the signed-in user holds a membership.
 * Each test resets the backend, signs in through Host, seeds rows through Backend, opens the main
 * screen, and then polls the view tree with Host.waitFor because the fetches finish
 * asynchronously. The other two tests cover the not-found message and the failed-fetch message.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.constant.TabDataMain;
import com.obnono.qpoin.fragment.HomeFragment;
import com.obnono.qpoin.model.Merchant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  /**
   * Resetting the backend makes counts and rows reflect only what this test seeds.
   */
  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  /**
   * Builds the merchantData of a merchant: its home-tab flag, its visitor count, and a logo URL
   * under the local server's files path.
   */
  private static JSONObject home(boolean show, int visitors) throws Exception {
    return new JSONObject().put("isShowOnHome", show).put("totalVisitor", visitors)
            .put("logoUrl", "http://localhost:1337/parse/files/none.png");
  }

  @Test
  public void flaggedMerchantsGroupedByTypeRefreshAndOpen() throws Exception {
    // me is the signed-in customer, and other is a second customer whose memberships only add to
    // counts and ratings. Hidden has type Food but is not flagged, so it must not appear.
    String me = Host.signIn().getObjectId();
    String other = Backend.create("_User", new JSONObject().put("username", "other").put("password", "x"));
    String food = Backend.create("BusinessType", new JSONObject().put("name", "Food"));
    String fashion = Backend.create("BusinessType", new JSONObject().put("name", "Fashion"));
    String cafe = Host.merchant("Cafe", food, -6.2, 106.8, home(true, 1500));
    String bakery = Host.merchant("Bakery", food, -6.2, 106.8, home(true, 1));
    Host.merchant("Boutique", fashion, -6.2, 106.8, home(true, 0));
    Host.merchant("Hidden", food, -6.2, 106.8, home(false, 5));
    // Cafe gets ratings 4 and 5, which average 4.5 over two members. Bakery gets one unrated
    // membership, so it shows rating 0 and "1 member". The visit label comes from totalVisitor
    // rather than the memberships' visit field: Cafe's 1500 shows as "1.5k visits", not 3 + 1.
    Host.membership(me, cafe, 10, 4, 3);
    Host.membership(other, cafe, 0, 5, 1);
    Host.membership(other, bakery, 0, 0, 0);

    Host.openMain();
    // Drops activities queued while opening, such as the requirement checker, so the later card
    // click is the next started activity.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    View root = TabDataMain.HOME.getFragment().getView();
    // Both rows fill asynchronously, and waiting for Boutique and Bakery covers each of them.
    Host.waitFor("home cards", () -> Host.texts(root).contains("Boutique") && Host.texts(root).contains("Bakery"));

    // one row per business type, titled with its name
    Map<String, TreeSet<String>> rows = new TreeMap<>();
    // The sorted map and sets make the comparison independent of row and card order. Only children
    // laid out by each RecyclerView are read.
    RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view_home);
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView cards = (RecyclerView) list.getChildAt(i).findViewById(R.id.recycler_view_list_item);
      TreeSet<String> names = new TreeSet<>();
      for (int j = 0; j < cards.getChildCount(); j++) {
        names.add(((TextView) cards.getChildAt(j).findViewById(R.id.label_merchant_name)).getText().toString());
      }
      rows.put(((TextView) list.getChildAt(i).findViewById(R.id.label_category_title)).getText().toString(), names);
    }
    assertEquals("{Fashion=[Boutique], Food=[Bakery, Cafe]}", rows.toString());
    // The expectations keep the singular for 0 and 1 and use the plural only for 2 members.
    assertCard(cardIn(root, "Cafe"), 4.5f, "2 members", "1.5k visits", true);
    assertCard(cardIn(root, "Bakery"), 0f, "1 member", "1 visit", false);
    assertCard(cardIn(root, "Boutique"), 0f, "0 member", "0 visit", false);

    // joined elsewhere: the refresh reloads the memberships and the card gets its ribbon
    Host.membership(me, bakery, 0, 0, 0);
    Host.merchant("Bistro", food, -6.2, 106.8, home(true, 0));
    ((HomeFragment) TabDataMain.HOME.getFragment()).onRefresh();
    // Bakery's ribbon can only come from refetched memberships, and Bistro only from refetched
    // merchants, so the refresh must reload both. list.isShown keeps the wait from passing while
    // the list is not visible.
    Host.waitFor("ribbon and the new merchant", () -> list.isShown() && ribbon(cardIn(root, "Bakery")) && cardIn(root, "Bistro") != null);
    // Bistro joins the Food row, so the refresh adds no row.
    assertEquals(2, list.getChildCount());

    // Clicking the card layout must open MerchantActivity with a parcelled Merchant that carries
    // Cafe's id and name.
    cardIn(root, "Cafe").findViewById(R.id.layout_merchant).performClick();
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MerchantActivity.class.getName(), opened.getComponent().getClassName());
    Merchant merchant = opened.getParcelableExtra(MerchantActivity.INTENT_MERCHANT);
    assertEquals(Arrays.asList(cafe, "Cafe"), Arrays.asList(merchant.getId(), merchant.getName()));
  }

  @Test
  public void noFlaggedMerchantSaysNotFound() throws Exception {
    Host.signIn();
    String food = Backend.create("BusinessType", new JSONObject().put("name", "Food"));
    // Neither merchant qualifies: one is flagged false and the other has an empty merchantData, so
    // a missing flag counts as not shown.
    Host.merchant("Hidden", food, -6.2, 106.8, home(false, 5));
    Host.merchant("Unflagged", food, -6.2, 106.8, new JSONObject());

    Host.openMain();
    View root = TabDataMain.HOME.getFragment().getView();
    Host.waitFor("message", () -> Host.texts(root).contains("Merchant data not found..."));
    // While the message shows, the card list stays hidden.
    assertFalse(root.findViewById(R.id.recycler_view_home).isShown());
  }

  @Test
  public void fetchErrorOnFirstLoadSaysSo() throws Exception {
    Host.signIn();
    Backend.call("DELETE", "purge/_Session", null); // the sign-in has expired on the server
    // With its session gone, the first fetch fails. The first-load path must then show the
    // connection message rather than the not-found one.
    Host.openMain();
    View root = TabDataMain.HOME.getFragment().getView();
    Host.waitFor("message", () -> Host.texts(root).contains("Cannot get merchant data, check your internet connection!"));
  }

  /**
   * Searches every row's laid-out cards for the merchant name. It returns null while no card shows
   * that name, which lets waitFor poll on it.
   */
  private static View cardIn(View root, String name) {
    RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view_home);
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView cardList = (RecyclerView) list.getChildAt(i).findViewById(R.id.recycler_view_list_item);
      for (int j = 0; j < cardList.getChildCount(); j++) {
        if (name.equals(((TextView) cardList.getChildAt(j).findViewById(R.id.label_merchant_name)).getText().toString())) {
          return cardList.getChildAt(j);
        }
      }
    }
    return null;
  }

  /**
   * The ribbon is recognised by the drawable resource it was created from, read through its
   * Robolectric shadow.
   */
  private static boolean ribbon(View card) {
    ImageView ribbon = (ImageView) card.findViewById(R.id.imageview_ribbon);
    return shadowOf(ribbon.getDrawable()).getCreatedFromResId() == R.drawable.member_ribbon;
  }

  private static void assertCard(View card, float rating, String members, String visits, boolean member) {
    // The rating is compared within 0.01.
    assertEquals(rating, ((RatingBar) card.findViewById(R.id.rating_merchant)).getRating(), 0.01f);
    assertEquals(members, ((TextView) card.findViewById(R.id.label_merchant_members)).getText().toString());
    assertEquals(visits, ((TextView) card.findViewById(R.id.label_merchant_visits)).getText().toString());
    assertEquals(member, ribbon(card));
  }
}
