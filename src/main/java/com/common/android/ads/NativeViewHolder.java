/*
 * Collects the child views of a native ad layout in one lookup, using view ids taken from a
 * NativeViewBinder, and keeps them in public fields for later binding. Outside code can only get
 * an instance through fromViewBinder, because the constructor is private. An id of -1 or lower is
 * skipped, so its field stays null. If any found view has the wrong type, the partly filled holder
 * is dropped and the shared empty holder is returned instead.
 */
package com.common.android.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.tools.TLog;

public class NativeViewHolder {

    /**
     * One shared holder whose view fields are all null. Every failed lookup returns this same
     * object, so any field written into it is seen by all such callers.
     */
    @NonNull
    static final NativeViewHolder EMPTY_VIEW_HOLDER = new NativeViewHolder();

    @NonNull
    public static NativeViewHolder fromViewBinder(@NonNull final View view,
                                                  @NonNull final NativeViewBinder viewBinder) {

        final NativeViewHolder adViewHolder = new NativeViewHolder();
        adViewHolder.mainView = view;

        try {
            // Only ids of 0 or above are looked up. findViewById returns null when the id is not
            // under view, and casting null succeeds, so a missing id also leaves the field null.
            if (viewBinder.titleId > -1) {
                adViewHolder.titleView = (TextView) view.findViewById(viewBinder.titleId);
            }

            if (viewBinder.textId > -1) {
                adViewHolder.textView = (TextView) view.findViewById(viewBinder.textId);
            }

            if (viewBinder.callToActionId > -1) {
                adViewHolder.callToActionView = (Button) view.findViewById(viewBinder.callToActionId);
            }

            if (viewBinder.mainImageId > -1) {
                adViewHolder.mainImageView = (ImageView) view.findViewById(viewBinder.mainImageId);
            }

            if (viewBinder.mediaLayoutId > -1) {
                adViewHolder.mediaLayout = (RelativeLayout) view.findViewById(viewBinder.mediaLayoutId);
            }

            if (viewBinder.iconImageId > -1) {
                adViewHolder.iconImageView = (ImageView) view.findViewById(viewBinder.iconImageId);
            }

            if (viewBinder.privacyInformationIconImageId > -1) {
                adViewHolder.privacyInformationIconImageView = (ImageView) view.findViewById(viewBinder.privacyInformationIconImageId);
            }

            return adViewHolder;

        } catch (ClassCastException exception) {
            TLog.e("NativeViewHolder", "Could not cast from id in ViewBinder to expected View type");
            return EMPTY_VIEW_HOLDER;
        }
    }

    private NativeViewHolder() {}

    @Nullable
    public Button callToActionView;

    @Nullable
    public ImageView iconImageView;

    @Nullable
    public ImageView mainImageView;

    @Nullable
    public View mainView;

    @Nullable
    public ImageView privacyInformationIconImageView;

    @Nullable
    public TextView textView;

    @Nullable
    public TextView titleView;

    /**
     * Stays null when mediaLayoutId is -1 or lower, the same as the other view fields.
     */
    public RelativeLayout mediaLayout;
}
