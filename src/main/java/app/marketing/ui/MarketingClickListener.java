/*
 * Handles a tap on a carousel image by counting the click on its alert, logging an analytics event
 * and opening the alert's URI with an ACTION_VIEW intent started from the stored context.
 */
package app.marketing.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.payments.model.alerts.Alert;
import app.res.Analytics;

public class MarketingClickListener implements View.OnClickListener {
    public final Alert message;
    public final Uri uri;
    public final Context context;

    public MarketingClickListener(MarketingCarouselAdapter carouselAdapter, Alert marketingmessage, Uri uri, Context context) {
        this.message = marketingmessage;
        this.uri = uri;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The alert is the same object held in the adapter's list, so the list entry sees the new
        // count.
        message.clickCount++;
        Analytics.getReporter().logLevel(1711);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
