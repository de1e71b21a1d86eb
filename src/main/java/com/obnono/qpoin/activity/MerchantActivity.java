/*
 * Displays one merchant's page: a cover image, a round logo, the title, and a stack of fragments
 * that grows once the user has joined. onCreate gets the Merchant from one of three sources, then
 * calls updateView, which needs merchant to be set. The sources are raw Parcel bytes from a
 * home-screen shortcut, a parcelable from the caller, or a background fetch by id. Membership is
 * looked up in SessionManager by merchant id. A non-member sees a join snackbar that leads to
 * joinMerchant, which on success stores the new MerchantCustomer and runs updateView again. The
 * logo bitmap is shared between the intent, the Picasso download and getMerchantLogo.
 */
package com.obnono.qpoin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obnono.qpoin.Qpoin;
import com.obnono.qpoin.R;
import com.obnono.qpoin.callback.CloudCallback;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.fragment.ClubCardFragment;
import com.obnono.qpoin.fragment.GalleryFragment;
import com.obnono.qpoin.fragment.InfoFragment;
import com.obnono.qpoin.fragment.ReviewFragment;
import com.obnono.qpoin.fragment.UnlockRewardsFragment;
import com.obnono.qpoin.helper.RoundedTransformation;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;

public class MerchantActivity extends BaseAppCompatActivity {

    private static final String TAG = MerchantActivity.class.getSimpleName();

    /**
     * Extra holding the merchant's id as a String. It is read only when no Merchant object came
     * with the intent, and the same key passes the id on to MerchantSettingActivity.
     */
    public static final String INTENT_MERCHANT_ID = "merchantId";
    /**
     * Holds either a Merchant parcelable or, when started from a shortcut, the marshalled Parcel
     * bytes packed into a String.
     */
    public static final String INTENT_MERCHANT = "intent_merchant";
    /**
     * Optional Bitmap; when present, updateView shows it instead of downloading the logo.
     */
    public static final String INTENT_MERCHANT_LOGO = "intent_merchant_logo";
    /**
     * True when launched from a home-screen shortcut. It picks how INTENT_MERCHANT is decoded and
     * turns off the Up button.
     */
    public static final String INTENT_ISFROM_SHORTCUT = "intent_isfrom_shortcut";

    private Merchant merchant;
    /**
     * Supplied by the intent or filled in when the Picasso download finishes; it stays null until
     * one of those happens.
     */
    private Bitmap merchantLogo;
    private boolean startFromShortcut;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private View snackbarView;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        startFromShortcut = getIntent().getBooleanExtra(INTENT_ISFROM_SHORTCUT, false);
        merchantLogo = getIntent().getParcelableExtra(INTENT_MERCHANT_LOGO);

        if (startFromShortcut) {
            Log.d(TAG, "merchant@HomeScreen");

            String s = getIntent().getStringExtra(INTENT_MERCHANT);
            try {
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the Parcel bytes
                // come back out of the String unchanged.
                byte[] raw = s.getBytes("ISO-8859-1");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(raw, 0, raw.length);
                // unmarshall leaves the read position at the end of the data, so it has to be
                // rewound to 0 before Merchant reads its fields.
                parcel.setDataPosition(0);
                merchant = new Merchant(parcel);
                // Parcel.obtain takes the parcel from a shared pool, so it is recycled once
                // Merchant has read from it.
                parcel.recycle();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            Log.d(TAG, "merchant@MainActivity");

            merchant = getIntent().getParcelableExtra(INTENT_MERCHANT);
        }
        // No merchant in the intent: fetch the merchant data from the server by its id
        if (merchant == null) {
            final String merchantId = getIntent().getStringExtra(INTENT_MERCHANT_ID);
            // onPreExecute and onPostExecute run on the UI thread around the blocking query in
            // doInBackground. The loading dialog therefore covers exactly the time the fetch
            // takes.
            new AsyncTask<Void, Void, ParseUser>() {
                @Override
                protected void onPreExecute() {
                    showLoading();
                }

                @Override
                protected ParseUser doInBackground(Void... params) {
                    // Stays null if the query throws, so onPostExecute reports a fetch error and a
                    // missing result the same way.
                    ParseUser cloudMerchantObject = null;
                    try {
                        cloudMerchantObject = CloudMerchant.getCloudMerchantObject(merchantId);
                    } catch (ParseException e) {
                        Log.e(TAG, "Error fetching merchant data, code=" + e.getCode() + ", message=" + e.getMessage());
                    }
                    return cloudMerchantObject;
                }

                @Override
                protected void onPostExecute(ParseUser cloudMerchant) {
                    hideLoading();

                    // On failure merchant stays null and updateView is never called, so the screen
                    // keeps only its bare layout.
                    if (cloudMerchant == null) {
                        showSnackBar("Cannot get merchant data, check your internet connection!");
                    }
                    else {
                        merchant = new Merchant(cloudMerchant);

                        updateView();
                    }
                }
            }.execute();
        }
        else {
            updateView();
        }
    }

    /**
     * Requires a non-null merchant. It replaces the fragments in their containers, so those that
     * a recreated activity restores and those of an earlier call are not shown twice.
     */
    private void updateView() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        snackbarView = findViewById(R.id.snackbar_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(merchant.getName());
            collapsingToolbarLayout.setTitle(merchant.getName());

            // Up and home are enabled only when the activity was not launched from a shortcut;
            // onSupportNavigateUp treats Up as Back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!startFromShortcut);
            getSupportActionBar().setHomeButtonEnabled(!startFromShortcut);
        }

