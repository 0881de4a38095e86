/*
 * Fixed int identifiers for the accent, primary and dark primary colours.
 */
package com.milevia.cityparking;

public final class R$color {
  public static final int colorAccent = 0x7f050039;

  public static final int colorPrimary = 0x7f05003a;

  public static final int colorPrimaryDark = 0x7f05003b;

  private R$color() {}
}
