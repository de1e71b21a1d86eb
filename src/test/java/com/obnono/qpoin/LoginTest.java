/*
 * Covers the login screen end to end against the local Parse server. A click on the login button
 * shows the progress bar and hides the button. It then either finishes the screen into
 * MainActivity with a signed-in QpoinUser and ParseUser, or shows a snackbar and brings the button
 * back. The FacebookAccount.PROPERTY_ACCOUNT_FILE system property picks the account the sign-in
 * uses. The failure test points it at a missing file and then at a written one.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.FacebookAccount;
import com.obnono.qpoin.activity.LoginActivity;
import com.obnono.qpoin.activity.MainActivity;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @After
  public void tearDown() {
    // The property is JVM-wide, so clearing it keeps one test's account file from reaching later
    // tests.
    System.clearProperty(FacebookAccount.PROPERTY_ACCOUNT_FILE);
  }

  @Test
  public void newThenReturningAccountEndsOnMainSignedIn() throws Exception {
    // The first sign-in creates the _User row with the account id in its authData. After logout
    // the same account signs in to the same row again, so only one _User row exists.
    String id = signInFromLoginScreen(true);
    assertEquals("10154321098765432", Backend.get("_User", id).getJSONObject("authData")
            .getJSONObject("facebook").getString("id"));
    QpoinUser.logout();
    assertEquals(id, signInFromLoginScreen(false));
    assertEquals(1, Backend.find("_User", "{}").length());
  }

  @Test
  public void cancelledAndRefusedShowSnackbarAndBringButtonBack() throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // A missing account file is expected to read as a cancelled login, and the written file as a
    // refusal.
    System.setProperty(FacebookAccount.PROPERTY_ACCOUNT_FILE, "no-such-account.json");
    tryLogin(login, "Login into Facebook cancelled!");
    File refused = File.createTempFile("refused", ".json");
    Files.write(refused.toPath(), "{\"id\":\"10154321098765432\",\"access_token\":\"\"}".getBytes("UTF-8"));
    System.setProperty(FacebookAccount.PROPERTY_ACCOUNT_FILE, refused.getPath());
    tryLogin(login, "Unable to login");
    // After both failures nothing is signed in locally, no screen has started, and the server
    // holds no _User row.
    assertNull(QpoinUser.getInstance());
    assertNull(ParseUser.getCurrentUser());
    assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    assertEquals(0, Backend.find("_User", "{}").length());
  }

  /** Clicks the login button and waits for the main screen; returns the signed-in user's id. */
  private static String signInFromLoginScreen(boolean isNew) throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    shown(login, "Login with Facebook").performClick();
    assertEquals(View.VISIBLE, login.findViewById(R.id.progressBar).getVisibility());
    assertEquals(View.GONE, login.findViewById(R.id.login_state).getVisibility());
    // The login screen finishes only after handing over to the main screen, so isFinishing marks
    // the end of the asynchronous sign-in.
    Host.waitFor("main screen", login::isFinishing);
    Intent next = shadowOf(login.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertNotNull(QpoinUser.getInstance());
    // isNew tells the first sign-in, which created the row, from the returning one.
    assertEquals(isNew, ParseUser.getCurrentUser().isNew());
    assertTrue(ParseUser.getCurrentUser().isAuthenticated());
    return QpoinUser.getInstance().getCustomerId();
  }

  /**
   * The same activity is reused, so the button must be back after the first failure for the second
   * click to find it.
   */
  private static void tryLogin(LoginActivity login, String snackbar) throws Exception {
    shown(login, "Login with Facebook").performClick();
    Host.waitFor(snackbar, () -> shown(login, snackbar) != null);
    assertEquals(View.VISIBLE, login.findViewById(R.id.login_state).getVisibility());
    assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
  }

  /** The visible view showing the text, or null. */
  private static View shown(Activity activity, String text) {
    ArrayList<View> views = new ArrayList<>();
    // Returns the first view in the decor view's tree that findViewsWithText matches.
    activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
    return views.isEmpty() ? null : views.get(0);
  }
}
