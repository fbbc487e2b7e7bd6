/*
 * Builds a review screen for a tax payment read from the launching intent's
 * "com.dortevik.intent.extra.payment" extra. loadContent adds rows in a fixed order: amount, then
 * named scheduled amounts, tax authority, form type, sub-type, payer and account, and finally a
 * date block. The date block's period end shows only month and year, using a locale-best pattern
 * that the constructor builds once.
 */
package app.payment.taxreview;

import com.dortevik.pioneer.R;

import bank.payments.schedule.Named;
import app.payments.model.payment2.Payment;
import app.payments.model.payment2.Biller;
import app.alias.ResourceProvider;
import app.template.TemplateActivity;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Abstract review screen for a tax payment of type P. loadContent adds every review row and
 * then hands the payment to submitPayment.
 */
public abstract class TaxPaymentReview<P extends Payment> extends TemplateActivity {

  /**
   * Built once per activity and used only for the period-end part of the date block.
   */
  public final DateFormat dateFormat;

  //------------------------------------------------------------------------------

  public TaxPaymentReview() {

    Locale locale = Analytics.getLocale();
    // getBestDateTimePattern adapts the "MMMM yyyy" skeleton to the locale's field order and
    // separators.
    String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMM yyyy");
    this.dateFormat = new SimpleDateFormat(pattern, locale);
  }

  //------------------------------------------------------------------------------

  @SuppressWarnings("unchecked")
  public final P getPayment() {

    // The cast to P is unchecked because of type erasure, so nothing is verified here; a
    // mismatched type fails only where the value is used.
    return (P) getIntent().getParcelableExtra("com.dortevik.intent.extra.payment");
  }

  //------------------------------------------------------------------------------

  public abstract void submitPayment(final P payment);

  //------------------------------------------------------------------------------

  @Override
  public final void loadContent() {

    P payment = getPayment();
    ResourceProvider res = ResourceProvider.instance;
    Locale locale = Analytics.getLocale();

    // Every P shown here must be a Payment.PaymentImpl, or this cast throws ClassCastException.
    Payment.PaymentImpl data = (Payment.PaymentImpl) payment;

    // The amount is passed raw to addRawAmount, while the scheduled amounts below are formatted
    // with MoneyFormats.
    addRawAmount(
            res.getText(R.string.alias_io_form_amount_label_txt),
            data.amount);

    // A null amounts list adds no per-amount rows.
    List<BigDecimal> scheduledAmounts = data.amounts;
    if (scheduledAmounts != null) {

      // When amounts is non-null, details must be a Biller.BillerImpl.
      Biller.BillerImpl details = (Biller.BillerImpl) data.details;
      List<String> amountNames = details.amounts;
      // Amounts and names are paired by index, so amounts must have at least as many entries as
      // names.
      for (int i = 0; i < amountNames.size(); i++) {

        BigDecimal amount = scheduledAmounts.get(i);
        String amountName = amountNames.get(i);

        addTextValue(amountName, MoneyFormats.formatAmount(amount));
      }
    }

    addTextValue(res.getText(R.string.alias_retail_plus_create_tax_payment_tax_authority_label_txt), data.category.getName());

    addTextValue(res.getText(R.string.alias_retail_plus_create_tax_payment_form_type_label_txt), data.details.getName());

    Named subcategory = data.subcategory;
    // With no subcategory, the sub-type row is still added, with a null value.
    addTextValue(res.getText(R.string.alias_retail_plus_create_tax_payment_form_sub_type_label_txt),
            subcategory != null ? subcategory.getName() : (String) null);

    // Two lines: the payee's name, then the account's name and nickname separated by a space.
    addTextValue(res.getText(R.string.alias_retail_plus_create_payment_from_account_display_txt),
            String.format(locale, "%s\n%s %s", data.payee.getName(), data.account.getName(), data.account.getNickname()));

    Calendar calendarEnd = Calendar.getInstance(locale);

    // Only month and year are shown; the 1st keeps the month from rolling over
    calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
    // Calendar.MONTH is zero-based, so data.month is read that way; for example, 11 shows as
    // December.
    calendarEnd.set(Calendar.MONTH, data.month);
    calendarEnd.set(Calendar.YEAR, data.year);

    // The result reads as a date label with the medium-format payment date, then a newline and the
    // period-end label with the month and year.
    String dateDisplay = String.format(locale, "%s: %s\n%s: %s",
            res.getText(R.string.alias_io_form_date_label_txt),
            DateFormats.formatMedium(data.date),
            res.getText(R.string.alias_retail_plus_review_tax_payment_period_end_date_label_txt),
            dateFormat.format(calendarEnd.getTime()));

    addTextValue(res.getText(R.string.alias_retail_plus_review_date_label_txt), dateDisplay);

    // Runs only after every row has been added, and again on each call to loadContent.
    submitPayment(payment);
  }
}
