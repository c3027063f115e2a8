/*
 * onCreate() fetches the unit's stored native ad from AdmobNativeBridge and finishes at once if
 * there is none; otherwise it builds the whole screen in code, sets it as content and reports the
 * impression. bShown and bClosed tie the close report to a successful show and let it happen once,
 * whichever of the close button, the back key or onDestroy() comes first.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.ads.tools.TLog;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Shows the AdMob native ad of the unit given by the extra "UNIT_ID" full screen, as an interstitial:
 * its unit hears the impression once shown, and the close (button, back or the activity's end) once.
 * The layout: headline, body, call to action, close button.
 */
public class AdmobNativeInterstitialActivity extends Activity {
    private static final String TAG = "AdmobNativeInterstitial";
    public static final String EXTRA_UNIT_ID = "UNIT_ID";

    private String mUnitId;
    private AdmobNativeBean mBean;
    /**
     * Stays false when onCreate() bails out, which keeps reportClosed() from using a null mBean.
     */
    private boolean bShown = false;
    private boolean bClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnitId = getIntent() != null ? getIntent().getStringExtra(EXTRA_UNIT_ID) : null;
        // No unit id means no lookup, so mBean stays null and the activity closes below.
        mBean = TextUtils.isEmpty(mUnitId) ? null : AdmobNativeBridge.getInstance().getAdmobNativeBean(mUnitId);
        if (mBean == null || mBean.getUnifiedNativeAd() == null) {
            TLog.e(TAG, "no native ad for unit " + mUnitId);
            // onDestroy() still runs after this finish(), but with bShown false it reports
            // nothing.
            finish();
            return;
        }

        setContentView(createAdView(mBean.getUnifiedNativeAd()));

        bShown = true;
        if (mBean.getListener() != null) {
            mBean.getListener().onAdmobNativeAdsImpression(mUnitId);
        }
    }

    private View createAdView(UnifiedNativeAd ad) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        UnifiedNativeAdView adView = new UnifiedNativeAdView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = dp(24);
        content.setPadding(padding, padding, padding, padding);

        TextView headline = new TextView(this);
        headline.setTextColor(Color.WHITE);
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        headline.setText(ad.getHeadline());
        content.addView(headline);

        TextView body = new TextView(this);
        body.setTextColor(Color.LTGRAY);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        body.setText(ad.getBody());
        content.addView(body);

        Button callToAction = new Button(this);
        callToAction.setText(ad.getCallToAction());
        content.addView(callToAction);

        adView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The asset views are registered before setNativeAd() so the SDK knows which view shows
        // each asset and can track clicks on the call to action.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(ad);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Added to root after the ad view, so it is drawn on top of it in the top-right corner.
        Button close = new Button(this);
        close.setText(com.common.android.R.string.close);
        close.setBackgroundResource(com.common.android.R.drawable.com_facebook_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return root;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and truncates: 24 dp at density 2.0 gives
        // 48 px, at 1.5 gives 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void close() {
        reportClosed();
        finish();
    }

    private void reportClosed() {
        // The guard makes the report idempotent: close() followed by onDestroy() reports only
        // once.
        if (bShown && !bClosed) {
            bClosed = true;
            if (mBean.getListener() != null) {
                mBean.getListener().onAdmobNatvieAdsClose(mUnitId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close() so the close is reported before the activity finishes.
        close();
    }

    @Override
    protected void onDestroy() {
        // Reports the close for any end that did not go through close().
        reportClosed();
        super.onDestroy();
    }
}
