/*
 * Fixed int identifiers for the app's drawables, covering icons, dialog and rounded shapes, a web
 * progress bar and a welcome image. Each is a compile-time constant, and the class cannot be
 * instantiated.
 */
package com.milevia.cityparking;

public final class R$drawable {
  public static final int ic_back_black = 0x7f070094;

  public static final int ic_error_webpage = 0x7f070097;

  public static final int ic_launcher_background = 0x7f07009c;

  public static final int ic_launcher_foreground = 0x7f07009d;

  public static final int ic_loading = 0x7f07009e;

  public static final int ic_menu_camera = 0x7f0700a2;

  public static final int ic_menu_gallery = 0x7f0700a3;

  public static final int shape_dialog_bg = 0x7f0700fb;

  public static final int shape_dialog_loading = 0x7f0700fc;

  public static final int shape_dialog_web = 0x7f0700fd;

  public static final int shape_roundrect = 0x7f0700fe;

  public static final int stat_sys_third_app_notify = 0x7f0700ff;

  public static final int webview_progressbar = 0x7f070104;

  public static final int welcome = 0x7f070105;

  private R$drawable() {}
}
