/*
 * Reads the parcelled photo list and a start index from the launching intent once, in onCreate,
 * and hands the list to GalleryPagerAdapter before moving the pager to that index.
 */
package com.obnono.qpoin.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.GalleryPagerAdapter;
import com.obnono.qpoin.model.MerchantGallery;

import java.util.List;

/**
 * Full-screen pager over the gallery list passed under INTENT_GALLERY, opened at the photo
 * INTENT_POSITION.
 */
public class GalleryActivity extends BaseAppCompatActivity {

    /**
     * Callers must store the list as a parcelable ArrayList under this key, since
     * getParcelableArrayListExtra reads it back.
     */
    public static final String INTENT_GALLERY = "intentGallery";
    public static final String INTENT_POSITION = "intentPosition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        List<MerchantGallery> galleries = getIntent().getParcelableArrayListExtra(INTENT_GALLERY);
        int position = getIntent().getIntExtra(INTENT_POSITION, 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new GalleryPagerAdapter(this, galleries));
        // Called after setAdapter because ViewPager ignores a page change while it has no adapter.
        viewPager.setCurrentItem(position);
    }
}
