/*
 * Fixed int identifiers for the launcher icon, its round variant and a logo.
 */
package com.milevia.cityparking;

public final class R$mipmap {
  public static final int ic_launcher = 0x7f0e0000;

  public static final int ic_launcher_round = 0x7f0e0001;

  public static final int logo = 0x7f0e0002;

  private R$mipmap() {}
}
