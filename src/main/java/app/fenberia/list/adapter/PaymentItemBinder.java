/*
 * Fills a reused TransactionViewHolder row of a scheduled-payment list from one ScheduledPayment.
 * Tax payments take every value from the wrapped Payment.PaymentImpl, including a tax period built
 * from its month and year. All other rows split into file rows, batch rows and single payments,
 * which differ in title, memo, group icon and the pair of amounts shown. Both branches set or
 * clear the same holder slots, because the holder still carries whatever the previously bound row
 * left in it.
 */
package app.fenberia.list.adapter;

import android.os.Build;
import android.text.format.DateFormat;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.TransactionViewHolder;
import app.payments.model.payment2.Payment;
import app.res.Analytics;
import app.users.ScheduledPayment;
import text.format.DateFormats;
import text.format.MoneyFormats;

import com.dortevik.pioneer.R;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import app.util.StringUtils;

public class PaymentItemBinder extends HistoryAdapter<ScheduledPayment> {

    public PaymentItemBinder(List data) {
        super(data);
    }

    /**
     * Binds view holder
     *
     * @param viewHolder RecyclerView.ViewHolder to bind data to
     * @param item ScheduledPayment
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, ScheduledPayment item) {
        ScheduledPayment scheduledPayment = item;
        TransactionViewHolder holder = (TransactionViewHolder) viewHolder;

        if(scheduledPayment.isTaxPayment){
            // Rows with isTaxPayment set must wrap a Payment.PaymentImpl, or the cast throws.
            Payment.PaymentImpl payment = (Payment.PaymentImpl) scheduledPayment.sourcePayment;

            holder.setAmount(MoneyFormats.formatAmount(payment.amount));

            StringBuilder dateString = new StringBuilder();
            // The date line is the payment-date label, ": ", then the medium-format date of the
            // payment.
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_fenberia_history_payment_date_label_txt, dateString, ": ");
            dateString.append(DateFormats.formatMedium(payment.date));
            holder.setDate(dateString.toString());

            Locale locale = Analytics.getLocale();
            int sdk = Build.VERSION.SDK_INT;

            // Lets the platform order and localize month and two-digit year for the locale, so one
            // locale may show the month first and another the year first.
            String formatString = DateFormat.getBestDateTimePattern(locale, "MMM yy");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, locale);
            Calendar cal = Calendar.getInstance(locale);
            // The day is pinned to 1 before the month is set because Calendar resolves fields
            // leniently. If today were the 31st and payment.month were a 30-day month, getTime
            // would roll into the next month. Calendar.MONTH is zero-based, so payment.month must
            // be 0 for January.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, payment.month);
            cal.set(Calendar.YEAR, payment.year);

            StringBuilder detailsString = new StringBuilder();
            detailsString.append(ResourceProvider.instance.getText(R.string.alias_fenberia_history_tay_period_label_txt)).append(": ");
            detailsString.append(simpleDateFormat.format(cal.getTime()));
            holder.setDateInfo(detailsString.toString());

            holder.title.setText(payment.payee.getName());
            holder.setDescription(payment.details.getName());
            // Tax rows allow two description lines; the other branch resets this to one.
            holder.setDescriptionMaxLines(2);

            holder.setMemo( payment.subcategory != null ? payment.subcategory.getName() : null);
            // Tax rows have no recurrence, status, grouping or second amount, so these slots are
            // cleared for the recycled holder.
            holder.setAutoRenewIconVisible(false);
            holder.setStatusInfo(null);
            holder.setGroupIconVisible(false);
            holder.setOptionalAmount(null);

        } else {
            String title;
            // File rows are titled by file name, and the title rule in the comment below does not
            // apply to them.
            if (scheduledPayment.fileInfo) {
                title = scheduledPayment.fileName;
            } else {
                // Batch rows are titled by the batch name, and other rows by the payee name.
                title = scheduledPayment.hasBatch() ? scheduledPayment.batch.name : scheduledPayment.payee.name;
            }

            holder.title.setText(title);

            String description = scheduledPayment.fromSchedule ? scheduledPayment.description + " " + ResourceProvider.instance.getText(R.string.alias_retail_plus_payment_list_auto_generated_decor_txt) : scheduledPayment.description;
            holder.setDescription(description);

            // The default single space keeps the memo readable without a type: an option named
            // "Wire" with id 42 gives "Wire 42". ACH payments put the credit or debit label
            // between spaces instead. The key comparison here is case-sensitive.
            String paymentType = " ";

            if (scheduledPayment.paymentOption.getOptionKey().equals("ACH") && scheduledPayment.credit) {
                paymentType = " " + ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_type_credit_txt) + " ";
            } else if(scheduledPayment.paymentOption.getOptionKey().equals("ACH") && !scheduledPayment.credit){
                paymentType = " " + ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_type_debit_txt) + " ";
            }

            if(scheduledPayment.fileInfo) {
                holder.setMemo(null);
            } else {
                String memo;
                // Unbalanced payments replace the id in the memo with "- " and the
                // unbalanced-from-account text.
                if (scheduledPayment.unbalanced) {
                    memo = scheduledPayment.paymentOption.name + paymentType + "- " + ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt);
                } else {
                    memo = scheduledPayment.paymentOption.name + paymentType + scheduledPayment.id;
                }
                holder.setMemo(memo);
            }

            if (scheduledPayment.recurring) {
                holder.setAutoRenewIconVisible(true);
                // A recurring payment shows the renew icon even without a recurrence object. The
                // frequency status line appears only when recurrence is present.
                if (scheduledPayment.recurrence != null) {
                    StringBuilder frequency = new StringBuilder();
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_history_item_label_recurrence_txt, frequency, " ");
                    frequency.append(scheduledPayment.recurrence.frequency.getName());

                    holder.setStatusInfo(frequency.toString());
                } else {
                    holder.setStatusInfo(null);
                }
            } else {
                holder.setAutoRenewIconVisible(false);
                holder.setStatusInfo(null);
            }

            // File and batch rows both show the group icon, because each stands for more than one
            // payment.
            if (scheduledPayment.hasBatch() || scheduledPayment.fileInfo) {
                holder.setGroupIconVisible(true);
            } else {
                holder.setGroupIconVisible(false);
            }

            if(scheduledPayment.fileInfo) {
                // File and batch rows show the credit total as the optional amount. The
                // debit total is shown with a "-" prefix before the formatted value.
                holder.setOptionalAmount(MoneyFormats.formatAmount(scheduledPayment.totalCredits));
                holder.setAmount("-" + MoneyFormats.formatAmount(scheduledPayment.totalDebits));
            } else if (scheduledPayment.hasBatch()) {
                holder.setOptionalAmount(MoneyFormats.formatAmount(scheduledPayment.batch.creditAmount));
                holder.setAmount("-" + MoneyFormats.formatAmount(scheduledPayment.batch.debitAmount));
            } else {
                holder.setOptionalAmount(null);
                // Single payments show their preformatted amountText, with no optional amount.
                holder.setAmount(scheduledPayment.amountText);
            }
            holder.setDescriptionMaxLines(1);

            // Only tax rows use dateInfo, so it is cleared here and the effective date fills the
            // date slot.
            holder.setDateInfo(null);
            holder.setDate(DateFormats.formatMedium(scheduledPayment.effectiveDate));
        }

        // The options button is shown on every row, in both branches.
        holder.setOptionsButtonVisible(true);
    }

}
