/*
 * Builds a read-only payment review screen from the Payment carried in the launching intent.
 * loadContent adds rows in a fixed order: amount, invoice, a payer description chosen by payment
 * type, customer or business fields, date, schedule, memo, email, status, customer contact and
 * check or invoice images. The app-wide scheduled flag decides whether customer rows or business
 * rows appear. Subclasses add their own rows last through addExtraRows.
 */
package app.ralrovel.review;

import android.text.TextUtils;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payer;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentMethod;
import app.template.TemplateActivity;
import bank.payments.address.PostalAddress;
import bank.payments.schedule.FrequencySchedule;
import text.format.DateFormats;

/**
 * Base class for RalroVel review activities
 */

public abstract class PaymentReviewBase extends TemplateActivity {
    /**
     * Builds interface based on available payment detail information
     */
    @Override
    public final void loadContent() {
        // Retrieves the Payment object from the intent
        Payment payment = getPayment();

        // Retrieves the payee from the payment object
        Bill payee = payment.payee;

        // Retrieves the payer from the payment object
        Payer payer = payment.payer;

        // The same flag is read again for the business-name row, so that row appears exactly when
        // the customer-name row does not.
        boolean isCustomer = App.instance.getListener().tip.value.scheduled;

        addRawAmount(
                ResourceProvider.instance.getText(R.string.alias_ralrovel_confirm_pay_amount_txt),
                payment.amount
        );

        // payeeName must be non-null; an empty name only skips the row.
        if (! payment.payeeName.isEmpty())
            addTextValue(
                    ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymentinvoicelabel_txt),
                    payment.payeeName
            );

        /*
         * Checks the payment type to use then sets up the payer description.
         */
        String paymentType = null;
        // Branches on the enum's declaration position, so reordering the constants of the payment
        // type changes which branch runs; positions with no case leave paymentType null and skip
        // the payer row.
        switch (payment.type.ordinal()) {
            case 1:
                // Position 1 gets a payer label only when there is no front check image, with the
                // text "null" counting as absent.
                if (payment.checkImageFront == null
                        || payment.checkImageFront.isEmpty()
                        || payment.checkImageFront.equalsIgnoreCase("null")) {
                    paymentType =
                            ResourceProvider.instance.getText(R.string.alias_ralrovel_confirm_check_payment_txt);
                }
                break;
            case 0:
            case 4:
                if (payment.fromCheckAlias != null && !payment.fromCheckAlias.isEmpty()) {
                    // For example, alias "Checking" and account id "1234" give "Checking", the
                    // account label text and "1234" joined by spaces.
                    paymentType = String.format(
                            "%s %s %s",
                            payment.fromCheckAlias,
                            ResourceProvider.instance.getText(R.string.alias_ralrovel_confirm_account_txt),
                            payment.fromAccountId
                    );
                } else {
                    // Without an alias the row shows the bare account id.
                    paymentType = String.format("%s", payment.fromAccountId);
                }
                break;
            case 2:
            case 3:
                String cardReference = payment.card.reference;
                // Hyphens are removed first, so "4111-1111-1111-1234" becomes "4111111111111234".
                String cardDisplayString = payment.card.name.replace("-", "");
                // masks all but the last four characters when they are all digits
                if (cardDisplayString.length() >= 4) {
                    // For a 16-character string this gives 12, and the loop below writes twelve
                    // asterisks for twelve leading digits.
                    int visible = cardDisplayString.length() - 4;
                    StringBuilder masked = new StringBuilder();
                    int i = 0;
                    while (i < visible && Character.isDigit(cardDisplayString.charAt(i))) {
                        masked.append("*");
                        i++;
                    }
                    // Masking applies only if every character before the last four is a digit,
                    // giving "************1234" in the example; any other character leaves the
                    // string unmasked, and strings shorter than four are never masked.
                    if (i >= visible) {
                        cardDisplayString = masked.append(cardDisplayString.substring(visible)).toString();
                    }
                }
                // For example, reference "Visa" gives "Visa Card ************1234".
                paymentType = String.format(
                        "%s Card %s",
                        cardReference,
                        cardDisplayString
                );
                break;
        }

