/*
 * Application class that sets up shared services at process start and keeps state shared across
 * screens. onCreate stores the process-wide instance, initializes the session helper and Parse,
 * and records device details on the Parse installation. It also installs a Picasso singleton and
 * sets up beacon region monitoring with itself as the notifier. The region callbacks log
 * transitions; for the configured region while in background mode, they post a notification built
 * by showNotification. Synchronized accessors hold cached merchant lists that screens can share.
 */
package com.obnono.qpoin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.obnono.cubeacon.beacon.BeaconManager;
import com.obnono.cubeacon.beacon.BeaconParser;
import com.obnono.cubeacon.beacon.Identifier;
import com.obnono.cubeacon.beacon.Region;
import com.obnono.cubeacon.beacon.logging.LogManager;
import com.obnono.cubeacon.beacon.powersave.BackgroundPowerSaver;
import com.obnono.cubeacon.beacon.startup.BootstrapNotifier;
import com.obnono.cubeacon.beacon.startup.RegionBootstrap;
import com.obnono.cubeacon.sdk.CBDevice;
import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.StorylineActivity;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.BusinessTypeMerchant;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.PushNotification;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Qpoin extends Application implements BootstrapNotifier {

  private final static String TAG = Qpoin.class.getSimpleName();

  private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
  /**
   * The single region handed to RegionBootstrap and compared against in the region callbacks.
   */
  private static final Region REGION_TESTING = new Region("QpoinBackgroundRegion", Identifier.parse("CB10023F-A318-3394-4199-A8730C7C1AEC"), Identifier.fromInt(65535), Identifier.fromInt(65535));

  private BeaconManager beaconManager;
  private RegionBootstrap regionBootstrap;
  private List<Merchant> merchantListMyClub;
  private List<BusinessTypeMerchant> merchantListHome;
  public ParseGeoPoint lastKnownLocation;

  /**
   * Returns null until onCreate has run, since the instance is only assigned there.
   */
  public static Qpoin getInstance() {
    return Singleton.INSTANCE;
  }

  private static class Singleton {
    public static Qpoin INSTANCE;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned first so code called during the rest of onCreate can already reach getInstance.
    Singleton.INSTANCE = this;
    SessionManager.initialize(this);
    Parse.initialize(this);

    // Register or Sync CBDevice
    ParseInstallation pInstallation = ParseInstallation.getCurrentInstallation();
    pInstallation.put("deviceOsVersion", CBDevice.getOsVersion());
    pInstallation.put("deviceManufacturer", CBDevice.getDeviceManufacturer());
    pInstallation.put("deviceModel", CBDevice.getDeviceModel());
    // Links the installation to the signed-in user only when one exists. saveInBackground then
    // uploads asynchronously, so startup does not wait on the network.
    if (ParseUser.getCurrentUser() != null) {
      // Link Installation with User
      pInstallation.put("customer", ParseUser.getCurrentUser());
    }
    pInstallation.saveInBackground();

    ParseFacebookUtils.initialize(this);

    // Picasso Config
    OkHttpDownloader downloader = new OkHttpDownloader(this, Integer.MAX_VALUE);
    Picasso.Builder builder = new Picasso.Builder(this);
    builder.downloader(downloader);

    // Must be set before any Picasso.with call, which would otherwise create the default singleton
    // first. From then on every load goes through the OkHttp downloader, whose cache limit is
    // Integer.MAX_VALUE bytes.
    Picasso picassoInstance = builder.build();
    Picasso.setSingletonInstance(picassoInstance);

    // Enable beacon region monitoring
    BeaconParser iBeaconLayout = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
    beaconManager = BeaconManager.getInstanceForApplication(this);
    // Clearing the parser list before adding leaves this one layout as the only format beacons are
    // decoded with.
    beaconManager.getBeaconParsers().clear();
    beaconManager.getBeaconParsers().add(iBeaconLayout);

    // Hands REGION_TESTING and this notifier to RegionBootstrap, and keeps the result so
    // getRegionBootstrap can expose it.
    regionBootstrap = new RegionBootstrap(this, REGION_TESTING);

    BackgroundPowerSaver.initialize(this);
  }

  public String getMessage(int msgId) {
    return this.getResources().getString(msgId);
  }

  /**
   * Enter and exit only log, noting whether the region equals REGION_TESTING.
   */
  @Override
  public void didEnterRegion(Region region) {
    if (REGION_TESTING.equals(region)) {
      LogManager.d(TAG, "did enter region_testing=" + region.toString());
    } else {
      LogManager.d(TAG, "did enter region=" + region.toString());
    }
  }

  @Override
  public void didExitRegion(Region region) {
    if (REGION_TESTING.equals(region)) {
      LogManager.d(TAG, "did exit region_testing=" + region.toString());
    } else {
      LogManager.d(TAG, "did exit region=" + region.toString());
    }
  }

  @Override
  public void didDetermineStateForRegion(int state, Region region) {
    PushNotification data = new PushNotification();
    if (REGION_TESTING.equals(region)) {
      LogManager.d(TAG, "region_testing=" + region.toString() + " on state=" + (state == 1 ? "ENTER" : "EXIT"));
      data.setTitle("Qpoin Notification Test");
      data.setMessage((state == 1 ? "Entering" : "Exiting") + " REGION_TESTING=" + region.toString());

      if (beaconManager.isInBackgroundMode()) {
        this.showNotification(data);
      }

    } else {
      LogManager.d(TAG, "region=" + region.toString() + " on state=" + (state == 1 ? "ENTER" : "EXIT"));
    }
  }

  public RegionBootstrap getRegionBootstrap() {
    return regionBootstrap;
  }

  /**
   * These accessors and resetMerchantData all lock the Application instance, so a reset clears
   * both lists without a concurrent get or set interleaving.
   */
  public synchronized List<Merchant> getMerchantListMyClub() {
    return merchantListMyClub;
  }

  public synchronized void setMerchantListMyClub(List<Merchant> merchantListMyClub) {
    this.merchantListMyClub = merchantListMyClub;
  }

  public synchronized List<BusinessTypeMerchant> getMerchantListHome() {
    return merchantListHome;
  }

  public synchronized void setMerchantListHome(List<BusinessTypeMerchant> merchantListHome) {
    this.merchantListHome = merchantListHome;
  }

  public synchronized void resetMerchantData() {
    this.merchantListHome = null;
    this.merchantListMyClub = null;
  }

  /**
   * Builds a notification whose tap opens StorylineActivity when the payload has a source type, or
   * MainActivity otherwise. MainActivity's declared parent chain sits beneath it for back
   * navigation. A null payload is accepted and gets default title, message and action text.
   */
  public void showNotification(@Nullable PushNotification data) {

    final Class targetBackstackActivity = MainActivity.class;

    // The truncated current time serves as the notification id, so calls made in different
    // milliseconds post separate notifications instead of replacing one.
    int when = (int) System.currentTimeMillis();
    Random r = new Random();
    // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
    // overwrite the extras of an earlier notification's intent.
    int contentIntentRequestCode = r.nextInt();

    Intent notificationIntent;

    if (data != null && data.getSourceType() != null) {

      notificationIntent = new Intent(this, StorylineActivity.class);

      notificationIntent.putExtra(StorylineActivity.INTENT_SOURCE_TYPE, data.getSourceType().name());
      // LOCAL payloads carry today's date number and the beacon id, and SERVER payloads carry the
      // notification id. Any other source type gets only the source-type name.
      switch (data.getSourceType()) {
        case LOCAL:
          notificationIntent.putExtra(StorylineActivity.INTENT_IS_SHOWN, getTodayDateNumber());
          notificationIntent.putExtra(StorylineActivity.INTENT_NOTIFICATION, data.getBeacon().getId());
          break;
        case SERVER:
          notificationIntent.putExtra(StorylineActivity.INTENT_NOTIFICATION, data.getId());
          break;
      }

    } else {
      notificationIntent = new Intent(this, targetBackstackActivity);
    }

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addParentStack(targetBackstackActivity);
    stackBuilder.addNextIntent(notificationIntent);

    PendingIntent pIntent = stackBuilder.getPendingIntent(contentIntentRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

    // Missing or empty fields fall back to fixed defaults. The ticker joins title and message as
    // title, colon, message.
    final String title = (data != null && !TextUtils.isEmpty(data.getTitle())) ? data.getTitle() : "Qpoin";
    final String message = (data != null && !TextUtils.isEmpty(data.getMessage())) ? data.getMessage() : "You have receive notification.";
    final String tickerText = String.format(Locale.getDefault(), "%s: %s", title, message);
    final String actionText = (data != null && !TextUtils.isEmpty(data.getActionText())) ? data.getActionText() : "OPEN NOW";

    NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder builder = null;
    // The action button reuses the same PendingIntent as tapping the notification body.
    NotificationCompat.Action action =
            new NotificationCompat.Action.Builder(R.drawable.advertising, actionText, pIntent).build();

    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    bigText.bigText(message);
    bigText.setBigContentTitle(title);

    // Maximum priority with DEFAULT_ALL turns on sound, vibration and lights, and auto-cancel
    // removes the notification once tapped.
    builder = new NotificationCompat
            .Builder(this)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setTicker(tickerText)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pIntent)
            .setSmallIcon(R.drawable.advertising)
            .setAutoCancel(true)
            .setStyle(bigText)
            .setDefaults(Notification.DEFAULT_ALL)
            .addAction(action)
            .setLargeIcon(icon);

    // getSystemService can return null, in which case nothing is posted.
    if (manager != null && builder != null) {
      manager.notify(when, builder.build());
    }
  }

  /**
   * Formats today as year, month and day digits and parses them as one eight-digit int, well under
   * Integer.MAX_VALUE. The formatter uses the default time zone, so the number changes at local
   * midnight.
   */
  private int getTodayDateNumber() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    String strNow = sdf.format(new Date());
    return Integer.parseInt(strNow);
  }
}
