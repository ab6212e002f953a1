// Stand-in for Facebook Audience Network (its served build can't run on this host): the AdChoices
// view of a loaded ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    /**
     * Ignores both arguments and draws nothing; the real view shows the AdChoices icon.
     */
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout adLayout) {
        super(context);
    }
}
