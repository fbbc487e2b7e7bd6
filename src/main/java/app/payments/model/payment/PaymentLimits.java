/*
 * Serializable set of payment limit filters plus paging values, where pageSize starts at 20 and
 * startIndex at 0; every limit field starts null.
 */
package app.payments.model.payment;

import e.g.f.l.filter.AmountRange;
import e.g.f.l.filter.DateInfo;
import e.g.f.l.filter.TextFilter;

import java.io.Serializable;

public class PaymentLimits implements Serializable {

    public DateInfo policy;

    public TextFilter rule;

    public TextFilter weeklyLimit;

    public TextFilter dailyLimit;

    public AmountRange perTransactionLimit;

    public TextFilter monthlyLimit;

    public int pageSize = 20;

    public int startIndex = 0;

}
