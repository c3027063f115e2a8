package com.common.android.ads.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The banner strip: holds the banner views of MkMultipleBanners, the one shown on top.
 * "Removed" means the strip was taken off the screen by remove(), so activity changes must not put it back.
 */
public class AdViewParent extends FrameLayout {
    private boolean bRemoved = false;

    public AdViewParent(Context context) {
        super(context);
    }

    public boolean isRemoved() {
        return bRemoved;
    }

    public void setRemoved(boolean removed) {
        bRemoved = removed;
    }
}
