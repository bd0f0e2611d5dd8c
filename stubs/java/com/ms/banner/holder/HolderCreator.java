/* Stand-in for com.ms.banner's com.ms.banner.holder.HolderCreator (not served): makes a holder per banner page. */
package com.ms.banner.holder;

public interface HolderCreator<VH extends BannerViewHolder> {
    VH createViewHolder();
}
