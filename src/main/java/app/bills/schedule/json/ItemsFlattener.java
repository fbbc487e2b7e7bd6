/*
 * Rx flatMap function that turns a Transaction into an Observable over its attachments, so every
 * option of every account is streamed.
 */
package app.bills.schedule.json;

import app.account.model.Transaction;
import rx.functions.Func1;

public final class ItemsFlattener implements Func1 {

    @Override
    public Object call(Object arg) {

        final Transaction transaction = (Transaction) arg;
        return rx.Observable.from(transaction.attachments);
    }
}
