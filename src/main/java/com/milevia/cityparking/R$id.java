/*
 * Fixed int identifiers for views found in layouts, such as buttons, text and image views,
 * containers, a web view and a refresh layout.
 */
package com.milevia.cityparking;

public final class R$id {
  public static final int btn_cancel = 0x7f080069;

  public static final int btn_capture = 0x7f08006a;

  public static final int btn_gallery = 0x7f08006c;

  public static final int container = 0x7f08008b;

  public static final int fl_bottom = 0x7f0800d4;

  public static final int fl_loading = 0x7f0800d5;

  public static final int iv_default_bg = 0x7f080101;

  public static final int iv_image = 0x7f080102;

  public static final int iv_launcher_logo = 0x7f080103;

  public static final int iv_loading = 0x7f080104;

  public static final int ll_error_webpage = 0x7f080114;

  public static final int ll_skip = 0x7f080115;

  public static final int naviView = 0x7f080158;

  public static final int pdfview = 0x7f08017a;

  public static final int progress = 0x7f080183;

  public static final int swipeRefreshLayout = 0x7f0801e3;

  public static final int toolbar = 0x7f08020a;

  public static final int tv_cancel = 0x7f080217;

  public static final int tv_confirm = 0x7f080219;

  public static final int tv_load_failed = 0x7f08021b;

  public static final int tv_msg = 0x7f08021c;

  public static final int tv_time = 0x7f08021f;

  public static final int tv_title = 0x7f080220;

  public static final int webContainer = 0x7f080231;

  public static final int webView = 0x7f080232;

  /**
   * Private so the class only groups constants; being static final ints, the values are inlined
   * wherever they are read.
   */
  private R$id() {}
}
