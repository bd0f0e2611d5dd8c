/* Stand-in for com.ms.banner's com.ms.banner.holder.BannerViewHolder (not served): builds and fills one banner page. */
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
