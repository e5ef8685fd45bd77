/*
 * Starts the sample activity, fakes its window being shown, then checks the overlay it gets: a
 * bottom strip with a fullscreen ad above it, each loading its own ad address. It then presses
 * back three times: the first press closes the open ads, the second opens the back banner, and the
 * third finishes the activity.
 */
package com.belvaren.ads.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvaren.ads.madserve.AdserveView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
  private static String adAddress(View banner) {
    // Child 0 of an AdserveView is its WebView. The shadow reports the last address it was told to
    // load.
    return shadowOf((WebView) ((AdserveView) banner).getChildAt(0)).getLastLoadedUrl();
  }

  @Test
  public void showsItsAdsAndFinishesOnTheThirdBack() {
    ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    // The host's part: Robolectric does not report the window as shown by itself.
    activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    // 200 ms covers the 100 ms wait between layout and building the banner views.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

    // The overlay is the only view the library adds to the content view.
    ViewGroup overlay = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(2, overlay.getChildCount());
    View strip = overlay.getChildAt(0);
    View fullscreen = overlay.getChildAt(1);
    assertEquals(overlay.getHeight(), strip.getBottom());
    // A strip is one sixth of the width: 320 / 6 = 53 px with integer division.
    assertEquals(overlay.getWidth() / 6, strip.getHeight());
    assertEquals("https://ads.example.com/serve?publisherId=example-publisher&mode=LIVE&type=BottomScreen", adAddress(strip));
    assertEquals(overlay.getHeight(), fullscreen.getHeight());
    assertEquals("https://ads.example.com/serve?publisherId=example-publisher&mode=LIVE&type=Fullscreen", adAddress(fullscreen));

    activity.onBackPressed();
    // The first back press closes the fullscreen ad, leaving one child.
    assertEquals(1, overlay.getChildCount());
    activity.onBackPressed();
    assertEquals(2, overlay.getChildCount());
    // The back banner is added above the remaining child.
    assertTrue(adAddress(overlay.getChildAt(1)).endsWith("type=FullscreenOnBack"));
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
