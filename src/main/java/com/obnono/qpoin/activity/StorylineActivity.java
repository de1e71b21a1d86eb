/*
 * Displays a fixed promotional image in a zoomable photo view and offers a redeem menu action.
 * Choosing redeem posts a local high-priority notification carrying the promo title and message.
 * Tapping the notification or its redeem button reopens this activity through a pending intent.
 */
package com.obnono.qpoin.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.obnono.qpoin.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Random;

import uk.co.senab.photoview.PhotoView;

public class StorylineActivity extends BaseAppCompatActivity {

    public static final String INTENT_IS_SHOWN = "IntentIsShown";
    public static final String INTENT_NOTIFICATION = "IntentNotification";
    public static final String INTENT_SOURCE_TYPE = "IntentSourceType";

    private PhotoView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storyline);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Promo Discount");
        }

        imageView = (PhotoView) findViewById(R.id.imageview);

        // Picasso shows the placeholder while the bundled promo drawable is decoded into the photo
        // view.
        Picasso.with(this)
                .load(R.drawable.promo_excelso)
                .placeholder(R.drawable.placeholder)
                .into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_storyline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handleStatus;
        int id = item.getItemId();
        if (id == R.id.action_redeem) {
            // Casting the millisecond clock to int keeps only its low 32 bits. It serves as the
            // notification id, so each redeem tap normally posts a separate notification rather
            // than replacing the last one.
            int notifId = (int) System.currentTimeMillis();
            Random random = new Random();
            // A random request code makes the system treat this pending intent as a new one, so
            // FLAG_UPDATE_CURRENT only updates an earlier one if the codes collide.
            int requestId = random.nextInt();

            // The extras bundle holds a null entry under INTENT_NOTIFICATION and is nested in the
            // intent under the key "Bundle", the class's simple name.
            Bundle bundle = new Bundle();
            bundle.putParcelable(StorylineActivity.INTENT_NOTIFICATION, null);
            Intent notificationIntent = new Intent(this, StorylineActivity.class);
            notificationIntent.putExtra(Bundle.class.getSimpleName(), bundle);
            PendingIntent pIntent = PendingIntent.getActivity(this, requestId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String title = "Brewhaven Promo Discount", message = "Get discount 30% off for all beverages. Terms & condition apply. This promotion cannot be combined with any other promotion. Valid only at Brewhaven Harbor Point!";

            // Ticker text joins the title and message with a colon and a space.
            String tickerText = String.format(Locale.getDefault(), "%s: %s", title, message);
            NotificationManager mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.advertising, "REDEEM NOW", pIntent).build();
            // Big text style lets the full message show when the notification is expanded, whereas
            // the collapsed view shows only as much of the content text as fits.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                    .bigText(message)
                    .setBigContentTitle(title);
            // Maximum priority with all defaults (sound, vibration, lights) makes the notification
            // prominent, and auto cancel removes it once its content is tapped. The action button
            // uses the same pending intent as the content.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.advertising)
                    .setAutoCancel(true)
                    .setStyle(style)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .addAction(action)
                    .setLargeIcon(icon);

            if (mNM != null && builder != null) mNM.notify(notifId, builder.build());
            handleStatus = true;
        } else {
            // Other items, such as the home button, fall through to the base class handling.
            handleStatus = super.onOptionsItemSelected(item);
        }

        return handleStatus;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }
}
