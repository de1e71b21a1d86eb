/*
 * Checks MerchantStatistic's arithmetic on MerchantCustomer rows, and checks that Merchant and
 * MerchantGallery keep their values through Parcel round trips, including marshalled bytes carried
 * in an ISO-8859-1 string. show() flattens every getter into one pipe-separated string, so a
 * single equality catches a field that writeToParcel or a creator loses or swaps. The merchant is
 * loaded from a row seeded through Backend via CloudMerchant, which is why the database is reset
 * first.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantGallery;
import com.obnono.qpoin.model.MerchantStatistic;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The rules under the merchant screens: the statistic of the memberships, parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class MerchantRulesTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  /**
   * Builds an unsaved in-memory row holding only rate and visit, which is all the statistic tests
   * need, without touching the server.
   */
  private static ParseObject membership(int rate, int visit) {
    ParseObject row = new ParseObject("MerchantCustomer");
    row.put("rate", rate);
    row.put("visit", visit);
    return row;
  }

  /**
   * Produces the statistic as "averageString average rated/members visits".
   */
  private static String statistic(MerchantStatistic s) {
    return s.getAverageRatingString() + " " + s.getAverageRating() + " " + s.getTotalMemberRating() + "/"
            + s.getTotalMember() + " " + s.getTotalVisit();
  }

  @Test
  public void statisticCountsOnlyRatedMembersInTheAverage() {
    // Empty input gives all zeros. Two unrated rows give 0 rated of 2 members with visits 1 + 2 =
    // 3. Ratings 4 and 5 plus one unrated row give (4 + 5) / 2 = 4.5 over 2 rated of 3 members,
    // with visits 2 + 1 + 3 = 6; counting the zero would give 3.0 instead.
    assertEquals("0.0 0.0 0/0 0", statistic(MerchantStatistic.newInstance(Collections.<ParseObject>emptyList())));
    assertEquals("0.0 0.0 0/2 3", statistic(MerchantStatistic.newInstance(Arrays.asList(membership(0, 1), membership(0, 2)))));
    assertEquals("4.5 4.5 2/3 6", statistic(MerchantStatistic.newInstance(
            Arrays.asList(membership(4, 2), membership(0, 1), membership(5, 3)))));
  }

  private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    value.writeToParcel(parcel, 0);
    // Writing leaves the parcel positioned at its end, so it is rewound for the creator to read
    // from the start.
    parcel.setDataPosition(0);
    T copy = creator.createFromParcel(parcel);
    parcel.recycle();
    return copy;
  }

  private static String show(Merchant m) {
    return m.getId() + "|" + m.getName() + "|" + m.getAddress() + "|" + m.getPhone() + "|" + m.getWebsite() + "|"
            + m.getCoverUrl() + "|" + m.getLogoUrl() + "|" + m.getLatitude() + "," + m.getLongitude() + "|"
            + m.getTotalVisitor() + "|" + m.getBusinessType().getId() + " " + m.getBusinessType().getName() + " "
            + m.getBusinessType().getCoverUrl() + "|" + statistic(m.getMerchantStatistic());
  }

  private static String show(MerchantGallery g) {
    return g.getImageUrl() + "|" + g.getUploader() + "|" + g.getTitle() + "|" + g.getTimestampFormatted();
  }

  @Test
  public void merchantAndGalleryKeepTheirValuesThroughParcels() throws Exception {
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Cafe").put("coverUrl", "http://localhost:1337/parse/c.png"));
    String id = Host.merchant("Kopi Kita", type, -6.2, 106.8, new JSONObject().put("address", "Jl. Sudirman 1")
            .put("phone", "021 555").put("website", "kopikita.test").put("coverUrl", "http://localhost:1337/parse/m.png")
            .put("logoUrl", "http://localhost:1337/parse/l.png").put("totalVisitor", 12));
    String budi = Backend.create("_User", new JSONObject().put("username", "budi").put("password", "secret").put("name", "Budi"));
    Host.membership(budi, id, 0, 4, 5);
    // Budi's single membership, rate 4 and visit 5, gives the expected "4.0 4.0 1/1 5". The 12
    // visitors come from merchantData.totalVisitor.
    Merchant merchant = new Merchant(CloudMerchant.getCloudMerchantObject(id));
    String expected = id + "|Kopi Kita|Jl. Sudirman 1|021 555|kopikita.test|http://localhost:1337/parse/m.png|"
            + "http://localhost:1337/parse/l.png|-6.2,106.8|12|" + type + " Cafe http://localhost:1337/parse/c.png|4.0 4.0 1/1 5";
    assertEquals(expected, show(merchant));
    assertEquals(expected, show(roundTrip(merchant, Merchant.CREATOR)));

    // the shortcut's form: the marshalled parcel held in an ISO-8859-1 string
    Parcel parcel = Parcel.obtain();
    merchant.writeToParcel(parcel, 0);
    // ISO-8859-1 maps every byte value to exactly one char and back, so the string form keeps the
    // marshalled bytes unchanged.
    byte[] raw = new String(parcel.marshall(), "ISO-8859-1").getBytes("ISO-8859-1");
    parcel.recycle();
    parcel = Parcel.obtain();
    parcel.unmarshall(raw, 0, raw.length);
    // unmarshall also leaves the position at the end, so the parcel is rewound before being read.
    parcel.setDataPosition(0);
    assertEquals(expected, show(new Merchant(parcel)));
    parcel.recycle();

    Backend.create("MerchantGallery", new JSONObject().put("title", "Latte art").put("imageUrl", "http://localhost:1337/parse/g.png")
            .put("user", Backend.pointer("_User", budi)).put("merchant", Backend.pointer("_User", id)));
    // Including user loads the uploader row, so the gallery can show Budi's name.
    ParseObject row = ParseQuery.getQuery("MerchantGallery").include("user").getFirst();
    MerchantGallery gallery = new MerchantGallery(row);
    String shown = show(gallery);
    // The timestamp depends on the server's createdAt, so the fixed fields are compared up to the
    // last pipe and the date against Utility's formatting of that same createdAt.
    assertEquals("http://localhost:1337/parse/g.png|Budi|Latte art|", shown.substring(0, shown.lastIndexOf('|') + 1));
    assertEquals(com.obnono.qpoin.helper.Utility.getFormattedDate(row.getCreatedAt()), gallery.getTimestampFormatted());
    assertEquals(shown, show(roundTrip(gallery, MerchantGallery.CREATOR)));
    // An unsaved row has no createdAt, image or user. Its copy must show null for the image and
    // uploader and "-" for the timestamp after parcelling.
    ParseObject unsaved = new ParseObject("MerchantGallery");
    unsaved.put("title", "Draft");
    MerchantGallery draft = roundTrip(new MerchantGallery(unsaved), MerchantGallery.CREATOR);
    assertEquals("null|null|Draft|-", show(draft));
  }
}
