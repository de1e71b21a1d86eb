/*
 * Opens a merchant screen by id for a signed-in customer and exercises two of its menu actions.
 * One is the promo screen with its image, its redeem notification and up navigation. The other is
 * the Shop Now screen, whose steps are tabs over a ViewPager. merchantScreen seeds a business type
 * and a merchant, then waits until the activity has loaded the merchant from the server. promo
 * waits for the real promo bitmap to replace the placeholder.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Switch;

import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.activity.ShopNowActivity;
import com.obnono.qpoin.activity.StorylineActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PromoShopTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void promoShowsImageAndRedeemNotificationReopensIt() throws Exception {
    // Host.next takes the started StorylineActivity intent and builds it, and promo then waits for
    // its image.
    shadowOf(merchantScreen()).clickMenuItem(R.id.action_advertising);
    StorylineActivity promo = promo(Host.next(StorylineActivity.class));
    assertEquals("Promo Discount", promo.getSupportActionBar().getTitle());

    shadowOf(promo).clickMenuItem(R.id.action_redeem);
    NotificationManager manager = (NotificationManager) promo.getSystemService(Context.NOTIFICATION_SERVICE);
    List<Notification> posted = shadowOf(manager).getAllNotifications();
    // Redeeming posts exactly one notification.
    assertEquals(1, posted.size());
    // The title joins the merchant name with the promo title.
    assertEquals("Brewhaven Promo Discount", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    // Sending the content intent starts a second promo screen, and its image must load too.
    posted.get(0).contentIntent.send();
    promo(Host.next(StorylineActivity.class));

    // Up is handled by the first promo screen, which finishes.
    shadowOf(promo).clickMenuItem(android.R.id.home);
    assertTrue(promo.isFinishing());
  }

  @Test
  public void shopNowShowsStepsAsTabs() throws Exception {
    shadowOf(merchantScreen()).clickMenuItem(R.id.action_shop_now);
    ShopNowActivity shop = Host.next(ShopNowActivity.class);
    TabLayout tabs = (TabLayout) shop.findViewById(R.id.tabs);
    ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
    String[] titles = {"Items", "Shipping", "Payment", "Confirm"};
    // Four steps, each tab carrying both a title and an icon.
    assertEquals(titles.length, tabs.getTabCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText());
      assertNotNull(tabs.getTabAt(i).getIcon());
    }

    tabs.getTabAt(1).select();
    // Idling the main looper lets the tab selection reach the pager before it is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, pager.getCurrentItem());
    // The delivery switch is the action view of the toolbar's switcher item, and it starts
    // checked.
    Switch delivery = (Switch) ((Toolbar) shop.findViewById(R.id.action_bar)).getMenu().findItem(R.id.switcher).getActionView();
    assertTrue(delivery.isChecked());
    assertEquals("Delivery? ", delivery.getText().toString());
    // Clicking the menu item itself, rather than the switch, only shows a hint toast.
    shadowOf(shop).clickMenuItem(R.id.switcher);
    assertEquals("Choose between eat here or delivery!", ShadowToast.getTextOfLatestToast());

    // The payment info button on the shipping page moves to step 2. The pager and the tab
    // selection are both checked because they must stay in step.
    pager.findViewById(R.id.button_payment_info).performClick();
    assertEquals(2, pager.getCurrentItem());
    assertEquals(2, tabs.getSelectedTabPosition());
  }

  /** The merchant screen, as a signed-in customer opens it by id, loaded from the server. */
  private static MerchantActivity merchantScreen() throws Exception {
    Host.signIn();
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Cafe")
            .put("coverUrl", "http://localhost:1337/parse/cafe.png"));
    String id = Host.merchant("Brewhaven", type, -6.2, 106.8, new JSONObject().put("address", "Harbor Point"));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class)
            .putExtra(MerchantActivity.INTENT_MERCHANT_ID, id);
    final MerchantActivity merchant = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
    // The activity is given only an id and loads the merchant asynchronously, so later menu clicks
    // wait for it.
    Host.waitFor("merchant", () -> merchant.getMerchant() != null);
    return merchant;
  }

  /** Waits for the promo image (160 x 90, the placeholder is 48 x 48) in the promo screen's PhotoView. */
  private static StorylineActivity promo(StorylineActivity promo) throws Exception {
    final PhotoView image = (PhotoView) promo.findViewById(R.id.imageview);
    // An instance check alone could pass on the placeholder, so the bitmap width tells the loaded
    // image apart.
    Host.waitFor("promo image", () -> image.getDrawable() instanceof BitmapDrawable
            && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
    return promo;
  }
}
