package com.belvaren.ads.madserve;

/**
 * The mode an ad is asked for in; it goes to the ad server with each request.
 */
public enum Mode {
    /**
     * Its name() is sent as the "mode" parameter, so renaming it changes every request.
     */
    LIVE
}
