/*
 * Builds a list of P2pPayment objects from a JSON array, or an empty list, with uri set to
 * Uri.EMPTY in both cases.
 */
package bank.payments.p2p;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class P2pPaymentList {

    public final List<P2pPayment> payments;
    public Uri uri;


    @SneakyThrows
    public P2pPaymentList(final JSONArray jsonArray) {
        payments = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each array element wraps its payment under a "p2ppayment" key; a missing key throws
            // through SneakyThrows and aborts the whole list.
            final P2pPayment payment = new P2pPayment(jsonArray.getJSONObject(i).getJSONObject("p2ppayment"));
            payments.add(payment);
        }

        this.uri = Uri.EMPTY;
    }

    public P2pPaymentList() {
        this.payments = new ArrayList<>(0);
        this.uri = Uri.EMPTY;
    }
}
