/*
 * Fills a reused TransactionViewHolder row of a payee list from one PayeeRecord, putting payee
 * fields into the holder's title, description, memo, date and icon slots. Each slot is chosen by
 * isBatch. Batch records show the nested payee's name and description plus the app-wide default
 * payment option. Single payees show their reference number, their account line and the payment
 * methods that their foreign, ach and wire flags allow. Label texts come from
 * ResourceProvider.instance and are joined through StringUtils.appendText.
 */
package app.fenberia.list.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.TransactionViewHolder;
import app.users.PayeeRecord;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import java.util.List;
import app.util.StringUtils;

public class PayeeItemBinder extends HistoryAdapter<PayeeRecord> {

    public PayeeItemBinder(List data) {
        super(data);
    }

    /**
     * Binds view holder
     *
     * @param viewHolder RecyclerView.ViewHolder to bind data to
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, PayeeRecord item) {
        PayeeRecord payeeRecord = item;
        // The cast requires the adapter to create TransactionViewHolder instances; any other
        // holder type throws ClassCastException here.
        TransactionViewHolder holder = (TransactionViewHolder) viewHolder;

        holder.title.setText(payeeRecord.name);

        StringBuilder stringBuilder;
        // Batch records take the description from the nested payee record, so payee must be
        // non-null whenever isBatch is set.
        if (payeeRecord.isBatch) {
            holder.setDescription(payeeRecord.payee.name);
        } else {
            stringBuilder = new StringBuilder();
            // Single payees show the reference-number decor text, a space, then referenceId.
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_referencenumber_decor_txt, stringBuilder, " ");
            stringBuilder.append(payeeRecord.referenceId);
            holder.setDescription(stringBuilder.toString());
        }

        if (payeeRecord.isBatch) {
            stringBuilder = new StringBuilder();
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_methods_decor_txt, stringBuilder, " ");
            // Batch rows read the method from the app-wide default payment option rather than from
            // the record's own flags.
            stringBuilder.append(App.instance.getListener().fenbeRia.value.getDefaultPaymentOption().name);
            holder.setMemo(stringBuilder.toString());
        } else {
            // Foreign takes precedence over the ach flag. A foreign payee without wire, or a
            // domestic one with neither flag, gets its memo hidden.
            holder.setMemo(null);
            if (payeeRecord.foreign){
                if(payeeRecord.wire) {
                    stringBuilder = new StringBuilder();
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_methods_decor_txt, stringBuilder, " ");
                    stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_international_wire_label_txt));
                    holder.setMemo(stringBuilder.toString());
                }
            } else if (payeeRecord.ach && payeeRecord.wire) {
                stringBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_methods_decor_txt, stringBuilder, " ");
                // With both flags set the memo is the methods decor, a space, the ACH label, " &
                // ", then the wire label.
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_ach_label_txt, stringBuilder, " & ");
                stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_wire_label_txt));
                holder.setMemo(stringBuilder.toString());

            } else if (payeeRecord.ach) {
                stringBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_methods_decor_txt, stringBuilder, " ");
                stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_ach_label_txt));
                holder.setMemo(stringBuilder.toString());
            } else if (payeeRecord.wire) {
                stringBuilder = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_methods_decor_txt, stringBuilder, " ");
                stringBuilder.append(ResourceProvider.instance.getText(R.string.alias_retail_plus_wire_label_txt));
                holder.setMemo(stringBuilder.toString());
            }

        }

        if (payeeRecord.isBatch) {
            // The group icon marks batch rows, and it is set in both branches so a recycled holder
            // never keeps it.
            holder.setGroupIconVisible(true);
        } else {
            holder.setGroupIconVisible(false);
        }

        if (payeeRecord.isBatch) {
            // The date slot is reused for payee data: the batch payee's description, or for a
            // single payee its account type, a space, the account decor and the account number.
            holder.setDate(payeeRecord.payee.description);
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(payeeRecord.accountType);
            stringBuilder.append(" ");
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_payee_list_account_decor_txt, stringBuilder, " ");
            stringBuilder.append(payeeRecord.accountNumber);
            holder.setDate(stringBuilder.toString());
        }

        // Every payee row shows the options button.
        holder.setOptionsButtonVisible(true);
    }

}
