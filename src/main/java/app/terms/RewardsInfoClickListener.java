/*
 * Click handler that reports an analytics event and opens the rewards information page, whose URL
 * comes from a string resource, in the app's web view screen.
 */
package app.terms;

import android.content.Intent;
import android.view.View;

import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.alias.ResourceProvider;

public class RewardsInfoClickListener implements View.OnClickListener {

    public final RewardsActivity activity;

    public RewardsInfoClickListener (RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View view) {
    	Analytics.getReporter().logLevel(1207);
        Intent webIntent = WebViewActivity.createUrlIntent(ResourceProvider.instance.getText(R.string.alias_rewardsinfourl));
        // The intent's data string must pass the URL check; otherwise the click does nothing.
        if (!Analytics.isValidUrl(webIntent.getDataString()))
        {
        	return;
        }
        activity.startActivity(webIntent);
    }
}
