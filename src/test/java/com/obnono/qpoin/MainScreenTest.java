/*
 * Checks the main screen as opened for a signed-in user. The tab bar must hold four tabs with
 * these titles and icons in order, with Home selected. Because no location permission was granted,
 * opening the screen must also have started the beacon SDK's CheckerActivity with
 * LOCATION_PERMISSION among its requirements.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.obnono.qpoin.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Before
  public void setUp() throws Exception {
    Backend.reset();
  }

  @Test
  public void fourTabsAndTheRequirementCheck() throws Exception {
    Host.signIn();
    MainActivity main = Host.openMain();

    TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
    String[] titles = {"Home", "Nearby", "My Clubs", "Profile"};
    int[] icons = {R.drawable.tab_newsfeed, R.drawable.tab_nearby, R.drawable.tab_myclub, R.drawable.tab_profile};
    assertEquals(4, tabs.getTabCount());
    for (int i = 0; i < 4; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
      // Icons are compared by the drawable resource each was created from.
      assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
    }
    assertTrue(tabs.getTabAt(0).isSelected());

    // no location permission was granted: the beacon SDK's checker screen asks for it
    Intent checker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("com.obnono.cubeacon.sdk.SystemRequirementHelper$CheckerActivity", checker.getComponent().getClassName());
    // The requirements extra is read through String.valueOf, so the check does not depend on the
    // extra's type.
    assertTrue(String.valueOf(checker.getExtras().get("requirements")).contains("LOCATION_PERMISSION"));
  }
}
