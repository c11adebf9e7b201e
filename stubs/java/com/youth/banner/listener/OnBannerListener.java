// Stand-in for the Banner library's OnBannerListener (Banner 1.x).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
