// Stands in for the beacon library and the Bluetooth radio: a monitored region (a name and up to
// three identifiers, null matching any), compared by value.
package com.obnono.cubeacon.beacon;

import java.util.Objects;

public class Region {
  private final String uniqueId;
  private final Identifier id1;
  private final Identifier id2;
  private final Identifier id3;

  public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
    this.uniqueId = uniqueId;
    this.id1 = id1;
    this.id2 = id2;
    this.id3 = id3;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Region)) return false;
    Region other = (Region) o;
    return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(id1, other.id1)
        && Objects.equals(id2, other.id2) && Objects.equals(id3, other.id3);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uniqueId, id1, id2, id3);
  }

  @Override
  public String toString() {
    return uniqueId + " id1: " + id1 + " id2: " + id2 + " id3: " + id3;
  }
}