        // A null result means the user has not joined this merchant. The same value decides both
        // the join bar and the member-only fragments below.
        MerchantCustomer merchantCustomer = SessionManager.getInstance().getMerchantCustomer(merchant.getId());
        if (merchantCustomer == null) {
            // LENGTH_INDEFINITE keeps the bar up until it is dismissed. Its JOIN action opens the
            // confirmation dialog in joinMerchant.
            Snackbar.make(coordinatorLayout, "Join merchant now?", Snackbar.LENGTH_INDEFINITE)
                    .setAction("JOIN", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinMerchant(merchant);
                        }
                    }).show();
            snackbarView.setVisibility(View.VISIBLE);
        }
        else {
            snackbarView.setVisibility(View.GONE);
        }

        // load merchant image cover
        ImageView merchantCover = (ImageView) findViewById(R.id.backdrop);
        Picasso.with(this)
                .load(TextUtils.isEmpty(merchant.getCoverUrl()) ? merchant.getBusinessType().getCoverUrl()
                                                                : merchant.getCoverUrl())
                .fit()
                .centerCrop()
                .into(merchantCover);

        // load merchant image logo
        final ImageView imageViewMerchant = (ImageView) findViewById(R.id.image_merchant);
        if (merchantLogo == null) {
            Log.d(TAG, "merchant logo == null");

            // A Target, rather than loading straight into the view, lets the callback also keep
            // the bitmap in merchantLogo. Failures and placeholders are ignored, so on error the
            // view keeps whatever it showed before.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageViewMerchant.setImageBitmap(bitmap);
                    merchantLogo = bitmap;
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.with(this)
                    .load(merchant.getLogoUrl())
                    .resizeDimen(R.dimen.image_merchant_home, R.dimen.image_merchant_home)
                    .transform(new RoundedTransformation())
                    .into(target);

            // keep a strong reference to the target so it is not garbage collected
            imageViewMerchant.setTag(target);
        }
        else {
            Log.d(TAG, "merchant logo != null");

            // A logo passed in the intent is shown directly, with no download.
            imageViewMerchant.setImageBitmap(merchantLogo);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // One shared Bundle carries the merchant to every fragment, keyed by the Merchant class's
        // simple name.
        Bundle args = new Bundle();
        args.putParcelable(Merchant.class.getSimpleName(), merchant);

        InfoFragment infoFragment = new InfoFragment();
        infoFragment.setArguments(args);
        fragmentTransaction.replace(R.id.merchant_fragment_info, infoFragment);

        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setArguments(args);
        fragmentTransaction.replace(R.id.merchant_fragment_galery, galleryFragment);

        // The unlock-rewards, club-card and review fragments are added only for members, while
        // info and gallery are always added.
        if (merchantCustomer != null) {
            UnlockRewardsFragment unlockFragment = new UnlockRewardsFragment();
            unlockFragment.setArguments(args);
            fragmentTransaction.replace(R.id.merchant_fragment_unlock_rewards, unlockFragment);

            ClubCardFragment clubCardFragment = new ClubCardFragment();
            clubCardFragment.setArguments(args);
            fragmentTransaction.replace(R.id.merchant_fragment_clubcard, clubCardFragment);

            ReviewFragment reviewFragment = new ReviewFragment();
            reviewFragment.setArguments(args);
            fragmentTransaction.replace(R.id.merchant_fragment_review, reviewFragment);
        }

        // commit only schedules the transaction; the fragments attach on a later pass of the main
        // thread.
        fragmentTransaction.commit();
    }

    /**
     * Returns null while the server fetch is still pending or after it has failed.
     */
    public Merchant getMerchant() {
        return merchant;
    }

    public Bitmap getMerchantLogo() {
        return merchantLogo;
    }

    /**
     * Asks for confirmation first, and the cloud call runs only on Yes, with the loading dialog up
     * during the call. On failure a toast shows the error message and nothing else changes. On
     * success the app-wide merchant data is reset and the new membership is stored before
     * updateView runs.
     */
    public void joinMerchant(final Merchant merchant) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(merchant.getName())
                .setMessage("Do you want to join now?")
                .setPositiveButton("Yes, Join", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showLoading(String.format("Joining `%s`...", merchant.getName()));

                        CloudMerchantCustomer.addMerchantCustomer(merchant, new CloudCallback<MerchantCustomer>() {
                            @Override
                            public void done(Exception err, MerchantCustomer merchantCustomer) {
                                hideLoading();

                                if (err != null) {
                                    toastLong("Error adding merchant customer, cause : " + err.getMessage());
                                }
                                else {
                                    Qpoin.getInstance().resetMerchantData();

                                    // This has to come before updateView, because the
                                    // SessionManager lookup there must now find the membership.
                                    SessionManager.getInstance().addOrUpdateMerchantCustomer(merchantCustomer);

                                    // updateView runs again for the member: it hides the join bar
                                    // and adds the member-only fragments.
                                    updateView();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("No, Later", null);

        alertDialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu from resources.
        getMenuInflater().inflate(R.menu.menu_merchant, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item goes to the superclass.
        boolean result = true;

        // handle actions bar item clicks here
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.action_shop_now) {
            intent = new Intent(this, ShopNowActivity.class);
        }
        else if (id == R.id.action_advertising) {
            intent = new Intent(this, StorylineActivity.class);
        }
        else if (id == R.id.action_settings && merchant != null) {
            MerchantCustomer merchantCustomer = SessionManager.getInstance().getMerchantCustomer(merchant.getId());
            if (merchantCustomer == null) {
                toastLong("You're not joined yet!");
                return result;
            }

            intent = new Intent(this, MerchantSettingActivity.class);
            intent.putExtra(INTENT_MERCHANT_ID, merchant.getId());
        }

        if (intent != null) {
            startActivity(intent);
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up and Back behave the same: this activity simply closes.
        onBackPressed();

        return true;
    }
}
