package app.marketing.ui;

import d.k.a.i;
import d.k.a.p;

import app.payments.model.alerts.Alert;

import java.util.List;

public class MarketingPagerAdapter extends p {
    public final List<Alert> messages;

    public MarketingPagerAdapter(i fm, List<Alert> messages) {
        super(fm);

        this.messages = messages;
    }

    /**
     * Returns the number of messages given to the constructor.
     */
    @Override
    public int a() {
        return messages.size();
    }
}
