// Stands in for the beacon library and the Bluetooth radio: one beacon identifier (a UUID or a
// number), compared by value.
package com.obnono.cubeacon.beacon;

import java.util.UUID;

public class Identifier {
  private final String value;

  private Identifier(String value) {
    this.value = value;
  }

  /**
   * A UUID (any case) or a decimal number; UUIDs read back in lower case.
   */
  public static Identifier parse(String text) {
    if (text.indexOf('-') > 0) {
      return new Identifier(UUID.fromString(text).toString());
    }
    return fromInt(Integer.parseInt(text));
  }

  public static Identifier fromInt(int value) {
    return new Identifier(Integer.toString(value));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Identifier && value.equals(((Identifier) o).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
