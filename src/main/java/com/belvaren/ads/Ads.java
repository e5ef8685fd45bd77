/*
 * Static entry point that stores the ad server, publisher id and display settings, and turns each
 * call into a banner request on an overlay view attached to the activity. Every banner call does
 * nothing until init has stored both strings. Edge and square banners get a transparent background
 * and fullscreen ones get the configurable color. The close style and color are read at call time,
 * so changes affect only later requests.
 */
package com.belvaren.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

public class Ads {
  public enum CloseButtonStyle {
    None,
    Black,
    Red,
    White
  }

  /**
   * Lets the on-start fullscreen banner be requested only once per init.
   */
  protected static boolean appStarted = false;

  protected static String server = null;
  protected static String publisherId = null;
  protected static CloseButtonStyle closeButtonStyle = CloseButtonStyle.Black;
  protected static int fullscreenBannerBackgroundColor = Color.WHITE;

  /**
   * Reuses the first AdsView among the content view's direct children, so calls on one activity
   * share one overlay and its banner list; only when none exists is a new one added to fill the
   * content area.
   */
  protected static AdsView getView(final Activity activity) {
    AdsView result = null;
    ViewGroup contentView = activity.findViewById(android.R.id.content);
    for (int i = 0; i < contentView.getChildCount(); ++i) {
      if (contentView.getChildAt(i) instanceof AdsView) {
        result = (AdsView) contentView.getChildAt(i);
        break;
      }
    }
    if (result == null) {
      result = new AdsView(activity);

      activity.addContentView(
          result,
          new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT
          )
      );
    }
    return result;
  }

  /**
   * Also clears appStarted, so the on-start banner can be requested again after re-initialization.
   */
  public static void init(final String server, final String publisherId) {
    assert server != null;
    assert publisherId != null;
    Ads.server = server;
    Ads.publisherId = publisherId;
    Ads.appStarted = false;
  }

  public static boolean isInitialized() {
    return Ads.server != null && Ads.publisherId != null;
  }

  public static CloseButtonStyle getCloseButtonStyle() {
    return closeButtonStyle;
  }

  public static void setCloseButtonStyle(CloseButtonStyle closeButtonStyle) {
    Ads.closeButtonStyle = closeButtonStyle;
  }

  public static int getFullscreenBannerBackgroundColor() {
    return fullscreenBannerBackgroundColor;
  }

  public static void setFullscreenBannerBackgroundColor(int fullscreenBannerBackgroundColor) {
    Ads.fullscreenBannerBackgroundColor = fullscreenBannerBackgroundColor;
  }

  public static void runTopBanner(final Activity activity) {
    runTopBanner(activity, true);
  }

  /**
   * With closable false the banner gets no close button, whatever style is currently set.
   */
  public static void runTopBanner(final Activity activity, boolean closable) {
    if (isInitialized()) {
      AdsView view = getView(activity);
      view.createBanner(BannerType.TopScreen, closable ? closeButtonStyle : CloseButtonStyle.None, Color.TRANSPARENT, server, publisherId);
    }
  }

  public static void runBottomBanner(final Activity activity) {
    runBottomBanner(activity, true);
  }

  public static void runBottomBanner(final Activity activity, boolean closable) {
    if (isInitialized()) {
      AdsView view = getView(activity);
      view.createBanner(BannerType.BottomScreen, closable ? closeButtonStyle : CloseButtonStyle.None, Color.TRANSPARENT, server, publisherId);
    }
  }

  /**
   * The request waits until the overlay's window is next shown, then runs secAfterShow seconds
   * later; for example 3 becomes a 3000 ms delay.
   */
  public static void runSquareBanner(Activity activity, int secAfterShow) {
    if (isInitialized()) {
      AdsView view = getView(activity);
      view.createBannerAfterShow(BannerType.Square, closeButtonStyle, Color.TRANSPARENT, server, publisherId, secAfterShow * 1000);
    }
  }

  public static void showSquareBanner(Activity activity) {
    if (isInitialized()) {
      AdsView view = getView(activity);
      view.createBanner(BannerType.Square, closeButtonStyle, Color.TRANSPARENT, server, publisherId);
    }
  }

  public static void showFullscreenBanner(Activity activity) {
    if (isInitialized()) {
      AdsView view = getView(activity);
      view.createBanner(BannerType.Fullscreen, closeButtonStyle, fullscreenBannerBackgroundColor, server, publisherId);
    }
  }

  /**
   * The request starts 10 ms after the window is shown. appStarted is set at once, so later calls
   * do nothing even if the window hides before the queued request runs.
   */
  public static void showFullscreenBannerOnAppStart(Activity activity) {
    if (isInitialized() && !appStarted) {
      AdsView view = getView(activity);
      view.createBannerAfterShow(BannerType.Fullscreen, closeButtonStyle, fullscreenBannerBackgroundColor, server, publisherId, 10);
      appStarted = true;
    }
  }

  /**
   * If a FullscreenOnBack banner is already listed, this press finishes the activity. Otherwise
   * any open fullscreen or square banners are closed, and only when none are open is the back
   * banner shown.
   */
  public static void showFullscreenOnBackPressed(Activity activity) {
    if (isInitialized()) {
      AdsView view = getView(activity);
      if (view.isFullscreenOnBackBannerVisible()) {
        activity.finish();
      } else if (view.isFullscreenOrSquareBannerVisible()) {
        view.closeAllFullscreenOrSquareBanners();
      } else {
        view.createBanner(BannerType.FullscreenOnBack, closeButtonStyle, fullscreenBannerBackgroundColor, server, publisherId);
      }
    }
  }
}
