/*
 * Shows a score summary screen: onCreateView inflates the layout and keeps its views, onResume
 * sends one score request, and onResult fills the views from the returned schedule details. The
 * scoreRequested flag stops later resumes from sending another request until a successful score
 * result clears it. Taps open the education links in a web view or ask to confirm opting out. A
 * successful opt-out result shows its message and leaves the screen.
 */
package app.fico;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.pioneer.R;

import app.ui.base.CallManagerFragment;
import app.api.request.FicoScoreOptOutRequest;
import app.api.request.FicoScoreRequest;
import app.res.Analytics;
import app.alias.ResourceProvider;
import app.bills.model.ScheduleDetails;
import app.util.StringUtils;

/**
 * Class to show the fico summary.
 */
public class FicoFragment
        extends CallManagerFragment
        implements View.OnClickListener {

    /*
    =========================================
     * {@link} FIELDS
    =========================================
    */

    public static final String CLASS_TAG = FicoFragment.class.getCanonicalName();

    //views
    public ImageView scoreImage;
    /**
     * These view references are set only in onCreateView, and onResult writes to them directly.
     */
    public ImageView meterImage;
    public TextView scoreText;
    public TextView trademarkText;
    public TextView factorsText;
    public ViewGroup factorsList;
    public TextView educationText1;
    public TextView educationText2;
    public TextView optOutText;
    public TextView congratulationsHeaderText;
    public TextView congratulationsText;
    public TextView disclosureText;

    /**
     * Set before the score request goes out and cleared only when result id 1 returns code 200, so
     * after other outcomes onResume sends no new request.
     */
    public boolean scoreRequested;

    /*
    =========================================
     * {@link} METHODS
    =========================================
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is what the fragment
        // shows.
        View v = inflater.inflate(R.layout.fico_fragment, container, false);

        // The action bar title and the default background are applied each time the view is
        // created.
        Analytics.setupActionBar( getActivity(), ResourceProvider.instance.getText(R.string.alias_fico_main_screen_title_txt), true );
        Analytics.loadDefaultBackground(v);

        scoreImage = (ImageView) v.findViewById(R.id.ficoScore);
        factorsList = (ViewGroup) v.findViewById(R.id.fico_factors_list_ll);
        meterImage = (ImageView)v.findViewById(R.id.ficoMeter);
        scoreText = (TextView) v.findViewById(R.id.fico_text1);
        trademarkText = (TextView) v.findViewById(R.id.fico_text2);
        factorsText = (TextView) v.findViewById(R.id.fico_factors_txt);
        educationText1 = (TextView) v.findViewById(R.id.fico_education_1_textView);
        educationText2 = (TextView) v.findViewById(R.id.fico_education_2_textView);
        optOutText = (TextView) v.findViewById(R.id.fico_optout_textView);
        congratulationsHeaderText = (TextView) v.findViewById(R.id.fico_congratulations_header_txt);
        congratulationsText = (TextView) v.findViewById(R.id.fico_congratulations_txt);
        disclosureText = (TextView) v.findViewById(R.id.fico_additional_disclosure_txt);

        // All three dividers use the same color key; the third goes through a helper instead of a
        // direct setBackgroundColor call.
        v.findViewById(R.id.fico_divider_view).setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_fico_sections_divider_color_txt));
        v.findViewById(R.id.fico_divider_view2).setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_fico_sections_divider_color_txt));
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_fico_sections_divider_color_txt, v.findViewById(R.id.fico_divider_view3));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( !this.scoreRequested ) {
            scoreRequested = true;

            this.getCallManager().loadRequest(false, new FicoScoreRequest(), false);
        }
    }

    @Override
    public void onResult(int id, int code, Bundle extras) {
        super.onResult(id, code, extras);

        // dismissIfVisible runs for every result before the id is checked.
        this.dismissIfVisible();

        switch (id) {
            case 1:

                // The success branch ends with its own break, so the 201 check below runs only for
                // other codes.
                if (code == 200) {

                    this.scoreRequested = false;

                    // A null details object skips the score, factors, message and disclosure
                    // views, but the trademark, education and opt-out texts below are still set.
                    ScheduleDetails details = (ScheduleDetails) extras.getSerializable("com.dortevik.intent.extra.fico.SCORE_CONFIGURATION");

                    if(details != null) {

                        // Both images are loaded with Glide from strings looked up by keys in
                        // details; the second load reaches the request manager through the
                        // retriever.
                        Glide.with(this).load(ResourceProvider.instance.getString(details.label)).into(this.scoreImage);
                        Glide.get(this.getActivity()).getRequestManagerRetriever().get(this).load(ResourceProvider.instance.getString(details.reference)).into(this.meterImage);
                        this.scoreText.setText(details.score);

                        // An empty status hides both the factors heading and the list; otherwise
                        // the status becomes the heading text.
                        if (details.getStatus().isEmpty()) {
                            this.factorsText.setVisibility(View.GONE);
                            this.factorsList.setVisibility(View.GONE);
                        } else {
                            this.factorsText.setText(details.getStatus());
                            this.factorsText.setVisibility(View.VISIBLE);
                            this.factorsList.setVisibility(View.VISIBLE);
                        }

                        // The message pair shows only when category and code are both non-empty;
                        // if either is empty, both views are hidden.
                        if (details.getCategory().isEmpty() || details.getCode().isEmpty()) {
                            this.congratulationsHeaderText.setVisibility(View.GONE);
                            this.congratulationsText.setVisibility(View.GONE);
                        } else {
                            this.congratulationsHeaderText.setText(details.getCategory());
                            this.congratulationsText.setText(details.getCode());
                            this.congratulationsHeaderText.setVisibility(View.VISIBLE);
                            this.congratulationsText.setVisibility(View.VISIBLE);
                        }

                        // Old rows are removed first, so a repeated result replaces the list
                        // instead of adding to it.
                        this.factorsList.removeAllViews();

                        // Each item becomes one inflated row, themed before it is filled; the
                        // shown number is one-based, so the item at index 0 reads 1.
                        for (int i = 0; i < details.items.size(); i++) {

                            ViewGroup reasonView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.fico_reason_item, this.factorsList, false);

                            //theme the given texts
                            TextView numberView = (TextView) reasonView.findViewById(R.id.fico_reason_number);
                            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_fico_reason_number_txtcolor_txt, numberView);
                            numberView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_fico_reason_number_backgroundcolor_txt));

                            TextView labelView = (TextView) reasonView.findViewById(R.id.fico_reason_label);
                            TextView reasonTextView = (TextView) reasonView.findViewById(R.id.fico_reason_txt);
                            TextView keepInMindLabelView = (TextView) reasonView.findViewById(R.id.fico_keep_in_mind_label);
                            TextView keepInMindTextView = (TextView) StringUtils.setTextAndFind(ResourceProvider.instance, R.string.alias_fico_keep_in_mind_label_txt, keepInMindLabelView, reasonView, R.id.fico_keep_in_mind_txt);

                            //show the given details
                            numberView.setText(String.valueOf(i + 1));
                            labelView.setText(details.items.get(i).key);
                            reasonTextView.setText(details.items.get(i).value);
                            keepInMindTextView.setText(details.items.get(i).title);

                            this.factorsList.addView(reasonView);
                        }

                        //disclosures
                        String disclosure = "";

                        // Each tag is joined through concat with a blank-line separator, and trim
                        // then removes any whitespace left at either end.
                        for(String str: details.tags){
                            disclosure = StringUtils.concat(disclosure, str, "\n\n");
                        }

                        this.disclosureText.setText(disclosure.trim());
                    }

                    //trademark
                    this.trademarkText.setText(ResourceProvider.instance.getText(R.string.alias_fico_trademark_disclosure_txt));

                    //education
                    this.educationText1.setText(ResourceProvider.instance.getText(R.string.alias_fico_education_txt));
                    StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_fico_educationtextcolor_txt, this.educationText1);
                    this.educationText1.setOnClickListener(this);

                    //link
                    this.educationText2.setText(ResourceProvider.instance.getText(R.string.alias_ficoscore_linktoyourbank_txt));
                    StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_ficoscore_linktoyourbank_text_col, this.educationText2);
                    this.educationText2.setOnClickListener(this);

                    //opt out
                    StringBuilder optOutBuilder = new StringBuilder();

                    // The opt-out text is built as HTML, with the closing bold tag appended after
                    // the second part, so Html.fromHtml renders that part bold.
                    StringUtils.appendText( ResourceProvider.instance, R.string.alias_fico_optout1_txt, optOutBuilder, " <b>" );
                    String optOut = optOutBuilder.append(ResourceProvider.instance.getText(R.string.alias_fico_optout2_txt)).append("</b>").toString();

                    this.optOutText.setText( Html.fromHtml( optOut ));

                    // The opt-out view reacts to taps only when the configured URL is valid;
                    // otherwise its listener is cleared, so a listener from an earlier result
                    // cannot open the dialog.
                    if ( Analytics.isValidUrl( ResourceProvider.instance.getRichText(R.string.alias_fico_optout_url_txt)) ) {
                        this.optOutText.setOnClickListener(this);
                    } else {
                        this.optOutText.setOnClickListener(null);
                    }

                    break;
                }

                // Any code other than 200 or 201 leaves the screen unchanged.
                if (code == 201) {
                    this.showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }

                break;

            case 2:

                // After a successful opt-out, the message is shown and the screen is left through
                // the activity's back handling.
                if (code == 200) {
                    this.showSnackbar( extras.getString( "com.dortevik.intent.extra.fico.OPTOUT_MESSAGE" ) );
                    this.getActivity().onBackPressed();
                    break;
                }

                if (code == 201) {
                    this.showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // One listener serves three views, told apart by id; other ids do nothing.
        switch (v.getId()) {

            case R.id.fico_education_1_textView:
            case R.id.fico_education_2_textView:

                // The first education view uses the education URL, and the second uses the bank
                // link URL.
                String url = v.getId() == R.id.fico_education_1_textView ? ResourceProvider.instance.getRichText(R.string.alias_fico_education_url_txt ) : ResourceProvider.instance.getRichText( R.string.alias_ficoscore_linktoyourbank_url_txt );

                Intent educationIntent = WebViewActivity.createUrlIntent( url );

                // The activity starts only when the intent's data string is a valid URL; otherwise
                // the tap does nothing.
                if ( Analytics.isValidUrl( educationIntent.getDataString()) ) {
                    startActivity(educationIntent);
                }

                break;
            case R.id.fico_optout_textView:

                // Opting out needs confirmation: the positive button logs and sends the request,
                // and the negative button has no listener, so it only closes the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this.getActivity() );

                dialogBuilder.setCancelable(true);
                String optoutTitle = ResourceProvider.instance.getText(R.string.alias_fico_optout_dialog_title_txt);
                dialogBuilder.setTitle(optoutTitle);
                String optoutText = ResourceProvider.instance.getText(R.string.alias_fico_optout_dialog_message_txt);
                dialogBuilder.setMessage(optoutText);

                dialogBuilder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_fico_optout_button_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Analytics.getReporter().logLevel(2242);

                        FicoFragment.sendOptOutRequest(FicoFragment.this);
                    }
                });

                dialogBuilder.setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt), null);

                dialogBuilder.create().show();

                break;
            default:
                break;
        }
    }

    /**
     * A static helper that takes the fragment, called from the dialog's positive button through
     * the outer instance.
     */
    public static void sendOptOutRequest(FicoFragment fragment){

        fragment.getCallManager().loadRequest(false, new FicoScoreOptOutRequest(), false);
    }
}
