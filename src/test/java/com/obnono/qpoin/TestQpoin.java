package com.obnono.qpoin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obnono.qpoin.constant.TabDataMain;
import com.obnono.qpoin.constant.TabDataShopNow;
import com.obnono.qpoin.helper.SessionManager;
import com.parse.Parse;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part: Robolectric builds a new application for every test in one JVM, while the
 * libraries and the app keep static state from the last one. This clears that state, then runs
 * Qpoin's own start-up.
 */
public class TestQpoin extends Qpoin {

  @Override
  public void onCreate() {
    try {
      Method destroy = Parse.class.getDeclaredMethod("destroy");
      destroy.setAccessible(true);
      destroy.invoke(null);
      set(Picasso.class, null, "singleton", null);
      set(SessionManager.class, null, "instance", null);
      set(QpoinUser.class, null, "instance", null);
      for (TabDataMain tab : TabDataMain.values()) {
        set(TabDataMain.class, tab, "fragment", tab.getFragment().getClass().newInstance());
      }
      for (TabDataShopNow tab : TabDataShopNow.values()) {
        set(TabDataShopNow.class, tab, "fragment", tab.getFragment().getClass().newInstance());
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // normal permissions of the manifest, which a device grants at install
    shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    super.onCreate();
  }

  static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
