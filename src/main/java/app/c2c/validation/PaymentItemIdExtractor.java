/*
 * Reduces account items to their ids for equality checks, so two Account objects with the same id
 * count as the same choice; a null item maps to null.
 */
package app.c2c.validation;

import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;

import app.cards2.Account;
import app.value.ProxyEquator;

public class PaymentItemIdExtractor extends ProxyEquator
{
    public PaymentItemIdExtractor(
            final CustomerToCustomerCreatePayment unused)
    {
    }

    @Override
    public Object proxy(final Object item)
    {
        return item == null ? null : ((Account) item).getId();
    }
}
