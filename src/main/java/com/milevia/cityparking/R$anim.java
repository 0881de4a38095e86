/*
 * Fixed int identifiers for top and bottom enter and exit animations.
 */
package com.milevia.cityparking;

public final class R$anim {
  public static final int bottom_enter = 0x7f01000c;

  public static final int bottom_exit = 0x7f01000d;

  public static final int top_enter = 0x7f010031;

  public static final int top_exit = 0x7f010032;

  private R$anim() {}
}
