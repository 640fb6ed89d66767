package app.crossword.ui;

import android.net.Uri;

/**
 * <code>Links</code> defines a set of URIs which will either link to this App
 * or other Apps by the same developer.
 
 */

public class Links {

  public static boolean storeDisabled = true;
  public static boolean shareWithLink = true;
  public static boolean ratingEnabled = true;

  /**
   * Whether or not the Play store is available.
   *
   * @return always false
   */
  public static boolean isPlayStoreAvailable() {
    // Constant false, so AboutFragment always limits its store intent to the store package.
    return false;
  }

  /**
   * Parsed once at class load and shared; Uri instances are immutable.
   */
  public static final Uri developerPageUri = Uri
      .parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");

  public static final Uri learnCrypticUri = Uri
      .parse("https://play.google.com/store/apps/details?id=" +
              "com.example.learn.cryptic.crosswords");

  public static final Uri bigCrosswordUri = Uri
          .parse("https://play.google.com/store/apps/details?id=" +
                  "com.example.crossword.big");
}
