/*
 * Static display helpers: blurring a drawable resource with the RenderScript intrinsic blur,
 * formatting a date as day, short month and year, and shortening large counts with a metric
 * suffix. The methods share only the constants declared at the top, and gaussianBlurDrawable wraps
 * the bitmap made by gaussianBlurBitmap.
 */
package com.obnono.qpoin.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Utility {

    private static final float BLUR_RADIUS = 25f;

    /**
     * Keyed by powers of a thousand, so floorEntry returns the largest unit not above a value, for
     * example 2_500_000 maps to 1_000_000 and "M".
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<Long, String>() {
        {
            put(1_000L, "k");
            put(1_000_000L, "M");
            put(1_000_000_000L, "G");
            put(1_000_000_000_000L, "T");
            put(1_000_000_000_000_000L, "P");
            put(1_000_000_000_000_000_000L, "E");
        }
    };

    public static Bitmap gaussianBlurBitmap(@NonNull Context context, @DrawableRes int imageRes) {
        Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(), imageRes);
        // The mutable copy with the same config receives the blur output, while the decoded
        // original stays the unchanged input.
        Bitmap blurredBitmap = originBitmap.copy(originBitmap.getConfig(), true);

        RenderScript renderScript = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, originBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, blurredBitmap);

        // U8_4 is four 8-bit channels per pixel, and 25 is the largest radius the intrinsic
        // accepts.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(blurredBitmap);
        renderScript.destroy();

        return blurredBitmap;
    }

    public static Drawable gaussianBlurDrawable(@NonNull Context context, @DrawableRes int imageRes) {
        return new BitmapDrawable(context.getResources(), gaussianBlurBitmap(context, imageRes));
    }

    public static String getFormattedDate(Date date) {
        String str;
        if (date == null) {
            str = "-";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            str = sdf.format(date);
        }

        return str;
    }

    /**
     * Example: 1500 gets 1000 and "k", truncated is 1500 / 100 = 15, and 1.5 differs from 15 / 10
     * = 1, so "1.5k". For 12345, truncated is 123, which is not under 100, so "12k". For 2000, 2.0
     * equals 2, so "2k".
     */
    public static String prettyfyNumber(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return prettyfyNumber(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + prettyfyNumber(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A fractional digit is shown only when the result is under ten units and that digit is
        // not zero.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        if (hasDecimal) {
            return (truncated / 10d) + suffix;
        } else {
            return (truncated / 10) + suffix;
        }

    }
}
