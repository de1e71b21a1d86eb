/*
 * Runs the app as a launcher would and records what it shows. start builds the splash screen and
 * advances the main looper six seconds past its delay. It then builds whichever activity the
 * splash started and lets it settle for a second. Finally it prints the visible texts and writes a
 * PNG of the decor view. Native graphics mode makes draw() put real pixels into the bitmap.
 */
package com.obnono.qpoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.qpoin.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): Robolectric hosts the app as a device would, from its launcher; the
 * splash delay is passed, then the screen it opens is reported and drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (next != null) {
      // The class is loaded by the intent's component name and the intent is passed on, so its
      // extras reach the new activity. If nothing was started, the splash screen itself is
      // reported.
      shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    System.out.println("Screen: " + shown.getClass().getSimpleName());
    View root = shown.getWindow().getDecorView();
    printTexts(root);
    // The bitmap takes the decor view's size after layout, with 4 bytes per pixel.
    Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(screen));
    // FileOutputStream does not create directories, so target must already exist.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so the quality value 100 has no effect.
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/screen.png");
  }

  private static void printTexts(View view) {
    // Both GONE and INVISIBLE views are skipped along with their whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Empty texts are skipped, so only shown strings are printed, depth-first in child order.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
