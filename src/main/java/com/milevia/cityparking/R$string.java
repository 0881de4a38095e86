/*
 * One fixed int identifier, for the app name string.
 */
package com.milevia.cityparking;

public final class R$string {
  public static final int app_name = 0x7f11001e;

  private R$string() {}
}
