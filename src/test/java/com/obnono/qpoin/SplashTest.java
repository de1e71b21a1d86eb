/*
 * Checks the splash screen's two paths. With no user, it shows the version and a footer with the
 * current year, then opens the login screen after about five seconds. With a signed-in user, it
 * finishes at once and opens the main screen.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obnono.qpoin.activity.LoginActivity;
import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void withoutUserOpensLoginAfterFiveSeconds() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The footer must contain the current year, so the check reads it from the clock instead of a
    // fixed value.
    assertEquals("Version 1.0.0 (demo)", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
    assertTrue(((TextView) splash.findViewById(R.id.txtFooter)).getText().toString()
            .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    // After 4.9 s nothing has started yet, and 0.2 s more passes the delay, which pins it between
    // 4.9 and 5.1 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    Host.next(LoginActivity.class);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void signedInUserOpensMainAtOnce() throws Exception {
    Host.signIn();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Finishing is checked right after setup with no idling, so the main screen is opened without
    // the delay.
    assertTrue(splash.isFinishing());
    Host.next(MainActivity.class);
  }
}
