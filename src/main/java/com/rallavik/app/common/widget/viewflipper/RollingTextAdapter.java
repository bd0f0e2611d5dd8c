/*
 * Supplies an item count and a view per position, optionally reusing convertview.
 */
package com.rallavik.app.common.widget.viewflipper;

import android.content.Context;
import android.view.View;

public abstract class RollingTextAdapter {
    public abstract View getView(Context context, View convertview, int position);

    public abstract int getCount();
}
