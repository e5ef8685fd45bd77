/*
 * Full-size overlay that keeps an activity's banners and builds an AdserveView for each one,
 * placed and sized by its type. Each request becomes a Banner entry in the banners list. Its view
 * is built at once if the layout already has a width, and otherwise later on a size change or when
 * the window is shown. Window visibility drives timing: showing runs queued on-show requests and
 * restores hidden banners, while hiding drops every pending post and queued request.
 */
package com.belvaren.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvaren.ads.madserve.AdserveView;
import com.belvaren.ads.madserve.Mode;

import java.util.ArrayList;
import java.util.List;

class AdsView extends RelativeLayout {
  protected Activity owner;
  /**
   * Holds every banner requested and not yet closed, including hidden top or bottom banners; the
   * visibility checks scan this list rather than the views.
   */
  protected final List<Banner> banners = new ArrayList<Banner>();
  protected final Handler handler = new Handler();
  /**
   * Requests waiting for the window to become visible; onShow runs them once and clears the list,
   * and onClose drops them.
   */
  protected final List<Runnable> onShowHandlers = new ArrayList<Runnable>();

  public AdsView(Activity owner) {
    super(owner);
    this.owner = owner;
  }

  protected int getScreenBannerWidth() {
    return this.getWidth();
  }

  /**
   * A screen banner is one sixth as tall as it is wide, so a layout 1080 px wide gives a banner
   * 180 px high.
   */
  protected int getScreenBannerHeight() {
    return this.getScreenBannerWidth() / 6;
  }

  /**
   * Square banners take 66% of the layout width, so a width of 1000 px gives a 660 by 660 banner.
   */
  protected int getSquareBannerWidth() {
    return (int) (this.getWidth() * 0.66);
  }

  protected int getSquareBannerHeight() {
    return this.getSquareBannerWidth();
  }

