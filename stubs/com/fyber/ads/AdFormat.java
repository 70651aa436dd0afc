// Stand-in for the Fyber SDK's ad formats (not rebuilt).
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
