/*
 * Uses the telephony system service as the evaluation target and ignores the package name. If the
 * service lookup yields null, the base class returns "".
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyProvider extends ValueProvider {
    public TelephonyProvider(Context context) {
        super(context);
    }

    @Override
    public final synchronized Object resolve(String packageName) {
        return (TelephonyManager) this.context.getSystemService("phone");
    }
}