        if (paymentType != null) {
            addTextValue(
                    ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_payer_label_txt),
                    paymentType
            );
        }

        if (isCustomer) {
            String value = String.format("%s %s", payer.firstName, payer.lastName);
            addTextValue(
                    ResourceProvider.instance.getText(R.string.alias_ralrovel_paymentdetails_customername_label_txt),
                    value
            );
        }

        if (! App.instance.getListener().tip.value.scheduled) {
            addTextValue(
                    ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_businessname_label_txt),
                    payee.id
            );
        }

        // Payment date
        String formatted = DateFormats.formatMedium(payment.paymentDate);
        addTextValue(
                ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymentdatelabel_txt),
                formatted
        );

        FrequencySchedule recurrence = payment.recurrence;
        // recurrence must be non-null; one-time payments get no schedule row.
        if (! recurrence.frequency.oneTime)
            addSchedule(recurrence);

        if (! TextUtils.isEmpty(payment.memo))
            addTextValue(
                    ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_note_label_txt),
                    payment.memo
            );

        // Email appears as a separate row only in the business view; the customer view shows it
        // inside the contact block below.
        if (! isCustomer && ! TextUtils.isEmpty(payer.email)) {
            String text = ResourceProvider.instance.getText(R.string.alias_ralrovel_confirm_email_txt);
            addTextValue(text, payer.email);
        }

        if (payment.status != null && ! TextUtils.isEmpty(payment.status)) {
            String text = ResourceProvider.instance.getText(R.string.alias_ralrovel_reviewpayment_status_label_txt);
            addTextValue(text, payment.status);
        }

        if (isCustomer) {
            String contact = ResourceProvider.instance.getText(R.string.alias_ralrovel_paymentdetails_customercontact_label_txt);
            String email = payer.email;
            String phone = payer.phone;
            // payer.address must be non-null whenever the customer flag is set.
            PostalAddress address = payer.address;
            String city = address.city;
            String state = address.state;
            String zipCode = address.postalCode;

            String detail = address.name;
            String caption = String.format("%s, %s %s", city, state, zipCode);

            // The contact block holds email, phone, street line and a "city, state zip" line, as
            // in "Austin, TX 78701".
            addMultiline(contact, email, phone, detail, caption);
        }

        /* Checks if paying with RDC. When the check front image and the invoice image are set,
         * pulls them from the Payment object and adds them to the screen. */
        if (payment.type == PaymentMethod.RDC) {
            // As in the payer description, the text "null" is treated the same as a missing image.
            if (payment.checkImageFront != null
                    && ! payment.checkImageFront.isEmpty()
                    && ! "null".equalsIgnoreCase(payment.checkImageFront)) {
                String title = ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_check_image_label_txt);
                addPicture(title, payment.checkImageFront);
            }

            if (payment.invoiceImage != null
                    && ! payment.invoiceImage.isEmpty()
                    && ! "null".equalsIgnoreCase(payment.invoiceImage)) {
                String title = ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_bill_image_label_txt);
                addPicture(title, payment.invoiceImage);
            }
        }

        // Called last, so any rows a subclass adds appear below all of these.
        addExtraRows();
    }

    /**
     * Retrieve a Payment object from the intent
     *
     * @return a payment object containing data.
     */
    public final Payment getPayment() {
        // Returns null when the launching intent lacks this key, and loadContent then fails on
        // payment.payee.
        return (Payment) getIntent().getSerializableExtra("com.dortevik.intent.extra.EXTRA_PAYMENT");
    }

    /**
     * Allows child classes to add their own extra rows
     */
    public abstract void addExtraRows();
}
