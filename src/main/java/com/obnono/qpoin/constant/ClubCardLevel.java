/*
 * Three club card tiers, each tied at construction to the drawable used as its card background.
 */
package com.obnono.qpoin.constant;

import android.support.annotation.DrawableRes;

import com.obnono.qpoin.R;

public enum ClubCardLevel {
    /**
     * Declaration order gives the ordinals 0, 1 and 2 for silver, gold and platinum.
     */
    SILVER(R.drawable.status_card_bg_silver), GOLD(R.drawable.status_card_bg_gold), PLATINUM(R.drawable.status_card_bg_platinum);

    @DrawableRes
    private int background;

    ClubCardLevel(int background) {
        this.background = background;
    }

    public @DrawableRes
    int getBackground() {
        return background;
    }
}