  /**
   * Builds are posted 100 ms later. The null check inside the runnable stops a second build when
   * several size changes queue posts for the same banner.
   */
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    for (final Banner banner: banners) {
      if (banner.view == null) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (banner.view == null) {
              banner.view = createBannerView(banner);
            }
          }
        }, 100);
      }
    }
  }

  protected AdserveView createBannerView(final Banner banner) {
    AdserveView result = new AdserveView(owner, banner.type, banner.publisherId, banner.server, Mode.LIVE, true, banner.closeButtonStyle, banner.bannerBackgroundColor);

    // Top and bottom banners are only hidden on close, so they stay listed and reappear on the
    // next onShow; every other type is removed.
    result.setOnCloseListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (banner.type == BannerType.TopScreen || banner.type == BannerType.BottomScreen) {
          hideBanner(banner);
        } else {
          closeBanner(banner);
        }
      }
    });

    RelativeLayout.LayoutParams layoutParams = null;

    switch (banner.type) {
      case Square:
        int w = getSquareBannerWidth();
        int h = getSquareBannerHeight();
        layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(CENTER_IN_PARENT);
        result.setBannerSize(w, h);
        addView(result, layoutParams);
        break;
      case Fullscreen:
      case FullscreenOnBack:
        layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(CENTER_IN_PARENT);
        result.setBannerSize(this.getWidth(), this.getHeight());
        addView(result, layoutParams);
        break;
      case TopScreen:
      case BottomScreen:
        layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(banner.type == BannerType.TopScreen ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        result.setBannerSize(getScreenBannerWidth(), getScreenBannerHeight());
        // Index 0 puts edge banners first among the children, so square or fullscreen views added
        // later draw over them.
        addView(result, 0, layoutParams);
        break;
    }

    return result;
  }

  /**
   * The view is paused before it is removed; a banner that never got a view just leaves the list.
   */
  protected void closeBanner(Banner banner) {
    banners.remove(banner);
    if (banner.view != null) {
      banner.view.pause();
      removeView(banner.view);
    }
  }

  protected void hideBanner(Banner banner) {
    if (banner.view != null) {
      banner.view.setVisibility(View.GONE);
    }
  }

  /**
   * Refuses only Fullscreen and Square requests, and only while a Fullscreen, FullscreenOnBack or
   * Square banner is listed; FullscreenOnBack and edge banners are always accepted.
   */
  public boolean canCreateBanner(BannerType type) {
    return type != BannerType.Fullscreen && type != BannerType.Square
        || !this.isFullscreenOrSquareBannerVisible();
  }

  public void createBanner(BannerType type, Ads.CloseButtonStyle closeButtonStyle, int bannerBackroundColor, String server, String publisherId) {
    if (canCreateBanner(type)) {
      Banner banner = new Banner();
      banner.server = server;
      banner.publisherId = publisherId;
      banner.type = type;
      banner.closeButtonStyle = closeButtonStyle;
      banner.bannerBackgroundColor = bannerBackroundColor;
      // Before the first layout the width is 0, so the view stays null until onSizeChanged or
      // showHidedBanners builds it.
      if (getWidth() == 0) {
        banner.view = null;
      } else {
        banner.view = createBannerView(banner);
      }
      banners.add(banner);
    }
  }

  /**
   * onClose removes this post if the window hides before it fires, and that request is then lost.
   */
  public void createBannerDelayed(final BannerType type, final Ads.CloseButtonStyle closeButtonStyle, final int bannerBackroundColor, final String server, final String publisherId, int delayMillis) {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        createBanner(type, closeButtonStyle, bannerBackroundColor, server, publisherId);
      }
    }, delayMillis);
  }

  /**
   * Nothing is posted yet; the delay counts from the next time the window becomes visible.
   */
  public void createBannerAfterShow(final BannerType type, final Ads.CloseButtonStyle closeButtonStyle, final int bannerBackroundColor, final String server, final String publisherId, final int delayMillis) {
    onShowHandlers.add(new Runnable() {
      @Override
      public void run() {
        createBannerDelayed(type, closeButtonStyle, bannerBackroundColor, server, publisherId, delayMillis);
      }
    });
  }

  public boolean isFullscreenOnBackBannerVisible() {
    for (Banner banner: banners) {
      if (banner.type == BannerType.FullscreenOnBack) {
        return true;
      }
    }
    return false;
  }

  public void closeAllFullscreenOrSquareBanners() {
    // Matches are collected first because closeBanner removes from banners, which would break
    // iteration over that same list.
    List<Banner> forClose = new ArrayList<Banner>();
    for (Banner banner: banners) {
      if (banner.type == BannerType.Fullscreen || banner.type == BannerType.FullscreenOnBack || banner.type == BannerType.Square) {
        forClose.add(banner);
      }
    }
    for (Banner banner: forClose) {
      closeBanner(banner);
    }
  }

  public boolean isFullscreenOrSquareBannerVisible() {
    for (Banner banner: banners) {
      if (banner.type == BannerType.Fullscreen || banner.type == BannerType.FullscreenOnBack || banner.type == BannerType.Square) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    if (visibility == View.VISIBLE) {
      onShow();
    } else {
      onClose();
    }
  }

  protected void onShow() {
    // Each queued request only posts a delayed call, so the list is not changed during iteration,
    // and clearing it afterwards makes each request run once.
    for (Runnable r: onShowHandlers) {
      r.run();
    }
    onShowHandlers.clear();
    showHidedBanners();
  }

  protected void showHidedBanners() {
    for (Banner banner: banners) {
      // A view whose deferred build was dropped when the window hid is built now.
      if (banner.view == null && getWidth() != 0) {
        banner.view = createBannerView(banner);
      }
      // Brings back edge banners that their close button hid.
      if (banner.view != null && banner.view.getVisibility() == GONE) {
        banner.view.setVisibility(VISIBLE);
      }
    }
  }

  protected void onClose() {
    // A null token removes every pending post on this handler, including delayed view builds and
    // delayed banner requests.
    handler.removeCallbacksAndMessages(null);
    onShowHandlers.clear();
  }
}
