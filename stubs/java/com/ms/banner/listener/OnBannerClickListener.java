/* Stand-in for com.ms.banner's com.ms.banner.listener.OnBannerClickListener (not served). */
package com.ms.banner.listener;

public interface OnBannerClickListener {
    void onBannerClick(int position);
}
