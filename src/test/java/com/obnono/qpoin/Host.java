package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.SplashActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the main looper run until something happens, sign-in, seeding. */
public final class Host {

  private Host() {
  }

  /** Runs the main looper (and its clock) until the condition holds, for up to 30 s of real time. */
  public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long deadline = System.currentTimeMillis() + 30000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
  }

  /** Signs in through the Facebook stand-in, as the login screen does, and marks the session. */
  public static ParseUser signIn() throws Exception {
    final ParseUser[] user = new ParseUser[1];
    final ParseException[] error = new ParseException[1];
    ParseFacebookUtils.logInWithReadPermissionsInBackground(null, Collections.singletonList("email"), new LogInCallback() {
      @Override
      public void done(ParseUser result, ParseException e) {
        user[0] = result;
        error[0] = e;
      }
    });
    waitFor("sign-in", () -> user[0] != null || error[0] != null);
    assertNotNull("sign-in failed: " + error[0], user[0]);
    QpoinUser.login();
    return user[0];
  }

  /** The activity the app started last, built and shown as the system would. */
  public static <T extends Activity> T next(Class<T> type) {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("no activity started", next);
    assertEquals(type.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(type, next).setup().get();
  }

  /** A merchant account (a _User row) with its business type; returns its id. */
  public static String merchant(String name, String businessTypeId, double latitude, double longitude,
                                JSONObject merchantData) throws Exception {
    return Backend.create("_User", new JSONObject()
            .put("username", name).put("password", "secret").put("name", name)
            .put("userType", "MERCHANT")
            .put("location", Backend.geoPoint(latitude, longitude))
            .put("merchantBusinessType", Backend.pointer("BusinessType", businessTypeId))
            .put("merchantData", merchantData));
  }

  /** The customer's active membership of a merchant. */
  public static String membership(String customerId, String merchantId, int point, int rate, int visit) throws Exception {
    return Backend.create("MerchantCustomer", new JSONObject()
            .put("customer", Backend.pointer("_User", customerId))
            .put("merchant", Backend.pointer("_User", merchantId))
            .put("point", point).put("rate", rate).put("visit", visit).put("active", true)
            .put("autoCheckIn", false).put("nearbyNotification", false).put("feedNotification", false));
  }

  /** The main screen as the app opens it for a signed-in user: the splash screen hands over at once. */
  public static MainActivity openMain() {
    Robolectric.buildActivity(SplashActivity.class).setup();
    return next(MainActivity.class);
  }

  /** The texts of the shown TextViews under a view, in layout order. */
  public static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView && view.isShown()) {
      texts.add(((TextView) view).getText().toString());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts;
  }
}
