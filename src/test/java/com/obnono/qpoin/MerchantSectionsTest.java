/*
 * Exercises three sections of MerchantActivity: the photo gallery, the club-card pager and the
 * rating. It uses open and text from MerchantScreenTest. setUp resets the backend, signs a
 * customer in and creates one merchant. Helpers add further users and MerchantGallery rows that
 * point at that merchant. Host.membership rows supply points, rate and visits, and tests that seed
 * them call CloudMerchantCustomer.getMerchantCustomerMap before opening the screen.
 */
package com.obnono.qpoin;

import static com.obnono.qpoin.MerchantScreenTest.open;
import static com.obnono.qpoin.MerchantScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnono.qpoin.activity.GalleryActivity;
import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.adapter.GalleryPagerAdapter;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The merchant screen's gallery, club cards and rating. */
@RunWith(RobolectricTestRunner.class)
public class MerchantSectionsTest {
  private ParseUser customer;
  private String type;
  private String merchantId;

  @Before
  public void setUp() throws Exception {
    Backend.reset();
    customer = Host.signIn();
    type = Backend.create("BusinessType", new JSONObject().put("name", "Cafe"));
    merchantId = Host.merchant("Kopi Kita", type, -6.2, 106.8, new JSONObject().put("address", "Jl. Sudirman 1"));
  }

  /**
   * Creates a _User row whose name doubles as username and display name, and returns its id for
   * use in pointers.
   */
  private String customer(String name) throws Exception {
    return Backend.create("_User", new JSONObject().put("username", name).put("password", "secret").put("name", name));
  }

  /**
   * The image URL is built from the title with spaces turned into underscores. The merchant is
   * referenced as a _User pointer, since merchants are user rows here.
   */
  private String photo(String title, String userId) throws Exception {
    return Backend.create("MerchantGallery", new JSONObject().put("title", title)
            .put("imageUrl", "http://localhost:1337/parse/files/" + title.replace(' ', '_') + ".png")
            .put("user", Backend.pointer("_User", userId)).put("merchant", Backend.pointer("_User", merchantId)));
  }

  @Test
  public void galleryShowsPhotosNewestFirstAndOpensThePager() throws Exception {
    String budi = customer("Budi");
    // The two photos are created oldest first, so seeing "New photo" at index 0 later proves
    // newest-first order.
    photo("Old photo", budi);
    photo("New photo", budi);
    MerchantActivity activity = open(merchantId, null);
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_list);
    // Waits until both rows are laid out and the list is shown. Once loaded, the progress spinner
    // is hidden.
    Host.waitFor("photos", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
    assertEquals(View.GONE, activity.findViewById(R.id.progress_gallery).getVisibility());
    // Tapping adapter position 1, the older photo, opens the pager with both photos and position 1
    // selected.
    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_item_gallery).performClick();
    GalleryActivity gallery = Host.next(GalleryActivity.class);
    ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
    GalleryPagerAdapter pages = (GalleryPagerAdapter) pager.getAdapter();
    assertEquals(2, pages.getCount());
    assertEquals("New photo", pages.getItem(0).getTitle());
    assertEquals(1, pager.getCurrentItem());
    assertEquals("Old photo", pages.getItem(1).getTitle());
    assertEquals("Uploaded by Budi", ((TextView) pager.getChildAt(0).findViewById(R.id.label_uploader)).getText().toString());

    // The camera button starts an image-capture intent for a result.
    activity.findViewById(R.id.image_open_camera).performClick();
    Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

