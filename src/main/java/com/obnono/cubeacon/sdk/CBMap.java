/*
 * Wraps a map record from a ParseObject, reading its name, width, height and image file once at
 * construction. getImageInBackground fetches the image file's bytes through the Parse file. It
 * then hands either a decoded Bitmap or an Exception to the caller's callback.
 */
package com.obnono.cubeacon.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obnono.cubeacon.sdk.callback.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Locale;

public class CBMap {
    static final String NAME = "name";
    static final String IMAGE = "image";
    static final String WIDTH = "width";
    static final String HEIGHT = "height";

    private static final String CLASS = "Maps";

    private ParseObject rawObject;
    private String name;
    private ParseFile image;
    private int width;
    private int height;

    /**
     * A null record leaves name and image null and width and height 0; createObject instead
     * returns null for such a record.
     */
    CBMap(ParseObject parseObject) {
        CBApp.getInstance();
        this.rawObject = parseObject;
        if (this.rawObject != null) {
            this.name = this.rawObject.getString(NAME);
            this.image = this.rawObject.getParseFile(IMAGE);
            this.width = this.rawObject.getInt(WIDTH);
            this.height = this.rawObject.getInt(HEIGHT);
        }
    }

    static CBMap createObject(ParseObject parseObject) {
        CBMap object = null;
        if (parseObject != null) {
            object = new CBMap(parseObject);
        }
        return object;
    }

    ParseObject getRawObject() {
        return rawObject;
    }

    public String getName() {
        return name;
    }

    ParseFile getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Nullable
    public String getImageUrl() {
        return image == null ? null : image.getUrl();
    }

    public void getImageInBackground(@NonNull final GetCallback<Bitmap> callback) {
        // With no image file, the callback runs at once on the calling thread with an error and a
        // null bitmap.
        if (image == null) {
            callback.done(new Exception("Image map is null"), null);
        } else {
            image.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e != null) {
                        // The error text carries the Parse error code and message; the callback
                        // still receives a null bitmap.
                        String s = String.format(Locale.getDefault(), "Error getting image, code=%d, message=%s", e.getCode(), e.getMessage());
                        callback.done(new Exception(s), null);
                    } else {
                        // decodeByteArray returns null for bytes it cannot decode, so the callback
                        // may then receive no error and a null bitmap.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        callback.done(null, bitmap);
                    }
                }
            });
        }
    }
}
