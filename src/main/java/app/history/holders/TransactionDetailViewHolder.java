/*
 * Prepares a transaction row with a summary line and a block of labeled detail fields. The
 * constructor looks up the summary views and every label and value view, colors the summary text,
 * hides the amount, status and optional icons, requests a downward caret image, and gives the
 * detail block its own background. Each detail label receives its text here, once, while the
 * values are only colored. The class has no setters, so binding code writes values and visibility
 * through the public fields.
 */
package app.history.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

public class TransactionDetailViewHolder extends RecyclerView.ViewHolder {

    // Views
    public final View itemView;
    public TextView titleView;
    public TextView dateView;
    public TextView amountView;
    public ImageView imageIcon;
    public ImageView attachmentIcon;
    public ImageView autoRenewIcon;
    public TextView statusInfo;
    public ImageView caretIcon;
    public ImageButton optionsButton;
    public RelativeLayout transactionDetails;
    public TextView accountNumberLabel;
    public TextView accountNumberValue;
    public TextView transactionDateLabel;
    public TextView transactionDateValue;
    public TextView checkNumberLabel;
    public TextView checkNumberValue;
    public TextView transactionDescriptionLabel;
    public TextView transactionDescriptionValue;
    public TextView transactionTypeLabel;
    public TextView transactionTypeValue;
    public TextView transactionAmountLabel;
    public TextView transactionAmountValue;
    public TextView runningBalanceLabel;
    public TextView runningBalanceValue;

    /**
     * Public loader; in this class it requests the three icon images and the caret as backgrounds
     * and the options button image by id.
     */
    public final DrawableLoader styler = new DrawableLoader();

    // Constructor that initializes the views
    public TransactionDetailViewHolder(View view) {
        super(view);
        itemView = view;

        RelativeLayout mainViewFrame = itemView.findViewById(R.id.main_view_frame);
        CheckBox checkbox = itemView.findViewById(R.id.mark_attended);
        // Each view stored in a field must exist in the inflated layout, because every one of them
        // is dereferenced below and findViewById returns null for a missing id.
        titleView = itemView.findViewById(R.id.title);
        dateView = itemView.findViewById(R.id.date);
        amountView = itemView.findViewById(R.id.amount);
        imageIcon = itemView.findViewById(R.id.image_icon);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        autoRenewIcon = itemView.findViewById(R.id.auto_renew_icon);
        statusInfo = itemView.findViewById(R.id.status_info);
        caretIcon = itemView.findViewById(R.id.caret);
        optionsButton = itemView.findViewById(R.id.options_button);

        // Container for the detail fields; it gets the detailed-cell background below and is never
        // hidden here, so whether it shows is up to the layout and the caller.
        transactionDetails = itemView.findViewById(R.id.transaction_details);
        accountNumberLabel = itemView.findViewById(R.id.account_number_label);
        accountNumberValue = itemView.findViewById(R.id.account_number_value);
        transactionDateLabel = itemView.findViewById(R.id.transaction_date_label);
        transactionDateValue = itemView.findViewById(R.id.transaction_date_value);
        checkNumberLabel = itemView.findViewById(R.id.check_number_label);
        checkNumberValue = itemView.findViewById(R.id.check_number_value);
        transactionDescriptionLabel = itemView.findViewById(R.id.transaction_description_label);
        transactionDescriptionValue = itemView.findViewById(R.id.transaction_description_value);
        transactionTypeLabel = itemView.findViewById(R.id.transaction_type_label);
        transactionTypeValue = itemView.findViewById(R.id.transaction_type_value);
        transactionAmountLabel = itemView.findViewById(R.id.transaction_amount_label);
        transactionAmountValue = itemView.findViewById(R.id.transaction_amount_value);
        runningBalanceLabel = itemView.findViewById(R.id.running_balance_label);
        runningBalanceValue = itemView.findViewById(R.id.running_balance_value);
        LinearLayout dynamicDetails = itemView.findViewById(R.id.dynamic_details);

        // color scheme
        int creditColor = ResourceProvider.instance.getColor(R.string.alias_transactionslist_amountcolorcredit_txt);
        int debitColor = ResourceProvider.instance.getColor(R.string.alias_transactionslist_amountcolordebit_txt);

        // Summary title and date use transactions-list and account-details color keys rather than
        // the history item keys the other holders use.
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_transactionslist_descriptioncolor_txt, titleView);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_account_details_transactionslist_date_col, dateView);

        // Hidden with no color applied here, so its text color is whatever the layout or the
        // caller sets.
        amountView.setVisibility(View.GONE);

        imageIcon.setVisibility(View.GONE);
        styler.loadBackground(imageIcon, R.string.alias_history_item_picture_icon_img, null);

        attachmentIcon.setVisibility(View.GONE);
        styler.loadBackground(attachmentIcon, R.string.alias_history_item_paperclip_icon_img, null);

        autoRenewIcon.setVisibility(View.GONE);
        styler.loadBackground(autoRenewIcon, R.string.alias_history_item_auto_renew_icon_img, null);

        // Status info starts hidden in the tertiary color shared with the history holders.
        statusInfo.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_tertiary_col, statusInfo);

        // The caret is not hidden, unlike the other icons, and starts with the downward image.
        styler.loadBackground(caretIcon, R.string.alias_transactionslist_caret_down_img, null);

        optionsButton.setVisibility(View.GONE);
        styler.loadImageById(optionsButton, R.string.alias_history_item_extended_menu_button_img);

        // Transfer variant of the second accessibility string, joined with no separator.
        optionsButton.setContentDescription(ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_button_accessibility_txt) +
                                                    ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_transfer_button_accessibility_txt));

        // Only the detail block gets a background color in this constructor.
        transactionDetails.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primary_detailed_cell_backgroundcolor_txt));

        // Labels receive fixed text now along with the label color; the value views receive only
        // the value color and stay empty until a caller sets them.
        accountNumberLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_account_number_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, accountNumberLabel);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_value_color_txt, accountNumberValue);

        transactionDateLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_date_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, transactionDateLabel);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_value_color_txt, transactionDateValue);

        // Like every pair, the check number label is always visible with text; a transaction
        // without a check number shows this label beside an empty value unless the caller hides
        // the pair.
        checkNumberLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_check_number_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, checkNumberLabel);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_value_color_txt, checkNumberValue);

        transactionDescriptionLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_description_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, transactionDescriptionLabel);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_value_color_txt, transactionDescriptionValue);

        transactionTypeLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_type_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, transactionTypeLabel);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_value_color_txt, transactionTypeValue);

        transactionAmountLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_amount_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, transactionAmountLabel);
        // The amount value is the one value that uses the account-details amount color key instead
        // of the detailed-cell value color.
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_account_details_transactionslist_amount_col, transactionAmountValue);

        runningBalanceLabel.setText(ResourceProvider.instance.getText(R.string.alias_account_details_transaction_running_balance_label_txt));
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_label_color_txt, runningBalanceLabel);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_primary_detailed_cell_value_color_txt, runningBalanceValue);
    }
}
