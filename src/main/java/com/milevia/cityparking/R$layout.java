/*
 * Fixed int identifiers for screen layouts, dialog layouts and a web fragment layout.
 */
package com.milevia.cityparking;

public final class R$layout {
  public static final int activity_launcher = 0x7f0b001e;

  public static final int activity_main = 0x7f0b001f;

  public static final int activity_navi = 0x7f0b0020;

  public static final int activity_pdfreader = 0x7f0b0021;

  public static final int activity_webview = 0x7f0b0022;

  public static final int dialog_capture = 0x7f0b0034;

  public static final int dialog_loading = 0x7f0b0035;

  public static final int dialog_tips = 0x7f0b0036;

  public static final int dialog_webview = 0x7f0b0037;

  public static final int dialog_webview_new = 0x7f0b0038;

  public static final int fragment_web = 0x7f0b0039;

  /**
   * Private constructor, so the class is only a namespace for these constants.
   */
  private R$layout() {}
}
