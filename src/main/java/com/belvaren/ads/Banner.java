/*
 * Plain record of one banner's request settings and its view, which stays null until the layout
 * has a width.
 */
package com.belvaren.ads;

import com.belvaren.ads.madserve.AdserveView;

class Banner {
  public String server;
  public String publisherId;
  public AdserveView view;
  public BannerType type;
  public Ads.CloseButtonStyle closeButtonStyle ;
  public int bannerBackgroundColor;
}
