/*
 * Builds an information screen that sets the action bar title and wires up three buttons for help,
 * terms and privacy. Each button gets aliased label text, a trailing icon loaded through the
 * shared DrawableLoader, and a click handler. The handler reads an aliased URI and opens it with
 * an ACTION_VIEW intent, so whichever app handles that URI shows the content. The three buttons
 * follow the same steps and differ only in their alias ids.
 */
package app.telvilia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.base.CallManagerFragment;
import app.ui.image.DrawableLoader;

public class TelviLiaInfoFragment extends CallManagerFragment {

    /**
     * Fully qualified class name, fixed when the class loads.
     */
    public static final String CLASS_NAME = TelviLiaInfoFragment.class.getCanonicalName();

    public MaterialButton helpButton;
    public MaterialButton termsButton;
    public MaterialButton privacyButton;

    /**
     * Created once per fragment instance and reused by all three icon loads.
     */
    public final DrawableLoader iconHelper;

    public TelviLiaInfoFragment() {
        this.iconHelper = new DrawableLoader();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buzz_points_info, container, false);
        Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getText(R.string.alias_dashboard_screen_title_telvilia_info_txt), true);

        helpButton = view.findViewById(R.id.telvilia_help_button);
        helpButton.setText(ResourceProvider.instance.getText(R.string.alias_telvilia_info_help_txt));

        // The callback skips a null drawable, which leaves the button without an icon. Bounds are
        // set to the intrinsic size because setCompoundDrawables draws using the drawable's own
        // bounds, which would otherwise be empty. The drawable goes in the right-hand slot.
        iconHelper.loadDrawableById(helpButton, (drawable, button) -> {
            if (drawable == null) {
                return;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            button.setCompoundDrawables(null, null, drawable, null);
        }, R.string.alias_telvilia_help_icon_img);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URI is read at click time, not when the view is built. If no installed app
                // can handle ACTION_VIEW for it, startActivity throws ActivityNotFoundException.
                String uri = ResourceProvider.instance.getText(R.string.alias_buzz_points_help_uri_txt);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });


        termsButton = view.findViewById(R.id.telvilia_terms_button);
        termsButton.setText(ResourceProvider.instance.getText(R.string.alias_telvilia_info_terms_txt));

        // Uses the same null check, bounds and right-hand placement as the help icon.
        iconHelper.loadDrawableById(termsButton, (drawable, button) -> {
            if (drawable == null) {
                return;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            button.setCompoundDrawables(null, null, drawable, null);
        }, R.string.alias_telvilia_terms_icon_img);

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = ResourceProvider.instance.getText(R.string.alias_buzz_points_terms_uri_txt);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });


        privacyButton = view.findViewById(R.id.telvilia_privacy_button);
        privacyButton.setText(ResourceProvider.instance.getText(R.string.alias_telvilia_info_privacy_txt));

        iconHelper.loadDrawableById(privacyButton, (drawable, button) -> {
            if (drawable == null) {
                return;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            button.setCompoundDrawables(null, null, drawable, null);
        }, R.string.alias_telvilia_privacy_icon_img);

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = ResourceProvider.instance.getText(R.string.alias_buzz_points_privacy_uri_txt);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });


        return view;
    }
}
