/*
 * Lists the kinds of form row, each carrying a pair of string resource ids for the row's active
 * and inactive icon. applyActiveIcon and applyInactiveIcon read that pair. A value of 0 hides the
 * icon but keeps its space, and 1 removes it from layout. Any other value is resolved to a string
 * through DrawableLoader's context and passed to loadImage for the view. The row add methods store
 * a RowType in row arguments under entry_type.
 */
package calronex.row;

import android.view.View;
import android.widget.ImageView;

import app.ui.image.DrawableLoader;

import com.dortevik.pioneer.R;

public enum RowType {
    /**
     * 0 makes both icon methods set the icon INVISIBLE, so the row keeps an empty icon slot.
     */
    BLANK(0,0),
    PHONE(R.string.alias_io_form_phone_row_active, R.string.alias_io_form_phone_row_inactive),
    SPINNER_GENERIC(R.string.alias_io_form_selection_row_active,R.string.alias_io_form_selection_row_inactive),
    ROUTING(R.string.alias_io_form_routing_row_active,R.string.alias_io_form_routing_row_inactive),
    PASSWORD(R.string.alias_io_form_password_row_active,R.string.alias_io_form_password_row_inactive),
    NOTE(R.string.alias_io_form_note_row_active, R.string.alias_io_form_note_row_inactive),
    PAYMENT_METHOD(R.string.alias_io_form_method_row_active,R.string.alias_io_form_method_row_inactive),
    IMAGE_CAPTURE(R.string.alias_io_form_image_capture_row_active,R.string.alias_io_form_image_capture_row_inactive),
    IMAGE_UPLOAD(R.string.alias_io_form_image_upload_row_active,R.string.alias_io_form_image_upload_row_inactive),
    FROM_ACCOUNT(R.string.alias_io_form_account_row_active,R.string.alias_io_form_account_row_inactive),
    TO_ACCOUNT(R.string.alias_calronex_toaccountactiveicon_img,R.string.alias_calronex_toaccountinactiveicon_img),
    EMAIL(R.string.alias_io_form_mail_row_active, R.string.alias_io_form_mail_row_inactive),
    DATE(R.string.alias_io_form_date_row_active,R.string.alias_io_form_date_row_inactive),
    PAYEE(R.string.alias_io_form_payee_row_active,R.string.alias_io_form_payee_row_inactive),
    BUSINESS(R.string.alias_io_form_businesspayee_row_active,R.string.alias_io_form_businesspayee_row_inactive),
    NUMBER_GENERIC(R.string.alias_io_form_number_row_active,R.string.alias_io_form_number_row_inactive),
    ZIP(R.string.alias_io_form_zip_row_active,R.string.alias_io_form_zip_row_inactive),
    ADDRESS(R.string.alias_io_form_address_row_active,R.string.alias_io_form_address_row_inactive),
    CREDIT_DEBIT(R.string.alias_io_form_debit_credit_row_active,R.string.alias_io_form_debit_credit_row_inactive),
    CURRENCY(R.string.alias_io_form_currency_row_active,R.string.alias_io_form_currency_row_inactive),
    RECURRENCE(R.string.alias_io_form_recurrence_row_active, R.string.alias_io_form_recurrence_row_inactive),
    /**
     * 1 makes both icon methods set the icon GONE, so no space is reserved for it.
     */
    NONE(1,1)
    ;

    /**
     * Either a string resource id or one of the sentinels 0 and 1; enum constants are single
     * shared instances, so changing these public fields affects every row of that type.
     */
    public int activeResId;
    public int inactiveResId;

    RowType(int activeResId, int inActiveResId) {
        this.activeResId = activeResId;
        this.inactiveResId = inActiveResId;
    }

    public void applyActiveIcon (ImageView view) {
        // The sentinels are checked first so they never reach getString, which throws for an id
        // that names no resource.
        if (activeResId == 0) {
            view.setVisibility(View.INVISIBLE);
        }
        else if (activeResId == 1) {
            view.setVisibility(View.GONE);
        }
        else {
            // A new loader is made on each call; its context turns the id into the text handed to
            // loadImage.
            DrawableLoader loader = new DrawableLoader();
            loader.loadImage(view, loader.context.getString(activeResId));
        }
    }

    public void applyInactiveIcon (ImageView view) {
        // Same sentinel handling as applyActiveIcon, applied to the inactive id.
        if (inactiveResId == 0) {
            view.setVisibility(View.INVISIBLE);
        }
        else if (inactiveResId == 1) {
            view.setVisibility(View.GONE);
        } else {
            DrawableLoader loader = new DrawableLoader();
            loader.loadImage(view, loader.context.getString(inactiveResId));
        }
    }
}
