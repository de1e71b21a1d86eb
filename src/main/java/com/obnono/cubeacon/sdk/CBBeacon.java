/*
 * Wraps a beacon record read from a ParseObject. createObject reads the record's name, UUID,
 * major, minor, color and linked map, and keeps the source object and its id. Live radio readings
 * come from the attached clBeacon; until one is attached, the signal getters return 0, null or
 * UNKNOWN. Two instances are equal when UUID, major and minor match. A Parcel carries these fields
 * plus clBeacon and storyline, but not map, id or the ParseObject.
 */
package com.obnono.cubeacon.sdk;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.cubeacon.beacon.Beacon;
import com.obnono.cubeacon.sdk.constant.Proximity;
import com.parse.ParseObject;

import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("unused")
public class CBBeacon implements Parcelable {
    /**
     * Keys of the Parse record fields.
     */
    static final String KEY_NAME = "name";
    static final String KEY_UUID = "uuid";
    static final String KEY_MINOR = "minor";
    static final String KEY_MAJOR = "major";
    static final String KEY_COLOR = "color";
    static final String KEY_MAPS = "mapId";
    static final String KEY_POSITION = "position";

    private static final String CLASS = "Beacons";

    private ParseObject rawObject;
    private String id;
    private CBMap map;
    private String name;
    private UUID uuid;
    private int major;
    private int minor;
    private int color;

    /**
     * Scan result for this beacon, left package-private so other classes in this package can
     * attach it; every signal getter reads from it.
     */
    Beacon clBeacon;
    CBStoryline storyline;

    private CBBeacon(CBMap map, String name, UUID uuid, int major, int minor, int color) {
        this.map = map;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.color = color;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; map, id and rawObject stay null
     * for an unparceled beacon.
     */
    protected CBBeacon(Parcel in) {
        name = in.readString();
        uuid = (UUID) in.readSerializable();
        major = in.readInt();
        minor = in.readInt();
        color = in.readInt();
        clBeacon = in.readParcelable(Beacon.class.getClassLoader());
        storyline = in.readParcelable(CBStoryline.class.getClassLoader());
    }

    /**
     * Returns null for a null record. A missing map link gives a null map, while a missing or
     * malformed uuid or color string throws from UUID.fromString or Color.parseColor.
     */
    static CBBeacon createObject(ParseObject parseObject) {
        CBApp.getInstance();
        CBBeacon object = null;
        if (parseObject != null) {
            object = new CBBeacon(
                    CBMap.createObject(parseObject.getParseObject(KEY_MAPS)),
                    parseObject.getString(KEY_NAME),
                    UUID.fromString(parseObject.getString(KEY_UUID)),
                    parseObject.getInt(KEY_MAJOR),
                    parseObject.getInt(KEY_MINOR),
                    Color.parseColor(parseObject.getString(KEY_COLOR))
            );
            object.rawObject = parseObject;
            object.id = parseObject.getObjectId();
        }
        return object;
    }

    ParseObject getRawObject() {
        return rawObject;
    }

    String getId() {
        return id;
    }

    public CBStoryline getStoryline() {
        return storyline;
    }

    public CBMap getMap() {
        return map;
    }

    public String getName() {
        return name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getColor() {
        return color;
    }

    public String getColorHex() {
        // Masks off the alpha byte and pads to six hex digits, so 0xFF00FF00 gives "#00FF00" and
        // 0x000000AB gives "#0000AB".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public String getMacAddress() {
        return clBeacon == null ? null : clBeacon.getBluetoothAddress();
    }

    public int getMeasuredPower() {
        return clBeacon == null ? 0 : clBeacon.getTxPower();
    }

    public int getRssi() {
        return clBeacon == null ? 0 : clBeacon.getRssi();
    }

    public double getAccuracy() {
        return clBeacon == null ? 0 : clBeacon.getDistance();
    }

    public Proximity getProximity() {
        // With no scan result the proximity is UNKNOWN rather than derived from the 0 accuracy
        // fallback.
        return clBeacon == null ? Proximity.UNKNOWN : Proximity.fromAccuracy(getAccuracy());
    }

    Beacon getCLBeacon() {
        return clBeacon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        boolean same = false;
        if (o instanceof CBBeacon) {
            CBBeacon other = (CBBeacon) o;
            // Only UUID, major and minor decide equality; name, color, map and scan data are
            // ignored.
            same = uuid.equals(other.getUUID()) &&
                    major == other.major &&
                    minor == other.minor;
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal beacons get equal hash
        // codes.
        int result = uuid.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        // Formats as uuid-major-minor, so major 1 and minor 2 end in "-1-2"; Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%s-%d-%d",
                uuid, major, minor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(color);
        // Nested parcelables may be null; readParcelable in the Parcel constructor restores them
        // as null.
        dest.writeParcelable(clBeacon, 0);
        dest.writeParcelable(storyline, 0);
    }

    public static final Creator<CBBeacon> CREATOR = new Creator<CBBeacon>() {
        @Override
        public CBBeacon createFromParcel(Parcel source) {
            return new CBBeacon(source);
        }

        @Override
        public CBBeacon[] newArray(int size) {
            return new CBBeacon[size];
        }
    };
}
