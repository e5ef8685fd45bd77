package com.belvaren.ads;

/**
 * Banner kinds; each sets placement, size and close behaviour in AdsView.
 */
public enum BannerType {
    Fullscreen,
    FullscreenOnBack,
    Square,
    TopScreen,
    BottomScreen
}
