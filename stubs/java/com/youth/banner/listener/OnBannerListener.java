// Stand-in for the banner 1.4 library (not served): the members this app calls, written from its callers.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
