// Stands in for the beacon library and the Bluetooth radio: one beacon as a scan reports it.
package com.obnono.cubeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class Beacon implements Parcelable {
  private final String bluetoothAddress;
  private final int txPower;
  private final int rssi;
  private final double distance;

  /**
   * Built by the scanner; with no radio here, by whoever plays it.
   */
  public Beacon(String bluetoothAddress, int txPower, int rssi, double distance) {
    this.bluetoothAddress = bluetoothAddress;
    this.txPower = txPower;
    this.rssi = rssi;
    this.distance = distance;
  }

  protected Beacon(Parcel in) {
    this(in.readString(), in.readInt(), in.readInt(), in.readDouble());
  }

  public String getBluetoothAddress() {
    return bluetoothAddress;
  }

  public int getTxPower() {
    return txPower;
  }

  public int getRssi() {
    return rssi;
  }

  /**
   * Estimated distance in metres.
   */
  public double getDistance() {
    return distance;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(bluetoothAddress);
    dest.writeInt(txPower);
    dest.writeInt(rssi);
    dest.writeDouble(distance);
  }

  public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
    @Override
    public Beacon createFromParcel(Parcel source) {
      return new Beacon(source);
    }

    @Override
    public Beacon[] newArray(int size) {
      return new Beacon[size];
    }
  };
}
