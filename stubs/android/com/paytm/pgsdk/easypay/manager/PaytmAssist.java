// Stand-in for the Paytm payment SDK class of this name, which is not served by Maven Central.
package com.paytm.pgsdk.easypay.manager;

import android.content.Context;

/** Only the context getter that Utils.dpToPx/pxToDp call (nothing calls those). */
public final class PaytmAssist {
    private static Context context;

    private PaytmAssist() {
    }

    /** The payment SDK's context; null here, as no payment session is ever started. */
    public static Context getContext() {
        return context;
    }
}
