/*
 * Drives the public Ads calls on a Robolectric activity and checks the results through the
 * overlay's banner list and the AdserveView children. Ads is configured through static calls, so
 * setUp re-inits it and resets the colour and close style before every test. Tests move time with
 * idle, and fake the window being shown or hidden with window. Most tests first lay out the
 * overlay, so banners get their views at once.
 */
package com.belvaren.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvaren.ads.madserve.AdserveView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The public Ads calls on an activity, with AdsView and AdserveView as the library joins them.
 * The default screen is 320 px wide: a strip is 53 px tall and a square 211 px.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  private Activity activity;

  @Before
  public void setUp() {
    // Re-running init before every test gives each test a fresh start, which
    // appStartBannerShowsOncePerInit relies on to show its app-start ad again.
    Ads.init("https://ads.example.com/serve", "pub-1");
    Ads.setCloseButtonStyle(Ads.CloseButtonStyle.Black);
    Ads.setFullscreenBannerBackgroundColor(Color.WHITE);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** The host's part of showing or hiding the window, which Robolectric does not report. */
  private void window(int visibility) {
    // The decor view passes the visibility change down to its children, so the overlay inside the
    // content view receives it.
    activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(visibility);
  }

  private static void idle(long millis) {
    // Runs every main-looper task that falls due within this many milliseconds of the fake clock,
    // so delayed banner work runs without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The overlay, laid out, so banners get their views at once. */
  private AdsView overlay() {
    AdsView view = Ads.getView(activity);
    idle(0);
    return view;
  }

  private static int color(View view) {
    // Throws a ClassCastException if the background is not a plain colour drawable.
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  @Test
  public void everyCallIsSkippedBeforeInit() {
    // Clearing the server puts Ads back in its state before init.
    Ads.server = null;
    Ads.runTopBanner(activity);
    Ads.runBottomBanner(activity);
    Ads.runSquareBanner(activity, 1);
    Ads.showSquareBanner(activity);
    Ads.showFullscreenBanner(activity);
    Ads.showFullscreenBannerOnAppStart(activity);
    Ads.showFullscreenOnBackPressed(activity);
    window(View.VISIBLE);
    idle(2000);
    // No child in the content view means no overlay was ever added.
    assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void edgeStripsSpanTheWidthAndComeBackOnTheNextShowAfterClose() {
    AdsView view = overlay();
    Ads.runTopBanner(activity);
    Ads.runBottomBanner(activity);
    idle(0);
    AdserveView top = view.banners.get(0).view;
    AdserveView bottom = view.banners.get(1).view;
    assertEquals(0, top.getTop());
    assertEquals(view.getHeight(), bottom.getBottom());
    assertEquals(320, top.getWidth());
    assertEquals(53, top.getHeight());
    assertEquals(53, bottom.getHeight());

    // Child 1 is the close button, since AdserveView adds its WebView first.
    top.getChildAt(1).performClick();
    assertEquals(View.GONE, top.getVisibility());
    // Closing only hides a strip; it stays in the list, so the next window show can bring it back.
    assertEquals(2, view.banners.size());
    window(View.VISIBLE);
    assertEquals(View.VISIBLE, top.getVisibility());
  }

  @Test
  public void runSquareBannerWaitsForTheNextShowAndIsDroppedWhenTheWindowHides() {
    AdsView view = overlay();
    Ads.runSquareBanner(activity, 2);
    window(View.VISIBLE);
    // Hiding the window 1000 ms into the 2-unit wait drops the pending square, so it never
    // appears, even 5000 ms after the next show.
    idle(1000);
    window(View.GONE);
    window(View.VISIBLE);
    idle(5000);
    assertTrue(view.banners.isEmpty());

    Ads.runSquareBanner(activity, 2);
    idle(5000);
    assertTrue(view.banners.isEmpty());
    window(View.VISIBLE);
    // The delay only starts counting at the next window show. With an argument of 2, nothing
    // appears after 1999 ms and the square appears at 2000 ms.
    idle(1999);
    assertTrue(view.banners.isEmpty());
    idle(1);
    assertEquals(BannerType.Square, view.banners.get(0).type);
  }

  @Test
  public void anOpenSquareRefusesSquaresAndFullscreensButNotStrips() {
    AdsView view = overlay();
    Ads.showSquareBanner(activity);
    idle(0);
    AdserveView square = view.banners.get(0).view;
    assertEquals(211, square.getWidth());
    assertEquals(211, square.getHeight());
    // Centred: on the 320 px wide overlay the 211 px square starts (320 − 211) / 2 = 54 px from
    // the left.
    assertEquals((view.getWidth() - 211) / 2, square.getLeft());
    assertEquals((view.getHeight() - 211) / 2, square.getTop());

    Ads.showSquareBanner(activity);
    Ads.showFullscreenBanner(activity);
    Ads.runTopBanner(activity);
    // The second square and the fullscreen were refused; only the top strip joined the open
    // square.
    assertEquals(2, view.banners.size());
    assertEquals(BannerType.TopScreen, view.banners.get(1).type);
  }

  @Test
  public void fullscreenBannerTakesTheSetColourAndStyleAndClosesForGood() {
    Ads.setFullscreenBannerBackgroundColor(Color.BLUE);
    Ads.setCloseButtonStyle(Ads.CloseButtonStyle.Red);
    AdsView view = overlay();
    Ads.showFullscreenBanner(activity);
    idle(0);
    AdserveView banner = view.banners.get(0).view;
    assertEquals(view.getWidth(), banner.getWidth());
    assertEquals(view.getHeight(), banner.getHeight());
    assertEquals(Color.BLUE, color(banner));
    assertEquals(Color.RED, color(banner.getChildAt(1)));

    banner.getChildAt(1).performClick();
    window(View.VISIBLE);
    // Unlike a strip, a fullscreen ad leaves the list and its parent once closed, and the next
    // show does not bring it back.
    assertTrue(view.banners.isEmpty());
    assertNull(banner.getParent());
  }

  @Test
  public void appStartBannerShowsOncePerInit() {
    AdsView view = overlay();
    Ads.showFullscreenBannerOnAppStart(activity);
    // A second call before any show still queues only one banner.
    Ads.showFullscreenBannerOnAppStart(activity);
    window(View.VISIBLE);
    idle(10);
    assertEquals(1, view.banners.size());
    view.banners.get(0).view.getChildAt(1).performClick();

    Ads.showFullscreenBannerOnAppStart(activity);
    window(View.VISIBLE);
    idle(100);
    assertTrue(view.banners.isEmpty());

    // A new init lets the app-start ad show once more.
    Ads.init("https://ads.example.com/serve", "pub-1");
    Ads.showFullscreenBannerOnAppStart(activity);
    window(View.VISIBLE);
    idle(10);
    assertEquals(BannerType.Fullscreen, view.banners.get(0).type);
  }

  @Test
  public void backClosesOpenBannersThenShowsTheBackBannerThenFinishes() {
    AdsView view = overlay();
    Ads.showSquareBanner(activity);
    Ads.showFullscreenOnBackPressed(activity);
    // The first back press only closes the open square.
    assertTrue(view.banners.isEmpty());
    Ads.showFullscreenOnBackPressed(activity);
    assertEquals(BannerType.FullscreenOnBack, view.banners.get(0).type);
    assertFalse(activity.isFinishing());
    // With the back banner open, a further back press finishes the activity.
    Ads.showFullscreenOnBackPressed(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aBannerAskedForBeforeLayoutGetsItsView100MillisAfterTheSizeIsKnown() {
    Ads.runTopBanner(activity);
    AdsView view = Ads.getView(activity);
    // The overlay has no size yet, so the banner is listed but has no view.
    assertNull(view.banners.get(0).view);
    idle(0);
    assertEquals(320, view.getWidth());
    idle(99);
    assertNull(view.banners.get(0).view);
    // A second size change within the 100 ms builds no second view for the banner.
    view.layout(0, 0, 320, 400);
    idle(1);
    assertNotNull(view.banners.get(0).view.getParent());
    idle(100);
    // After both size changes, the overlay still holds only one child.
    assertEquals(1, view.getChildCount());
  }

  @Test
  public void theAdIsAskedForByPublisherModeAndTypeAndNoneHasNoCloseButton() {
    AdsView view = overlay();
    // With the false argument the banner has no close button, so its WebView is its only child.
    Ads.runTopBanner(activity, false);
    AdserveView banner = view.banners.get(0).view;
    assertEquals("https://ads.example.com/serve?publisherId=pub-1&mode=LIVE&type=TopScreen",
        shadowOf((WebView) banner.getChildAt(0)).getLastLoadedUrl());
    assertEquals(1, banner.getChildCount());
  }
}
