/*
 * Defines a serializable selection whose Default implementation keeps the chosen options, extra
 * billers and a cached list of scheduled payments. Callers read and replace the option and biller
 * lists through plain accessors, while setItems swaps in a new cache wrapper after flagging the
 * old one stale.
 */
package app.payments.api;

import app.payments.model.CachedValue;
import app.payments.model.payment2.Biller;
import app.payments.model.payment2.ScheduledPayment;
import bank.payments.schedule.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface Selection extends Serializable {

    final class Default implements Selection {
        public List<Named> selectedOptions;
        public List<Biller> extras;
        public CachedValue<? extends List<ScheduledPayment>> items = new CachedValue<>(new ArrayList<ScheduledPayment>());

        public Default() {
            // The starting empty cache is flagged stale, so the placeholder list is never marked
            // current.
            items.stale = true;
            selectedOptions = new ArrayList<>();
            extras = new ArrayList<>();
        }

        public void setItems(List<ScheduledPayment> newItems) {
            // Marks the outgoing wrapper stale before replacing it, so anyone still holding the
            // old CachedValue sees it as outdated; the new wrapper starts with stale false.
            items.stale = true;
            items = new CachedValue<>(newItems);
        }

        public List<Named> getSelectedOptions() {
            return selectedOptions;
        }

        public void setSelectedOptions(List<Named> selectedOptions) {
            this.selectedOptions = selectedOptions;
        }

        public List<Biller> getExtras() {
            return extras;
        }

        public void setExtras(List<Biller> extras) {
            this.extras = extras;
        }
    }

}
