/*
 * A single fixed int identifier for the file-paths XML resource.
 */
package com.milevia.cityparking;

public final class R$xml {
  public static final int filepaths = 0x7f140001;

  private R$xml() {}
}
