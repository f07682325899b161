// Stand-in for the smartads ad service's banner positions, which can't be had here.
package com.smartads.ads;

public enum AdBannerType {
    CENTER_BOTTOM
}
