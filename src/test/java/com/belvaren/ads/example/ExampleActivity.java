package com.belvaren.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.belvaren.ads.Ads;

/**
 * How an app uses the library: a bottom strip, a fullscreen ad on start, and ads on back press.
 */
public class ExampleActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come first; every run or show call is skipped before init.
    Ads.init("https://ads.example.com/serve", "example-publisher");
    Ads.runBottomBanner(this);
    // Shows at most once for each init.
    Ads.showFullscreenBannerOnAppStart(this);
  }

  @Override
  public void onBackPressed() {
    // In place of the default: the library finishes the activity once its back banner is open.
    Ads.showFullscreenOnBackPressed(this);
  }
}