    // A second merchant with no photos gets the empty message, and its list is hidden.
    String emptyId = Host.merchant("Roti Enak", type, -6.2, 106.8, new JSONObject());
    final MerchantActivity empty = open(emptyId, null);
    Host.waitFor("empty message", () -> empty.findViewById(R.id.label_gallery_message).getVisibility() == View.VISIBLE);
    assertEquals("No photos yet.", text(empty, R.id.label_gallery_message));
    assertEquals(View.GONE, empty.findViewById(R.id.recycler_view_list).getVisibility());
  }

  @Test
  public void clubCardsShowStatusAndProgressPerLevel() throws Exception {
    // 40 points and 3 visits. The first page's card is shown as the active SILVER card.
    Host.membership(customer.getObjectId(), merchantId, 40, 0, 3);
    CloudMerchantCustomer.getMerchantCustomerMap();
    MerchantActivity activity = open(merchantId, null);
    ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
    ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
    // An unlocked card shows a full bar at 100 of 100 and leaves both range labels empty.
    assertEquals("Your SILVER card is active", text(activity, R.id.card_status));
    assertEquals(100, progress.getMax());
    assertEquals(100, progress.getProgress());
    assertEquals("", text(activity, R.id.progressMin) + text(activity, R.id.progressMax));
    // The GOLD page needs 10 check-ins, so the bar's maximum is 10 and the range labels read 0 and
    // 10.
    pager.setCurrentItem(1);
    assertEquals("10 check-ins to unlock the GOLD card", text(activity, R.id.card_status));
    assertEquals(10, progress.getMax());
    assertEquals(0, progress.getProgress());
    assertEquals("0-10", text(activity, R.id.progressMin) + "-" + text(activity, R.id.progressMax));
    // Pager child order need not match page order, so card texts are collected and sorted before
    // comparing.
    List<String> cards = new ArrayList<>();
    for (int i = 0; i < pager.getChildCount(); i++) {
      View card = pager.getChildAt(i);
      cards.add(((TextView) card.findViewById(R.id.label_merchant_discount)).getText() + " "
              + ((TextView) card.findViewById(R.id.label_merchant_description)).getText()
              + " " + ((TextView) card.findViewById(R.id.label_merchant_name)).getText());
    }
    Collections.sort(cards);
    // The sort is lexicographic: "10%" and "15%" sort before "5%" because the character '1' comes
    // before '5'.
    assertEquals("[10% discount Check in 10 times to unlock this card. Kopi Kita, "
            + "15% discount Check in 20 times to unlock this card. Kopi Kita, "
            + "5% discount Card unlocked. Show it when you pay to get the discount. Kopi Kita]", cards.toString());
    // The PLATINUM page needs 20 check-ins, with a range of 0 to 20.
    pager.setCurrentItem(2);
    assertEquals("20 check-ins to unlock the PLATINUM card", text(activity, R.id.card_status));
    assertEquals("0-20", text(activity, R.id.progressMin) + "-" + text(activity, R.id.progressMax));
  }

  @Test
  public void ratingShowsTheAverageAndSavesTheCustomersRating() throws Exception {
    // The fourth argument is the rate. This customer's own membership has rate 0.
    String mine = Host.membership(customer.getObjectId(), merchantId, 0, 0, 1);
    String other = customer("Budi");
    Host.membership(other, merchantId, 0, 4, 2);
    Host.membership(customer("Sari"), merchantId, 0, 2, 2);
    // A second membership for the same user with rate 5 is then deactivated.
    String left = Host.membership(other, merchantId, 0, 5, 2);
    Backend.call("PUT", "classes/MerchantCustomer/" + left, new JSONObject().put("active", false));
    CloudMerchantCustomer.getMerchantCustomerMap();
    MerchantActivity activity = open(merchantId, null);
    // 3.0 is the average of 4 and 2. The count of 2 shows that neither the inactive 5 nor this
    // customer's 0 is counted.
    assertEquals(3.0f, ((RatingBar) activity.findViewById(R.id.rating_merchant)).getRating(), 0f);
    assertEquals("Number of ratings: 2. Tap to rate.", text(activity, R.id.label_merchant_rated));

    // Tapping the rating layout opens a dialog whose stars start at 0.
    activity.findViewById(R.id.layout_rating).performClick();
    Host.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
    final Dialog dialog = ShadowDialog.getLatestDialog();
    RatingBar stars = (RatingBar) dialog.findViewById(R.id.fr_rb_merchant_rating);
    assertEquals(0f, stars.getRating(), 0f);
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals("Please add rating first!", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());
    // Once 4 stars are set, saving writes rate 4 to this customer's row, shows the thanks toast
    // and dismisses the dialog.
    stars.setRating(4);
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Host.waitFor("thanks", () -> "Thanks for your review!".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(4, Backend.get("MerchantCustomer", mine).getInt("rate"));
    assertTrue(!dialog.isShowing());
  }
}
