/*
 * Robolectric tests that build SDK records from rows created on parse-server through Backend, plus
 * two tests that need no server. The first follows a storyline to its beacon and map, checks a
 * parcel round trip and loads the map image. The others pin Proximity's accuracy bands, CBDevice's
 * Build readings and what ParseProxyObject copies from a row.
 */
package com.obnono.cubeacon.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.obnono.cubeacon.beacon.Beacon;
import com.obnono.cubeacon.sdk.constant.CBCampaignType;
import com.obnono.cubeacon.sdk.constant.CBEventType;
import com.obnono.cubeacon.sdk.constant.Proximity;
import com.obnono.qpoin.Backend;
import com.obnono.qpoin.Host;
import com.parse.ParseProxyObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
  private static final String UUID_TEXT = "cb10023f-a318-3394-4199-a8730c7c1aec";

  @Before
  public void setUp() throws Exception {
    // The getFirst queries below take whichever row comes first, so each test relies on finding
    // only the rows it created itself.
    Backend.reset();
  }

  @Test
  public void beaconStorylineAndMapFromServerRows() throws Exception {
    // The image column uses Parse's File encoding, a __type of File plus the uploaded name; the 3
    // by 2 PNG matches the row's width and height, which the final bitmap check relies on.
    String map = Backend.create("Maps", new JSONObject().put("name", "Ground floor").put("width", 3).put("height", 2)
            .put("image", new JSONObject().put("__type", "File").put("name", uploadPng(3, 2))));
    String beacon = Backend.create("Beacons", new JSONObject().put("name", "Door").put("uuid", UUID_TEXT)
            .put("major", 7).put("minor", 9).put("color", "#3366CC").put("mapId", Backend.pointer("Maps", map)));
    Backend.create("Storylines", new JSONObject().put("enabled", true).put("beaconId", Backend.pointer("Beacons", beacon))
            .put("campaignType", "IMAGE").put("eventType", "ENTER").put("alertTitle", "Welcome")
            .put("alertMessage", "Coffee 30% off").put("urlImage", "http://localhost:1337/parse/promo.png"));

    // Including beaconId.mapId fetches the beacon and, through it, the map in one query, so
    // getBeacon and getMap below work on included rows.
    CBStoryline storyline = CBStoryline.createObject(ParseQuery.getQuery(CBStoryline.CLASS).include("beaconId.mapId").getFirst());
    CBBeacon door = storyline.getBeacon();
    assertEquals(beacon, door.getId());
    assertEquals("Door", door.getName());
    assertEquals(UUID.fromString(UUID_TEXT), door.getUUID());
    assertEquals(7, door.getMajor());
    assertEquals(9, door.getMinor());
    assertEquals("#3366CC", door.getColorHex());
    // Until a scanned Beacon is attached, the proximity is UNKNOWN; after the reading below is
    // attached, it becomes NEAR, and that reading's rssi is -70, as a later check shows.
    assertEquals(Proximity.UNKNOWN, door.getProximity());
    door.clBeacon = new Beacon("AA:BB:CC:DD:EE:FF", -59, -70, 1.5);
    assertEquals(Proximity.NEAR, door.getProximity());

    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(storyline, 0);
    // Rewinds to the start, because writing leaves the position at the end and reading from there
    // would find nothing.
    parcel.setDataPosition(0);
    CBStoryline copy = parcel.readParcelable(CBStoryline.class.getClassLoader());
    assertEquals(CBCampaignType.IMAGE, copy.getCampaignType());
    assertEquals(CBEventType.ENTER, copy.getEventType());
    assertEquals("Welcome", copy.getAlertTitle());
    assertEquals("Coffee 30% off", copy.getAlertMessage());
    assertEquals("http://localhost:1337/parse/promo.png", copy.getUrlImage());
    assertNull(copy.getUrlVideo());
    // The copy keeps the attached scan as well as the row fields: MAC address, rssi and proximity
    // all survive the parcel.
    assertEquals(door, copy.getBeacon());
    assertEquals("Door", copy.getBeacon().getName());
    assertEquals("#3366CC", copy.getBeacon().getColorHex());
    assertEquals("AA:BB:CC:DD:EE:FF", copy.getBeacon().getMacAddress());
    assertEquals(-70, copy.getBeacon().getRssi());
    assertEquals(Proximity.NEAR, copy.getBeacon().getProximity());

    CBMap floor = door.getMap();
    assertEquals("Ground floor", floor.getName());
    assertEquals(3, floor.getWidth());
    assertEquals(2, floor.getHeight());
    // A lambda may only capture effectively final locals, so the callback writes its error and
    // bitmap into this array.
    final Object[] answer = new Object[2];
    floor.getImageInBackground((e, bitmap) -> {
      answer[0] = e;
      answer[1] = bitmap;
    });
    // getImageInBackground returns before the image arrives, so the test waits until the callback
    // has filled either slot.
    Host.waitFor("map image", () -> answer[0] != null || answer[1] != null);
    assertNull(answer[0]);
    assertEquals(3, ((Bitmap) answer[1]).getWidth());
    assertEquals(2, ((Bitmap) answer[1]).getHeight());
  }

  @Test
  public void proximityFromAccuracy() {
    // These points fix the bands: below 0 is UNKNOWN, 0 up to under 0.5 is IMMEDIATE, 0.5 through
    // 3.0 is NEAR with both ends included, and above 3.0 is FAR.
    assertEquals(Proximity.UNKNOWN, Proximity.fromAccuracy(-0.01));
    assertEquals(Proximity.IMMEDIATE, Proximity.fromAccuracy(0));
    assertEquals(Proximity.IMMEDIATE, Proximity.fromAccuracy(0.49));
    assertEquals(Proximity.NEAR, Proximity.fromAccuracy(0.5));
    assertEquals(Proximity.NEAR, Proximity.fromAccuracy(3.0));
    assertEquals(Proximity.FAR, Proximity.fromAccuracy(3.01));
  }

  @Test
  public void deviceInfo() {
    // ShadowBuild sets the Build fields that CBDevice reads; the manufacturer comes back
    // upper-cased with its space kept.
    ShadowBuild.setVersionRelease("9");
    ShadowBuild.setManufacturer("samsung Electronics");
    ShadowBuild.setModel("SM-G960F");
    assertEquals("Android", CBDevice.getOs());
    assertEquals("9", CBDevice.getOsVersion());
    assertEquals("SAMSUNG ELECTRONICS", CBDevice.getDeviceManufacturer());
    assertEquals("SM-G960F", CBDevice.getDeviceModel());
  }

  @Test
  public void manufacturerSingleWordEmptyAndNull() {
    ShadowBuild.setManufacturer("Google");
    assertEquals("GOOGLE", CBDevice.getDeviceManufacturer());
    ShadowBuild.setManufacturer("");
    assertEquals("", CBDevice.getDeviceManufacturer());
    ShadowBuild.setManufacturer(null);
    try {
      CBDevice.getDeviceManufacturer();
      fail();
    } catch (NullPointerException expected) {
      // as written: a null manufacturer is not handled
    }
  }

  @Test
  public void parseProxyObjectCopiesPlainValues() throws Exception {
    // The customer's name is what the proxy must later return through the included customer
    // pointer.
    String customer = Backend.create("_User", new JSONObject().put("username", "ana").put("password", "secret").put("name", "Ana"));
    Backend.create("MerchantCustomer", new JSONObject().put("customer", Backend.pointer("_User", customer))
            .put("point", 12).put("rate", 4.5).put("active", true));

    ParseProxyObject proxy = new ParseProxyObject(ParseQuery.getQuery("MerchantCustomer").include("customer").getFirst());
    assertEquals(12, proxy.getInt("point"));
    assertEquals(Boolean.TRUE, proxy.getBoolean("active"));
    assertEquals("Ana", proxy.getParseUser("customer").getString("name"));
    assertEquals(0, proxy.getInt("rate")); // a Double is not copied
    // Absent keys fall back to defaults (an empty string, 0, FALSE and an empty array), except
    // getParseUser, which gives null.
    assertEquals("", proxy.getString("missing"));
    assertEquals(0, proxy.getInt("missing"));
    assertEquals(Boolean.FALSE, proxy.getBoolean("missing"));
    assertArrayEquals(new byte[0], proxy.getBytes("missing"));
    assertNull(proxy.getParseUser("missing"));
  }

  /** Uploads a PNG of that size through parse-server's files endpoint; returns the file's name. */
  private static String uploadPng(int width, int height) throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A new BufferedImage is all black; only its size matters, since the map test checks width and
    // height.
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
    // The Maps row stores the name from the upload response, not map.png.
    return Backend.upload("map.png", png.toByteArray()).getString("name");
  }
}
