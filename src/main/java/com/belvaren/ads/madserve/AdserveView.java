package com.belvaren.ads.madserve;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belvaren.ads.Ads;
import com.belvaren.ads.BannerType;

/**
 * Loads and shows one ad: a WebView asks the ad server for the ad of this publisher and banner
 * type. Unless the style is None, a close button sits at its top right, over the ad.
 */
public class AdserveView extends FrameLayout {
  /**
   * Child 0, added before the close button, so the button draws over the ad.
   */
  protected final WebView webView;
  /**
   * Stays null when the style is None.
   */
  protected Button closeButton = null;

  public AdserveView(Context context, BannerType type, String publisherId, String server, Mode mode, boolean animation, Ads.CloseButtonStyle closeButtonStyle, int backgroundColor) {
    super(context);
    setBackgroundColor(backgroundColor);

    webView = new WebView(context);
    // Transparent, so the banner's background colour shows behind the ad.
    webView.setBackgroundColor(Color.TRANSPARENT);
    addView(webView);
    webView.loadUrl(Uri.parse(server).buildUpon()
        .appendQueryParameter("publisherId", publisherId)
        .appendQueryParameter("mode", mode.name())
        .appendQueryParameter("type", type.name())
        .build().toString());

    if (closeButtonStyle != Ads.CloseButtonStyle.None) {
      closeButton = new Button(context);
      closeButton.setText("Close");
      // Small, so the button never makes a strip taller than its ad.
      closeButton.setPadding(8, 4, 8, 4);
      // Any style but White or Red gets black.
      closeButton.setBackgroundColor(closeButtonStyle == Ads.CloseButtonStyle.White ? Color.WHITE
          : closeButtonStyle == Ads.CloseButtonStyle.Red ? Color.RED : Color.BLACK);
      closeButton.setTextColor(closeButtonStyle == Ads.CloseButtonStyle.White ? Color.BLACK : Color.WHITE);
      // Child 1 when present; callers reach the button by that index.
      addView(closeButton, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT,
          Gravity.TOP | Gravity.RIGHT));
    }

    if (animation) {
      startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
  }

  /**
   * With no close button the listener is dropped and never called.
   */
  public void setOnCloseListener(View.OnClickListener listener) {
    if (closeButton != null) {
      closeButton.setOnClickListener(listener);
    }
  }

  /**
   * The ad takes this size in pixels. The minimum height gives a strip laid out with WRAP_CONTENT
   * that height too, whatever the WebView measures.
   */
  public void setBannerSize(int width, int height) {
    // The ad keeps this size even when the layout around it is larger.
    webView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    setMinimumHeight(height);
  }

  public void pause() {
    webView.onPause();
  }
}
