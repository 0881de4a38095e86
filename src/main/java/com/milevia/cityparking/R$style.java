/*
 * Fixed int identifiers for the app theme, a start theme, toolbar and action-bar title styles, and
 * top, bottom and centre dialog styles.
 */
package com.milevia.cityparking;

public final class R$style {
  public static final int AppTheme = 0x7f12000a;

  public static final int actionBarTitle = 0x7f12046c;

  public static final int appStartTheme = 0x7f12046d;

  public static final int bottomDialogStyle = 0x7f12046e;

  public static final int bottomStyle = 0x7f12046f;

  public static final int centerDialogStyle = 0x7f120470;

  public static final int toolBarStyle = 0x7f120477;

  public static final int topDialogStyle = 0x7f120478;

  public static final int topStyle = 0x7f120479;

  private R$style() {}
}
