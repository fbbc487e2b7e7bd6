package app.bills.schedule.json;

import app.account.model.Transaction;
import h.o.o;

/**
 * Expands a Transaction into its attachments for the option cache.
 */
public final class ItemsFlattener implements o {

    @Override
    public Object a(Object arg) {

        final Transaction transaction = (Transaction) arg;
        return h.e_2.a(transaction.attachments);
    }
}
