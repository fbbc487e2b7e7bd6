/*
 * Shows one marketing alert as a page: an image loaded from the alert's type, an optional
 * accessibility description and, when the title resolves to a valid URL, a tap handler that counts
 * the click, logs it and opens the link. The alert arrives in the fragment arguments under the
 * "marketingmessage" key written by MarketingPagerAdapter. It is read in onCreate, which the
 * fragment lifecycle runs before onCreateView uses it.
 */
package app.marketing.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import com.bumptech.glide.Glide;

public class MarketingMessageFragment extends Fragment {
    public ImageView imageView;

    public Alert message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = (ImageView) inflater.inflate(R.layout.fragment_marketing_message, container, false);

        final String description = message.body;
        // Unlike the carousel, the description carries no position number and stays unset when the
        // body is empty.
        if (!TextUtils.isEmpty(description)) {
            imageView.setContentDescription(description);
        }

        // Glide is given this fragment, so the load follows the fragment's lifecycle.
        Glide.with(this).load(ResourceProvider.instance.getFileUri(message.type)).into(imageView);

        final Uri uri = ResourceProvider.instance.getStringUri(message.title);
        final boolean albUri = Analytics.isValidUrl(uri.toString());

        if (albUri) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    message.clickCount++;
                    Analytics.getReporter().logLevel(1711);

                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }
        return imageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created; the pager adapter does this in
        // getItem.
        message = (Alert) getArguments().getSerializable("marketingmessage");
    }
}
