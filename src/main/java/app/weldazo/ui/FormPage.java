/*
 * Base for every page in the flow. It inflates the shared hrt_entry layout, colors it, and fills
 * the subheader and the optional instructions from the subclass. It also adds a support footer
 * whose number is bold and opens the dialer when tapped. On resume it ties the page to its parent
 * dialog: the dialog's previous subscriptions are dropped and this page's getRowState stream is
 * forwarded to onSubmit, so only the most recently resumed page can submit. Subclasses provide the
 * texts, the value type T and the two methods that save and restore it.
 */
package app.weldazo.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import app.util.StringUtils;

import app.hrt.dialog.HrtDialogFragment;
import app.hrt.dialog.HrtDialogHost;

import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;

import calronex.row.RowStateProvider;

import com.trello.rxlifecycle.android.ActivityEvent;

import rx.subscriptions.CompositeSubscription;

import java.util.Objects;

public abstract class FormPage<T> extends CallManagerFragment implements RowStateProvider {
    public abstract void bindValue(T value);

    public abstract String getAdditionalInstructions();

    public abstract T getFormValue();

    public abstract String getScreenTitle();

    public abstract String getSubheaderText();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.hrt_entry, viewGroup, false);
        // Each color lookup must be non-null, so a missing alias aborts view creation with a
        // NullPointerException.
        view.setBackgroundColor(Objects.requireNonNull(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt)).intValue());
        TextView subHeader = (TextView)view.findViewById(R.id.sub_header_txt);
        subHeader.setBackgroundColor(Objects.requireNonNull(ResourceProvider.instance.getColor(R.string.alias_hrt_subheaderbackgroundcolor_txt)).intValue());
        subHeader.setTextColor(Objects.requireNonNull(ResourceProvider.instance.getColor(R.string.alias_hrt_subheadertextcolor_txt)).intValue());
        subHeader.setText(this.getSubheaderText());
        TextView textView = (TextView)view.findViewById(R.id.hrt_additional_instructions);
        String instructions = this.getAdditionalInstructions();
        // A null instruction hides the view, as WeldaZoEntryPage returns.
        if (instructions == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(instructions);
        }
        TextView footerText = (TextView)view.findViewById(R.id.footer_txt);
        String footerFormat = Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_support_footer_txt));
        String supportNumber = Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_support_number_txt));
        String footer = String.format(footerFormat, supportNumber);
        SpannableStringBuilder spannable = new SpannableStringBuilder(footer);
        // bold the support number at the end of the footer text
        spannable.setSpan(new StyleSpan(Typeface.BOLD), footer.length() - supportNumber.length(), footer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText.setText(spannable);
        String dialNumber = Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_support_number_txt));
        int sdkVersion = Build.VERSION.SDK_INT;
        // The number is formatted with US rules before PhoneDialListener builds the dial URI from
        // it.
        String formattedNumber = PhoneNumberUtils.formatNumber(dialNumber, "US");
        footerText.setOnClickListener(new PhoneDialListener(this, formattedNumber));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent must both implement HrtDialogHost and be an HrtDialogFragment, since the cast
        // below fails otherwise.
        if (!(this.getParentFragment() instanceof HrtDialogHost)) {
            throw new IllegalStateException(StringUtils.newBuilder("Parent fragment of HRT Flow pages should implement ").append(HrtDialogHost.class.getSimpleName()).append(" in order to listen to form submission events").toString());
        }
        HrtDialogFragment hrtDialogFragment = (HrtDialogFragment)this.getParentFragment();
        CompositeSubscription helper = hrtDialogFragment.subscriptions;
        // Unsubscribing first stops the previously resumed page from still reaching onSubmit.
        if (helper != null && !helper.isUnsubscribed()) {
            hrtDialogFragment.subscriptions.unsubscribe();
        }
        hrtDialogFragment.subscriptions = new CompositeSubscription();
        // forward this page's submissions to the dialog until its activity is destroyed
        hrtDialogFragment.subscriptions.add(this.getRowState()
                .compose(((BaseActivity)Objects.requireNonNull(hrtDialogFragment.getActivity())).bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(rowEntry -> {
            hrtDialogFragment.onSubmit(rowEntry);
        }));
        // The dialog title follows whichever page resumed last.
        hrtDialogFragment.titleView.setText(this.getScreenTitle());
    }
}
